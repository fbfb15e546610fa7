/*
 * Flags players who are not in creative or spectator mode when they place a block against an air
 * block and the placed material lacks solid support where its rule requires it. A static table
 * maps each material to a placement rule. The table is built once from a fixed exempt set, from
 * substrings of material names and from a few explicit overrides. On each placement event,
 * onBlockPlace filters out exempt players and materials, looks up the rule and calls
 * isValidPlacement, or calls hasAnyAdjacentBlock for materials with no rule; both probe
 * neighbouring blocks through isSolid. A failed check is written to the console, passed to the
 * inherited flag with weight 5.0 and announced to permitted players in the same world.
 */
package org.Valredex.antiCheatAddon.AntiCheat.Checks;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.plugin.Plugin;

public class AirplaceCheck extends Check {

    // Materials that are never checked
    private static final Set<Material> EXEMPT_MATERIALS = EnumSet.of(
            Material.LADDER,
            Material.VINE,
            Material.GLOW_LICHEN,
            Material.SCAFFOLDING,
            Material.COBWEB,
            Material.STRING,
            Material.TRIPWIRE,
            Material.CHORUS_PLANT,
            Material.CHORUS_FLOWER
    );

    // EXEMPT => do not check at all
    private enum PlacementRuleType {
        /**
         * EXEMPT entries come only from EXEMPT_MATERIALS, which the first loop of the static block
         * copies in.
         */
        EXEMPT,
        NEEDS_BELOW,            // requires solid block below
        NEEDS_BELOW_OR_SIDE,    // torch
        NEEDS_ABOVE_OR_BELOW,   // lanterns
        NEEDS_HORIZONTAL_SIDE,  // wall buttons etc
        NEEDS_ANY_ADJACENT      // end rod, etc.
    }

    /**
     * Materials absent from this map have no rule, and onBlockPlace then requires a solid
     * neighbour on any of the six faces; the map is filled once in the static block and only read
     * afterwards.
     */
    private static final Map<Material, PlacementRuleType> MATERIAL_RULES = new EnumMap<>(Material.class);

