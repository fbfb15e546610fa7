package org.Valredex.antiCheatAddon.AntiCheat.Checks;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.entity.EntityResurrectEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Detects a totem back in the offhand one tick after a resurrection, which counts as within
 * AUTO_TOTEM_THRESHOLD.
 */
public class AutoTotemCheck extends Check {
    private final Map<UUID, Long> lastTotemUse = new HashMap<>();
    private final Map<UUID, Long> lastSuspiciousFlag = new HashMap<>();
    private final Map<UUID, Integer> totemAmountBeforeUse = new HashMap<>();
    private static final long AUTO_TOTEM_THRESHOLD = 400; // milliseconds (0.4 seconds)
    private static final long DETECTION_COOLDOWN = 10000; // 10 seconds between flags

    public AutoTotemCheck(Plugin plugin) {
        super(plugin, "AutoTotem");
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onEntityResurrect(EntityResurrectEvent event) {
        if (!isEnabled()) {
            return;
        }

        if (!(event.getEntity() instanceof Player)) {
            return;
        }

        Player player = (Player) event.getEntity();

        if (player.hasPermission("anticheat.bypass.autototem")) {
            return;
        }

        // Only track actual resurrection events that weren't cancelled
        if (event.isCancelled() || player.getInventory().getItemInOffHand().getType() != Material.TOTEM_OF_UNDYING
                || player.getInventory().getItemInMainHand().getType() == Material.TOTEM_OF_UNDYING) {
            // Only resurrections that use the offhand totem are tracked. A main-hand totem is used
            // first, so those resurrections are ignored.
            return;
        }

        UUID playerId = player.getUniqueId();

        // Store the timestamp when totem was used
        lastTotemUse.put(playerId, System.currentTimeMillis());

        // Record current totem amount before it's potentially removed
        ItemStack offhandItem = player.getInventory().getItemInOffHand();
        // Stored for the next-tick check, which compares the offhand amount against it.
        totemAmountBeforeUse.put(playerId, offhandItem.getAmount());

        // Schedule a task to check if a new totem was equipped quickly
        new BukkitRunnable() {
            @Override
            public void run() {
                // If player is offline, skip checking
                if (!player.isOnline()) {
                    return;
                }

                // Check if a new totem is in the offhand
                ItemStack newOffhandItem = player.getInventory().getItemInOffHand();
                if (newOffhandItem.getType() == Material.TOTEM_OF_UNDYING) {
                    // First verify this isn't just a normal stack drop
                    int previousAmount = totemAmountBeforeUse.getOrDefault(playerId, 0);
                    // Example: 3 totems before and 2 after means the stack only lost the used one,
                    // so no flag. A single totem followed by any totem next tick goes on to the
                    // timing check.
                    if (previousAmount > 1 && newOffhandItem.getAmount() == previousAmount - 1) {
                        // This is probably just a normal stack reduction as one totem was used
                        return;
                    }

                    // One tick is about 50 ms, so this gap is normally well under 400 ms.
                    long currentTime = System.currentTimeMillis();
                    // If no use time is stored, the default 0 makes the gap huge, so no flag.
                    long timeSinceTotemUse = currentTime - lastTotemUse.getOrDefault(playerId, 0L);

                    // If a new totem was equipped within threshold time after use
                    if (timeSinceTotemUse < AUTO_TOTEM_THRESHOLD) {
                        // Only flag if we haven't flagged recently
                        Long lastFlag = lastSuspiciousFlag.get(playerId);
                        // At most one flag per player every 10 seconds.
                        if (lastFlag == null || currentTime - lastFlag > DETECTION_COOLDOWN) {
                            flag(player, 1.0);
                            lastSuspiciousFlag.put(playerId, currentTime);
                        }
                    }
                }
            }
        }.runTaskLater(plugin, 1); // 1 tick delay to check the next tick
    }
}
