/*
 * Snapshots a player's gamemode, flight, health, hunger, experience, potion effects, location and
 * inventory into a per-UUID YAML file and reads it back. save writes synchronously on the calling
 * thread, load returns null when no usable snapshot exists, and clear deletes the file. The file
 * keys written by save are the same ones load reads, so changes to one must be mirrored in the
 * other.
 */
package me.ug88.vanishX.managers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import me.ug88.vanishX.VanishX;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;

/**
 * Manages staff state data storage (inventory, location, gamemode, etc.)
 */
public class StaffDataManager {

    private final VanishX plugin;

    /**
     * Staff data container.
     */
    public static class StaffData {
        public GameMode gameMode;
        public boolean allowFlight;
        public boolean flying;
        public boolean invulnerable;
        public double health;
        public double maxHealth;
        public int foodLevel;
        public float saturation;
        public float exhaustion;
        public int totalExp;
        public int expLevel;
        public float exp;
        /**
         * Null when the file had no "potions" list; load only creates the collection when the key
         * is present.
         */
        public Collection<PotionEffect> potionEffects;
        public Location location;
        public ItemStack[] inventoryContents;
        public ItemStack[] armorContents;
        public ItemStack offhandItem;
    }

    public StaffDataManager(VanishX plugin) {
        this.plugin = plugin;
    }

    /**
     * Saves staff data for a player.
     */
    public void save(UUID uuid, StaffData data) {
        try {
            File file = getFile(uuid);
            file.getParentFile().mkdirs();

            YamlConfiguration config = new YamlConfiguration();

            // A null gameMode throws here, which the catch logs, and no file is written.
            config.set("gamemode", data.gameMode.name());
            config.set("allowFlight", data.allowFlight);
            config.set("flying", data.flying);
            config.set("invulnerable", data.invulnerable);
            config.set("health", data.health);
            config.set("maxHealth", data.maxHealth);
            config.set("foodLevel", data.foodLevel);
            // Floats are widened to double for YAML and narrowed back with a cast in load.
            config.set("saturation", (double) data.saturation);
            config.set("exhaustion", (double) data.exhaustion);
            
            // Experience
            config.set("totalExp", data.totalExp);
            config.set("expLevel", data.expLevel);
            config.set("exp", (double) data.exp);

            config.set("location", data.location);

            config.set("inventory", data.inventoryContents);

            config.set("armor", data.armorContents);

            // Offhand item
            config.set("offhand", data.offhandItem);

            // Potion Effects
            config.set("potions", data.potionEffects != null ? new ArrayList<>(data.potionEffects) : null);

            // Written only after every set succeeds, so a failure earlier leaves any existing file
            // as it was.
            config.save(file);

        } catch (Exception e) {
            plugin.getLogger().severe("Could not save staff data for " + uuid + ": " + e.getMessage());
        }
    }

    /**
     * Loads staff data for a player.
     */
    public StaffData load(UUID uuid) {
        File file = getFile(uuid);
        // Null signals "no snapshot", which callers must handle.
        if (!file.exists()) {
            return null;
        }

        try {
            YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
            StaffData data = new StaffData();

            // A stored name that is not a GameMode constant throws, and the catch makes the whole
            // load return null.
            data.gameMode = GameMode.valueOf(config.getString("gamemode", "SURVIVAL"));
            data.allowFlight = config.getBoolean("allowFlight");
            data.flying = config.getBoolean("flying");
            data.invulnerable = config.getBoolean("invulnerable");
            // Missing health, max health or food fall back to 20; the booleans, saturation,
            // exhaustion and experience fall back to zero or false.
            data.health = config.getDouble("health", 20.0);
            data.maxHealth = config.getDouble("maxHealth", 20.0);
            data.foodLevel = config.getInt("foodLevel", 20);
            data.saturation = (float) config.getDouble("saturation");
            data.exhaustion = (float) config.getDouble("exhaustion");
            
            // Experience
            data.totalExp = config.getInt("totalExp");
            data.expLevel = config.getInt("expLevel");
            data.exp = (float) config.getDouble("exp");

            // A value that did not deserialize to a Location makes this cast throw, so load
            // returns null.
            data.location = (Location) config.get("location");

            List<?> rawInv = config.getList("inventory");
            if (rawInv != null) {
                // toArray throws if any element is not an ItemStack, again ending in a null
                // result.
                data.inventoryContents = rawInv.toArray(new ItemStack[0]);
            }

            List<?> rawArmor = config.getList("armor");
            if (rawArmor != null) {
                data.armorContents = rawArmor.toArray(new ItemStack[0]);
            }

            // Offhand item
            data.offhandItem = config.getItemStack("offhand");

            // Potion Effects, skipping entries that did not deserialize to effects
            List<?> rawEffects = config.getList("potions");
            if (rawEffects != null) {
                data.potionEffects = new ArrayList<>();
                for (Object entry : rawEffects) {
                    // Entries of any other type are dropped instead of failing the load, so the
                    // list may be shorter than what was saved.
                    if (entry instanceof PotionEffect effect) {
                        data.potionEffects.add(effect);
                    }
                }
            }

            return data;

        } catch (Exception e) {
            plugin.getLogger().warning("Could not load staff data for " + uuid + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * Deletes staff data for a player.
     */
    public void clear(UUID uuid) {
        File file = getFile(uuid);
        if (file.exists()) {
            // The return value of delete is not checked, so a failed delete leaves the old
            // snapshot to be loaded later.
            file.delete();
        }
    }

    private File getFile(UUID uuid) {
        // Despite the .dat extension the content is YAML, one file per UUID under data/staffdata.
        return new File(plugin.getDataFolder(), "data/staffdata/" + uuid + ".dat");
    }
}
