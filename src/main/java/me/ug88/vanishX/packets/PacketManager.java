/*
 * Filters outgoing packets per recipient through ProtocolLib so that vanished players stay hidden
 * from observers who may not see them, and sends block-action packets that skip that filtering.
 * The constructor registers all listeners at once. Each listener reads an entity id, profile, name
 * or coordinates from the packet, asks VanishCore whether the target is vanished and visible to
 * this observer, and cancels or rewrites the packet for that observer alone. Block and
 * block-action packets are judged instead by the plugin's silent container feature at the affected
 * coordinates. Read errors inside listeners are swallowed, so the packet then goes out unchanged.
 */
package me.ug88.vanishX.packets;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.ProtocolManager;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.wrappers.BlockPosition;
import com.comphenix.protocol.wrappers.PlayerInfoData;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import me.ug88.vanishX.VanishX;
import me.ug88.vanishX.core.VanishCore;
import me.ug88.vanishX.utils.VersionUtil;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;

public class PacketManager {

    private final VanishX plugin;
    /**
     * Supplies the isVanished and canSee checks used by the entity, tab list, sound, particle and
     * scoreboard listeners.
     */
    private final VanishCore core;
    /**
     * Taken from ProtocolLibrary at construction and used both to register listeners and to build
     * and send packets in sendBlockAction.
     */
    private final ProtocolManager protocolManager;

    /**
     * Fields are assigned before registerListeners runs because the anonymous listeners read core,
     * plugin and protocolManager through this instance; listeners are live as soon as the
     * constructor returns.
     */
    public PacketManager(VanishX plugin, VanishCore core) {
        this.plugin = plugin;
        this.core = core;
        this.protocolManager = ProtocolLibrary.getProtocolManager();
        registerListeners();
    }

    /**
     * Registration order does not matter to the filters, since each listener handles its own
     * packet types; block listeners defer to the plugin's silent container feature.
     */
    private void registerListeners() {
        registerEntityHiding();
        registerPlayerInfoHiding();
        registerContainerSuppression();
        registerSoundSuppression();
        registerParticleSuppression();
        registerScoreboardHiding();
    }

