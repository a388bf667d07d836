// Part of the stand-in Paper 1.20.4 server (stubs/, see README): not the real API.
package org.bukkit.potion;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/** A kind of potion effect, known by name. */
public abstract class PotionEffectType {
    private static final Map<String, PotionEffectType> BY_NAME = new LinkedHashMap<>();

    /**
     * Only four types exist here, so getByName gives null for any other name Bukkit would know,
     * such as POISON.
     */
    public static final PotionEffectType SPEED = register("SPEED");
    public static final PotionEffectType INVISIBILITY = register("INVISIBILITY");
    public static final PotionEffectType NIGHT_VISION = register("NIGHT_VISION");
    public static final PotionEffectType REGENERATION = register("REGENERATION");

    private static PotionEffectType register(String name) {
        PotionEffectType type = new PotionEffectType() {
            @Override
            public String getName() { return name; }
        };
        BY_NAME.put(name, type);
        return type;
    }

    public abstract String getName();

    public static PotionEffectType getByName(String name) { return BY_NAME.get(name.toUpperCase(Locale.ROOT)); }

    public static PotionEffectType[] values() { return BY_NAME.values().toArray(new PotionEffectType[0]); }

    @Override
    public String toString() { return getName(); }
}
