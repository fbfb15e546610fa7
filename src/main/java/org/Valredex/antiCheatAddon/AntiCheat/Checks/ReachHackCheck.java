/*
 * Watches hits by players on entities, takes the distance between the two locations minus half a
 * block, and compares it with a limit chosen by game mode. Over-limit hits raise a per-player
 * counter kept in a map, and hits within the limit lower it by one. When the counter reaches
 * three, a flag is raised and the counter drops to one.
 */
package org.Valredex.antiCheatAddon.AntiCheat.Checks;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.plugin.Plugin;

public class ReachHackCheck extends Check {
    /**
     * Entries are only created on an over-limit hit and are not removed in this class.
     */
    private final Map<UUID, ReachData> reachTracker = new HashMap<>();
    private final double maxReachDistance = 3.5;
    private final double maxCreativeReachDistance = 5.0;

    public ReachHackCheck(Plugin plugin) {
        super(plugin, "ReachHack");
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onEntityDamage(EntityDamageByEntityEvent event) {
        if (!isEnabled() || !(event.getDamager() instanceof Player)) return;

        Player player = (Player) event.getDamager();
        Entity target = event.getEntity();

        if (player.hasPermission("anticheat.bypass.reach")) return;

        double distance = player.getLocation().distance(target.getLocation());
        // Half a block of tolerance on the measured distance
        double adjustedDistance = distance - 0.5;
        double maxAllowedReach = player.getGameMode() == GameMode.CREATIVE ?
                maxCreativeReachDistance : maxReachDistance;

        if (adjustedDistance > maxAllowedReach) {
            ReachData data = reachTracker.computeIfAbsent(player.getUniqueId(), id -> new ReachData());
            data.violations++;

            if (data.violations >= 3) {
                // The weight grows with the excess: a survival hit at 4.5 blocks gives 4.0
                // adjusted, 0.5 over, so a weight of 1.5.
                flag(player, 1.0 + (adjustedDistance - maxAllowedReach));
                // Resetting to one instead of zero means two more over-limit hits flag again.
                data.violations = 1;
            }
        } else {
            ReachData data = reachTracker.get(player.getUniqueId());
            // The check keeps the counter from going below zero.
            if (data != null && data.violations > 0) {
                data.violations--;
            }
        }
    }

    private static class ReachData {
        int violations = 0;
        long lastViolationTime = 0;
    }
}