    private void registerEntityHiding() {
        // 1. Entity Spawn
        List<PacketType> spawnPackets = new ArrayList<>();
        // A spawn type is added only if the running protocol supports it, so registration does not
        // fail where one is missing; if neither is supported, no spawn listener is registered.
        if (PacketType.Play.Server.NAMED_ENTITY_SPAWN.isSupported())
            spawnPackets.add(PacketType.Play.Server.NAMED_ENTITY_SPAWN);
        if (PacketType.Play.Server.SPAWN_ENTITY.isSupported())
            spawnPackets.add(PacketType.Play.Server.SPAWN_ENTITY);

        if (!spawnPackets.isEmpty()) {
            protocolManager
                    .addPacketListener(new PacketAdapter(plugin, ListenerPriority.HIGHEST, spawnPackets) {
                        @Override
                        public void onPacketSending(PacketEvent event) {
                            Player observer = event.getPlayer();
                            // The first integer field is taken as the spawned entity's id and
                            // mapped back to an online player; ids of non-player entities give
                            // null and the packet passes.
                            int entityId = event.getPacket().getIntegers().read(0);
                            Player target = getPlayerByEntityId(entityId);

                            // A spawn is cancelled only when both hold: the target is vanished and
                            // this observer may not see it. Anyone allowed to see vanished players
                            // still receives it.
                            if (target != null && core.isVanished(target)) {
                                if (!core.canSee(observer, target)) {
                                    event.setCancelled(true);
                                }
                            }
                        }
                    });
        }

        // 2. Entity Metadata / Animation / Equipment - Requires mapping Entity ID to
        // Player
        protocolManager.addPacketListener(new PacketAdapter(plugin, ListenerPriority.HIGHEST,
                PacketType.Play.Server.ENTITY_METADATA,
                PacketType.Play.Server.ENTITY_EQUIPMENT,
                PacketType.Play.Server.ANIMATION,
                PacketType.Play.Server.ENTITY_STATUS) {
            @Override
            public void onPacketSending(PacketEvent event) {
                Player observer = event.getPlayer();
                try {
                    // Same entity-id lookup as for spawns, but inside a try so a packet whose
                    // first integer cannot be read is simply let through.
                    int entityId = event.getPacket().getIntegers().read(0);
                    Player target = getPlayerByEntityId(entityId);
                    if (target != null && core.isVanished(target)) {
                        if (!core.canSee(observer, target))
                            event.setCancelled(true);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    private void registerPlayerInfoHiding() {
        // Tab list / Player Info
        protocolManager.addPacketListener(new PacketAdapter(plugin, ListenerPriority.HIGHEST,
                PacketType.Play.Server.PLAYER_INFO) {
            @Override
            public void onPacketSending(PacketEvent event) {
                Player observer = event.getPlayer();
                PacketContainer packet = event.getPacket();

                // Remove hidden players from the list instead of cancelling the whole packet.
                try {
                    // The profile list is the first PlayerInfoData list field; if that field is
                    // absent the read fails and the catch lets the packet through untouched.
                    List<PlayerInfoData> dataList = packet.getPlayerInfoDataLists().read(0);
                    if (dataList != null) {
                        // Only hidden entries are removed, so other players listed in the same
                        // packet still reach the observer; when any is removed, the edited list is
                        // written into this observer's own copy of the packet, since one packet
                        // goes to every recipient.
                        if (dataList.removeIf(data -> {
                            UUID id = data.getProfile().getUUID();
                            // Uses the UUID overloads of isVanished and canSee, since a tab-list
                            // entry carries only a profile, not a Player.
                            return core.isVanished(id) && !core.canSee(observer, id);
                        })) {
                            event.setPacket(packet = packet.shallowClone());
                            packet.getPlayerInfoDataLists().write(0, dataList);
                        }

                        // If list is empty, cancel the packet
                        if (dataList.isEmpty()) {
                            event.setCancelled(true);
                        }
                    }
                } catch (Exception e) {
                    // Silent fail for protocol mismatch
                }
            }
        });
    }

    private void registerContainerSuppression() {
        // Block Action
        // Block Change
        // Multi Block Change

        List<PacketType> packetTypes = new ArrayList<>();
        packetTypes.add(PacketType.Play.Server.BLOCK_ACTION);
        packetTypes.add(PacketType.Play.Server.BLOCK_CHANGE);
        if (PacketType.Play.Server.MULTI_BLOCK_CHANGE.isSupported())
            packetTypes.add(PacketType.Play.Server.MULTI_BLOCK_CHANGE);

        protocolManager.addPacketListener(new PacketAdapter(plugin, ListenerPriority.HIGHEST, packetTypes) {
            @Override
            public void onPacketSending(PacketEvent event) {
                // Packets built by sendBlockAction are tagged with this meta key; returning here
                // keeps the plugin's own block actions from being suppressed by its own filter.
                if (event.getPacket().getMeta("vanishx_bypass").isPresent()) {
                    return;
                }

                Player observer = event.getPlayer();
                PacketContainer packet = event.getPacket();
                PacketType type = event.getPacketType();

                // Delegate to handlers
                if (type == PacketType.Play.Server.BLOCK_ACTION) {
                    handleBlockAction(event, observer, packet);
                    return;
                }

                if (type == PacketType.Play.Server.BLOCK_CHANGE) {
                    handleBlockChange(event, observer, packet);
                    return;
                }

                if (type == PacketType.Play.Server.MULTI_BLOCK_CHANGE) {
                    handleMultiBlockChange(event, observer, packet);
                }
            }
        });
    }

    private void handleBlockChange(PacketEvent event, Player observer, PacketContainer packet) {
        try {
            BlockPosition pos = packet.getBlockPositionModifier().read(0);

            // The extra true argument is passed here and in handleBlockAction, while the
            // multi-block handler uses the overload without it.
            if (plugin.getSilentContainerFeature().shouldSuppressForObserver(observer, pos.getX(), pos.getY(),
                    pos.getZ(), true)) {
                event.setCancelled(true);
            }
        } catch (Exception e) {
        }
    }

    private void handleMultiBlockChange(PacketEvent event, Player observer, PacketContainer packet) {
        try {
            // Get Chunk Section Position
            BlockPosition sectionPos = packet.getSectionPositions().read(0);
            // A missing section position or change array leaves the packet as it is.
            if (sectionPos == null)
                return;

            short[] changes = packet.getShortArrays().read(0);
            if (changes == null)
                return;

            // Each entry packs the local x, z and y offsets into 4 bits each
            for (short change : changes) {
                // Example: section (2, 4, -1) and change 0x123 give x = 32 + 1 = 33, z = -16 + 2 =
                // -14, y = 64 + 3 = 67.
                int x = sectionPos.getX() * 16 + (change >> 8 & 0xF);
                int z = sectionPos.getZ() * 16 + (change >> 4 & 0xF);
                int y = sectionPos.getY() * 16 + (change & 0xF);
                if (plugin.getSilentContainerFeature().shouldSuppressForObserver(observer, x, y, z)) {
                    // One suppressed block is enough to cancel the whole packet, so the other
                    // changes in it are not delivered to this observer either.
                    event.setCancelled(true);
                    return;
                }
            }
        } catch (Exception e) {
        }
    }

    private void handleBlockAction(PacketEvent event, Player observer, PacketContainer packet) {
        try {
            // Only the position is read; the action and data integers play no part in the
            // decision.
            BlockPosition pos = packet.getBlockPositionModifier().read(0);
            // We use the explicit check to ensure we recognize it as a Container/Sound
            // action.
            if (plugin.getSilentContainerFeature().shouldSuppressForObserver(observer, pos.getX(), pos.getY(),
                    pos.getZ(), true)) {
                event.setCancelled(true);
            }
        } catch (Exception e) {
        }
    }

    private void registerSoundSuppression() {
        // Sound Effect - InventoryClose, ChestOpen, etc.
        // We cancel sounds if a vanished player is undergoing an action (like opening
        // chest) at that location.

        List<PacketType> soundPackets = new ArrayList<>();
        try {
            // Each sound type is probed in its own try, so a missing or unsupported type drops
            // only that type and the others are still registered.
            if (PacketType.Play.Server.NAMED_SOUND_EFFECT.isSupported()) {
                soundPackets.add(PacketType.Play.Server.NAMED_SOUND_EFFECT);
            }
        } catch (Throwable t) {
            // Ignore
        }

        // Try SOUND_EFFECT
        try {
            // Looked up by reflection so the code still loads when the ProtocolLib build has no
            // such constant; getField then throws and the catch skips it.
            Field f = PacketType.Play.Server.class.getField("SOUND_EFFECT");
            PacketType modernSound = (PacketType) f.get(null);
            if (modernSound.isSupported()) {
                soundPackets.add(modernSound);
            }
        } catch (Throwable t) {
            // Field not found or not supported
        }

        // Try ENTITY_SOUND_EFFECT
        try {
            Field f = PacketType.Play.Server.class.getField("ENTITY_SOUND_EFFECT");
            PacketType entitySound = (PacketType) f.get(null);
            if (entitySound.isSupported()) {
                soundPackets.add(entitySound);
            }
        } catch (Throwable t) {
            // Field not found or not supported
        }

        // With no supported sound type there is nothing to listen for, so no sound listener is
        // registered.
        if (soundPackets.isEmpty()) {
            return;
        }

        protocolManager.addPacketListener(new PacketAdapter(plugin, ListenerPriority.HIGHEST, soundPackets) {
            @Override
            public void onPacketSending(PacketEvent event) {
                Player observer = event.getPlayer();
                PacketContainer packet = event.getPacket();
                PacketType type = event.getPacketType();
                double x, y, z;

                // Handle Entity Sound Effect (attached to entities)
                if (type.name().contains("ENTITY_SOUND")) {
                    try {
                        int entityId = packet.getIntegers().read(0);
                        Player target = getPlayerByEntityId(entityId);
                        if (target != null && core.isVanished(target)) {
                            if (!core.canSee(observer, target)) {
                                event.setCancelled(true);
                                return;
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }

                // Handle World-Positioned Sounds
                try {
                    if (VersionUtil.isLegacy()) {
                        // Legacy positions are fixed-point integers in eighths of a block, so a
                        // value of 800 becomes 100.0.
                        x = packet.getIntegers().read(0) / 8.0;
                        y = packet.getIntegers().read(1) / 8.0;
                        z = packet.getIntegers().read(2) / 8.0;
                    } else {
                        // Uses Doubles or Integers depending on version
                        if (packet.getDoubles().size() >= 3) {
                            x = packet.getDoubles().read(0);
                            y = packet.getDoubles().read(1);
                            z = packet.getDoubles().read(2);
                        } else {
                            x = packet.getIntegers().read(0) / 8.0;
                            y = packet.getIntegers().read(1) / 8.0;
                            z = packet.getIntegers().read(2) / 8.0;
                        }
                    }

                    // Check against Feature Config for container sounds
                    // We can try reading SoundName if available
                    String soundName = "";
                    try {
                        // Try reading as Object/SoundEffect wrapper if possible, or string
                        Object soundObj = packet.getModifier().read(0);
                        if (soundObj != null)
                            soundName = soundObj.toString().toLowerCase();
                    } catch (Exception e) {
                        try {
                            soundName = packet.getStrings().read(0).toLowerCase();
                        } catch (Exception ex) {
                        }
                    }

                    // Matching is by substring, so any sound whose name contains open or close
                    // counts, not only container sounds.
                    boolean isContainerSound = soundName.contains("chest") || soundName.contains("barrel")
                            || soundName.contains("shulker") || soundName.contains("ender_chest")
                            || soundName.contains("container") || soundName.contains("door")
                            || soundName.contains("open") || soundName.contains("close");

                    // Qualified with PacketManager.this because inside the adapter the bare name
                    // plugin resolves to the adapter's own field, not the VanishX instance.
                    if (PacketManager.this.plugin.getSilentContainerFeature().shouldSuppressForObserver(observer, x, y, z,
                            isContainerSound)) {
                        event.setCancelled(true);
                        return;
                    }

                    // For non-container sounds, cancel if the sound comes from near a vanished
                    // player the observer cannot see.
                    if (!isContainerSound) {
                        World world = observer.getWorld();
                        for (Player vanished : Bukkit.getOnlinePlayers()) {
                            // The same-world check comes first because Location.distanceSquared
                            // throws when the two locations are in different worlds.
                            if (core.isVanished(vanished) && vanished.getWorld().equals(world) && !core.canSee(observer, vanished)) {
                                // If sound is extremely close (within 2 blocks), assume it's the vanished
                                // player interacting
                                double dist = vanished.getLocation().distanceSquared(new Location(world, x, y, z));
                                // The comparison is on squared distance and strict: a sound 1.5
                                // blocks away gives 2.25 and is cancelled, one exactly 2 blocks
                                // away gives 4.0 and is not.
                                if (dist < 4.0) {
                                    event.setCancelled(true);
                                    return;
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    // Ignore parsing errors
                }
            }
        });
    }

    private void registerParticleSuppression() {
        // Block Break Particles
        PacketType particleType = null;
        try {
            // The constant is looked up under two spellings by reflection, and the listener is
            // registered only if one exists and is supported.
            Field f = PacketType.Play.Server.class.getField("WORLD_PARTICLES");
            particleType = (PacketType) f.get(null);
        } catch (Throwable t) {
            try {
                Field f = PacketType.Play.Server.class.getField("WORLD_PARTICLE");
                particleType = (PacketType) f.get(null);
            } catch (Throwable t2) {
            }
        }

        if (particleType != null && particleType.isSupported()) {
            protocolManager.addPacketListener(new PacketAdapter(plugin, ListenerPriority.HIGHEST, particleType) {
                @Override
                public void onPacketSending(PacketEvent event) {
                    Player observer = event.getPlayer();
                    PacketContainer packet = event.getPacket();
                    try {
                        double px, py, pz;

                        // Doubles are preferred; packets with fewer than three doubles fall back
                        // to three floats, and with neither the packet is left alone.
                        if (packet.getDoubles().size() >= 3) {
                            px = packet.getDoubles().read(0);
                            py = packet.getDoubles().read(1);
                            pz = packet.getDoubles().read(2);
                        } else {
                            // Fallback to float coordinates
                            if (packet.getSpecificModifier(float.class).size() >= 3) {
                                px = packet.getSpecificModifier(float.class).read(0);
                                py = packet.getSpecificModifier(float.class).read(1);
                                pz = packet.getSpecificModifier(float.class).read(2);
                            } else {
                                return;
                            }
                        }

                        // Check if near any vanished player
                        World world = observer.getWorld();

                        for (Player vanished : Bukkit.getOnlinePlayers()) {
                            if (core.isVanished(vanished) && vanished.getWorld().equals(world)) {
                                if (!core.canSee(observer, vanished)) {
                                    double dist = vanished.getLocation().distanceSquared(new Location(world, px, py, pz));
                                    // Squared distance below 9.0 means within 3 blocks, so
                                    // particles within 3 blocks of a hidden vanished player are
                                    // withheld from this observer.
                                    if (dist < 9.0) { // 3 block radius
                                        event.setCancelled(true);
                                        return;
                                    }
                                }
                            }
                        }

                    } catch (Exception e) {
                        // Ignore
                    }
                }
            });
        }
    }

    private void registerScoreboardHiding() {
        protocolManager.addPacketListener(
                new PacketAdapter(plugin, ListenerPriority.HIGHEST, PacketType.Play.Server.SCOREBOARD_TEAM) {
                    @Override
                    public void onPacketSending(PacketEvent event) {
                        Player observer = event.getPlayer();
                        PacketContainer packet = event.getPacket();

                        try {
                            // The team's player names are read as the first Collection field.
                            Collection<String> names = packet.getSpecificModifier(Collection.class).read(0);
                            if (names != null) {
                                // The packet and its collection are shared by every recipient, so
                                // this observer edits its own copies.
                                names = new ArrayList<>(names);
                                boolean removed = names.removeIf(name -> {
                                    // Names are resolved to online players only; entries that
                                    // match no online player are kept.
                                    Player target = Bukkit.getPlayer(name);
                                    return target != null && core.isVanished(target) && !core.canSee(observer, target);
                                });

                                // When a name was removed, the filtered collection is written into
                                // this observer's copy of the packet, which carries the reduced
                                // member list.
                                if (removed) {
                                    event.setPacket(packet = packet.shallowClone());
                                    packet.getSpecificModifier(Collection.class).write(0, names);
                                }
                            }
                        } catch (Exception e) {
                            // Ignore structure mismatch
                        }
                    }
                });
    }

    /**
     * Linear scan of online players; returns null for an id that belongs to no online player,
     * which every caller treats as do not hide.
     */
    private Player getPlayerByEntityId(int entityId) {
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (p.getEntityId() == entityId) {
                return p;
            }
        }
        return null;
    }

    /**
     * Builds a block action for one observer at loc, writing action and data into the first two
     * integer fields.
     */
    public void sendBlockAction(Player observer, Location loc, int action, int data) {
        if (protocolManager == null)
            return;

        PacketContainer packet = protocolManager.createPacket(PacketType.Play.Server.BLOCK_ACTION);
        packet.getBlockPositionModifier().write(0, new BlockPosition(loc.toVector()));
        packet.getIntegers().write(0, action);
        packet.getIntegers().write(1, data);

        // Write the block type, falling back to a Material-typed modifier.
        try {
            // Block type comes from the world at send time; if neither write succeeds the packet
            // is still sent with whatever block field it was created with.
            packet.getBlocks().write(0, loc.getBlock().getType());
        } catch (Exception ignored) {
            // Try Modifier
            try {
                packet.getModifier().withType(Material.class).write(0, loc.getBlock().getType());
            } catch (Exception e) {
            }
        }

        // Without this meta the container listener would run on this packet and could cancel the
        // very action the plugin means to show.
        packet.setMeta("vanishx_bypass", true);
        try {
            // Send failures are swallowed, so a caller cannot tell whether the observer received
            // the packet.
            protocolManager.sendServerPacket(observer, packet);
        } catch (Exception e) {
            // Suppress errors
        }
    }
}
