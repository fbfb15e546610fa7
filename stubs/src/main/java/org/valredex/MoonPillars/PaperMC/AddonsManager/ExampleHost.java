/*
 * The example: plays MoonPillars' addon manager on the stand-in server. It loads the addon class
 * named on its command line, enables it, registers its commands under their names and aliases,
 * runs each console line (such as "ac info") as a command for the console, and disables the addon
 * at the end of input.
 */
package org.valredex.MoonPillars.PaperMC.AddonsManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.valredex.MoonPillars.PaperMC.API.PublicAPI.API;

public class ExampleHost {
    public static void main(String[] args) throws Exception {
        Bukkit.setServer(new Server());
        API moonPillars = new API(new File("target/MoonPillars"));
        MoonAddon addon = (MoonAddon) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        addon.onEnable(moonPillars);

        Map<String, CommandDefinition> definitions = addon.getCommandDefinitions();
        Map<String, RegisteredCommand> commands = new HashMap<>();
        for (Map.Entry<String, CommandExecutor> entry : addon.getCommands().entrySet()) {
            String name = entry.getKey();
            CommandDefinition definition = definitions.get(name);
            RegisteredCommand command = new RegisteredCommand(name, entry.getValue(), addon.getTabCompleters().get(name), definition);
            commands.put(name, command);
            if (definition != null) {
                definition.getAliases().forEach(alias -> commands.putIfAbsent(alias, command));
            }
        }

        CommandSender console = Bukkit.getConsoleSender();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            String[] words = line.trim().split("\\s+");
            RegisteredCommand command = commands.get(words[0].toLowerCase());
            if (command == null) {
                console.sendMessage("Unknown command: " + words[0]);
            } else if (command.definition() != null && command.definition().getPermission() != null
                    && !console.hasPermission(command.definition().getPermission())) {
                console.sendMessage(command.definition().getPermissionMessage());
            } else {
                command.executor().onCommand(console, new Command(command.name()), words[0], Arrays.copyOfRange(words, 1, words.length));
            }
        }
        addon.onDisable();
    }

    private record RegisteredCommand(String name, CommandExecutor executor, TabCompleter completer, CommandDefinition definition) {
    }
}
