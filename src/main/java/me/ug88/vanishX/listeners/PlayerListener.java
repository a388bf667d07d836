/*
 * Enforces vanish rules on a Bukkit server by reacting to player, entity, block, inventory, potion
 * and command events. Most handlers first ask core whether the player is vanished, then read that
 * player's settings. Most restrictions apply only when advancedMode is on and the matching flag is
 * off. Mob targeting, moving or dropping administrative tools, splash potions and non-plugin
 * potion effects are blocked for any vanished player regardless of mode. Cancelled actions are
 * followed by a scheduled inventory update or a block resend, so the client sees the server's real
 * state. The only state held here is a per-player timestamp map that throttles the view-only
 * message, while the command handlers hide the vanish command from players who lack its
 * permission.
 */
package me.ug88.vanishX.listeners;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.ug88.vanishX.VanishX;
import me.ug88.vanishX.core.VanishCore;
import me.ug88.vanishX.features.SilentContainerFeature;
import me.ug88.vanishX.holders.VanishInspectEnderChestHolder;
import me.ug88.vanishX.holders.VanishInspectInventoryHolder;
import me.ug88.vanishX.managers.SettingsManager;

import org.bukkit.Bukkit;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDamageEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.AreaEffectCloudApplyEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.EntityPotionEffectEvent;
import org.bukkit.event.entity.EntityTargetLivingEntityEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.entity.PotionSplashEvent;
import org.bukkit.event.hanging.HangingBreakByEntityEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerBedEnterEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerBucketFillEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerCommandSendEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerVelocityEvent;
import org.bukkit.inventory.DoubleChestInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/**
 * One listener covering all events; plugin is used for scheduling, config messages and version
 * info, and core for vanish state, staff mode, settings and tool detection.
 */
public class PlayerListener implements Listener {

    private final VanishX plugin;
    private final VanishCore core;

    public PlayerListener(VanishX plugin, VanishCore core) {
        this.plugin = plugin;
        this.core = core;
    }