    static {
        // Mark exemptions
        for (Material m : EXEMPT_MATERIALS) {
            MATERIAL_RULES.put(m, PlacementRuleType.EXEMPT);
        }

        // Default classification for remaining materials
        for (Material material : Material.values()) {
            String name = material.name();
            // Skipping materials already present keeps exempt entries from being replaced by a
            // name-based rule; for example, TRIPWIRE contains "WIRE" and CHORUS_FLOWER contains
            // "FLOWER", so both would otherwise get NEEDS_BELOW.
            if (MATERIAL_RULES.containsKey(material)) continue; // already EXEMPT

            // Buttons
            if (name.contains("BUTTON")) {
                // The branches are tried in order and the first match wins; REDSTONE_TORCH, for
                // instance, contains "REDSTONE" and is classified NEEDS_BELOW by the redstone
                // branch below, never reaching the TORCH branch.
                MATERIAL_RULES.put(material, PlacementRuleType.NEEDS_HORIZONTAL_SIDE);
            }
            // Pressure plates
            else if (name.contains("PRESSURE_PLATE")) {
                MATERIAL_RULES.put(material, PlacementRuleType.NEEDS_BELOW);
            }
            // Signs / banners
            else if (name.contains("SIGN") || name.contains("BANNER")) {
                // Because this branch comes before the HANGING and WALL checks, any name holding
                // "SIGN" together with "HANGING" or "WALL" gets NEEDS_BELOW_OR_SIDE here.
                MATERIAL_RULES.put(material, PlacementRuleType.NEEDS_BELOW_OR_SIDE);
            }
            // Doors (not trapdoors)
            else if (name.contains("DOOR") && !name.contains("TRAP")) {
                MATERIAL_RULES.put(material, PlacementRuleType.NEEDS_BELOW);
            }
            // Fence gates
            else if (name.contains("GATE") && !name.contains("NETHER")) {
                MATERIAL_RULES.put(material, PlacementRuleType.NEEDS_BELOW);
            }
            // Carpets, rails
            else if (name.contains("CARPET") || name.contains("RAIL")) {
                MATERIAL_RULES.put(material, PlacementRuleType.NEEDS_BELOW);
            }
            // Redstone devices on floor
            else if (name.contains("WIRE") || name.contains("REPEATER") || name.contains("COMPARATOR") ||
                    name.contains("REDSTONE") && !name.contains("ORE") && !name.contains("BLOCK")) {
                // && binds tighter than ||, so the ORE and BLOCK exclusions apply only to the
                // REDSTONE test; any name containing WIRE, REPEATER or COMPARATOR lands here
                // whatever else it contains.
                MATERIAL_RULES.put(material, PlacementRuleType.NEEDS_BELOW);
            }
            // Flowers (not flower pots)
            else if ((name.contains("FLOWER") || name.contains("DANDELION") || name.contains("POPPY") ||
                    name.contains("ORCHID") || name.contains("ALLIUM") || name.contains("TULIP") ||
                    name.contains("DAISY") || name.contains("LILAC") || name.contains("ROSE") ||
                    name.contains("PEONY")) && !name.contains("POT")) {
                // The POT exclusion negates the whole parenthesised group, so a name with both a
                // flower word and "POT" skips this branch and goes on to the later tests.
                MATERIAL_RULES.put(material, PlacementRuleType.NEEDS_BELOW);
            }
            else if (name.contains("SAPLING") || name.contains("WHEAT") || name.contains("CARROT") ||
                    name.contains("POTATO") || name.contains("BEETROOT") || name.contains("MELON") ||
                    name.contains("PUMPKIN") || name.contains("BAMBOO") || name.contains("COCOA") ||
                    name.contains("SUGAR_CANE") || name.contains("CACTUS") || name.contains("KELP") ||
                    name.contains("NETHER_WART")) {
                MATERIAL_RULES.put(material, PlacementRuleType.NEEDS_BELOW);
            }
            else if (name.contains("MUSHROOM") || name.contains("FUNGUS")) {
                MATERIAL_RULES.put(material, PlacementRuleType.NEEDS_BELOW);
            }
            // Torches
            else if (name.contains("TORCH")) {
                MATERIAL_RULES.put(material, PlacementRuleType.NEEDS_BELOW_OR_SIDE);
            }
            // Lanterns hang from top or sit on bottom
            else if (name.contains("LANTERN")) {
                MATERIAL_RULES.put(material, PlacementRuleType.NEEDS_ABOVE_OR_BELOW);
            }
            // Candles
            else if (name.contains("CANDLE")) {
                MATERIAL_RULES.put(material, PlacementRuleType.NEEDS_BELOW);
            }
            // Hanging blocks and chains
            else if (name.contains("HANGING") || name.contains("CHAIN")) {
                MATERIAL_RULES.put(material, PlacementRuleType.NEEDS_ABOVE_OR_BELOW);
            }
            // Wall variants (TORCH handled above)
            else if (name.contains("WALL") && !name.contains("HEAD")) {
                // Reached only by names with "WALL" and without "HEAD" that no earlier branch
                // took; names with both WALL and TORCH were already classified by the torch or
                // redstone branch.
                MATERIAL_RULES.put(material, PlacementRuleType.NEEDS_HORIZONTAL_SIDE);
            }
        }

        // Use a looser rule for end rod (can attach from any side)
        MATERIAL_RULES.put(Material.END_ROD, PlacementRuleType.NEEDS_ANY_ADJACENT);
        // Dragon egg: must have block below
        MATERIAL_RULES.put(Material.DRAGON_EGG, PlacementRuleType.NEEDS_BELOW);
        // Anvils: must have block below
        MATERIAL_RULES.put(Material.ANVIL, PlacementRuleType.NEEDS_BELOW);
        // These puts run after the loop, so they overwrite whatever rule a name match produced, or
        // add one where none matched.
        MATERIAL_RULES.put(Material.CHIPPED_ANVIL, PlacementRuleType.NEEDS_BELOW);
        MATERIAL_RULES.put(Material.DAMAGED_ANVIL, PlacementRuleType.NEEDS_BELOW);
    }

    /**
     * Below is listed first, so hasAnyAdjacentBlock looks at the block underneath before the other
     * five faces and stops at the first solid one.
     */
    private static final int[][] ADJACENT_OFFSETS = {
            {0, -1, 0}, // below
            {0, 1, 0},  // above
            {1, 0, 0},  // +X
            {-1, 0, 0}, // -X
            {0, 0, 1},  // +Z
            {0, 0, -1}  // -Z
    };

    /**
     * hasHorizontalSide reads only the X and Z entries of each row; the Y entry is zero in every
     * row.
     */
    private static final int[][] HORIZONTAL_OFFSETS = {
            {1, 0, 0}, {-1, 0, 0}, {0, 0, 1}, {0, 0, -1}
    };

    public AirplaceCheck(Plugin plugin) {
        super(plugin, "Airplace");
    }

