/*
 * Stand-in for org.bukkit.Material of the Paper server API: the materials AntiCheatAddon names,
 * and a few placeable ones that AirplaceCheck's name rules sort.
 */
package org.bukkit;

public enum Material {
    AIR(false), CAVE_AIR(false), VOID_AIR(false), WATER(false),
    LADDER(false), VINE(false), GLOW_LICHEN(false), SCAFFOLDING(false), COBWEB(false), STRING(false), TRIPWIRE(false),
    CHORUS_PLANT(true), CHORUS_FLOWER(true), END_ROD(false), DRAGON_EGG(true),
    ANVIL(true), CHIPPED_ANVIL(true), DAMAGED_ANVIL(true), TOTEM_OF_UNDYING(false),
    DIRT(true), GRASS_BLOCK(true), SAND(true), GRAVEL(true), STONE(true), COBBLESTONE(true), OBSIDIAN(true),
    TORCH(false), OAK_BUTTON(false), LANTERN(false), POPPY(false), OAK_PLANKS(true);

    private final boolean solid;

    Material(boolean solid) {
        this.solid = solid;
    }

    public boolean isSolid() {
        return solid;
    }
}
