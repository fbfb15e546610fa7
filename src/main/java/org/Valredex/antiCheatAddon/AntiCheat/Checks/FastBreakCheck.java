/*
 * Flags non-creative players who break blocks faster than a fixed minimum time for each material.
 * Each player's last break time and violation counter are kept in a map keyed by UUID. Each break
 * compares the gap since the previous break with the minimum for the block being broken now. Fast
 * breaks raise the counter, normal ones lower it, and reaching three calls the base flag and
 * resets the counter to zero.
 */
package org.Valredex.antiCheatAddon.AntiCheat.Checks;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.plugin.Plugin;

public class FastBreakCheck extends Check {

    private final Map<UUID, FastBreakData> breakTracker = new HashMap<>();

    public FastBreakCheck(Plugin plugin) {
        super(plugin, "FastBreak");
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        if (!isEnabled()) {
            return;
        }

        Player player = event.getPlayer();

        // Skip creative mode players
        if (player.getGameMode() == GameMode.CREATIVE) {
            return;
        }

        if (player.hasPermission("anticheat.bypass.fastbreak")) {
            return;
        }

        Block block = event.getBlock();
        UUID playerId = player.getUniqueId();

        FastBreakData data = breakTracker.computeIfAbsent(playerId, id -> new FastBreakData());

        // Calculate time between block breaks
        long currentTime = System.currentTimeMillis();

        // Skip first break
        if (data.lastBreakTime == 0) {
            // A zero timestamp means no earlier break, so this one only seeds the time because
            // there is no gap to measure yet.
            data.lastBreakTime = currentTime;
            return;
        }

        // The gap runs from the previous break of any block, so stone broken 400 ms after dirt
        // counts as too fast (400 < 600).
        long timeDiff = currentTime - data.lastBreakTime;
        data.lastBreakTime = currentTime;

        // Get minimum expected break time based on material type
        double minTimeExpected = getMinBreakTime(block.getType());

        // Detect suspicious break rate
        if (timeDiff < minTimeExpected) {
            data.violations++;

            // Fast, fast, normal, fast, fast gives 1, 2, 1, 2, 3, which flags once and drops back
            // to 0.
            if (data.violations >= 3) {
                flag(player, 1.0);
                data.violations = 0;
            }
        } else {
            // Decrease violation count for normal breaking
            if (data.violations > 0) {
                data.violations--;
            }
        }
    }

    private double getMinBreakTime(Material material) {
        // Simplified per-material minimums in milliseconds; tool, enchantments and effects are not considered
        return switch (material) {
            case DIRT, GRASS_BLOCK, SAND, GRAVEL -> 200;
            case STONE, COBBLESTONE -> 600;
            case OBSIDIAN -> 8000;
            // Every material not listed above is held to 300 ms.
            default -> 300;
        };
    }

    private static class FastBreakData {
        int violations = 0;
        long lastBreakTime = 0;
    }
}