    /**
     * MONITOR with ignoreCancelled false makes this run after other listeners and also for
     * placements another listener already cancelled, so those can still be flagged.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = false)
    public void onBlockPlace(BlockPlaceEvent event) {
        if (!isEnabled()) return;

        Player player = event.getPlayer();
        Block block = event.getBlockPlaced();
        Material type = block.getType();

        // Creative and spectator players are not checked
        if (player.getGameMode() == GameMode.CREATIVE || player.getGameMode() == GameMode.SPECTATOR) return;

        // Permission to bypass
        if (player.hasPermission("anticheat.bypass.airplace")) return;

        // Exempt known non-block materials
        if (EXEMPT_MATERIALS.contains(type)) return;

        // Only placements against air are checked
        Block clickedBlock = event.getBlockAgainst();
        // The block against is the one the player clicked; only air there is examined, so a
        // placement against any non-air block passes without a check.
        if (isAir(clickedBlock.getType())) {
            // A null result means neither the name loop nor the overrides gave this material a
            // rule.
            PlacementRuleType ruleType = MATERIAL_RULES.get(type);

            boolean valid;
            if (ruleType != null) {
                valid = isValidPlacement(block, ruleType, clickedBlock);
            } else {
                // Unknown material: require any adjacent solid block
                valid = hasAnyAdjacentBlock(block);
            }

            // An invalid placement yields three outputs in this order: a console line in red (§c),
            // a flag with weight 5.0, and an in-game alert.
            if (!valid) {
                Bukkit.getConsoleSender().sendMessage("§c[AntiCheat] Invalid placement for " + type + " at " +
                        block.getX() + ", " + block.getY() + ", " + block.getZ() + " by " + player.getName());
                flag(player, 5.0);
                sendDebugMessage(player, block);
            }
            // else valid -> do nothing (no logging)
        }
    }

    /**
     * Each rule other than EXEMPT passes when its own neighbours include a solid block, and also
     * passes when the clicked block is solid. ruleType must not be null, because switching on a
     * null enum throws NullPointerException; this is why onBlockPlace tests for null first. For
     * example, a NEEDS_ABOVE_OR_BELOW material with air below and stone above passes at the second
     * probe.
     */
    private boolean isValidPlacement(Block block, PlacementRuleType ruleType, Block clickedBlock) {
        switch (ruleType) {
            case EXEMPT:
                return true;

            case NEEDS_BELOW: {
                Block below = block.getWorld().getBlockAt(block.getX(), block.getY() - 1, block.getZ());
                // Side blocks are never consulted for NEEDS_BELOW, so a pressure plate placed
                // beside a wall but over air fails.
                return isSolid(below) || isSolid(clickedBlock);
            }

            case NEEDS_BELOW_OR_SIDE: {
                Block below = block.getWorld().getBlockAt(block.getX(), block.getY() - 1, block.getZ());
                if (isSolid(below)) return true;
                // The four horizontal faces are the second chance; the block above is not
                // considered for this rule.
                if (hasHorizontalSide(block)) return true;
                // fallback: accept if the clicked block is solid
                return isSolid(clickedBlock);
            }

            case NEEDS_ABOVE_OR_BELOW: {
                Block below = block.getWorld().getBlockAt(block.getX(), block.getY() - 1, block.getZ());
                if (isSolid(below)) return true;
                Block above = block.getWorld().getBlockAt(block.getX(), block.getY() + 1, block.getZ());
                if (isSolid(above)) return true;
                return isSolid(clickedBlock);
            }

            case NEEDS_HORIZONTAL_SIDE:
                return hasHorizontalSide(block) || isSolid(clickedBlock);

            case NEEDS_ANY_ADJACENT:
                return hasAnyAdjacentBlock(block) || isSolid(clickedBlock);
        }
        // Java needs a return after a switch statement even when every enum constant has a case.
        return false;
    }

    private boolean isAir(Material type) {
        // All three air variants count, so cave and void air are treated like ordinary air both
        // for the clicked block and for neighbours.
        return type == Material.AIR || type == Material.CAVE_AIR || type == Material.VOID_AIR;
    }

    private boolean isSolid(Block block) {
        // Treat air as invalid; other types treated by Material.isSolid()
        return !isAir(block.getType()) && block.getType().isSolid();
    }

    private boolean hasAnyAdjacentBlock(Block block) {
        for (int[] offset : ADJACENT_OFFSETS) {
            Block adj = block.getWorld().getBlockAt(block.getX() + offset[0], block.getY() + offset[1], block.getZ() + offset[2]);
            if (isSolid(adj)) return true;
        }
        return false;
    }

    private boolean hasHorizontalSide(Block block) {
        for (int[] offset : HORIZONTAL_OFFSETS) {
            Block adj = block.getWorld().getBlockAt(block.getX() + offset[0], block.getY(), block.getZ() + offset[2]);
            if (isSolid(adj)) return true;
        }
        return false;
    }

    private void sendDebugMessage(Player player, Block block) {
        // Only players in the placer's world are scanned, and the placer gets the alert too if
        // they hold the permission.
        for (Player admin : player.getWorld().getPlayers()) {
            if (admin.hasPermission("mpa.anticheat.alerts")) {
                admin.sendMessage("§c[AntiCheat] " + player.getName() + " placed " + block.getType() +
                        " without valid support at " + block.getX() + ", " + block.getY() + ", " + block.getZ());
            }
        }
    }
}
