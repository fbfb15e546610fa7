/*
 * Stand-in for org.bukkit.event.EventPriority of the Paper server API, in the order handlers run.
 */
package org.bukkit.event;

public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
