/*
 * Keeps the check listeners and per-player violation totals, and turns recorded violations into
 * staff alerts. The constructor stores itself as the shared instance, builds the eleven checks and
 * starts a timer that decays each player's totals every 1200 ticks. recordViolation adds a check's
 * amount to that player's total and compares the new total with a per-check threshold. At or above
 * the threshold, an alert goes on the main thread to online holders of the alerts permission and
 * to the warning log; below it, only a fine-level line is logged. disable unregisters the checks
 * and empties both the check list and the totals.
 */
package org.Valredex.antiCheatAddon.AntiCheat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import org.Valredex.antiCheatAddon.AntiCheat.Checks.AirplaceCheck;
import org.Valredex.antiCheatAddon.AntiCheat.Checks.AntiAFKCheck;
import org.Valredex.antiCheatAddon.AntiCheat.Checks.AntiAltCheck;
import org.Valredex.antiCheatAddon.AntiCheat.Checks.AntiKnockbackCheck;
import org.Valredex.antiCheatAddon.AntiCheat.Checks.AntiTeamCheck;
import org.Valredex.antiCheatAddon.AntiCheat.Checks.AutoClickerCheck;
import org.Valredex.antiCheatAddon.AntiCheat.Checks.AutoTotemCheck;
import org.Valredex.antiCheatAddon.AntiCheat.Checks.Check;
import org.Valredex.antiCheatAddon.AntiCheat.Checks.FastBreakCheck;
import org.Valredex.antiCheatAddon.AntiCheat.Checks.FlyCheck;
import org.Valredex.antiCheatAddon.AntiCheat.Checks.ReachHackCheck;
import org.Valredex.antiCheatAddon.AntiCheat.Checks.SpeedHackCheck;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.valredex.MoonPillars.PaperMC.API.PublicAPI.API;

public class AntiCheat {
    /**
     * Overwritten by every constructor call, so it refers to the latest AntiCheat built.
     */
    private static AntiCheat instance;
    private final List<Check> activeChecks = new ArrayList<>();
    /**
     * Keyed by player UUID; an entry appears on a player's first violation and is dropped by
     * resetViolations or disable.
     */
    private final Map<UUID, PlayerViolationData> playerViolations = new ConcurrentHashMap<>();
    private final Plugin plugin;
    private final Logger logger;
    /**
     * Only disable changes this, and only to false.
     */
    private boolean enabled = true;

    public AntiCheat(Plugin plugin) {
        this.plugin = plugin;
        this.logger = plugin.getLogger();
        instance = this;
        initializeChecks();
        // Decay every player's idle totals once a minute on the main thread.
        Bukkit.getScheduler().runTaskTimer(plugin, () -> playerViolations.values().forEach(PlayerViolationData::decayViolations), 1200L, 1200L);
    }

    /**
     * Returns the last constructed AntiCheat, creating one from API.getInstance() only if none was
     * built yet.
     */
    public static AntiCheat getInstance() {
        if (instance == null) {
            instance = new AntiCheat(API.getInstance());
        }
        return instance;
    }

    private void initializeChecks() {
        // Cleared first so a repeated call does not hold each check twice.
        activeChecks.clear();
        activeChecks.add(new AirplaceCheck(plugin));
        activeChecks.add(new AutoTotemCheck(plugin));
        activeChecks.add(new AntiKnockbackCheck(plugin));
        activeChecks.add(new FastBreakCheck(plugin));
        activeChecks.add(new ReachHackCheck(plugin));
        activeChecks.add(new SpeedHackCheck(plugin));
        activeChecks.add(new FlyCheck(plugin));
        activeChecks.add(new AutoClickerCheck(plugin));
        activeChecks.add(new AntiAltCheck(plugin));
        activeChecks.add(new AntiTeamCheck(plugin));
        activeChecks.add(new AntiAFKCheck(plugin));
        logger.info("AntiCheat initialized with " + activeChecks.size() + " checks");
    }

    /**
     * Totals are not lowered after an alert, so once a total reaches its threshold every further
     * violation of that check alerts again until decay brings it below. Example: Airplace recorded
     * at 2.0 per call gives totals 2.0, 4.0, then 6.0, and the third call reaches 5.0 and alerts.
     */
    public void recordViolation(Player player, String checkName, double vl) {
        UUID playerId = player.getUniqueId();
        // The name is taken at the first violation and kept for as long as the entry lives.
        PlayerViolationData data = playerViolations.computeIfAbsent(playerId, id -> new PlayerViolationData(player.getName()));
        data.addViolation(checkName, vl);

        if (shouldTakeAction(checkName, data.getViolationLevel(checkName))) {
            takeAction(player, checkName, data.getViolationLevel(checkName));
        } else {
            logger.fine("[AntiCheat] " + player.getName() + " failed " + checkName + " (VL: " + data.getViolationLevel(checkName) + ")");
        }
    }

