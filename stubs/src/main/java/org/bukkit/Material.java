// Part of the stand-in Paper 1.20.4 server (stubs/, see README): not the real API.
package org.bukkit;

import java.util.Locale;

/** The materials that the plug-in, its configs and the tests name. */
public enum Material {
    AIR, STONE, DIRT, GRASS_BLOCK, OAK_PLANKS, BARRIER, BEACON, CHEST, TRAPPED_CHEST, ENDER_CHEST, BARREL, SHULKER_BOX,
    HOPPER, DISPENSER, DROPPER, FURNACE, BREWING_STAND, LEVER, STONE_PRESSURE_PLATE, RED_BED, OAK_DOOR, IRON_DOOR,
    PACKED_ICE, GRAY_STAINED_GLASS_PANE, BLUE_STAINED_GLASS_PANE, PLAYER_HEAD,
    COMPASS, CLOCK, BOOK, PAPER, DIAMOND_SWORD, GOLDEN_CARROT, NETHER_STAR, ENDER_EYE, ENDER_PEARL, FIREWORK_ROCKET,
    BLAZE_ROD, LEAD, SHEARS, COMPARATOR, BUCKET, WATER_BUCKET, LAVA_BUCKET, GRAY_DYE, LIME_DYE, BREAD, APPLE, IRON_SWORD, DIAMOND_HELMET, SHIELD;

    public boolean isAir() { return this == AIR; }

    public boolean isBlock() { return ordinal() <= PLAYER_HEAD.ordinal(); }

    public static Material getMaterial(String name) {
        try {
            return valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Accepts any case, a minecraft: prefix, and spaces or hyphens for underscores. */
    public static Material matchMaterial(String name) {
        String n = name.toUpperCase(Locale.ROOT).trim();
        if (n.startsWith("MINECRAFT:")) n = n.substring("MINECRAFT:".length());
        return getMaterial(n.replaceAll("[\\s-]+", "_"));
    }
}
