// Part of the stand-in Paper 1.20.4 server (stubs/, see README): not the real API.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.AreaEffectCloud;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Hanging;
import org.bukkit.entity.Item;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.Vector;

/** Any entity: place, metadata and flags; as it is, a dropped item, a frame, a thrown potion, a potion cloud. */
public abstract class StandinEntity implements Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private final UUID uuid;
    private final String name;
    private final int entityId = NEXT_ID.getAndIncrement();
    private final Map<String, List<MetadataValue>> metadata = new HashMap<>();
    protected Location location;
    private Vector velocity = new Vector();
    private boolean invulnerable;
    private boolean silent;

    protected StandinEntity(Location location) { this(UUID.randomUUID(), null, location); }

    protected StandinEntity(UUID uuid, String name, Location location) {
        this.uuid = uuid;
        this.name = name;
        this.location = location.clone();
    }

    @Override public Location getLocation() { return location.clone(); }
    @Override public World getWorld() { return location.getWorld(); }

    /** Moves it, also into the entity list of the world it lands in, if it was listed in its own. */
    @Override
    public boolean teleport(Location to) {
        boolean listed = ((StandinWorld) location.getWorld()).entities.remove(this);
        location = to.clone();
        if (listed) ((StandinWorld) location.getWorld()).entities.add(this);
        // Always succeeds, whereas Bukkit's teleport returns false for a dead entity or one
        // carrying passengers.
        return true;
    }

    @Override public boolean teleport(Entity destination) { return teleport(destination.getLocation()); }

    @Override
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> near = new ArrayList<>(getWorld().getNearbyEntities(location, x, y, z));
        near.remove(this);
        return near;
    }

    @Override public int getEntityId() { return entityId; }
    @Override public UUID getUniqueId() { return uuid; }
    @Override public Vector getVelocity() { return velocity.clone(); }
    @Override public void setVelocity(Vector velocity) { this.velocity = velocity.clone(); }
    @Override public boolean isInvulnerable() { return invulnerable; }
    @Override public void setInvulnerable(boolean flag) { invulnerable = flag; }
    @Override public boolean isSilent() { return silent; }
    @Override public void setSilent(boolean flag) { silent = flag; }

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

    @Override public void sendMessage(String message) {}
    @Override public void sendMessage(String... messages) { for (String m : messages) sendMessage(m); }
    @Override public Server getServer() { return Bukkit.getServer(); }
    /**
     * An unnamed entity reports its Java class name, such as "Dropped" or "Frame", not the entity
     * or item name the server would give.
     */
    @Override public String getName() { return name != null ? name : getClass().getSimpleName(); }
    @Override public boolean hasPermission(String name) { return isOp(); }
    @Override public boolean isOp() { return false; }
    @Override public void setOp(boolean value) {}

    /** An item lying in the world. */
    public static class Dropped extends StandinEntity implements Item {
        private final ItemStack item;

        Dropped(Location location, ItemStack item) {
            super(location);
            this.item = item;
        }

        @Override public ItemStack getItemStack() { return item; }
    }

    /** An item frame or painting on a block. */
    public static class Frame extends StandinEntity implements Hanging {
        public Frame(Location location) { super(location); }
    }

    static class Potion extends StandinEntity implements ThrownPotion {
        Potion(Location location) { super(location); }
    }

    static class Cloud extends StandinEntity implements AreaEffectCloud {
        Cloud(Location location) { super(location); }
    }
}
