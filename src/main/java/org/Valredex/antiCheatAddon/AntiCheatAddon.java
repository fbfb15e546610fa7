/*
 * Plugs the anticheat into the host's addon interface. onEnable builds the AntiCheat and one
 * command handler, registers that handler as executor and tab completer under both 'ac' and
 * 'anticheat', and fills the subcommand lists and descriptions; the getters hand these maps to the
 * host. onDisable turns the AntiCheat off and drains the violation logger. Command and permission
 * definitions are built fresh on each call.
 */
package org.Valredex.antiCheatAddon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.Valredex.antiCheatAddon.AntiCheat.AntiCheat;
import org.Valredex.antiCheatAddon.AntiCheat.AntiCheatCommand;
import org.Valredex.antiCheatAddon.AntiCheat.AntiCheatLogger;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.TabCompleter;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.valredex.MoonPillars.PaperMC.AddonsManager.CommandDefinition;
import org.valredex.MoonPillars.PaperMC.AddonsManager.MoonAddon;
import org.valredex.MoonPillars.PaperMC.AddonsManager.PermissionDefinition;

public class AntiCheatAddon implements MoonAddon {
    /**
     * onEnable adds nothing here, so the host receives an empty listener list.
     */
    private final List<Listener> listeners = new ArrayList<>();
    private final Map<String, CommandExecutor> commands = new HashMap<>();
    private final Map<String, TabCompleter> tabCompleters = new HashMap<>();
    private final Map<String, List<String>> subcommands = new HashMap<>();
    private final Map<String, String> subcommandDescriptions = new HashMap<>();
    private Plugin plugin;
    private static AntiCheatAddon instance;

    /**
     * Null until onEnable runs.
     */
    public static AntiCheatAddon getInstance() {
        return instance;
    }

    @Override
    public void onEnable(Plugin plugin) {
        instance = this;
        // The plugin is stored before the AntiCheat is built because its checks, logger and decay
        // timer all use it; the AntiCheat constructor also stores itself as the static instance
        // that onDisable later reaches through getInstance.
        this.plugin = plugin;

        // Initialize AntiCheat system
        AntiCheat antiCheat = new AntiCheat(this.plugin);

        // Initialize and register command
        AntiCheatCommand antiCheatCommand = new AntiCheatCommand(antiCheat);
        // Both names map to the same handler object, so they behave identically.
        commands.put("ac", antiCheatCommand);
        commands.put("anticheat", antiCheatCommand);
        tabCompleters.put("ac", antiCheatCommand);
        tabCompleters.put("anticheat", antiCheatCommand);

        // Define subcommands
        List<String> acSubcommands = Arrays.asList("enable", "disable", "reset", "info");
        // One shared list serves both names.
        subcommands.put("ac", acSubcommands);
        subcommands.put("anticheat", acSubcommands);

        // Description keys are the command name, a dot, then the subcommand.
        subcommandDescriptions.put("ac.enable", "Enable an AntiCheat check or all checks");
        subcommandDescriptions.put("ac.disable", "Disable an AntiCheat check or all checks");
        subcommandDescriptions.put("ac.reset", "Reset violations for a player");
        subcommandDescriptions.put("ac.info", "Show information about the AntiCheat system");

        subcommandDescriptions.put("anticheat.enable", "Enable an AntiCheat check or all checks");
        subcommandDescriptions.put("anticheat.disable", "Disable an AntiCheat check or all checks");
        subcommandDescriptions.put("anticheat.reset", "Reset violations for a player");
        subcommandDescriptions.put("anticheat.info", "Show information about the AntiCheat system");

        plugin.getLogger().info("AntiCheatAddon has been enabled!");
    }

    @Override
    public void onDisable() {
        AntiCheat.getInstance().disable();
        // If no logger exists yet, this call first creates one, with its executor and shutdown
        // hook, and then shuts it down.
        AntiCheatLogger.getInstance(plugin).shutdown();
        plugin.getLogger().info("AntiCheatAddon has been disabled!");
    }

    @Override
    public String getName() {
        return "AntiCheatAddon";
    }

    @Override
    public String getVersion() {
        return "1.0.0";
    }

    @Override
    public List<Listener> getListeners() {
        return listeners;
    }

    @Override
    public Map<String, CommandExecutor> getCommands() {
        return commands;
    }

    @Override
    public Map<String, TabCompleter> getTabCompleters() {
        return tabCompleters;
    }

    @Override
    public Map<String, List<String>> getSubcommands() {
        return subcommands;
    }

    @Override
    public Map<String, String> getSubcommandDescriptions() {
        return subcommandDescriptions;
    }

    @Override
    public Map<String, CommandDefinition> getCommandDefinitions() {
        Map<String, CommandDefinition> commandDefs = new HashMap<>();

        // The 'anticheat' alias is declared here as well as stored as its own key below, both
        // pointing to the same definition.
        CommandDefinition acDef = new CommandDefinition.Builder("ac")
                .description("Manage AntiCheat checks and violations")
                .usage("/ac <enable|disable|reset|info> [args]")
                .permission("mpa.anticheat.admin")
                .permissionMessage("You don't have permission to manage AntiCheat")
                .aliases(Arrays.asList("anticheat"))
                .build();

        commandDefs.put("ac", acDef);
        commandDefs.put("anticheat", acDef);

        return commandDefs;
    }

    @Override
    public List<PermissionDefinition> getPermissionDefinitions() {
        List<PermissionDefinition> permissions = new ArrayList<>();

        // Only the admin permission checked by AntiCheatCommand is defined here.
        permissions.add(new PermissionDefinition(
                "mpa.anticheat.admin",
                "Allows managing AntiCheat checks and violations",
                "op"
        ));

        return permissions;
    }

    @Override
    public Map<String, Function<OfflinePlayer, String>> getPlaceholders() {
        // A new empty map on each call: the addon offers no placeholders.
        return new HashMap<>();
    }

    public Plugin getPlugin() {
        return plugin;
    }
}
