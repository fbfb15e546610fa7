package org.Valredex.antiCheatAddon.AntiCheat.Checks;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.Valredex.antiCheatAddon.AntiCheat.AntiCheatLogger;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.valredex.MoonPillars.PaperMC.API.PublicAPI.API;

/**
 * Flags two players from different teams in the same game who stay within PROXIMITY_THRESHOLD
 * blocks of each other for TEAMING_THRESHOLD ms without recent combat between them.
 */
public class AntiTeamCheck extends Check {
    // Configuration constants
    private final int PROXIMITY_THRESHOLD = 3; // blocks

    /**
     * Measured from ProximityRecord.startTime. The start time is reset after each flag, so a pair
     * that stays together is flagged again every 10 seconds.
     */
    private final long TEAMING_THRESHOLD = 10000; // 10 seconds of proximity to count as teaming
    /**
     * Any hit between the pair within this window makes isActiveCombat true, which drops the
     * pair's proximity record.
     */
    private final long COMBAT_GRACE_PERIOD = 30000; // 30 seconds grace period after combat
    private final int COMBAT_INTERACTIONS_THRESHOLD = 3; // Minimum hits to consider it combat
    /**
     * Hits are counted backwards from the newest list entry, so this relies on timestamps being
     * appended in time order.
     */
    private final long COMBAT_INTERACTION_EXPIRY = 15000; // 15 seconds window for counting recent hits
    /**
     * In server ticks: 1200 / 20 = 60 seconds. It is used as both the initial delay and the
     * period.
     */
    private final long CLEANUP_INTERVAL = 1200L; // Cleanup every minute (20 ticks = 1 second)

    // Tracking data structures
    private final Map<UUID, Location> playerLocations = new ConcurrentHashMap<>();
    /**
     * Keyed by getPairKey, so each unordered pair has one record no matter which of the two moved.
     */
    private final Map<String, ProximityRecord> proximityMap = new ConcurrentHashMap<>();
    /**
     * Keyed by getPairKey. Each list holds hit times in millis, appended as hits arrive and
     * trimmed by cleanupStaleData.
     */
    private final Map<String, List<Long>> combatInteractions = new ConcurrentHashMap<>();
    /**
     * Running count of teaming flags per player. It is cleared only on quit and sets the warning
     * number shown.
     */
    private final Map<UUID, Integer> violationLevels = new ConcurrentHashMap<>();
    /**
     * Players already compared in the current cycle. It is cleared whenever the shared moveCounter
     * wraps to 0.
     */
    private final Set<UUID> processedPlayers = new HashSet<>();
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    // Logger
    private final AntiCheatLogger logger;

    // Counter for event throttling
    private int moveCounter = 0;

