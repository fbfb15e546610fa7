/*
 * Stand-in for MoonPillars' addon interface: the methods that AntiCheatAddon overrides.
 */
package org.valredex.MoonPillars.PaperMC.AddonsManager;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.TabCompleter;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;

public interface MoonAddon {
    void onEnable(Plugin plugin);

    void onDisable();

    String getName();

    String getVersion();

    List<Listener> getListeners();

    Map<String, CommandExecutor> getCommands();

    Map<String, TabCompleter> getTabCompleters();

    Map<String, List<String>> getSubcommands();

    Map<String, String> getSubcommandDescriptions();

    Map<String, CommandDefinition> getCommandDefinitions();

    List<PermissionDefinition> getPermissionDefinitions();

    Map<String, Function<OfflinePlayer, String>> getPlaceholders();
}