    /**
     * LOWEST priority makes this run before handlers registered at higher priorities for the same
     * join event.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onJoin(PlayerJoinEvent e) {
        Player p = e.getPlayer();
        UUID u = p.getUniqueId();

        SettingsManager.PlayerSettings s = core.getSettings(u);
        // Apply logic immediately, for every join: auto-vanish and hiding vanished players from
        // the joiner. It comes first, so a player it vanishes joins silently too.
        core.handleJoin(p);

        // Vanish state is read after handleJoin, so a player vanished on join is treated as
        // vanished here.
        if (core.isVanished(u)) {
            // Suppress join message if silent
            if (s.silentJoin) {
                e.setJoinMessage(null);
            }
        }

        // Update check and visibility refresh, one tick later
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // Only operators or holders of vanishx.admin see the update notice. It is shown when a
            // latest version is known, is not the PRO-STABLE marker, and differs from the running
            // version by exact string comparison, so "1.2" and "1.2.0" count as different.
            if (p.isOp() || p.hasPermission("vanishx.admin")) {
                String latest = plugin.getLatestVersion();
                if (latest != null && !latest.equals("PRO-STABLE")
                        && !latest.equals(plugin.getDescription().getVersion())) {
                    p.sendMessage("");
                    p.sendMessage("§8[§3Vanish-X§8] §7A newer version is available: §b" + latest);
                    p.sendMessage("§8[§3Vanish-X§8] §7Download: §bhttps://modrinth.com/plugin/vanish-x");
                    p.sendMessage("");
                }
            }

            // Vanish state is checked again inside the task because it can change during the
            // one-tick delay.
            if (core.isVanished(u)) {
                core.refreshVisibility(p);
            }
        }, 1L);
    }

    /**
     * Both the message check and handleQuit run at LOWEST priority, before handlers at higher
     * priorities.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onQuit(PlayerQuitEvent e) {
        Player p = e.getPlayer();
        UUID u = p.getUniqueId();

        SettingsManager.PlayerSettings s = core.getSettings(u);
        // Suppress quit message if vanished and silent setting is on
        if (core.isVanished(u) && s.silentLeave) {
            e.setQuitMessage(null);
        }

        // handleQuit runs last, so the vanish check above still sees the player's state as it was
        // at quit.
        core.handleQuit(p);
    }

    /**
     * Covers every damage cause for a vanished player, including fall, fire and entity hits, when
     * advancedMode forbids taking damage.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onDamage(EntityDamageEvent e) {
        if (!(e.getEntity() instanceof Player p))
            return;
        if (!core.isVanished(p))
            return;
        SettingsManager.PlayerSettings s = core.getSettings(p.getUniqueId());
        if (s.advancedMode && !s.canBeDamaged) {
            e.setCancelled(true);
        }
    }

    /**
     * The attacker and the victim are checked independently. A vanished player hitting another
     * vanished player is cancelled if either one's settings deny it.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onDamageByEntity(EntityDamageByEntityEvent e) {
        if (e.getDamager() instanceof Player p && core.isVanished(p)) {
            SettingsManager.PlayerSettings s = core.getSettings(p.getUniqueId());
            if (s.advancedMode && !s.canDamageEntities) {
                e.setCancelled(true);
            }
        }
        if (e.getEntity() instanceof Player p && core.isVanished(p)) {
            SettingsManager.PlayerSettings s = core.getSettings(p.getUniqueId());
            if (s.advancedMode && !s.canBeDamaged) {
                e.setCancelled(true);
            }
        }
    }

    /**
     * ignoreCancelled = false lets this run on events that are already cancelled; it only ever
     * cancels and never uncancels.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = false)
    public void onHangingBreak(HangingBreakByEntityEvent e) {
        if (e.getRemover() instanceof Player p && core.isVanished(p)) {
            SettingsManager.PlayerSettings s = core.getSettings(p.getUniqueId());
            if (s.advancedMode && !s.canInteract) {
                e.setCancelled(true);
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPickup(EntityPickupItemEvent e) {
        if (e.getEntity() instanceof Player p && core.isVanished(p)) {
            SettingsManager.PlayerSettings s = core.getSettings(p.getUniqueId());
            if (s.advancedMode && !s.canPickupItems)
                e.setCancelled(true);
        }
    }

    /**
     * The tool check comes before the settings lookup, so tools stay locked even when advancedMode
     * is off.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onDrop(PlayerDropItemEvent e) {
        Player p = e.getPlayer();
        if (!core.isVanished(p))
            return;

        // ALWAYS block tools, even if not in Advanced Mode
        if (core.isAdministrativeTool(e.getItemDrop().getItemStack())) {
            e.setCancelled(true);
            // The inventory is resent on the next tick so the client stops showing the item as
            // gone after the cancelled drop.
            Bukkit.getScheduler().runTask(plugin, p::updateInventory);
            return;
        }

        // Regular restriction logic
        SettingsManager.PlayerSettings s = core.getSettings(p.getUniqueId());
        if (s.advancedMode && !s.canDropItems) {
            e.setCancelled(true);
            Bukkit.getScheduler().runTask(plugin, p::updateInventory);
        }
    }

    /**
     * Cancelled for every vanished target regardless of settings, so mobs never lock onto a
     * vanished player.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onMobTarget(EntityTargetLivingEntityEvent e) {
        if (e.getTarget() instanceof Player p && core.isVanished(p)) {
            e.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onToolMove(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player p))
            return;
        if (!core.isVanished(p))
            return;

        ItemStack current = e.getCurrentItem();
        ItemStack cursor = e.getCursor();
        // Only number-key clicks swap with a hotbar slot. getHotbarButton gives that slot's index,
        // so pressing key 3 reads player inventory slot 2.
        ItemStack hotbar = (e.getClick() == ClickType.NUMBER_KEY)
                ? p.getInventory().getItem(e.getHotbarButton())
                : null;

        // A tool in any of the three positions cancels the click: clicking it, holding it on the
        // cursor, or swapping it in from the hotbar.
        if (core.isAdministrativeTool(current) || core.isAdministrativeTool(cursor) || core.isAdministrativeTool(hotbar)) {
            e.setCancelled(true);
            Bukkit.getScheduler().runTask(plugin, p::updateInventory);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onToolDrag(InventoryDragEvent e) {
        if (!(e.getWhoClicked() instanceof Player p))
            return;
        if (!core.isVanished(p))
            return;

        // The old cursor is the stack being spread by the drag, and the cursor is what remains
        // afterwards; a tool in either cancels.
        if (core.isAdministrativeTool(e.getOldCursor()) || core.isAdministrativeTool(e.getCursor())) {
            e.setCancelled(true);
            Bukkit.getScheduler().runTask(plugin, p::updateInventory);
        }
    }

    /**
     * Last time, in milliseconds, that each player was sent the view-only message. Used only to
     * throttle that message.
     */
    private final Map<UUID, Long> lastMessageTime = new ConcurrentHashMap<>();

