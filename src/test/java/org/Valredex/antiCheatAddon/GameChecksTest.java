/*
 * Tests the checks tied to the host's games and sessions: alt accounts on one address, players of
 * opposing teams staying close, incident logging, and escalating AFK handling. Players are put in
 * a game with HashMapHandler.seat. Time is faked by backdating the times the checks recorded and
 * then letting scheduler ticks run their periodic passes.
 */
package org.Valredex.antiCheatAddon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.Valredex.antiCheatAddon.AntiCheat.Checks.AntiAFKCheck;
import org.Valredex.antiCheatAddon.AntiCheat.Checks.AntiAltCheck;
import org.Valredex.antiCheatAddon.AntiCheat.Checks.AntiTeamCheck;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.junit.jupiter.api.Test;
import org.valredex.MoonPillars.PaperMC.GameAPI.GameHandler.HashMapHandler;

class GameChecksTest extends AddonHarness {
    /**
     * Incident files are read from here, under the shared data folder.
     */
    private static final File LOG_DIR = new File(DATA_FOLDER, "Logs/AntiCheat");

    @Test
    void altAccountsOnOneAddressAreReportedToTheConsole() {
        Player main = join("Main", 0.5, 64, 0.5);
        // Both accounts join from the same address, so only the second join is reported.
        join("Alt", 5.5, 64, 0.5);
        List<String> console = server.getConsoleSender().getMessages();
        assertEquals(List.of("§c[AntiAlt] §eAlt §7has joined with the same IP as: §eMain"), console);

        tick(21);
        assertEquals(1, console.size(), "both accounts are active");
        // With Alt's last movement six seconds back and Main just moved, the next twenty ticks
        // report Main as active while Alt is AFK.
        backdate(AntiAltCheck.class, "playerDataMap", server.getPlayer("Alt"), "lastMovement", 6_000);
        moveBy(main, 1, 0, 0);
        tick(20);
        assertTrue(console.get(1).startsWith("§c[AntiAlt] §4Alt behavior detected! §eMain §7is active while §eAlt §7is AFK"), console.get(1));
    }

    @Test
    void antiTeamFlagsEnemiesCloseForTenSeconds() throws IOException {
        Player watcher = join("Watcher", 50.5, 64, 50.5);
        watcher.setPermission("anticheat.alerts", true);
        // Red and Blue stand two blocks apart on opposing teams, and Third is seated on red far
        // away.
        Player red = seatedPlayer("Red", 0.5, "red");
        Player blue = seatedPlayer("Blue", 2.5, "blue");
        seatedPlayer("Third", 40.5, "red");

        // One pairing flags both players with 1.0, shows each the same first warning title, and
        // writes an incident file named after the id in the alert.
        String incidentId = teamUp(red, watcher);
        assertEquals(1.0, vl(red, "AntiTeam"));
        assertEquals(1.0, vl(blue, "AntiTeam"));
        assertEquals(List.of("§c§lDo Not Team\n§7This is warning #1"), blue.getTitles());
        assertEquals(red.getTitles(), blue.getTitles());
        String incident = Files.readString(new File(LOG_DIR, "id_" + incidentId + ".json").toPath());
        assertTrue(incident.contains("\"name\": \"Blue\"") && incident.contains("\"type\": \"Teaming\""), incident);
    }

    @Test
    void antiTeamLeavesPairsThatFoughtInTheLastThirtySecondsAlone() {
        Player watcher = join("Watcher", 50.5, 64, 50.5);
        watcher.setPermission("anticheat.alerts", true);
        Player red = seatedPlayer("Red", 0.5, "red");
        Player blue = seatedPlayer("Blue", 2.5, "blue");
        seatedPlayer("Third", 40.5, "red");

        // Blue hitting Red records a fight between them, which exempts the pair from teaming.
        fire(new EntityDamageByEntityEvent(blue, red));
        assertEquals(null, teamUp(red, watcher));
        assertEquals(List.of(), red.getTitles());

        Map<String, List<Long>> hits = field(check(AntiTeamCheck.class), "combatInteractions");
        // Moving every recorded hit 31 seconds back leaves the fight outside the 30-second window.
        hits.values().forEach(times -> times.replaceAll(time -> time - 31_000));
        assertTrue(teamUp(red, watcher) != null, "a fight over 30 s ago exempts nothing");
    }

