/*
 * Tracks how long each online player has gone without changing block position, and acts on idle
 * players from a repeating task. Join, quit and move handlers keep a map from player UUID to
 * PlayerActivity up to date, and a move counts only when the block coordinates change. Every 40
 * ticks checkAfkPlayers computes idle time for each player without the bypass permission. At 15
 * minutes it logs, flags and kicks the player. For players with a game ID it also sends title
 * warnings at 90 and 115 seconds, makes them run leavegame at 120 seconds and then restarts their
 * timer.
 */
package org.Valredex.antiCheatAddon.AntiCheat.Checks;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.Valredex.antiCheatAddon.AntiCheat.AntiCheatLogger;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.valredex.MoonPillars.PaperMC.GameAPI.GameHandler.HashMapHandler;

public class AntiAFKCheck extends Check {

    /**
     * Entries are created on join, on a counted move when none exists, or by the periodic check;
     * they are removed on quit or kick, and each entry's lastMoveTime is the baseline for every
     * threshold.
     */
    private final Map<UUID, PlayerActivity> playerActivityMap = new ConcurrentHashMap<>();

    /**
     * Thresholds are milliseconds, compared against differences of System.currentTimeMillis.
     */
    private final long WARNING_THRESHOLD = 90_000;   // 90 seconds
    private final long KILL_THRESHOLD = 120_000;   // 120 seconds
    private final long KICK_THRESHOLD = 900_000;   // 15 minutes
    /**
     * CHECK_INTERVAL is in server ticks, about two seconds at the normal 20 ticks per second, so a
     * threshold can be detected up to about one interval after it is crossed.
     */
    private final long CHECK_INTERVAL = 40L;       
    
    private final AntiCheatLogger logger;

    // Warning markers
    private static final String WARNING_90 = "90s";
    /**
     * Markers go into PlayerActivity.warningsSent so each warning is sent once per idle stretch;
     * the set is cleared on a counted move or on removal from a game.
     */
    private static final String WARNING_115 = "115s";