    /**
     * Two kinds of view are handled. In inspection views (another player's inventory or ender
     * chest) every click is cancelled when silentChest is on. In ordinary containers only clicks
     * reaching the top inventory are cancelled, and only under advancedMode without canInteract.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onGhostInventoryClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player p))
            return;
        if (!core.isVanished(p))
            return;

        Inventory top = e.getView().getTopInventory();
        InventoryHolder holder = top.getHolder();
        InventoryType type = top.getType();

        boolean isInspection = false;
        // A player-held top inventory that is not the clicker's own counts as inspecting another
        // player.
        if (holder instanceof Player && !holder.equals(p)) {
            isInspection = true;
        } else if (type == InventoryType.ENDER_CHEST) {
            // The clicker's own ender chest equals top, so it is not treated as an inspection.
            if (!p.getEnderChest().equals(top)) {
                isInspection = true;
            }
        } else if (holder instanceof VanishInspectInventoryHolder ||
                holder instanceof VanishInspectEnderChestHolder) {
            isInspection = true;
        } else {
            // Fallback: check title for other plugins
            String title = e.getView().getTitle().toLowerCase();
            // The title is lowercased first, so a title such as "Name's Inventory" matches "'s
            // inventory".
            if (title.contains("'s inventory") || title.contains("'s ender chest")) {
                isInspection = true;
            }
        }

        boolean shouldCancel = false;
        SettingsManager.PlayerSettings s = core.getSettings(p.getUniqueId());
        // Inspection views are locked whenever silentChest is on, independent of advancedMode.
        if (isInspection && s.silentChest) {
            shouldCancel = true;
        } else if (!isInspection && s.advancedMode && !s.canInteract) {
            // Clicks inside the top inventory are blocked. From the bottom inventory only a
            // shift-click is blocked, since that moves items into the top, and ordinary clicks in
            // the player's own inventory stay allowed.
            if (e.getClickedInventory() != null && e.getClickedInventory().equals(top)) {
                shouldCancel = true;
            } else if (e.getAction() == InventoryAction.MOVE_TO_OTHER_INVENTORY) {
                shouldCancel = true;
            }
        }

        if (shouldCancel) {
            e.setCancelled(true);
            // The update is delayed one tick so it follows the server's handling of the cancelled
            // click.
            Bukkit.getScheduler().runTaskLater(plugin, p::updateInventory, 1L);

            if (isInspection) {
                long now = System.currentTimeMillis();
                long last = lastMessageTime.getOrDefault(p.getUniqueId(), 0L);
                // Example: a message sent at 5000 ms stores 5000; a click at 5600 gives 600, which
                // is not above 1000, so nothing is sent; a click at 6001 gives 1001 and sends
                // again.
                if (now - last > 1000) {
                    String msg = plugin.getConfigManager().getMessage("vanish.view-only-info");
                    // A null, empty or literal "none" message sends nothing, but the timestamp is
                    // still updated.
                    if (msg != null && !msg.isEmpty() && !msg.equals("none")) {
                        p.sendMessage(msg);
                    }
                    lastMessageTime.put(p.getUniqueId(), now);
                }
            }
        }
    }

    /**
     * Drag counterpart of the click handler. The inspection classification is repeated here, so
     * the two copies must stay in step.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onGhostInventoryDrag(InventoryDragEvent e) {
        if (!(e.getWhoClicked() instanceof Player p))
            return;
        if (!core.isVanished(p))
            return;

        Inventory top = e.getView().getTopInventory();
        InventoryHolder holder = top.getHolder();
        InventoryType type = top.getType();

        boolean isInspection = false;
        if (holder instanceof Player && !holder.equals(p)) {
            isInspection = true;
        } else if (type == InventoryType.ENDER_CHEST) {
            if (!p.getEnderChest().equals(top)) {
                isInspection = true;
            }
        } else if (holder instanceof VanishInspectInventoryHolder ||
                holder instanceof VanishInspectEnderChestHolder) {
            isInspection = true;
        } else {
            // Fallback: check title for other plugins
            String title = e.getView().getTitle().toLowerCase();
            if (title.contains("'s inventory") || title.contains("'s ender chest")) {
                isInspection = true;
            }
        }

        boolean shouldCancel = false;
        SettingsManager.PlayerSettings s = core.getSettings(p.getUniqueId());
        if (isInspection && s.silentChest) {
            shouldCancel = true;
        } else if (!isInspection && s.advancedMode && !s.canInteract) {
            // In a view, raw slots number the top inventory first. With a 27-slot chest, raw slot
            // 26 is in the chest and 27 is in the player's inventory, so any slot below
            // top.getSize() touches the top.
            for (int slot : e.getRawSlots()) {
                if (slot < top.getSize()) {
                    shouldCancel = true;
                    break;
                }
            }
        }

        if (shouldCancel) {
            e.setCancelled(true);
            Bukkit.getScheduler().runTaskLater(plugin, p::updateInventory, 1L);
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onFoodChange(FoodLevelChangeEvent e) {
        if (!(e.getEntity() instanceof Player p))
            return;
        if (!core.isVanished(p))
            return;
        SettingsManager.PlayerSettings s = core.getSettings(p.getUniqueId());
        // Cancelling the event keeps the food level unchanged while hunger loss is off.
        if (s.advancedMode && !s.hungerLoss) {
            e.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onInteract(PlayerInteractEvent e) {
        Player p = e.getPlayer();
        if (!core.isVanished(p))
            return;

        SettingsManager.PlayerSettings s = core.getSettings(p.getUniqueId());

        // 1. BLOCK INTERACTIONS (Right Clicks)
        if (e.getAction() == Action.RIGHT_CLICK_BLOCK) {
            Block b = e.getClickedBlock();

            // Silent Chest Feature
            if (b != null && s.silentChest && SilentContainerFeature.isContainer(b.getType())
                    && plugin.getSilentContainerFeature().isFeatureEnabled()) {
                e.setCancelled(true);
                plugin.getSilentContainerFeature().openSilently(p, b);
                return;
            }

            // Other right-clicks on blocks, such as doors, buttons and levers, are blocked only
            // under advancedMode without canInteract.
            if (s.advancedMode && !s.canInteract) {
                e.setCancelled(true);
            }
            // Every right-click on a block returns here, so the checks below only see left clicks,
            // physical triggers and air clicks.
            return;
        }

        // 2. OTHER INTERACTIONS (Left clicks, physical, right click in air)
        if (s.advancedMode && !s.canInteract) {
            // Prevent breaking blocks
            if (e.getAction() == Action.LEFT_CLICK_BLOCK) {
                e.setCancelled(true);
                // Send block change back to fix client prediction
                if (e.getClickedBlock() != null) {
                    refreshBlock(p, e.getClickedBlock());
                }
                return;
            }

            // Prevent Pressure Plate/Tripwire triggering
            if (e.getAction() == Action.PHYSICAL) {
                e.setCancelled(true);
                return;
            }

            // Prevent item use in the air
            if (e.getAction() == Action.RIGHT_CLICK_AIR) {
                // Allow administrative tools
                if (!core.isAdministrativeTool(p.getInventory().getItemInMainHand())) {
                    // Left clicks in the air are never cancelled; only right clicks in the air
                    // without an administrative tool in the main hand are.
                    e.setCancelled(true);
                }
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onEntityInteract(PlayerInteractEntityEvent e) {
        // Settings are read before the vanish check, for vanished and visible players alike.
        SettingsManager.PlayerSettings s = core.getSettings(e.getPlayer().getUniqueId());
        if (core.isVanished(e.getPlayer()) && s.advancedMode && !s.canInteract) {
            e.setCancelled(true);
        }
    }

    /**
     * Armor stands and similar entities use this at-position variant, so it needs the same check
     * as plain entity interaction.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onEntityInteractAt(PlayerInteractAtEntityEvent e) {
        SettingsManager.PlayerSettings s = core.getSettings(e.getPlayer().getUniqueId());
        if (core.isVanished(e.getPlayer()) && s.advancedMode && !s.canInteract) {
            e.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = false)
    public void onBlockBreak(BlockBreakEvent e) {
        // After cancelling, the real block is resent so the client does not keep a predicted
        // broken block; both double-chest halves are refreshed too.
        if (shouldBlockInteraction(e.getPlayer())) {
            e.setCancelled(true);
            refreshBlock(e.getPlayer(), e.getBlock());
            syncDoubleChest(e.getPlayer(), e.getBlock());
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = false)
    public void onBlockPlace(BlockPlaceEvent e) {
        if (shouldBlockInteraction(e.getPlayer())) {
            e.setCancelled(true);
            // Resending the block removes the client's predicted placement at that location.
            refreshBlock(e.getPlayer(), e.getBlock());
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = false)
    public void onBlockDamage(BlockDamageEvent e) {
        if (shouldBlockInteraction(e.getPlayer())) {
            e.setCancelled(true);
            refreshBlock(e.getPlayer(), e.getBlock());
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = false)
    public void onBucketFill(PlayerBucketFillEvent e) {
        // Bucket fills and empties are only cancelled and get no block resend.
        if (shouldBlockInteraction(e.getPlayer())) {
            e.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = false)
    public void onBucketEmpty(PlayerBucketEmptyEvent e) {
        if (shouldBlockInteraction(e.getPlayer())) {
            e.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onVelocity(PlayerVelocityEvent e) {
        if (!core.isVanished(e.getPlayer()))
            return;
        SettingsManager.PlayerSettings s = core.getSettings(e.getPlayer().getUniqueId());
        // Cancelling the velocity change stops knockback and pushes from reaching the vanished
        // player.
        if (s.advancedMode && !s.canBePushed) {
            e.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onRespawn(PlayerRespawnEvent e) {
        Player p = e.getPlayer();
        if (core.isVanished(p)) {
            // Vanish is reapplied two ticks after respawn so it acts on the respawned player
            // rather than during the respawn itself.
            Bukkit.getScheduler().runTaskLater(plugin, () -> core.setVanished(p, true), 2L);
        }
        // Staff mode is reapplied the same way, independently of vanish.
        if (core.isStaffMode(p)) {
            Bukkit.getScheduler().runTaskLater(plugin, () -> core.setStaffMode(p, true), 2L);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onBedEnter(PlayerBedEnterEvent e) {
        if (core.isVanished(e.getPlayer())) {
            SettingsManager.PlayerSettings s = core.getSettings(e.getPlayer().getUniqueId());
            if (s.advancedMode && !s.canInteract) {
                e.setCancelled(true);
            }
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onCommandPreprocess(PlayerCommandPreprocessEvent e) {
        // Only the first word is compared, lowercased, so "/V on" becomes "/v". Both plain and
        // namespaced aliases are matched.
        String cmd = e.getMessage().split(" ")[0].toLowerCase();
        if (cmd.equals("/vanish") || cmd.equals("/v") || cmd.equals("/vx") ||
                cmd.equals("/vanishx:vanish") || cmd.equals("/vanishx:v") || cmd.equals("/vanishx:vx")) {

            Player p = e.getPlayer();
            boolean hasPerm = p.hasPermission("vanishx.command.vanish") || p.hasPermission("vanish.use");

            // Operators pass even without either permission node.
            if (!hasPerm && !p.isOp()) {
                e.setCancelled(true);
                // Mimic the unknown-command message
                p.sendMessage("Unknown command. Type \"/help\" for help.");
            }
        }
    }

    @EventHandler
    public void onCommandSend(PlayerCommandSendEvent e) {
        Player p = e.getPlayer();
        // Command names in this set have no leading slash, unlike the preprocess check. Removing
        // them keeps the aliases out of the command list sent to the client.
        if (!p.hasPermission("vanishx.command.vanish") && !p.hasPermission("vanish.use") && !p.isOp()) {
            e.getCommands().remove("vanish");
            e.getCommands().remove("v");
            e.getCommands().remove("vx");
            e.getCommands().remove("vanishx:vanish");
            e.getCommands().remove("vanishx:v");
            e.getCommands().remove("vanishx:vx");
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onPotionSplash(PotionSplashEvent e) {
        // Vanished players are dropped from the splash targets, so the potion still lands on
        // everyone else.
        // getAffectedEntities is a copy, so they are taken out by an intensity of 0.
        for (LivingEntity entity : e.getAffectedEntities()) {
            if (entity instanceof Player player && core.isVanished(player)) e.setIntensity(player, 0);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onCloudApply(AreaEffectCloudApplyEvent e) {
        try {
            // Vanished players are removed from the affected collection, so the lingering cloud
            // applies to everyone else.
            e.getAffectedEntities().removeIf(entity -> entity instanceof Player player && core.isVanished(player));
        } catch (NoClassDefFoundError ignored) {
            // Event classes may be missing on older servers
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onPotionEffect(EntityPotionEffectEvent e) {
        try {
            if (!(e.getEntity() instanceof Player player))
                return;
            if (!core.isVanished(player))
                return;
            // Do NOT cancel if the effect is being removed
            if (e.getAction() == EntityPotionEffectEvent.Action.REMOVED)
                return;

            // Block potion effects not applied by a plugin
            if (e.getCause() != EntityPotionEffectEvent.Cause.PLUGIN) {
                e.setCancelled(true);
            }
        } catch (NoClassDefFoundError ignored) {
            // Event classes may be missing on older servers
        }
    }

    // Helper to check if we should block interaction
    private boolean shouldBlockInteraction(Player p) {
        // Same condition many handlers write inline: vanished, advancedMode on and canInteract
        // off.
        SettingsManager.PlayerSettings s = core.getSettings(p.getUniqueId());
        return core.isVanished(p) && s.advancedMode && !s.canInteract;
    }

    /**
     * Resends both halves of a double chest, so breaking one half does not leave the client out of
     * sync on the other. Single chests and other blocks are left alone, and any exception is
     * ignored.
     */
    private void syncDoubleChest(Player player, Block block) {
        try {
            if (block.getState() instanceof Chest chest) {
                if (chest.getInventory() instanceof DoubleChestInventory dci) {
                    refreshBlock(player, dci.getLeftSide().getLocation().getBlock());
                    refreshBlock(player, dci.getRightSide().getLocation().getBlock());
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Sends the server's current block back to one player only, correcting what the client
     * predicted after a cancelled action.
     */
    private void refreshBlock(Player player, Block block) {
        try {
            player.sendBlockChange(block.getLocation(), block.getBlockData());
        } catch (NoSuchMethodError ignored) {
            // Fall back to the legacy API on servers without block data
            try {
                // Legacy form sending material and data byte, used only when the block-data
                // overload is missing; any failure there is ignored.
                player.sendBlockChange(block.getLocation(), block.getType(), block.getData());
            } catch (Exception e) {
            }
        }
    }
}
