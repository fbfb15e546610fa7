package org.Valredex.antiCheatAddon.AntiCheat.Checks;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;

public class AntiAltCheck extends Check {
    // For each IP, map the UUIDs of players. A ConcurrentHashMap is used for safety.
    private final Map<String, Set<UUID>> ipToPlayersMap = new ConcurrentHashMap<>();

    // Movement data per player for tracking activity.
    private final Map<UUID, PlayerData> playerDataMap = new ConcurrentHashMap<>();

    // Counter to track how many times the alt behavior is detected for each player pair (IP-based).
    private final Map<String, AltSuspicion> suspicionMap = new ConcurrentHashMap<>();

    // To ensure we log only once every 5 minutes
    private final Map<String, Instant> lastLogTimeMap = new ConcurrentHashMap<>();

    // Time threshold for considering a player is AFK (5 seconds in milliseconds).
    private static final long AFK_THRESHOLD = 5000L;

    // Logging time.
    private static final int LOG_COOLDOWN_MINUTES = 5;

    public AntiAltCheck(Plugin plugin) {
        super(plugin, "Alt Account Detection");
        // Periodically check for AFK players.
        Bukkit.getScheduler().runTaskTimer(plugin, this::checkAfkPlayers, 20L, 20L); // Run every second.

        // cleanupOldData only touches this class's concurrent maps, not the Bukkit API.
        Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, this::cleanupOldData, 1200L, 1200L); // Cleanup every 60 seconds.
    }

    // Event when a player joins the server.
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerJoin(PlayerJoinEvent event) {
        if (!isEnabled()) return;

        Player player = event.getPlayer();
        if (player.hasPermission("mpa.anticheat.alts.bypass")) {
            return; // Skip logic for players with the bypass permission.
        }

        UUID playerId = player.getUniqueId();
        String ip = player.getAddress().getAddress().getHostAddress();

        // Store initial data for player.
        playerDataMap.put(playerId, new PlayerData(player.getLocation()));

        // Track the player by their IP address.
        ipToPlayersMap.computeIfAbsent(ip, k -> new HashSet<>()).add(playerId);

        // Check if any other players with the same IP are currently online.
        Set<UUID> playersOnSameIp = ipToPlayersMap.get(ip);
        if (playersOnSameIp.size() > 1) { // More than 1 since we already added the current player.
            List<Player> onlinePlayers = playersOnSameIp.stream()
                    .filter(uuid -> !uuid.equals(playerId))  // Skip the current player themselves.
                    .map(Bukkit::getPlayer)  // Convert UUID to Player.
                    .filter(Objects::nonNull)  // Ensure the player is online.
                    .collect(Collectors.toList());

            if (!onlinePlayers.isEmpty()) {
                String playerNames = onlinePlayers.stream()
                        .map(Player::getName)
                        .collect(Collectors.joining(", "));

                // Log possible multi-account scenario by IP.
                for (Player otherPlayer : onlinePlayers) {
                    String key = getSortedPlayerPairKey(player, otherPlayer);
                    // putIfAbsent keeps an existing count when a pair meets again on join.
                    suspicionMap.putIfAbsent(key, new AltSuspicion()); // Initialize suspicion if needed.
                }

                String message = "§c[AntiAlt] §e" + player.getName() + " §7has joined with the same IP as: §e" + playerNames;
                logToConsole(message); // Log directly to console.
            }
        }
    }

    // Event when a player quits the server.
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        UUID playerId = player.getUniqueId();

        // Remove player data on quit.
        playerDataMap.remove(playerId);

        // Removal runs even when the check is disabled or the player has the bypass permission, so
        // no UUID is left behind. A UUID that was never added is simply not found.
        if (player.getAddress() != null) {
            String ip = player.getAddress().getAddress().getHostAddress();

            // Remove the player from the set of players associated with this IP when they quit.
            Set<UUID> playersOnIp = ipToPlayersMap.get(ip);
            if (playersOnIp != null) {
                playersOnIp.remove(playerId);
                // Dropping empty sets stops the map from keeping one entry per past IP.
                if (playersOnIp.isEmpty()) {
                    ipToPlayersMap.remove(ip); // Clean up if no one is left.
                }
            }
        }
    }

    // Event to track player movement.
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerMove(PlayerMoveEvent event) {
        if (!isEnabled()) return;

        Player player = event.getPlayer();
        if (player.hasPermission("mpa.anticheat.alts.bypass")) {
            return; // Skip logic for players with the bypass permission.
        }

        UUID playerId = player.getUniqueId();
        Location to = event.getTo();
        if (to == null) return;

        PlayerData playerData = playerDataMap.get(playerId);
        // With no stored data, the first move only seeds a record; it does not count as movement,
        // and the AFK timer starts now.
        if (playerData == null) {
            playerData = new PlayerData(to);
            playerDataMap.put(playerId, playerData);
            return;
        }

        // Only update if the player has really moved (position change).
        if (hasReallyMoved(event.getFrom(), to)) {
            playerData.lastMovement = System.currentTimeMillis();
            playerData.lastLocation = to;
        }
    }

    /**
     * Only x, y and z are compared, so turning the head alone leaves the movement time unchanged.
     */
    private boolean hasReallyMoved(Location from, Location to) {
        return from.getX() != to.getX() || from.getY() != to.getY() || from.getZ() != to.getZ();
    }

    // Periodic task to check AFK players.
    private void checkAfkPlayers() {
        if (!isEnabled()) return;

        long currentTime = System.currentTimeMillis();
        Map<String, List<AfkStatus>> ipToAfkStatus = new HashMap<>();

        // Evaluate players on the same IP.
        for (Map.Entry<String, Set<UUID>> entry : ipToPlayersMap.entrySet()) {
            String ip = entry.getKey();
            Set<UUID> playersOnIp = entry.getValue();

            // A lone player on an IP cannot form a pair.
            if (playersOnIp.size() <= 1) continue; // Skip if there's only one player.

            List<AfkStatus> afkStatuses = new ArrayList<>();

            for (UUID playerId : playersOnIp) {
                Player player = Bukkit.getPlayer(playerId);
                if (player != null && !player.hasPermission("mpa.anticheat.alts.bypass")) {
                    PlayerData data = playerDataMap.get(playerId);
                    if (data == null) continue;

                    // A player counts as AFK once more than AFK_THRESHOLD ms pass without a
                    // position change. With a last move at 10000 and now 15001, the gap is 5001,
                    // so the player is AFK; a gap of exactly 5000 still counts as active.
                    boolean isAfk = (currentTime - data.lastMovement) > AFK_THRESHOLD;
                    afkStatuses.add(new AfkStatus(player, isAfk));
                }
            }
            ipToAfkStatus.put(ip, afkStatuses);
        }

        // Check for AFK/active behavior between players on the same IP.
        for (Map.Entry<String, List<AfkStatus>> entry : ipToAfkStatus.entrySet()) {
            List<AfkStatus> statuses = entry.getValue();
            // After offline, bypass and no-data players are skipped, fewer than two may remain.
            if (statuses.size() <= 1) continue;

            for (int i = 0; i < statuses.size(); i++) {
                for (int j = i + 1; j < statuses.size(); j++) {
                    AfkStatus player1 = statuses.get(i);
                    AfkStatus player2 = statuses.get(j);

                    // Only pairs where exactly one player is AFK raise suspicion; two active or
                    // two AFK players on one IP add nothing. With three players and one AFK, the
                    // AFK player forms two pairs, so two counts rise per run.
                    if (player1.isAfk != player2.isAfk) {
                        Player activePlayer = player1.isAfk ? player2.player : player1.player;
                        Player afkPlayer = player1.isAfk ? player1.player : player2.player;

                        // The pair key does not depend on order, so (A, B) and (B, A) share one
                        // suspicion entry and one log cooldown.
                        String pairKey = getSortedPlayerPairKey(activePlayer, afkPlayer);
                        AltSuspicion suspicion = suspicionMap.computeIfAbsent(pairKey, k -> new AltSuspicion());
                        suspicion.incrementCount();  // Increase suspicion count.
                        suspicion.updateLastActivity();  // Update last activity.

                        // Log based on the 5-minute cooldown
                        if (canLog(pairKey)) {
                            // The count shown is the pair's total since its suspicion entry was
                            // created; only cleanupOldData removes the entry.
                            String message = String.format("§c[AntiAlt] §4Alt behavior detected! §e%s §7is active while §e%s §7is AFK (same IP). Triggered §c%d §7times in the last 5 minutes.",
                                    activePlayer.getName(), afkPlayer.getName(), suspicion.getCount());
                            logToConsole(message); // Log directly to console.
                            // Storing the time here starts the cooldown that canLog checks.
                            lastLogTimeMap.put(pairKey, Instant.now());  // Update last log time.
                        }
                    }
                }
            }
        }
    }

    // Check if 5 minutes have passed since the last log.
    private boolean canLog(String pairKey) {
        Instant lastLog = lastLogTimeMap.get(pairKey);
        // Logging is allowed when no time is stored or the stored time is more than
        // LOG_COOLDOWN_MINUTES old.
        return lastLog == null || lastLog.plus(LOG_COOLDOWN_MINUTES, ChronoUnit.MINUTES).isBefore(Instant.now());
    }

    private void logToConsole(String message) {
        // Dispatches the message directly to the console.
        Bukkit.getConsoleSender().sendMessage(message);
    }

    // Get a sorted key for tracking player pairs to avoid duplicate comparisons.
    private String getSortedPlayerPairKey(Player player1, Player player2) {
        UUID id1 = player1.getUniqueId();
        UUID id2 = player2.getUniqueId();
        // The smaller UUID by compareTo always comes first, giving "smaller:larger".
        return id1.compareTo(id2) < 0 ? id1.toString() + ":" + id2.toString() : id2.toString() + ":" + id1.toString();
    }

    // Cleanup old data from maps every minute (or adjust time).
    private void cleanupOldData() {
        Instant now = Instant.now();

        // Remove suspicion entries older than 10 minutes.
        suspicionMap.entrySet().removeIf(entry -> entry.getValue().getLastActivity().plus(10, ChronoUnit.MINUTES).isBefore(now));

        // Remove log times older than 6 minutes.
        lastLogTimeMap.entrySet().removeIf(entry -> entry.getValue().plus(6, ChronoUnit.MINUTES).isBefore(now));
    }

    // Class to store player movement data.
    private static class PlayerData {
        private Location lastLocation;
        private long lastMovement;

        public PlayerData(Location location) {
            this.lastLocation = location;
            this.lastMovement = System.currentTimeMillis();
        }
    }

    // Utility class to track player and AFK status.
    private static class AfkStatus {
        private final Player player;
        private final boolean isAfk;

        public AfkStatus(Player player, boolean isAfk) {
            this.player = player;
            this.isAfk = isAfk;
        }
    }

    // Utility class to store suspicion data for a player pair.
    private static class AltSuspicion {
        private int count = 0;
        private Instant lastActivity = Instant.now();

        public AltSuspicion() {}

        public void incrementCount() {
            count++;
        }

        public void updateLastActivity() {
            lastActivity = Instant.now();
        }

        public int getCount() {
            return count;
        }

        public Instant getLastActivity() {
            return lastActivity;
        }
    }
}
