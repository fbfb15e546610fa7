package org.Valredex.antiCheatAddon.AntiCheat.Checks;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.Valredex.antiCheatAddon.AntiCheatAddon;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;

public class AntiKnockbackCheck extends Check {
    // Store each player's knockback state to compare expected vs actual movement
    private final Map<UUID, KnockbackData> knockbackTracker = new HashMap<>();

    // Minimum expected movement distance after taking damage (adjust based on your gameplay)
    private final double minExpectedMovement = 0.2;

    // Time in ticks to wait before checking movement after damage
    private final int checkDelayTicks = 5;

    public AntiKnockbackCheck(Plugin plugin) {
        super(plugin, "AntiKnockback");
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerDamage(EntityDamageByEntityEvent event) {
        if (!isEnabled()) return;
        if (!(event.getEntity() instanceof Player)) return;

        Player player = (Player) event.getEntity();
        // Players with this permission are never tracked, and their violation counts are never
        // changed.
        if (player.hasPermission("anticheat.bypass.knockback")) return;

        // Only process if player is alive and not in a vehicle
        if (player.isDead() || player.isInsideVehicle()) return;

        // Record initial position and velocity
        final Location initialLocation = player.getLocation().clone();
        final org.bukkit.util.Vector initialVelocity = player.getVelocity().clone();

        // Schedule check after a few ticks to allow for normal movement changes
        new BukkitRunnable() {
            @Override
            public void run() {
                // A player who quit or died during the delay is skipped, and the violation count
                // stays as it was.
                if (!player.isOnline() || player.isDead()) return;

                // Calculate actual movement
                Location currentLocation = player.getLocation();
                // The distance is three-dimensional and is measured checkDelayTicks (5) ticks
                // after the hit, so vertical motion such as falling also counts as movement.
                double actualMovement = initialLocation.distance(currentLocation);

                // If player didn't move enough after taking damage, they might have anti-knockback
                if (actualMovement < minExpectedMovement) {
                    KnockbackData data = knockbackTracker.computeIfAbsent(
                            player.getUniqueId(), k -> new KnockbackData());

                    data.violations++;

                    // If multiple violations, flag the player
                    if (data.violations >= 3) {
                        flag(player, 2.0);
                        data.violations = 0; // Reset after flagging
                    }
                } else {
                    // Decrement violation count on normal behavior
                    KnockbackData data = knockbackTracker.get(player.getUniqueId());
                    if (data != null && data.violations > 0) {
                        data.violations--;
                    }
                }
            }
        }.runTaskLater(AntiCheatAddon.getInstance().getPlugin(), checkDelayTicks);
    }

    // Helper class to track knockback related data for each player
    private static class KnockbackData {
        int violations = 0;
        long lastViolationTime = 0;
    }
}
