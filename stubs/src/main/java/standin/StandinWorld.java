// Part of the stand-in Paper 1.20.4 server (stubs/, see README): not the real API.
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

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
}
