/*
 * Keeps staff moderation state in concurrent maps keyed by player UUID: freezes, follow and
 * spectate sessions, and the game modes and locations saved before a follow. Actions called from
 * StaffTools' item clicks write this state. Listeners for move and chat read the frozen set. A
 * repeating task every 10 ticks walks the follow map, ends sessions whose staff or target is gone,
 * and pulls non-spectating followers back when the target gets beyond the configured radius.
 * startFollowing must save game mode and location before switching to spectator, because
 * restoreFollowState consumes those saved entries on stop, on quit or when a target leaves.
 * Inspection menus copy items into inventories tagged with their own holder types, and clicks and
 * drags in them are cancelled.
 */
package me.ug88.vanishX.features;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import me.ug88.vanishX.VanishX;
import me.ug88.vanishX.core.VanishCore;
import me.ug88.vanishX.holders.VanishInspectEnderChestHolder;
import me.ug88.vanishX.holders.VanishInspectInventoryHolder;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.util.Vector;

public class StaffModeFeature implements Listener {

    private final VanishX plugin;
    private final VanishCore core;

    /**
     * Staff UUID to the last target that staff froze, one entry per staff. Freezing a second
     * player replaces the first here, so unfreezeLastTarget releases only the newest one, while
     * both stay in frozenTargets.
     */
    private final Map<UUID, UUID> frozenPlayers = new ConcurrentHashMap<>();
    /**
     * Staff UUID to followed target UUID; an entry here is what isFollowing, the sneak handler and
     * the follow task test.
     */
    private final Map<UUID, UUID> followingPlayers = new ConcurrentHashMap<>();
    /**
     * Written by startFollowing and removed by restoreFollowState, so a second restore finds
     * nothing to teleport to.
     */
    private final Map<UUID, Location> savedLocations = new ConcurrentHashMap<>();
    /**
     * The set the move and chat blocks check; a player frozen by any staff member is in it.
     */
    private final Set<UUID> frozenTargets = ConcurrentHashMap.newKeySet();
    /**
     * Staff whose camera is locked to the target in spectator mode; the follow task skips them
     * because the camera already keeps them at the target.
     */
    private final Set<UUID> spectatingPlayers = ConcurrentHashMap.newKeySet();
    private final Map<UUID, GameMode> savedGameModes = new ConcurrentHashMap<>();
    private final Map<UUID, ItemStack> savedSlotItems = new ConcurrentHashMap<>();
    /**
     * -1 means no timer is scheduled; cleanup checks this before cancelling.
     */
    private int followTaskId = -1;

    public StaffModeFeature(VanishX plugin, VanishCore core) {
        this.plugin = plugin;
        this.core = core;
        // The timer starts as soon as the feature is built, and cleanup is what cancels it.
        startFollowTask();
    }