    private boolean shouldTakeAction(String checkName, double vl) {
        // Only Airplace (5.0) and AutoTotem (3.0) have thresholds; any other check name gets null
        // here and never alerts, only fine-level logging.
        Map<String, Double> thresholds = Map.of(
                "Airplace", 5.0,
                "AutoTotem", 3.0
        );
        Double threshold = thresholds.get(checkName);
        return threshold != null && vl >= threshold;
    }

    private void takeAction(Player player, String checkName, double vl) {
        // The alert runs on the main server thread on a later tick, carrying the total as it was
        // when recorded.
        Bukkit.getScheduler().runTask(plugin, () -> {
            String alertMessage = "§c§l[AC] §f" + player.getName() + " §cwas flagged for §f" + checkName + " §c(VL: §f" + vl + "§c)";
            for (Player staff : Bukkit.getOnlinePlayers()) {
                if (staff.hasPermission("mpa.anticheat.alerts")) {
                    staff.sendMessage(alertMessage);
                }
            }
            logger.warning("[AntiCheat] " + player.getName() + " was flagged for " + checkName + " with VL: " + vl);
        });
    }

    public void resetViolations(UUID playerId) {
        playerViolations.remove(playerId);
    }

    public void disableCheck(String checkName) {
        // Names match ignoring case, and only the first match is changed; an unknown name changes
        // nothing and logs nothing.
        for (Check check : activeChecks) {
            if (check.getName().equalsIgnoreCase(checkName)) {
                check.setEnabled(false);
                logger.info("Disabled AntiCheat check: " + checkName);
                return;
            }
        }
    }

    public void enableCheck(String checkName) {
        for (Check check : activeChecks) {
            if (check.getName().equalsIgnoreCase(checkName)) {
                check.setEnabled(true);
                logger.info("Enabled AntiCheat check: " + checkName);
                return;
            }
        }
    }

    public void disable() {
        this.enabled = false;
        // Checks are listeners, so unregistering them stops their event handlers; clearing the
        // list leaves getAllCheckNames empty afterwards.
        for (Listener check : activeChecks) {
            HandlerList.unregisterAll(check);
        }
        activeChecks.clear();
        playerViolations.clear();
        logger.info("AntiCheat system disabled");
    }

    public List<String> getAllCheckNames() {
        List<String> names = new ArrayList<>();
        for (Check check : activeChecks) {
            names.add(check.getName());
        }
        return names;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Per-check totals and last-violation times for one player, both keyed by check name and
     * written together by addViolation.
     */
    public static class PlayerViolationData {
        private final String playerName;
        private final Map<String, Double> violations = new HashMap<>();
        private final Map<String, Long> lastViolationTime = new HashMap<>();

        public PlayerViolationData(String playerName) {
            this.playerName = playerName;
        }

        public void addViolation(String checkName, double amount) {
            double current = violations.getOrDefault(checkName, 0.0);
            violations.put(checkName, current + amount);
            lastViolationTime.put(checkName, System.currentTimeMillis());
        }

        public double getViolationLevel(String checkName) {
            return violations.getOrDefault(checkName, 0.0);
        }

        /**
         * Each check idle for more than 60 seconds loses 1.0 per call and is removed at zero, so a
         * total of 2.5 goes to 1.5, then 0.5, then disappears on the third call.
         */
        public void decayViolations() {
            long now = System.currentTimeMillis();
            // Iterates over a copy of the keys because entries are removed inside the loop.
            for (String checkName : new HashSet<>(violations.keySet())) {
                long lastTime = lastViolationTime.getOrDefault(checkName, 0L);
                if (now - lastTime > 60000) { // Decay after 1 minute of no violations
                    double current = violations.get(checkName);
                    double newValue = Math.max(0, current - 1.0);
                    if (newValue <= 0) {
                        violations.remove(checkName);
                        lastViolationTime.remove(checkName);
                    } else {
                        violations.put(checkName, newValue);
                    }
                }
            }
        }

        public String getPlayerName() {
            return playerName;
        }
    }
}
