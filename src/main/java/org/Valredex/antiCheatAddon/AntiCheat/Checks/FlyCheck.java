package org.Valredex.antiCheatAddon.AntiCheat.Checks;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.Plugin;

/**
 * Counts moves in a row that end with nothing solid under the feet and do not go down. Falling,
 * climbing and swimming moves reset the count.
 */
public class FlyCheck extends Check {
    // Blocks a player may stay in without ground below
    private static final Set<Material> CLIMBABLE_MATERIALS = EnumSet.of(
            Material.LADDER,
            Material.VINE,
            Material.SCAFFOLDING,
            Material.WATER
    );

    private final Map<UUID, FlyData> flyTracker = new HashMap<>();
    private final int maxAirborneMoves = 10;

    public FlyCheck(Plugin plugin) {
        super(plugin, "Fly");
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerMove(PlayerMoveEvent event) {
        if (!isEnabled()) return;

        Player player = event.getPlayer();

        // Creative and spectator players, flyers and riders may stay in the air
        if (player.getGameMode() == GameMode.CREATIVE || player.getGameMode() == GameMode.SPECTATOR) return;
        if (player.getAllowFlight() || player.isInsideVehicle()) return;

        if (player.hasPermission("anticheat.bypass.fly")) return;

        Location from = event.getFrom();
        Location to = event.getTo();
        Material below = to.getWorld().getBlockAt(to.getBlockX(), to.getBlockY() - 1, to.getBlockZ()).getType();
        Material inside = to.getWorld().getBlockAt(to.getBlockX(), to.getBlockY(), to.getBlockZ()).getType();
        boolean airborne = !below.isSolid() && !CLIMBABLE_MATERIALS.contains(inside) && to.getY() >= from.getY();

        FlyData data = flyTracker.computeIfAbsent(player.getUniqueId(), id -> new FlyData());
        if (!airborne) {
            data.airborneMoves = 0;
            return;
        }

        data.airborneMoves++;
        // The eleventh airborne move in a row flags, and the count starts again.
        if (data.airborneMoves > maxAirborneMoves) {
            flag(player, 1.0);
            data.airborneMoves = 0;
        }
    }

    private static class FlyData {
        int airborneMoves = 0;
    }
}
