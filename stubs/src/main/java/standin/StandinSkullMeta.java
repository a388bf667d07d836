// Part of the stand-in Paper 1.20.4 server (stubs/, see README): not the real API.
package standin;

import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.meta.SkullMeta;

/** A head's meta: its owner besides name, lore and flags. */
public class StandinSkullMeta extends StandinItemMeta implements SkullMeta {
    private String owner;
    private UUID ownerId;

    @Override public String getOwner() { return owner; }
    @Override public boolean hasOwner() { return owner != null; }

    @Override
    public boolean setOwner(String owner) {
        this.owner = owner;
        this.ownerId = null;
        // Always true in this stub, even for names longer than 16 characters, which Paper's
        // setOwner refuses by returning false.
        return true;
    }

    @Override
    public OfflinePlayer getOwningPlayer() { return ownerId == null ? null : Bukkit.getPlayer(ownerId); }

    @Override
    public boolean setOwningPlayer(OfflinePlayer owner) {
        this.owner = owner == null ? null : owner.getName();
        this.ownerId = owner == null ? null : owner.getUniqueId();
        return true;
    }

    @Override
    public StandinSkullMeta clone() { return (StandinSkullMeta) super.clone(); }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> map = super.serialize();
        if (owner != null) map.put("skull-owner", owner);
        if (ownerId != null) map.put("skull-owner-id", ownerId.toString());
        return map;
    }

    public static StandinSkullMeta deserialize(Map<String, Object> map) {
        StandinSkullMeta meta = new StandinSkullMeta();
        meta.read(map);
        meta.owner = (String) map.get("skull-owner");
        meta.ownerId = map.containsKey("skull-owner-id") ? UUID.fromString((String) map.get("skull-owner-id")) : null;
        return meta;
    }
}
