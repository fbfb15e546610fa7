package org.Valredex.antiCheatAddon.AntiCheat.Checks;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.plugin.Plugin;

/**
 * Flags left-click streams that average above maxCPS, or above 8 CPS with very regular intervals.
 */
public class AutoClickerCheck extends Check {

    private final Map<UUID, ClickData> clickTracker = new HashMap<>();

    // Configuration
    private final int maxSampleSize = 20;
    private final int maxCPS = 20; // Maximum clicks per second (absolute ceiling)
    private final double maxConsistency = 0.85; // Threshold for click pattern consistency

    public AutoClickerCheck(Plugin plugin) {
        super(plugin, "AutoClicker");
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerInteract(PlayerInteractEvent event) {
        if (!isEnabled()) {
            return;
        }

        // Only track left clicks
        if (event.getAction() != Action.LEFT_CLICK_AIR &&
                event.getAction() != Action.LEFT_CLICK_BLOCK) {
            return;
        }

        Player player = event.getPlayer();
        if (player.hasPermission("anticheat.bypass.autoclicker")) {
            return;
        }
        UUID playerId = player.getUniqueId();
        long currentTime = System.currentTimeMillis();

        ClickData data = clickTracker.computeIfAbsent(playerId, id -> new ClickData());

        // Skip first click
        if (data.lastClickTime == 0) {
            data.lastClickTime = currentTime;
            return;
        }

        // Calculate time between clicks
        long timeDiff = currentTime - data.lastClickTime;
        data.lastClickTime = currentTime;

        // Ignore clicks after long pauses (not likely auto-clicking)
        if (timeDiff > 2000) {
            data.clickIntervals.clear();
            return;
        }

        // Add to samples
        data.clickIntervals.add(timeDiff);

        // Keep sample size manageable
        if (data.clickIntervals.size() > maxSampleSize) {
            data.clickIntervals.removeFirst();
        }

        // Need enough samples to analyze
        if (data.clickIntervals.size() < 10) {
            return;
        }

        // Calculate statistics
        double averageInterval = data.clickIntervals.stream()
                .mapToLong(Long::valueOf)
                .average()
                .orElse(0);

        if (averageInterval <= 0) {
            return;
        }

        double cps = 1000.0 / averageInterval;

        // Calculate consistency (lower standard deviation = more consistent)
        double variance = data.clickIntervals.stream()
                .mapToLong(Long::valueOf)
                .mapToDouble(interval -> Math.pow(interval - averageInterval, 2))
                .average()
                .orElse(0);

        double stdDev = Math.sqrt(variance);
        // Example: intervals averaging 100 ms (10 CPS) with a stdDev of 10 ms give consistency
        // 0.9, above 0.85. The value goes negative when stdDev exceeds the mean.
        double consistency = 1.0 - (stdDev / averageInterval);

        // Detect suspicious patterns
        if (cps > maxCPS || (cps > 8 && consistency > maxConsistency)) {
            data.violations++;

            // Flag whenever we hit 3 violations
            if (data.violations >= 3) {
                // Severity is the larger ratio to its threshold, e.g. 25 CPS gives 1.25.
                // Violations reset to 1, not 0, so two more suspicious samples flag again.
                double severity = Math.max(
                        cps / maxCPS,
                        consistency / maxConsistency
                );
                // Report the violation through the shared flag method
                flag(player, severity);

                // Reset violations but keep tracking
                data.violations = 1;
            }
        } else if (data.violations > 0) {
            // Decrease violation count for normal clicking
            data.violations--;
        }
    }

    private static class ClickData {
        LinkedList<Long> clickIntervals = new LinkedList<>();
        long lastClickTime = 0;
        int violations = 0;
    }
}
