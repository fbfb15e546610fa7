/*
 * Drives /ac through the addon's registered executor and tab completer as a player holding
 * mpa.anticheat.admin, and checks each subcommand's replies and its effect on the checks.
 * enabledChecks reads the active checks in registration order, so expected lists follow that order
 * and not the order of the commands.
 */
package org.Valredex.antiCheatAddon;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.Valredex.antiCheatAddon.AntiCheat.Checks.Check;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AntiCheatCommandTest extends AddonHarness {
    private Player admin;

    @BeforeEach
    void joinAdmin() {
        // JUnit runs the harness's @BeforeEach first, so the addon is already enabled when the
        // admin joins.
        admin = join("Admin", 0.5, 64, 0.5);
        admin.setPermission("mpa.anticheat.admin", true);
    }

    @Test
    void helpWithTheCheckNamesAnswersNoArgumentsAndUnknownSubcommands() {
        // An empty argument list and an unknown subcommand both fall back to the help text.
        for (String[] args : new String[][] {{}, {"nonsense"}}) {
            List<String> help = ac(admin, args);
            assertEquals("§6§lAntiCheat Commands:", help.get(0));
            assertEquals("§7Available checks: §f" + String.join(", ", CHECK_NAMES), help.get(help.size() - 1));
        }
    }

    @Test
    void enableTurnsOneCheckOrAllBackOn() {
        assertEquals(List.of("§cPlease specify a check to enable or use 'all'."), ac(admin, "enable"));
        assertEquals(List.of("§cUnknown check: Nope"), ac(admin, "enable", "Nope"));

        ac(admin, "disable", "all");
        assertEquals(List.of("§aAntiCheat check §fFly §ahas been enabled."), ac(admin, "enable", "Fly"));
        assertEquals(List.of("Fly"), enabledChecks());
        // Multi-word names arrive as separate arguments and are joined back with spaces.
        assertEquals(List.of("§aAntiCheat check §fAlt Account Detection §ahas been enabled."),
                ac(admin, "enable", "Alt", "Account", "Detection"));
        assertEquals(List.of("Fly", "Alt Account Detection"), enabledChecks());
        assertEquals(List.of("§aAll AntiCheat checks have been enabled."), ac(admin, "enable", "all"));
        assertEquals(CHECK_NAMES, enabledChecks());
    }

    @Test
    void disableStopsACheckFlagging() {
        assertEquals(List.of("§cPlease specify a check to disable or use 'all'."), ac(admin, "disable"));
        assertEquals(List.of("§aAntiCheat check §fAirplace §ahas been disabled."), ac(admin, "disable", "Airplace"));
        assertEquals(List.of("§aAntiCheat check §fAlt Account Detection §ahas been disabled."),
                ac(admin, "disable", "Alt", "Account", "Detection"));
        // With both checks off, the console gets neither an alt report for this join nor an
        // invalid-placement line.
        Player builder = join("Builder", 0.5, 64, 0.5);
        place(builder, Material.STONE, 0, 70, 0);
        assertEquals(0.0, vl(builder, "Airplace"));
        assertEquals(List.of(), server.getConsoleSender().getMessages(), "the admin and the builder share an address");

        assertEquals(List.of("§aAll AntiCheat checks have been disabled."), ac(admin, "disable", "all"));
        assertEquals(List.of(), enabledChecks());
    }

    @Test
    void resetStartsAPlayersTotalsAgainFromZero() {
        Player bob = join("Bob", 0.5, 64, 0.5);
        place(bob, Material.STONE, 0, 70, 0);
        assertEquals(5.0, vl(bob, "Airplace"));

        // The name matches regardless of case, so "bob" finds Bob.
        assertEquals(List.of("§aViolation data for §fBob §ahas been reset."), ac(admin, "reset", "bob"));
        assertEquals(0.0, vl(bob, "Airplace"));
        // After the reset, the next air placement starts again from zero and gives 5.0.
        place(bob, Material.STONE, 0, 80, 0);
        assertEquals(5.0, vl(bob, "Airplace"));

        assertEquals(List.of("§cPlayer not found."), ac(admin, "reset", "Nobody"));
        assertEquals(List.of("§cPlease specify a player name."), ac(admin, "reset"));
    }

    @Test
    void infoListsTheChecks() {
        List<String> expected = new ArrayList<>(List.of("§6§lAntiCheat System Information:", "§7Currently checking for:"));
        CHECK_NAMES.forEach(name -> expected.add("§8- §f" + name));
        assertEquals(expected, ac(admin, "info"));
    }

    @Test
    void tabCompletesSubcommandsChecksAndOnlinePlayersByPrefix() {
        join("Bob", 0.5, 64, 0.5);
        join("bella", 0.5, 64, 0.5);
        join("Carl", 0.5, 64, 0.5);

        // An empty prefix offers every subcommand, and matching ignores case, so "D" gives
        // disable.
        assertEquals(List.of("enable", "disable", "reset", "info"), tab(admin, ""));
        assertEquals(List.of("disable"), tab(admin, "D"));
        // Only checks starting with "a" remain, in registration order, with "all" added last.
        assertEquals(List.of("Airplace", "AutoTotem", "AntiKnockback", "AutoClicker", "Alt Account Detection", "AntiTeam",
                "AntiAFK", "all"), tab(admin, "disable", "a"));
        // Online names match by prefix regardless of case, so Bob and bella appear but not Carl or
        // Admin.
        assertEquals(List.of("Bob", "bella"), tab(admin, "reset", "B"));
        // info takes no further argument, so nothing is offered.
        assertEquals(List.of(), tab(admin, "info", ""));
    }

    @Test
    void aSenderWithoutTheAdminPermissionIsRefused() {
        Player guest = join("Guest", 0.5, 64, 0.5);
        // A refused sender changes nothing: every check stays enabled and completion offers no
        // words.
        assertEquals(List.of("§cYou do not have permission to use this command."), ac(guest, "disable", "all"));
        assertEquals(CHECK_NAMES, enabledChecks());
        assertEquals(List.of(), tab(guest, ""));
    }

    private List<String> enabledChecks() {
        // Filters the active checks by isEnabled and keeps their registration order.
        return checks().stream().filter(Check::isEnabled).map(Check::getName).toList();
    }
}
