// Part of the stand-in Paper 1.20.4 server (stubs/, see README): not the real API.
package standin;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.ItemMeta;

/** Display name, lore and flags of an item. */
public class StandinItemMeta implements ItemMeta {
    private String displayName;
    private List<String> lore;
    private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);

    @Override public boolean hasDisplayName() { return displayName != null; }
    @Override public String getDisplayName() { return displayName == null ? "" : displayName; }
    @Override public void setDisplayName(String name) { this.displayName = name; }
    @Override public boolean hasLore() { return lore != null && !lore.isEmpty(); }
    @Override public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }
    @Override public void setLore(List<String> lore) { this.lore = lore == null ? null : new ArrayList<>(lore); }
    @Override public void addItemFlags(ItemFlag... itemFlags) { flags.addAll(List.of(itemFlags)); }
    @Override public Set<ItemFlag> getItemFlags() { return EnumSet.copyOf(flags.isEmpty() ? EnumSet.noneOf(ItemFlag.class) : flags); }
    @Override public boolean hasItemFlag(ItemFlag flag) { return flags.contains(flag); }

    @Override
    public StandinItemMeta clone() {
        try {
            StandinItemMeta copy = (StandinItemMeta) super.clone();
            copy.lore = lore == null ? null : new ArrayList<>(lore);
            copy.flags = EnumSet.copyOf(getItemFlags());
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && serialize().equals(((StandinItemMeta) o).serialize());
    }

    @Override
    public int hashCode() { return Objects.hash(displayName, lore, flags); }

    @Override
    public String toString() { return serialize().toString(); }

    @Override
    public Map<String, Object> serialize() {
        // Only name, lore and flags are kept, serialized and compared in equals; real item meta
        // also holds enchantments, attribute modifiers and more.
        Map<String, Object> map = new LinkedHashMap<>();
        if (displayName != null) map.put("display-name", displayName);
        if (lore != null) map.put("lore", new ArrayList<>(lore));
        if (!flags.isEmpty()) map.put("ItemFlags", flags.stream().map(Enum::name).toList());
        return map;
    }

    @SuppressWarnings("unchecked")
    protected void read(Map<String, Object> map) {
        displayName = (String) map.get("display-name");
        lore = (List<String>) map.get("lore");
        for (Object flag : (List<Object>) map.getOrDefault("ItemFlags", List.of())) flags.add(ItemFlag.valueOf((String) flag));
    }

    public static StandinItemMeta deserialize(Map<String, Object> map) {
        StandinItemMeta meta = new StandinItemMeta();
        meta.read(map);
        return meta;
    }
}
