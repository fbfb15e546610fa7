package org.Valredex.antiCheatAddon.AntiCheat.Checks;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.Plugin;

/**
 * Counts moves that cover more than maxHorizontalDistance blocks along x and z. Height is left out,
 * so falling is never fast.
 */
public class SpeedHackCheck extends Check {
    private final Map<UUID, SpeedData> speedTracker = new HashMap<>();
    private final double maxHorizontalDistance = 1.0;

    public SpeedHackCheck(Plugin plugin) {
        super(plugin, "SpeedHack");
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerMove(PlayerMoveEvent event) {
        if (!isEnabled()) return;

        Player player = event.getPlayer();

        // Creative and spectator players, flyers and riders may move faster
        if (player.getGameMode() == GameMode.CREATIVE || player.getGameMode() == GameMode.SPECTATOR) return;
        if (player.getAllowFlight() || player.isInsideVehicle()) return;

        if (player.hasPermission("anticheat.bypass.speed")) return;

        Location from = event.getFrom();
        Location to = event.getTo();
        double horizontalDistance = Math.hypot(to.getX() - from.getX(), to.getZ() - from.getZ());

        SpeedData data = speedTracker.computeIfAbsent(player.getUniqueId(), id -> new SpeedData());
        if (horizontalDistance > maxHorizontalDistance) {
            data.violations++;

            if (data.violations >= 3) {
                // Severity grows with the excess, e.g. a 1.5 block move gives 1.5.
                flag(player, 1.0 + (horizontalDistance - maxHorizontalDistance));
                data.violations = 0;
            }
        } else if (data.violations > 0) {
            // Each normal move cancels one earlier violation, never going below zero.
            data.violations--;
        }
    }

    private static class SpeedData {
        int violations = 0;
    }
}
