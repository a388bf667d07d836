// Part of the stand-in Paper 1.20.4 server (stubs/, see README): not the real API.
package org.bukkit.potion;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.bukkit.configuration.serialization.ConfigurationSerializable;

public class PotionEffect implements ConfigurationSerializable {
    private final PotionEffectType type;
    private final int duration;
    private final int amplifier;
    private final boolean ambient;
    private final boolean particles;
    private final boolean icon;

    /**
     * Has no null check on type, which Bukkit refuses with an exception.
     */
    public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient, boolean particles, boolean icon) {
        this.type = type;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.particles = particles;
        this.icon = icon;
    }

    public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient, boolean particles) {
        this(type, duration, amplifier, ambient, particles, particles);
    }

    public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient) {
        this(type, duration, amplifier, ambient, true);
    }

    public PotionEffect(PotionEffectType type, int duration, int amplifier) {
        // Ambient defaults to true here, whereas Bukkit's three-argument constructor passes false.
        this(type, duration, amplifier, true);
    }

    public PotionEffectType getType() { return type; }
    public int getDuration() { return duration; }
    public int getAmplifier() { return amplifier; }
    public boolean isAmbient() { return ambient; }
    public boolean hasParticles() { return particles; }
    public boolean hasIcon() { return icon; }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof PotionEffect o && type == o.type && duration == o.duration && amplifier == o.amplifier
                && ambient == o.ambient && particles == o.particles && icon == o.icon;
    }

    @Override
    public int hashCode() { return Objects.hash(type, duration, amplifier, ambient, particles, icon); }

    @Override
    public String toString() { return type.getName() + (ambient ? ":(" : ":") + duration + "t-x" + amplifier + (ambient ? ")" : ""); }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("effect", type.getName());
        map.put("duration", duration);
        map.put("amplifier", amplifier);
        map.put("ambient", ambient);
        map.put("has-particles", particles);
        map.put("has-icon", icon);
        return map;
    }

    public static PotionEffect deserialize(Map<String, Object> map) {
        // Every key must be present, or the cast or unboxing fails; Bukkit falls back to defaults
        // for the ambient, particle and icon flags.
        return new PotionEffect(PotionEffectType.getByName((String) map.get("effect")),
                ((Number) map.get("duration")).intValue(), ((Number) map.get("amplifier")).intValue(),
                (Boolean) map.get("ambient"), (Boolean) map.get("has-particles"), (Boolean) map.get("has-icon"));
    }
}