    @Test
    void queuedIncidentsJoinTheDaysLogArrayWhenTheAddonIsDisabled() throws IOException {
        File dailyLog = new File(LOG_DIR, "ac_log_" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".json");
        // The file is seeded with one earlier entry; after onDisable it must hold that entry
        // followed by the new incident, in that order.
        Files.writeString(dailyLog.toPath(), "[\n{\"incidentId\": \"EARLIER1\"}\n]");
        Player watcher = join("Watcher", 50.5, 64, 50.5);
        watcher.setPermission("anticheat.alerts", true);
        Player red = seatedPlayer("Red", 0.5, "red");
        seatedPlayer("Blue", 2.5, "blue");
        seatedPlayer("Third", 40.5, "red");
        String incidentId = teamUp(red, watcher);

        addon.onDisable();
        JsonArray entries = JsonParser.parseString(Files.readString(dailyLog.toPath())).getAsJsonArray();
        assertEquals(List.of("EARLIER1", incidentId), entries.asList().stream()
                .map(entry -> entry.getAsJsonObject().get("incidentId").getAsString()).toList());
    }

    @Test
    void antiAfkWarnsThenRemovesFromTheGameThenKicks() {
        Player idle = seatedPlayer("Idle", 0.5, "red");
        Player wanderer = join("Wanderer", 20.5, 64, 0.5);

        // Idle times of 91, 116, 121 and 901 seconds each move the seated player up one stage:
        // warning, removal warning, running leavegame, then a kick. The 41 ticks after each one
        // let the periodic pass act.
        idleFor(idle, 91_000);
        // The wanderer is idle 121 seconds but in no game, so it gets neither titles nor commands,
        // and it stays online because its idle time is never pushed further.
        idleFor(wanderer, 121_000);
        tick(41);
        assertEquals(List.of("§c§lAFK WARNING\n§7Move around within 30 seconds or you will be removed from the game!"), idle.getTitles());
        assertEquals(List.of(), wanderer.getTitles(), "warnings and removal are only for players in a game");
        assertEquals(List.of(), wanderer.getPerformedCommands());

        idleFor(idle, 116_000);
        tick(41);
        assertEquals("§c§lAFK REMOVAL WARNING\n§7You're going to be removed in 5 seconds!", idle.getTitles().get(1));

        idleFor(idle, 121_000);
        tick(41);
        assertEquals(List.of("leavegame"), idle.getPerformedCommands());
        assertTrue(idle.getMessages().contains("§c§lYou were removed from the game for being AFK for too long!"));

        idleFor(idle, 901_000);
        tick(41);
        assertFalse(idle.isOnline());
        assertEquals("§c§lYou were kicked for being AFK for too long (15 minutes)", idle.getKickReason());
        assertTrue(wanderer.isOnline());
    }

    private Player seatedPlayer(String name, double x, String team) {
        Player player = join(name, x, 64, 0.5);
        // Seating in game1 on a team is what makes a player count as in a game for these checks.
        HashMapHandler.seat(player.getUniqueId(), "game1", team);
        return player;
    }

    private void idleFor(Player player, long millis) {
        // Moves the player's last recorded move back by millis, so the AFK pass sees that much
        // idle time.
        backdate(AntiAFKCheck.class, "playerActivityMap", player, "lastMoveTime", millis);
    }

    /**
     * Walks the player to and fro beside an enemy for what counts as ten seconds, and returns the
     * incident id of the watcher's teaming alert, or null if there was none.
     */
    private String teamUp(Player player, Player watcher) {
        // Cleared first so that only alerts raised during this call are scanned.
        watcher.getMessages().clear();
        // A player is compared again only once the shared move counter comes round, every fifth move.
        walkFiveSteps(player);
        Map<String, Object> records = field(check(AntiTeamCheck.class), "proximityMap");
        // Every proximity record is made to look ten seconds old, so the pairing counts as long
        // enough when it is compared again.
        records.values().forEach(record -> setField(record, "startTime", System.currentTimeMillis() - 10_000));
        walkFiveSteps(player);
        for (String message : watcher.getMessages()) {
            // The incident id is the eight word characters after "ID: " inside the parentheses.
            Matcher alert = Pattern.compile("Teaming detected!.*\\(ID: (\\w{8})\\)").matcher(message);
            if (alert.find()) {
                return alert.group(1);
            }
        }
        return null;
    }

    private void walkFiveSteps(Player player) {
        for (int i = 0; i < 5; i++) {
            // Steps alternate between x 0.5 and 1.5, so the player never strays from its start and
            // stays within two blocks of Blue at 2.5.
            moveBy(player, player.getLocation().getX() < 1 ? 1 : -1, 0, 0);
        }
    }
}