    /**
     * The super constructor registers this listener. The cleanup timer runs on the main server
     * thread.
     */
    public AntiTeamCheck(Plugin plugin) {
        super(plugin, "AntiTeam");
        this.logger = AntiCheatLogger.getInstance(plugin);

        // Schedule periodic cleanup
        new BukkitRunnable() {
            @Override
            public void run() {
                cleanupStaleData();
            }
        }.runTaskTimer(plugin, CLEANUP_INTERVAL, CLEANUP_INTERVAL);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerJoin(PlayerJoinEvent event) {
        playerLocations.put(event.getPlayer().getUniqueId(), event.getPlayer().getLocation());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerQuit(PlayerQuitEvent event) {
        UUID playerId = event.getPlayer().getUniqueId();
        playerLocations.remove(playerId);
        violationLevels.remove(playerId);
        processedPlayers.remove(playerId);

        // Clean up any proximity or combat records for this player
        proximityMap.entrySet().removeIf(entry -> entry.getKey().contains(playerId.toString()));
        // Pair keys contain both UUID strings, so a substring match removes every pair that
        // involves this player.
        combatInteractions.entrySet().removeIf(entry -> entry.getKey().contains(playerId.toString()));
    }

    /**
     * Track players damaging other players from enemy teams
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onEntityDamage(EntityDamageByEntityEvent event) {
        // Only direct melee counts. For projectiles the damager is the projectile entity, so those
        // hits are not recorded.
        if (!(event.getDamager() instanceof Player) || !(event.getEntity() instanceof Player)) {
            return;
        }

        Player attacker = (Player) event.getDamager();
        Player victim = (Player) event.getEntity();

        // Get game IDs using the API
        String attackerGameId = API.getPlayerGameID(attacker);
        String victimGameId = API.getPlayerGameID(victim);

        // Only track if both players are in the same game
        if (attackerGameId == null || victimGameId == null ||
            !attackerGameId.equals(victimGameId)) {
            return;
        }

        // Get team information using the API
        String attackerTeam = API.getGameTeam(attacker, attackerGameId);
        String victimTeam = API.getGameTeam(victim, victimGameId);

        // If teams aren't valid or they're the same team, return
        if (attackerTeam == null || victimTeam == null || attackerTeam.equals(victimTeam)) {
            // Hits between teammates are not recorded, so they never exempt a pair from proximity
            // checks.
            return;
        }

        // Track combat interaction between these players
        String pairKey = getPairKey(attacker.getUniqueId(), victim.getUniqueId());
        // A new list is stored on the first hit. Later hits add to the same list in place.
        List<Long> interactions = combatInteractions.getOrDefault(pairKey, new ArrayList<>());
        interactions.add(System.currentTimeMillis());
        combatInteractions.put(pairKey, interactions);

        // If players are very close, remove them from proximity tracking since they're actively fighting
        if (attacker.getWorld().equals(victim.getWorld())) {
            // Location.distance throws for locations in different worlds, so the worlds are
            // compared first.
            double distance = attacker.getLocation().distance(victim.getLocation());
            if (distance <= PROXIMITY_THRESHOLD) {
                // Removing the record means the 10-second timer starts from zero if the two stay
                // close after fighting.
                proximityMap.remove(pairKey);
            }
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerMove(PlayerMoveEvent event) {
        if (!isEnabled()) {
            return;
        }

        // Performance optimization: Only process every 5th movement event to reduce CPU usage
        moveCounter = (moveCounter + 1) % 5;
        // The counter is shared by all players. An event where it reaches 0 is always processed.
        // Other events pass only if the player changed block position.
        if (moveCounter != 0) {
            // Skip most movement events for performance, but always process actual movement
            Location from = event.getFrom();
            Location to = event.getTo();
            if (from.getBlockX() == to.getBlockX() &&
                from.getBlockY() == to.getBlockY() &&
                from.getBlockZ() == to.getBlockZ()) {
                return;
            }
        }

        Player player = event.getPlayer();
        UUID playerId = player.getUniqueId();

        if (player.hasPermission("anticheat.bypass.antiteam")) {
            return;
        }

        // Get game ID using the API
        String playerGameId = API.getPlayerGameID(player);
        if (playerGameId == null) {
            return; // Player not in a game
        }

        // Check if we should perform team checks based on active players
        if (!shouldPerformTeamCheck(playerGameId)) {
            // A game with fewer than three players skips the check entirely.
            return;
        }

        // Get team using the API
        String playerTeam = API.getGameTeam(player, playerGameId);
        if (playerTeam == null) {
            return; // Player not in a team
        }

        // Record player's current location
        Location playerLocation = player.getLocation();
        playerLocations.put(playerId, playerLocation);

        // Reset processed players set periodically to allow re-checks
        if (moveCounter == 0) {
            // Clearing happens only on events where the shared counter is 0. Between clears, each
            // player is compared at most once.
            processedPlayers.clear();
        }

        // Check if we've already processed this player in this cycle
        if (processedPlayers.contains(playerId)) {
            return;
        }

        // Mark this player as processed
        processedPlayers.add(playerId);

        // Only check against other players in the same game - optimized approach
        List<Player> playersInGame = API.getAllGameIdMembers(playerGameId);
        if (playersInGame == null) {
            return;
        }

        // Players already processed are skipped, so a pair compared from one side is not compared
        // again from the other side in the same cycle.
        for (Player otherPlayer : playersInGame) {
            if (otherPlayer.equals(player) || otherPlayer.hasPermission("anticheat.bypass.antiteam")) {
                continue;
            }

            UUID otherPlayerId = otherPlayer.getUniqueId();

            // Skip if we've already processed this player in this cycle
            if (processedPlayers.contains(otherPlayerId)) {
                continue;
            }

            // Get other player's team using the API
            String otherTeam = API.getGameTeam(otherPlayer, playerGameId);
            if (otherTeam == null || playerTeam.equals(otherTeam)) {
                continue; // Same team or invalid team
            }

            Location otherLocation = otherPlayer.getLocation();

            // Skip if in different worlds
            if (!playerLocation.getWorld().equals(otherLocation.getWorld())) {
                continue;
            }

            // Check if either player is currently in combat with the other
            String pairKey = getPairKey(playerId, otherPlayerId);

            // Combat overrides proximity. The record is removed, so timing restarts only after the
            // combat window ends.
            if (isActiveCombat(pairKey)) {
                // If combat was detected, reset the proximity timer and continue
                proximityMap.remove(pairKey);
                continue;
            }

            // Calculate distance between players
            double distance = playerLocation.distance(otherLocation);

            // If players are close enough, start or update tracking
            if (distance <= PROXIMITY_THRESHOLD) {
                // A missing record starts now. An existing record keeps its startTime, and only
                // lastSeenTime is refreshed, which cleanup relies on.
                ProximityRecord record = proximityMap.getOrDefault(pairKey, new ProximityRecord(System.currentTimeMillis()));
                record.lastSeenTime = System.currentTimeMillis();
                proximityMap.put(pairKey, record);

                // Check if they've been close for too long
                if (System.currentTimeMillis() - record.startTime >= TEAMING_THRESHOLD) {
                    // Flag both players
                    flag(player, 1.0);
                    // Both players get vl 1.0 each time the threshold elapses while they stay
                    // close.
                    flag(otherPlayer, 1.0);

                    // Increase violation count
                    int playerViolations = violationLevels.getOrDefault(playerId, 0) + 1;
                    int otherPlayerViolations = violationLevels.getOrDefault(otherPlayerId, 0) + 1;
                    violationLevels.put(playerId, playerViolations);
                    violationLevels.put(otherPlayerId, otherPlayerViolations);

                    // Generate an incident ID for this teaming event
                    String incidentId = generateIncidentId();

                    // Alert admins with team information
                    alertAdmins(player, otherPlayer, playerTeam, otherTeam, playerViolations, otherPlayerViolations, incidentId);

                    // Warn players
                    warnPlayer(player, playerViolations);
                    warnPlayer(otherPlayer, otherPlayerViolations);

                    // Log detailed information about this teaming event
                    logTeamingIncident(incidentId, player, otherPlayer, playerGameId, playerTeam, otherTeam,
                                       playerViolations, otherPlayerViolations);

                    // Reset timer to avoid spamming
                    record.startTime = System.currentTimeMillis();
                }
            } else {
                // Players are far apart, remove from tracking
                proximityMap.remove(pairKey);
            }
        }
    }

    /**
     * Checks if there's an active combat between the players
     */
    private boolean isActiveCombat(String pairKey) {
        // True if the pair has at least 3 hits in the last 15 s, or any hit in the last 30 s.
        List<Long> interactions = combatInteractions.get(pairKey);
        if (interactions == null || interactions.isEmpty()) {
            return false;
        }

        // Count recent interactions
        long currentTime = System.currentTimeMillis();

        // Only count interactions within the expiry window
        int recentHits = 0;
        // Walks from newest to oldest and stops at the first hit outside the window. Example: hits
        // 20 s, 10 s and 2 s ago give recentHits = 2.
        for (int i = interactions.size() - 1; i >= 0; i--) {
            if (currentTime - interactions.get(i) <= COMBAT_INTERACTION_EXPIRY) {
                recentHits++;
            } else {
                break; // No need to check older interactions
            }
        }

        // A hit within the grace period also counts as combat
        boolean recentCombat = !interactions.isEmpty() && 
                              currentTime - interactions.get(interactions.size() - 1) <= COMBAT_GRACE_PERIOD;

        // Example: a single hit 25 s ago gives recentHits 0, but recentCombat is true, so the pair
        // counts as in combat.
        return (recentHits >= COMBAT_INTERACTIONS_THRESHOLD) || recentCombat;
    }

    /**
     * Warn a player about possible teaming
     */
    private void warnPlayer(Player player, int violations) {
        // Only the first three violations show a warning title
        if (violations <= 3) {
            // Title timings are in ticks: 10 fade-in, 70 stay, 20 fade-out (0.5 s, 3.5 s, 1 s).
            // From the fourth violation on, no title is shown.
            player.sendTitle("§c§lDo Not Team", "§7This is warning #" + violations, 10, 70, 20);
        }
    }

    /**
     * Alert admins about teaming detection with team information
     */
    private void alertAdmins(Player player1, Player player2, String team1, String team2,
                            int violations1, int violations2, String incidentId) {
        // Sent to every online holder of anticheat.alerts, whatever game they are in, and also to
        // the server log.
        String message = String.format(
            "§c§l[AC] §eTeaming detected! §f%s §7from team §f%s §7and §f%s §7from team §f%s §7have been close for over 10 seconds (ID: %s)",
            player1.getName(), team1, player2.getName(), team2, incidentId);

        // Send to online admins
        for (Player admin : Bukkit.getOnlinePlayers()) {
            if (admin.hasPermission("anticheat.alerts")) {
                admin.sendMessage(message);
            }
        }

        // Log to console
        Bukkit.getLogger().warning(message);
    }

    /**
     * Generate a random incident ID for teaming detection
     */
    private String generateIncidentId() {
        // Generate an 8-character alphanumeric ID
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder sb = new StringBuilder();
        // Eight characters from 36 symbols give 36^8 possible IDs. Nothing here checks for
        // repeats.
        Random random = new Random();
        for (int i = 0; i < 8; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    /**
     * Log detailed information about a teaming incident
     */
    private void logTeamingIncident(String incidentId, Player player1, Player player2, 
                                   String gameId, String team1, String team2,
                                   int violations1, int violations2) {
        // Create a map for the log data
        Map<String, Object> logData = new HashMap<>();
        logData.put("incidentId", incidentId);
        logData.put("type", "Teaming");
        // Formatted in the JVM default time zone.
        logData.put("timestamp", dateFormat.format(new Date()));
        logData.put("gameId", gameId);

        // Add player 1 data
        Map<String, Object> player1Data = new HashMap<>();
        player1Data.put("name", player1.getName());
        player1Data.put("uuid", player1.getUniqueId().toString());
        player1Data.put("team", team1);
        player1Data.put("violations", violations1);
        player1Data.put("location", formatLocation(player1.getLocation()));
        logData.put("player1", player1Data);

        // Add player 2 data
        Map<String, Object> player2Data = new HashMap<>();
        player2Data.put("name", player2.getName());
        player2Data.put("uuid", player2.getUniqueId().toString());
        player2Data.put("team", team2);
        player2Data.put("violations", violations2);
        player2Data.put("location", formatLocation(player2.getLocation()));
        logData.put("player2", player2Data);

        // Add combat data if available
        String pairKey = getPairKey(player1.getUniqueId(), player2.getUniqueId());
        // Counts every stored hit for the pair. Cleanup trims to 30 s only once a minute, so
        // somewhat older hits can still be included.
        List<Long> interactions = combatInteractions.getOrDefault(pairKey, new ArrayList<>());
        logData.put("combatHitsCount", interactions.size());

        // Add timestamps between hits if available
        if (interactions.size() >= 2) {
            // A sorted copy leaves the stored list's order alone. Example: hits at 1000, 1400 and
            // 2100 give gaps [400, 700].
            List<Long> sortedInteractions = new ArrayList<>(interactions);
            Collections.sort(sortedInteractions);

            List<Long> timeBetweenHits = new ArrayList<>();
            for (int i = 1; i < sortedInteractions.size(); i++) {
                timeBetweenHits.add(sortedInteractions.get(i) - sortedInteractions.get(i-1));
            }
            logData.put("timeBetweenHits", timeBetweenHits);
        }

        // Log to file via AntiCheatLogger
        logger.logViolation("Teaming", incidentId, logData);
    }

    /**
     * Format a location for logging
     */
    private String formatLocation(Location loc) {
        // loc.getWorld() must be non-null here.
        return String.format("World: %s, X: %.2f, Y: %.2f, Z: %.2f", 
                loc.getWorld().getName(), loc.getX(), loc.getY(), loc.getZ());
    }

    /**
     * Creates a unique key for a pair of players
     */
    private String getPairKey(UUID player1, UUID player2) {
        // Orders the UUIDs so that (a, b) and (b, a) give the same "smaller:larger" key.
        return player1.compareTo(player2) < 0 
            ? player1.toString() + ":" + player2.toString() 
            : player2.toString() + ":" + player1.toString();
    }

    /**
     * Check if team check should be performed based on active players
     */
    public static boolean shouldPerformTeamCheck(String gameID) {
        // Queries the API on every call, and this runs on every processed move event.
        List<Player> playersInGame = API.getAllGameIdMembers(gameID);
        // No team checks with less than 3 players
        return playersInGame != null && playersInGame.size() >= 3;
    }

    /**
     * Cleans up stale data from tracking maps to prevent memory leaks
     */
    private void cleanupStaleData() {
        // Proximity records not seen for over 30 s are dropped. Combat lists are trimmed in place,
        // then empty ones are removed.
        long currentTime = System.currentTimeMillis();

        // Clean up proximity records older than 30 seconds
        proximityMap.entrySet().removeIf(entry -> 
            currentTime - entry.getValue().lastSeenTime > 30000);

        // Clean up combat interactions older than 30 seconds
        combatInteractions.forEach((key, interactions) -> {
            interactions.removeIf(timestamp -> 
                currentTime - timestamp > COMBAT_GRACE_PERIOD);
        });

        // Remove empty lists
        combatInteractions.entrySet().removeIf(entry -> entry.getValue().isEmpty());
    }

    /**
     * Class to store proximity data between two players
     */
    private static class ProximityRecord {
        /**
         * Start of the current proximity streak, or the time of the last flag for this pair.
         */
        private long startTime;
        /**
         * Refreshed on every close check. cleanupStaleData uses it for expiry.
         */
        private long lastSeenTime;

        public ProximityRecord(long timestamp) {
            this.startTime = timestamp;
            this.lastSeenTime = timestamp;
        }
    }
}
