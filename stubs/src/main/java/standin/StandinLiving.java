// Part of the stand-in Paper 1.20.4 server (stubs/, see README): not the real API.
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.entity.EntityPotionEffectEvent;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

/** What every living entity of the stand-in has: place, health, effects, metadata and flags. */
public abstract class StandinLiving implements LivingEntity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    protected final StandinServer server;
    private final UUID uuid;
    private final String name;
    private final int entityId = NEXT_ID.getAndIncrement();
    protected Location location;
    private Vector velocity = new Vector();
    private final Map<String, List<MetadataValue>> metadata = new HashMap<>();
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private double health = 20;
    private double maxHealth = 20;
    private boolean invulnerable;
    private boolean silent;
    private boolean collidable = true;
    private boolean canPickupItems = true;

    protected StandinLiving(StandinServer server, UUID uuid, String name, Location location) {
        this.server = server;
        this.uuid = uuid;
        this.name = name;
        this.location = location;
    }

    @Override public String getName() { return name; }
    @Override public UUID getUniqueId() { return uuid; }
    @Override public int getEntityId() { return entityId; }
    @Override public Server getServer() { return server; }
    @Override public Location getLocation() { return location.clone(); }
    @Override public World getWorld() { return location.getWorld(); }
    @Override public Vector getVelocity() { return velocity.clone(); }
    @Override public void setVelocity(Vector velocity) { this.velocity = velocity.clone(); }

    @Override
    public boolean teleport(Location to) {
        StandinWorld from = (StandinWorld) location.getWorld();
        from.entities.remove(this);
        location = to.clone();
        ((StandinWorld) location.getWorld()).entities.add(this);
        return true;
    }

    @Override public boolean teleport(Entity destination) { return teleport(destination.getLocation()); }

    @Override
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> near = new ArrayList<>(getWorld().getNearbyEntities(location, x, y, z));
        near.remove(this);
        return near;
    }

    @Override public boolean isInvulnerable() { return invulnerable; }
    @Override public void setInvulnerable(boolean flag) { invulnerable = flag; }
    @Override public boolean isSilent() { return silent; }
    @Override public void setSilent(boolean flag) { silent = flag; }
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

    @Override
    public void setMetadata(String key, MetadataValue value) {
        List<MetadataValue> values = metadata.computeIfAbsent(key, k -> new ArrayList<>());
        values.removeIf(v -> v.getOwningPlugin() == value.getOwningPlugin());
        values.add(value);
    }

    @Override public List<MetadataValue> getMetadata(String key) { return new ArrayList<>(metadata.getOrDefault(key, List.of())); }
    @Override public boolean hasMetadata(String key) { return !metadata.getOrDefault(key, List.of()).isEmpty(); }

    @Override
    public void removeMetadata(String key, Plugin owningPlugin) {
        List<MetadataValue> values = metadata.get(key);
        if (values != null) values.removeIf(v -> v.getOwningPlugin() == owningPlugin);
    }

    @Override public void sendMessage(String... messages) { for (String m : messages) sendMessage(m); }
    @Override public void sendMessage(String message) {}
    @Override public boolean hasPermission(String name) { return isOp(); }
    @Override public boolean isOp() { return false; }
    @Override public void setOp(boolean value) {}
}
