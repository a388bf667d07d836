// Part of the stand-in Paper 1.20.4 server (stubs/, see README): not the real API.
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.AreaEffectCloudApplyEvent;
import org.bukkit.event.entity.EntityPotionEffectEvent.Cause;
import org.bukkit.event.entity.PotionSplashEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;

/** Blocks by position (air until set) and the entities in the world. */
public class StandinWorld implements World {
    private final String name;
    private final Map<List<Integer>, StandinBlock> blocks = new HashMap<>();
    final List<Entity> entities = new ArrayList<>();

    public StandinWorld(String name) { this.name = name; }

    @Override public String getName() { return name; }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(List.of(x, y, z), k -> new StandinBlock(this, x, y, z));
    }

    @Override
    public Block getBlockAt(Location location) {
        return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    @Override
    public List<Player> getPlayers() {
        return entities.stream().filter(e -> e instanceof Player).map(e -> (Player) e).toList();
    }

    @Override public List<Entity> getEntities() { return new ArrayList<>(entities); }

    /** The entities within the box of half sizes x, y, z around the location. */
    @Override
    public Collection<Entity> getNearbyEntities(Location at, double x, double y, double z) {
        return entities.stream().filter(e -> {
            Location l = e.getLocation();
            return Math.abs(l.getX() - at.getX()) <= x && Math.abs(l.getY() - at.getY()) <= y
                    && Math.abs(l.getZ() - at.getZ()) <= z;
        }).toList();
    }

    @Override public Location getSpawnLocation() { return new Location(this, 0, 64, 0); }

    /** Heard by every player in the world. */
    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        for (Player p : getPlayers()) p.playSound(location, sound, volume, pitch);
    }

    /** A mob of that name standing at the location. */
    public StandinMob spawnMob(String name, Location at) {
        StandinMob mob = new StandinMob((StandinServer) Bukkit.getServer(), name, at);
        entities.add(mob);
        return mob;
    }

    /** An item lying at the location, as World.dropItem. */
    public Item dropItem(Location at, ItemStack item) {
        Item dropped = new StandinEntity.Dropped(at, item);
        entities.add(dropped);
        return dropped;
    }

    /** A splash potion bursting: living entities within 4 blocks, nearer ones longer, get the effect unless left out. */
    public PotionSplashEvent splash(Location at, PotionEffect effect) {
        Map<LivingEntity, Double> reached = new LinkedHashMap<>();
        for (Entity e : getNearbyEntities(at, 4, 2, 4)) {
            double d = e.getLocation().distance(at);
            if (e instanceof LivingEntity living && d < 4) reached.put(living, 1 - d / 4);
        }
        PotionSplashEvent event = new PotionSplashEvent(new StandinEntity.Potion(at), null, null, null, reached);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return event;
        for (LivingEntity e : event.getAffectedEntities()) {
            int ticks = (int) (effect.getDuration() * event.getIntensity(e));
            ((StandinLiving) e).addPotionEffect(new PotionEffect(effect.getType(), ticks, effect.getAmplifier()), Cause.POTION_SPLASH);
        }
        return event;
    }

    /** A lingering cloud of radius 3: the living entities left in its list get the effect. */
    public AreaEffectCloudApplyEvent cloud(Location at, PotionEffect effect) {
        List<LivingEntity> inside = new ArrayList<>();
        for (Entity e : getNearbyEntities(at, 3, 1, 3)) {
            if (e instanceof LivingEntity living && e.getLocation().distance(at) <= 3) inside.add(living);
        }
        AreaEffectCloudApplyEvent event = new AreaEffectCloudApplyEvent(new StandinEntity.Cloud(at), inside);
        Bukkit.getPluginManager().callEvent(event);
        if (!event.isCancelled()) inside.forEach(e -> ((StandinLiving) e).addPotionEffect(effect, Cause.AREA_EFFECT_CLOUD));
        return event;
    }
}
