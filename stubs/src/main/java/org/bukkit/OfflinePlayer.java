/*
 * Stand-in for org.bukkit.OfflinePlayer of the Paper server API; AntiCheatAddon calls none of its
 * members.
 */
package org.bukkit;

public interface OfflinePlayer {
}