    public AntiAFKCheck(Plugin plugin) {
        super(plugin, "AntiAFK");
        this.logger = AntiCheatLogger.getInstance(plugin);

        // The timer starts in the constructor, first fires one interval later and then repeats
        // each interval; runTaskTimer runs it on the main server thread, so player methods are
        // called from it directly.
        new BukkitRunnable() {
            @Override
            public void run() {
                checkAfkPlayers();
            }
        }.runTaskTimer(plugin, CHECK_INTERVAL, CHECK_INTERVAL);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        playerActivityMap.put(player.getUniqueId(), new PlayerActivity(player.getLocation()));
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        playerActivityMap.remove(player.getUniqueId());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerMove(PlayerMoveEvent event) {
        if (!isEnabled()) return;

        Location from = event.getFrom();
        Location to = event.getTo();

        if (to == null) return;

        // Only block changes count, so turning the head or shuffling within one block does not
        // reset the timer; X going from 10.2 to 10.9 stays in block 10 and is ignored, while 10.9
        // to 11.1 counts.
        if (hasMovedFullBlock(from, to)) {
            Player player = event.getPlayer();
            PlayerActivity activity = playerActivityMap.get(player.getUniqueId());
            if (activity != null) {
                activity.lastMoveTime = System.currentTimeMillis();
                activity.warningsSent.clear();
                activity.location = to.clone();
            } else {
                // A mover with no entry gets a fresh one, which starts the clock at this moment.
                playerActivityMap.put(player.getUniqueId(), new PlayerActivity(to.clone()));
            }
        }
    }

    private boolean hasMovedFullBlock(Location from, Location to) {
        int fromX = from.getBlockX();
        int fromY = from.getBlockY();
        int fromZ = from.getBlockZ();

        int toX = to.getBlockX();
        int toY = to.getBlockY();
        int toZ = to.getBlockZ();

        return fromX != toX || fromY != toY || fromZ != toZ;
    }

    private void checkAfkPlayers() {
        if (!isEnabled()) return;

        long currentTime = System.currentTimeMillis();

        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.hasPermission("anticheat.bypass.antiafk")) continue;

            UUID playerId = player.getUniqueId();
            PlayerActivity activity = playerActivityMap.get(playerId);

            // A player with no entry gets one starting now and is skipped this round, so their
            // idle time is measured from this check.
            if (activity == null) {
                playerActivityMap.put(playerId, new PlayerActivity(player.getLocation()));
                continue;
            }

            long inactiveTime = currentTime - activity.lastMoveTime;
            // A null game ID means the game branch below is skipped, leaving the 15-minute kick as
            // the only action for that player.
            String gameId = HashMapHandler.getPlayerGameID(player.getUniqueId());
            
            // Check kick threshold first (highest priority)
            if (inactiveTime >= KICK_THRESHOLD) {
                Bukkit.getLogger().warning("Player " + player.getName() + " was kicked for being AFK for " +
                        (inactiveTime / 1000) + " seconds" + (gameId != null ? " in game " + gameId : ""));
                logger.logPlayerViolation("AntiAFK", player.getUniqueId(), player.getName(), 
                        "Player was kicked for being AFK for " + (inactiveTime / 1000) + " seconds", 
                        2.0, gameId);
                
                flag(player, 2.0);
                
                // The kick itself is deferred to a later tick through runTask rather than done
                // inside the loop over online players.
                Bukkit.getScheduler().runTask(plugin, () -> {
                    player.kickPlayer("§c§lYou were kicked for being AFK for too long (15 minutes)");
                });
                // onPlayerQuit removing the same key again on disconnect finds nothing.
                playerActivityMap.remove(playerId); // Remove from tracking after kick
                continue;
            }
            
            // Only apply game-specific AFK management if player is in a game
            if (gameId != null) {
                // Check warning thresholds
                if (inactiveTime >= WARNING_THRESHOLD && !activity.warningsSent.contains(WARNING_90)) {
                    player.sendTitle("§c§lAFK WARNING", "§7Move around within 30 seconds or you will be removed from the game!", 10, 70, 20);
                    activity.warningsSent.add(WARNING_90);
                    Bukkit.getLogger().info("Player " + player.getName() + " received 90s AFK warning after " + 
                            (inactiveTime / 1000) + " seconds in game " + gameId);
                } else if (inactiveTime >= 115_000 && !activity.warningsSent.contains(WARNING_115)) {
                    player.sendTitle("§c§lAFK REMOVAL WARNING", "§7You're going to be removed in 5 seconds!", 10, 70, 20);
                    activity.warningsSent.add(WARNING_115);
                    Bukkit.getLogger().info("Player " + player.getName() + " received 115s AFK warning after " + 
                            (inactiveTime / 1000) + " seconds in game " + gameId);
                }
                
                // Remove from game at 120 seconds
                if (inactiveTime >= KILL_THRESHOLD) {
                    player.performCommand("leavegame"); // Remove them from the game
                    player.sendMessage("§c§lYou were removed from the game for being AFK for too long!");
                    // Resetting lastMoveTime restarts the countdown, so the 15-minute kick is
                    // measured from this removal instead of the last counted move, and a player
                    // still reported in a game is removed again after another 120 idle seconds.
                    activity.lastMoveTime = currentTime; // Reset the timer
                    activity.warningsSent.clear();
                    Bukkit.getLogger().warning("Player " + player.getName() + " was removed from game for being AFK for " +
                            (inactiveTime / 1000) + " seconds in game " + gameId);
                    logger.logPlayerViolation("AntiAFK", player.getUniqueId(), player.getName(), 
                            "Player was removed from game for being AFK for " + (inactiveTime / 1000) + " seconds", 
                            1.0, gameId);
                    
                    flag(player, 1.0);
                }
            }
        }
    }

    /**
     * Per-player idle state; lastMoveTime is set at construction, so every new entry begins with
     * zero idle time.
     */
    private static class PlayerActivity {
        private Location location;
        private long lastMoveTime;
        private Set<String> warningsSent = new HashSet<>();

        public PlayerActivity(Location location) {
            this.location = location;
            this.lastMoveTime = System.currentTimeMillis();
        }
    }
}
