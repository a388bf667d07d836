// Part of the stand-in Paper 1.20.4 server (stubs/, see README): not the real API.
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.entity.EntityPotionEffectEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/** What every living entity of the stand-in has besides: health, effects and flags. */
public abstract class StandinLiving extends StandinEntity implements LivingEntity {
    protected final StandinServer server;
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private double health = 20;
    private double maxHealth = 20;
    private boolean collidable = true;
    private boolean canPickupItems = true;

    protected StandinLiving(StandinServer server, UUID uuid, String name, Location location) {
        super(uuid, name, location);
        this.server = server;
    }

    @Override public Server getServer() { return server; }

    @Override public void setCollidable(boolean collidable) { this.collidable = collidable; }
    @Override public boolean isCollidable() { return collidable; }
    @Override public void setCanPickupItems(boolean pickup) { canPickupItems = pickup; }
    @Override public boolean getCanPickupItems() { return canPickupItems; }

    @Override public double getHealth() { return health; }

    @Override
    public void setHealth(double health) {
        if (health < 0 || health > maxHealth) throw new IllegalArgumentException("Health must be between 0 and " + maxHealth + "(" + health + ")");
        this.health = health;
    }

    @Override public double getMaxHealth() { return maxHealth; }

    @Override
    public void setMaxHealth(double max) {
        maxHealth = max;
        health = Math.min(health, max);
    }

    @Override
    public AttributeInstance getAttribute(Attribute attribute) {
        // Every attribute gets a fresh view of max health here, whatever the attribute is; the
        // server gives each attribute its own value, or null when the entity lacks it.
        return new AttributeInstance() {
            @Override public Attribute getAttribute() { return attribute; }
            @Override public double getBaseValue() { return maxHealth; }
            @Override public void setBaseValue(double value) { setMaxHealth(value); }
            @Override public double getValue() { return maxHealth; }
        };
    }

    /** An effect replaces one of its type unless that one is stronger or lasts longer at the same level. */
    @Override
    public boolean addPotionEffect(PotionEffect effect) {
        // No EntityPotionEffectEvent is fired on this path, while the server fires one with cause
        // PLUGIN; only the two-argument overload below calls an event here.
        PotionEffect old = effects.get(effect.getType());
        if (old != null && (old.getAmplifier() > effect.getAmplifier()
                || old.getAmplifier() == effect.getAmplifier() && old.getDuration() > effect.getDuration())) return false;
        effects.put(effect.getType(), effect);
        return true;
    }

    /** An effect from the world (a potion, a beacon): EntityPotionEffectEvent first, applied unless cancelled. */
    public boolean addPotionEffect(PotionEffect effect, EntityPotionEffectEvent.Cause cause) {
        PotionEffect old = effects.get(effect.getType());
        EntityPotionEffectEvent event = new EntityPotionEffectEvent(this, old, effect, cause,
                old == null ? EntityPotionEffectEvent.Action.ADDED : EntityPotionEffectEvent.Action.CHANGED, false);
        server.getPluginManager().callEvent(event);
        return !event.isCancelled() && addPotionEffect(effect);
    }

    @Override
    public boolean addPotionEffects(Collection<PotionEffect> add) {
        boolean all = true;
        for (PotionEffect e : add) all &= addPotionEffect(e);
        return all;
    }

    @Override public boolean hasPotionEffect(PotionEffectType type) { return effects.containsKey(type); }
    @Override public PotionEffect getPotionEffect(PotionEffectType type) { return effects.get(type); }
    @Override public void removePotionEffect(PotionEffectType type) { effects.remove(type); }
    @Override public Collection<PotionEffect> getActivePotionEffects() { return new ArrayList<>(effects.values()); }
}
