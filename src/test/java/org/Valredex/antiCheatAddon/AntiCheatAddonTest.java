/*
 * Tests the addon's lifecycle as the host sees it: what enabling registers, how violation totals
 * turn into staff alerts, how idle totals decay, and that disabling stops all flagging. Violations
 * are provoked through the harness helpers, and totals are read straight from the AntiCheat
 * singleton.
 */
package org.Valredex.antiCheatAddon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.Valredex.antiCheatAddon.AntiCheat.AntiCheat;
import org.Valredex.antiCheatAddon.AntiCheat.Checks.AutoTotemCheck;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.valredex.MoonPillars.PaperMC.AddonsManager.CommandDefinition;
import org.valredex.MoonPillars.PaperMC.AddonsManager.PermissionDefinition;

class AntiCheatAddonTest extends AddonHarness {

    @Test
    void enablingBuildsTheElevenChecksAndHandsBothCommandNamesToTheHost() {
        assertEquals(CHECK_NAMES, AntiCheat.getInstance().getAllCheckNames());

        Player admin = join("Admin", 0.5, 64, 0.5);
        admin.setOp(true);
        // Both labels must give the same info reply, tab completion and command definition,
        // because the host is handed each label separately.
        for (String label : List.of("ac", "anticheat")) {
            admin.getMessages().clear();
            addon.getCommands().get(label).onCommand(admin, new Command(label), label, new String[] {"info"});
            assertTrue(admin.getMessages().contains("§8- §fAntiAFK"), label);
            assertEquals(List.of("info"), addon.getTabCompleters().get(label).onTabComplete(admin, new Command(label), label, new String[] {"i"}));

            CommandDefinition definition = addon.getCommandDefinitions().get(label);
            assertEquals("mpa.anticheat.admin", definition.getPermission());
            assertEquals(List.of("anticheat"), definition.getAliases());
        }
        PermissionDefinition permission = addon.getPermissionDefinitions().get(0);
        assertEquals("mpa.anticheat.admin", permission.getName());
        assertEquals("op", permission.getDefaultValue());
    }

    @Test
    void totalsReachingTheirThresholdAlertStaffOnTheNextTick() {
        Player staff = join("Staff", 0.5, 64, 0.5);
        staff.setPermission("mpa.anticheat.alerts", true);
        Player cheater = join("Cheater", 20.5, 64, 0.5);

        resurrect(cheater, 1, new ItemStack(Material.TOTEM_OF_UNDYING, 1));
        tick(1);
        assertEquals(1.0, vl(cheater, "AutoTotem"));
        assertTrue(alerts(staff).isEmpty(), "a total below its threshold stays silent");

        // A single air placement takes Airplace straight to 5.0, which is enough to alert.
        place(cheater, Material.STONE, 20, 70, 0);
        assertTrue(alerts(staff).isEmpty(), "the alert waits for the main thread");
        tick(1);
        assertEquals(List.of("§c§l[AC] §fCheater §cwas flagged for §fAirplace §c(VL: §f5.0§c)"), alerts(staff));

        for (int i = 0; i < 2; i++) {
            // Moving AutoTotem's last-flag times 11 seconds back before each resurrection lets
            // both new refills count, so its total goes 1.0, 2.0, 3.0 and alerts at 3.0; get(1) is
            // that alert because the Airplace alert is still in the list.
            Map<UUID, Long> lastFlags = field(check(AutoTotemCheck.class), "lastSuspiciousFlag");
            lastFlags.replaceAll((id, time) -> time - 11_000);
            resurrect(cheater, 1, new ItemStack(Material.TOTEM_OF_UNDYING, 1));
        }
        tick(1);
        assertEquals("§c§l[AC] §fCheater §cwas flagged for §fAutoTotem §c(VL: §f3.0§c)", alerts(staff).get(1));
    }

    @Test
    void decayTakesOneFromATotalIdleForOverAMinute() {
        Player builder = join("Builder", 0.5, 64, 0.5);
        place(builder, Material.STONE, 0, 70, 0);
        place(builder, Material.STONE, 0, 80, 0);
        assertEquals(10.0, vl(builder, "Airplace"));

        Map<UUID, AntiCheat.PlayerViolationData> totals = field(AntiCheat.getInstance(), "playerViolations");
        Map<String, Long> lastTimes = field(totals.get(builder.getUniqueId()), "lastViolationTime");
        // Two air placements gave 10.0. Moving every last-violation time 61 seconds back makes the
        // total look idle for over a minute, and 1201 ticks give the scheduled decay time to run,
        // which takes off exactly one.
        lastTimes.replaceAll((check, time) -> time - 61_000);
        tick(1201);
        assertEquals(9.0, vl(builder, "Airplace"));
    }

    @Test
    void nothingFlagsAfterOnDisable() {
        Player cheater = join("Cheater", 0.5, 64, 0.5);
        // The harness calls onDisable again after this test, so a second call must not fail.
        addon.onDisable();

        place(cheater, Material.STONE, 0, 70, 0);
        // While SpeedHack is enabled, three moves of 3 blocks each would reach its third
        // violation.
        for (int i = 0; i < 3; i++) {
            moveBy(cheater, 3, 0, 0);
        }
        assertEquals(0.0, vl(cheater, "Airplace"));
        assertEquals(0.0, vl(cheater, "SpeedHack"));
        // The console check shows that the Airplace listener did not even log, not only that no
        // total was kept.
        assertFalse(server.getConsoleSender().getMessages().stream().anyMatch(m -> m.contains("Invalid placement")));
    }

    private List<String> alerts(Player staff) {
        // Only lines with the alert prefix count, so other chat to the staff member is ignored.
        return staff.getMessages().stream().filter(m -> m.startsWith("§c§l[AC]")).toList();
    }
}