    private void startFollowTask() {
        // Runs on the main thread every 10 ticks, which is half a second at 20 ticks per second,
        // with the first run after 10 ticks.
        followTaskId = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            for (Map.Entry<UUID, UUID> entry : followingPlayers.entrySet()) {
                Player staff = Bukkit.getPlayer(entry.getKey());
                Player target = Bukkit.getPlayer(entry.getValue());

                if (staff == null || target == null || !staff.isOnline() || !target.isOnline()) {
                    // Removing while iterating is allowed here because ConcurrentHashMap iterators
                    // are weakly consistent and do not throw ConcurrentModificationException.
                    followingPlayers.remove(entry.getKey());
                    spectatingPlayers.remove(entry.getKey());
                    if (staff != null && staff.isOnline()) {
                        // Only an online staff can be given back their game mode and location.
                        restoreFollowState(staff);
                    }
                    continue;
                }

                // Spectator camera already follows the target
                if (spectatingPlayers.contains(entry.getKey())) {
                    continue;
                }

                // The radius is read from config on every pass, so edits take effect at once. It
                // is compared squared against distanceSquared to avoid a square root: a radius of
                // 100 gives a limit of 10000.
                int radius = plugin.getConfigManager().getConfig().getInt("staffmode.follow.radius", 100);
                // Distance can only be measured within the same world
                boolean sameWorld = staff.getWorld().equals(target.getWorld());
                // The 0 for a different world is never compared, because !sameWorld alone already
                // forces the teleport.
                double distanceSq = sameWorld ? staff.getLocation().distanceSquared(target.getLocation()) : 0;

                if (!sameWorld || distanceSq > (radius * radius)) {
                    Location targetLoc = target.getLocation().clone();
                    if (plugin.getConfigManager().getConfig().getBoolean("staffmode.follow.tp-behind", true)) {
                        // The direction is the target's facing as a unit vector, and multiplying
                        // by -2 puts the staff two blocks behind it. For example, a target at x=10
                        // facing +X puts the staff at x=8.
                        Vector dir = targetLoc.getDirection().normalize().multiply(-2);
                        targetLoc.add(dir);
                    }
                    // Keep staff above the player's feet
                    targetLoc.setY(target.getLocation().getY() + 0.5);
                    staff.teleport(targetLoc);
                    staff.sendMessage(plugin.getConfigManager().getMessage("staffmode.follow-radius-tp", "%player%", target.getName()));
                }
            }
        }, 10L, 10L).getTaskId();
    }

    /**
     * Right-clicking the followed player switches to the spectator camera, but only while the
     * staff is following that player, is vanished or in staff mode, and is not already spectating.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onFollowTargetInteract(PlayerInteractEntityEvent event) {
        if (!(event.getRightClicked() instanceof Player target)) {
            return;
        }

        Player staff = event.getPlayer();
        UUID staffId = staff.getUniqueId();

        UUID followingId = followingPlayers.get(staffId);
        if (followingId != null && followingId.equals(target.getUniqueId())
                && (core.isVanished(staff) || core.isStaffMode(staff))
                && !spectatingPlayers.contains(staffId)) {

            // Cancelling stops the normal interaction with the clicked player before the view
            // changes.
            event.setCancelled(true);
            enterSpectateView(staff, target);
        }
    }

    /**
     * Cancels the follow timer and forgets all tracked state without giving current followers back
     * their game mode or location; frozen players are simply released.
     */
    public void cleanup() {
        if (followTaskId != -1) {
            Bukkit.getScheduler().cancelTask(followTaskId);
        }
        frozenTargets.clear();
        frozenPlayers.clear();
        followingPlayers.clear();
        spectatingPlayers.clear();
        savedGameModes.clear();
        savedSlotItems.clear();
        savedLocations.clear();
    }

    /**
     * Returns the new state: true means the target is now frozen, false means the target was
     * unfrozen.
     */
    public boolean toggleFreeze(Player staff, Player target) {
        UUID targetId = target.getUniqueId();
        if (frozenTargets.contains(targetId)) {
            unfreezeByTarget(staff, target);
            return false;
        } else {
            freezePlayer(staff, target);
            return true;
        }
    }

    public void freezePlayer(Player staff, Player target) {
        UUID staffId = staff.getUniqueId();
        UUID targetId = target.getUniqueId();
        // put replaces any earlier target of this staff in frozenPlayers, but that earlier target
        // stays in frozenTargets.
        frozenPlayers.put(staffId, targetId);
        frozenTargets.add(targetId);
        staff.sendMessage(plugin.getConfigManager().getMessage("staffmode.freeze-confirm", "%player%", target.getName()));
        // The freezing staff's silentFreeze setting decides whether the target is told.
        if (!core.getSettings(staffId).silentFreeze) {
            target.sendMessage(plugin.getConfigManager().getMessage("staffmode.freeze-notify", "%player%", staff.getName()));
        }
    }

    public void unfreezeByTarget(Player staff, Player target) {
        UUID targetId = target.getUniqueId();
        // remove returns false when the target was not frozen; in that case only the staff is told
        // and nothing else changes.
        if (!frozenTargets.remove(targetId)) {
            staff.sendMessage(plugin.getConfigManager().getMessage("staffmode.not-frozen", "%player%", target.getName()));
            return;
        }
        // Removing through the values() view deletes every staff entry that points at this target,
        // so no staff still holds them as their last target.
        frozenPlayers.values().removeIf(id -> id.equals(targetId));
        // The unfreezing staff's settings are checked here, and they can differ from the settings
        // of the staff who froze the target.
        if (!core.getSettings(staff.getUniqueId()).silentFreeze) {
            target.sendMessage(plugin.getConfigManager().getMessage("staffmode.unfreeze-notify"));
        }
        staff.sendMessage(plugin.getConfigManager().getMessage("staffmode.unfreeze-confirm", "%player%", target.getName()));
    }

    public void unfreezeLastTarget(Player staff) {
        UUID staffId = staff.getUniqueId();
        // remove fetches the target and clears this staff's record in one step.
        UUID targetId = frozenPlayers.remove(staffId);
        if (targetId != null) {
            frozenTargets.remove(targetId);
            Player target = Bukkit.getPlayer(targetId);
            if (target != null && target.isOnline()) {
                if (!core.getSettings(staffId).silentFreeze) {
                    target.sendMessage(plugin.getConfigManager().getMessage("staffmode.unfreeze-notify"));
                }
            }
            // Bukkit.getPlayer returns null for an offline player, so the name falls back to the
            // first 8 characters of the UUID string.
            String name = target != null ? target.getName() : targetId.toString().substring(0, 8);
            staff.sendMessage(plugin.getConfigManager().getMessage("staffmode.unfreeze-confirm", "%player%", name));
        } else {
            staff.sendMessage(plugin.getConfigManager().getMessage("staffmode.no-frozen"));
        }
    }

    public boolean isFrozen(Player player) {
        return frozenTargets.contains(player.getUniqueId());
    }

    public void startFollowing(Player staff, Player target) {
        UUID staffId = staff.getUniqueId();

        // Save locations and set vanished mode automatically so the staff cannot be seen
        savedLocations.put(staffId, staff.getLocation().clone());

        if (!core.isVanished(staff)) {
            core.setVanished(staff, true);
        }

        // The game mode must be saved before the switch to SPECTATOR below; saved afterwards, it
        // would record SPECTATOR and the restore would leave the staff in spectator mode.
        savedGameModes.put(staffId, staff.getGameMode());
        followingPlayers.put(staffId, target.getUniqueId());
        spectatingPlayers.add(staffId);
        // The camera target only applies in spectator mode, so the game mode is set first.
        staff.setGameMode(GameMode.SPECTATOR);
        staff.setSpectatorTarget(target);

        // Re-apply hiding one tick after the gamemode change
        if (core.isVanished(staff)) {
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                if (core.getSettings(staffId).hideFromTab) {
                    core.hideFromTabList(staff);
                }
                core.hideFromAllPlayers(staff);
            }, 1L);
        }

        staff.sendMessage(plugin.getConfigManager().getMessage("staffmode.follow-start", "%player%", target.getName()));
    }

    public void stopFollowing(Player staff) {
        stopFollowing(staff, false);
    }

    /**
     * silent only suppresses the stop message; state is restored either way.
     */
    public void stopFollowing(Player staff, boolean silent) {
        UUID staffId = staff.getUniqueId();

        // Remove from all tracking
        followingPlayers.remove(staffId);
        spectatingPlayers.remove(staffId);

        // Restoring happens before the tool block below, so in staff or advanced mode the CREATIVE
        // switch overrides the restored mode. For example, a staff who started following from
        // survival ends in creative.
        restoreFollowState(staff);

        // Give the staff tools back while in staff mode or advanced vanish mode
        if (core.isVanished(staff) && (core.isStaffMode(staff) || core.getSettings(staffId).advancedMode)) {
            plugin.getStaffTools().giveTools(staff);
            if (staff.getGameMode() != GameMode.CREATIVE) {
                staff.setGameMode(GameMode.CREATIVE);
            }
        }

        if (!silent) {
            staff.sendMessage(plugin.getConfigManager().getMessage("staffmode.follow-stop"));
        }
    }

    /**
     * When no mode was saved, the staff is put into SURVIVAL. For example, a second call after the
     * first one has consumed the saved entry sets survival instead of doing nothing.
     */
    private void restoreFollowState(Player staff) {
        UUID staffId = staff.getUniqueId();

        // Restore the original gamemode
        GameMode savedMode = savedGameModes.remove(staffId);
        if (savedMode != null) {
            staff.setGameMode(savedMode);
        } else {
            staff.setGameMode(GameMode.SURVIVAL);
        }

        // Teleport them back to their original location
        Location saved = savedLocations.remove(staffId);
        if (saved != null) {
            staff.teleport(saved);
        }
    }

    /**
     * Unlike startFollowing, this saves neither game mode nor location; it relies on whatever
     * startFollowing already stored for this staff.
     */
    public void enterSpectateView(Player staff, Player target) {
        UUID staffId = staff.getUniqueId();
        spectatingPlayers.add(staffId);
        staff.setGameMode(GameMode.SPECTATOR);
        staff.setSpectatorTarget(target);
        staff.sendMessage(plugin.getConfigManager().getMessage("staffmode.follow-spectate-enter", "%player%", target.getName()));
    }

    private void giveStopFollowTool(Player staff) {
        ConfigurationSection vTool = plugin.getConfigManager().getConfig().getConfigurationSection("vanish-tool");
        Material mat = Material.BARRIER;
        String name = "&c&lStop Following &7(Right-Click)";
        if (vTool != null) {
            // An unknown material name from the vanish-tool section falls back to BARRIER, the
            // same as when the section is absent.
            mat = Material.matchMaterial(vTool.getString("material", "BARRIER"));
            if (mat == null) mat = Material.BARRIER;
            name = "&c&lSTOP FOLLOWING &7(Right-Click)";
        }
        ItemStack tool = new ItemStack(mat);
        ItemMeta meta = tool.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name));
            meta.setLore(Arrays.asList(
                ChatColor.translateAlternateColorCodes('&', "&7Right-click to stop following."),
                ChatColor.translateAlternateColorCodes('&', "&7Returns you to your original spot.")
            ));
            tool.setItemMeta(meta);
        }
        // Slot 8 is the rightmost hotbar slot, and whatever item is there is replaced.
        staff.getInventory().setItem(8, tool);
    }

    public boolean isFollowing(Player staff) {
        return followingPlayers.containsKey(staff.getUniqueId());
    }

    public boolean isSpectating(Player staff) {
        return spectatingPlayers.contains(staff.getUniqueId());
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onToggleSneak(PlayerToggleSneakEvent event) {
        // The event fires both when a sneak is pressed and when it is released; acting only on the
        // press stops a follow once per crouch.
        if (!event.isSneaking()) return; // only on sneak start

        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();

        if (followingPlayers.containsKey(uuid)) {
            stopFollowing(player);
        }
    }

    /**
     * Builds a read-only snapshot with five rows of 9 slots (45): slots 0-35 hold main storage,
     * 36-39 hold armor and 44 holds the info paper. Items are cloned, so later changes to the
     * target's inventory do not show up in the menu.
     */
    public void inspectInventory(Player staff, Player target) {
        Inventory inv = Bukkit.createInventory(
                new VanishInspectInventoryHolder(target.getUniqueId()), 45, "§c" + target.getName() + "'s Inventory");

        ItemStack[] contents = target.getInventory().getContents();
        // getContents can return more than 36 entries (armor and off-hand), so it is capped to
        // keep those out of the armor slots.
        for (int i = 0; i < Math.min(contents.length, 36); i++) {
            if (contents[i] != null) {
                inv.setItem(i, contents[i].clone());
            }
        }

        ItemStack[] armor = target.getInventory().getArmorContents();
        // Bukkit returns armor in the order boots, leggings, chestplate, helmet, so slot 36 holds
        // the boots and slot 39 the helmet.
        for (int i = 0; i < armor.length; i++) {
            if (armor[i] != null) {
                inv.setItem(36 + i, armor[i].clone());
            }
        }

        // The info item shows health to one decimal place and food out of the maximum of 20.
        ItemStack info = new ItemStack(Material.PAPER);
        ItemMeta meta = info.getItemMeta();
        if (meta != null) {
            meta.setDisplayName("§e" + target.getName() + " §7Info");
            meta.setLore(Arrays.asList(
                    "§7Health: §a" + String.format("%.1f", target.getHealth()) + " §7/ §a" + String.format("%.1f", target.getMaxHealth()),
                    "§7Food: §a" + target.getFoodLevel() + " §7/ §a20",
                    "§7Level: §a" + target.getLevel(),
                    "§7Gamemode: §a" + target.getGameMode().name(),
                    "§7World: §a" + target.getWorld().getName(),
                    "§7Location: §a" + target.getLocation().getBlockX() + ", " + target.getLocation().getBlockY() + ", " + target.getLocation().getBlockZ()
            ));
            info.setItemMeta(meta);
        }
        inv.setItem(44, info);

        staff.openInventory(inv);
    }

    /**
     * Same snapshot approach with 27 slots, which is three rows and matches the ender chest size.
     */
    public void inspectEnderChest(Player staff, Player target) {
        Inventory inv = Bukkit.createInventory(
                new VanishInspectEnderChestHolder(target.getUniqueId()), 27, "§5" + target.getName() + "'s Ender Chest");

        ItemStack[] contents = target.getEnderChest().getContents();
        for (int i = 0; i < Math.min(contents.length, 27); i++) {
            if (contents[i] != null) {
                inv.setItem(i, contents[i].clone());
            }
        }

        staff.openInventory(inv);
    }

    public void randomTeleport(Player staff) {
        List<Player> online = new ArrayList<>(Bukkit.getOnlinePlayers());
        // Excludes the caller and every vanished player, so the pick is uniform among the visible
        // others.
        online.removeIf(p -> p.equals(staff) || core.isVanished(p));

        if (online.isEmpty()) {
            staff.sendMessage(plugin.getConfigManager().getMessage("staffmode.no-players"));
            return;
        }

        // nextInt(size) returns a value from 0 to size-1; with 3 candidates that means index 0, 1
        // or 2.
        Player target = online.get(ThreadLocalRandom.current().nextInt(online.size()));
        staff.teleport(target.getLocation());
        staff.sendMessage(plugin.getConfigManager().getMessage("staffmode.random-tp", "%player%", target.getName()));
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onFrozenMove(PlayerMoveEvent event) {
        if (!isFrozen(event.getPlayer())) return;

        Location from = event.getFrom();
        Location to = event.getTo();
        if (to == null) return;

        // Only a horizontal change is reverted, so a frozen player can still fall, jump in place
        // and look around. Reverting to from also resets their view to its earlier direction.
        if (from.getX() != to.getX() || from.getZ() != to.getZ()) {
            event.setTo(from);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onFrozenChat(AsyncPlayerChatEvent event) {
        if (isFrozen(event.getPlayer())) {
            event.setCancelled(true);
            event.getPlayer().sendMessage(plugin.getConfigManager().getMessage("staffmode.frozen-cant-chat"));
        }
    }

    // Prevent modification of VanishX inspection menus
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInspectClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        InventoryHolder holder = event.getInventory().getHolder();
        // Menus are recognised by their holder type, not their title, so a title that matches by
        // chance is not blocked.
        if (holder instanceof VanishInspectInventoryHolder || holder instanceof VanishInspectEnderChestHolder) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInspectDrag(InventoryDragEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        InventoryHolder holder = event.getInventory().getHolder();
        if (holder instanceof VanishInspectInventoryHolder || holder instanceof VanishInspectEnderChestHolder) {
            event.setCancelled(true);
        }
    }

    /**
     * Clears state for the quitting player whether they are staff or target. A frozen target is
     * released but may remain as a value in frozenPlayers. A staff member who quits while
     * following gets their saved game mode and location back before leaving.
     */
    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        UUID uuid = event.getPlayer().getUniqueId();

        // If the quitting player is staff, the last target they froze is released.
        UUID frozenTarget = frozenPlayers.remove(uuid);
        if (frozenTarget != null) {
            frozenTargets.remove(frozenTarget);
        }

        // Restoring runs only if a follow was active, so the game mode and location are set before
        // the player leaves.
        if (followingPlayers.remove(uuid) != null) restoreFollowState(event.getPlayer());
        spectatingPlayers.remove(uuid);
        // Leftover saved entries are dropped even when no follow was active.
        savedGameModes.remove(uuid);
        savedLocations.remove(uuid);
        frozenTargets.remove(uuid);
    }

    /** Checks if an ItemStack is the Stop Following tool (compares display name). */
    public boolean isStopFollowingTool(ItemStack item) {
        // Only the display name text is checked, so any material whose name contains that text
        // counts.
        if (item == null || !item.hasItemMeta()) return false;
        String name = item.getItemMeta().getDisplayName();
        return name != null && name.contains("STOP FOLLOWING");
    }
}
