/*
 * Stand-in for org.bukkit.command.TabCompleter of the Paper server API.
 */
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {
    List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}
