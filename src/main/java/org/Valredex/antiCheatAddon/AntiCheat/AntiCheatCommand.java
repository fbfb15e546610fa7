/*
 * Handles the anticheat admin command and its tab completion. Senders without the admin permission
 * get a refusal and no suggestions. The first argument picks the action, ignoring case: enable or
 * disable a named check or all of them, reset one online player's violation totals, or list the
 * checks. No argument, or an unknown one, prints help built from the current check names.
 */
package org.Valredex.antiCheatAddon.AntiCheat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class AntiCheatCommand implements CommandExecutor, TabCompleter {
    private final AntiCheat antiCheat;

    public AntiCheatCommand(AntiCheat antiCheat) {
        this.antiCheat = antiCheat;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Returning true here and on every other path tells Bukkit the command was handled, so it
        // never prints the usage text.
        if (!sender.hasPermission("mpa.anticheat.admin")) {
            sender.sendMessage("§cYou do not have permission to use this command.");
            return true;
        }

        // Read once per command; after AntiCheat.disable it is empty, so 'all' does nothing and
        // every name is unknown.
        List<String> allChecks = antiCheat.getAllCheckNames();

        if (args.length == 0) {
            sendHelp(sender, allChecks);
            return true;
        }

        switch (args[0].toLowerCase()) {
            case "enable":
                if (args.length < 2) {
                    sender.sendMessage("§cPlease specify a check to enable or use 'all'.");
                    return true;
                }
                // The words from args[1] on, so a name with spaces such as "Alt Account Detection"
                // can be given.
                String toEnable = String.join(" ", Arrays.copyOfRange(args, 1, args.length));

                // 'all' is tested first, ignoring case, and enables each listed check one by one,
                // each logging its own line.
                if (toEnable.equalsIgnoreCase("all")) {
                    for (String check : allChecks) {
                        antiCheat.enableCheck(check);
                    }
                    sender.sendMessage("§aAll AntiCheat checks have been enabled.");
                } else if (allChecks.contains(toEnable)) {
                    antiCheat.enableCheck(toEnable);
                    sender.sendMessage("§aAntiCheat check §f" + toEnable + " §ahas been enabled.");
                } else {
                    sender.sendMessage("§cUnknown check: " + toEnable);
                }
                break;

            case "disable":
                if (args.length < 2) {
                    sender.sendMessage("§cPlease specify a check to disable or use 'all'.");
                    return true;
                }
                String toDisable = String.join(" ", Arrays.copyOfRange(args, 1, args.length));

                if (toDisable.equalsIgnoreCase("all")) {
                    for (String check : allChecks) {
                        antiCheat.disableCheck(check);
                    }
                    sender.sendMessage("§aAll AntiCheat checks have been disabled.");
                } else if (allChecks.contains(toDisable)) {
                    antiCheat.disableCheck(toDisable);
                    sender.sendMessage("§aAntiCheat check §f" + toDisable + " §ahas been disabled.");
                } else {
                    sender.sendMessage("§cUnknown check: " + toDisable);
                }
                break;

            case "reset":
                if (args.length < 2) {
                    sender.sendMessage("§cPlease specify a player name.");
                    return true;
                }

                // Only the second argument is used as the player name; a name with no online match
                // gives null.
                Player target = Bukkit.getPlayer(args[1]);
                if (target == null) {
                    sender.sendMessage("§cPlayer not found.");
                    return true;
                }

                // Drops all of that player's totals at once, not one check at a time.
                antiCheat.resetViolations(target.getUniqueId());
                sender.sendMessage("§aViolation data for §f" + target.getName() + " §ahas been reset.");
                break;

            case "info":
                sender.sendMessage("§6§lAntiCheat System Information:");
                sender.sendMessage("§7Currently checking for:");
                for (String check : allChecks) {
                    sender.sendMessage("§8- §f" + check);
                }
                break;

            default:
                sendHelp(sender, allChecks);
                break;
        }

        return true;
    }

    private void sendHelp(CommandSender sender, List<String> allChecks) {
        sender.sendMessage("§6§lAntiCheat Commands:");
        sender.sendMessage("§8- §f/ac enable <check|all> §7- Enable a check");
        sender.sendMessage("§8- §f/ac disable <check|all> §7- Disable a check");
        sender.sendMessage("§8- §f/ac reset <player> §7- Reset violations for a player");
        sender.sendMessage("§8- §f/ac info §7- Show information about the system");
        sender.sendMessage("§7Available checks: §f" + String.join(", ", allChecks));
    }

    /**
     * Suggestions are filtered by a case-insensitive prefix of the word being typed.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (!sender.hasPermission("mpa.anticheat.admin")) {
            return new ArrayList<>();
        }

        List<String> allChecks = antiCheat.getAllCheckNames();

        if (args.length == 1) {
            return Arrays.asList("enable", "disable", "reset", "info").stream()
                    .filter(s -> s.toLowerCase().startsWith(args[0].toLowerCase()))
                    .collect(Collectors.toList());
        }

        // For the second word, enable and disable offer the check names plus 'all', and reset
        // offers online player names. A check name with spaces is offered whole at this position;
        // later words get no suggestions.
        if (args.length == 2) {
            if (args[0].equalsIgnoreCase("enable") || args[0].equalsIgnoreCase("disable")) {
                List<String> options = new ArrayList<>(allChecks);
                options.add("all");
                return options.stream()
                        .filter(s -> s.toLowerCase().startsWith(args[1].toLowerCase()))
                        .collect(Collectors.toList());
            }
            if (args[0].equalsIgnoreCase("reset")) {
                return Bukkit.getOnlinePlayers().stream()
                        .map(Player::getName)
                        .filter(s -> s.toLowerCase().startsWith(args[1].toLowerCase()))
                        .collect(Collectors.toList());
            }
        }

        // An empty list rather than null means the client is shown no suggestions instead of
        // Bukkit's default player names.
        return new ArrayList<>();
    }
}
