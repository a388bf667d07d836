// Part of the stand-in Paper 1.20.4 server (stubs/, see README): not the real API.
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.flattener.ComponentFlattener;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.advancement.Advancement;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Container;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerAdvancementDoneEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.Vector;

/** A player: keeps what it receives, and what it can see, hold and open. */
public class StandinPlayer extends StandinLiving implements Player {
    /** Every message received, colour codes kept. */
    public final List<String> messages = new ArrayList<>();
    /** Every sound heard, by name. */
    public final List<String> sounds = new ArrayList<>();
    /** The command labels the client was last sent. */
    public Collection<String> commandList = List.of();
    final Set<String> permissions = new HashSet<>();
    final Map<UUID, Set<Plugin>> hidden = new HashMap<>();
    boolean online;
    private boolean op;
    private String listName;
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean allowFlight;
    private boolean flying;
    private boolean sneaking;
    private boolean sleepingIgnored;
    private int foodLevel = 20;
    private float saturation = 5;
    private float exhaustion;
    private int totalExp;
    private int level;
    private float exp;
    private Entity spectatorTarget;
    private final StandinPlayerInventory inventory = new StandinPlayerInventory(this);
    private final StandinInventory enderChest = new StandinInventory(this, 27, InventoryType.ENDER_CHEST, null);
    private InventoryView openView;
    private ItemStack cursor;

    public StandinPlayer(StandinServer server, UUID uuid, String name, Location location) {
        super(server, uuid, name, location);
    }

    /** Grants a permission node. */
    public void grant(String node) { permissions.add(node); }

    /**
     * Op grants every node here; on Bukkit, op satisfies only nodes whose default includes ops,
     * and a node explicitly set to false still denies it.
     */
    @Override public boolean hasPermission(String node) { return permissions.contains(node) || op; }
    @Override public boolean isOp() { return op; }
    @Override
    public void setOp(boolean value) {
        op = value;
        server.setOp(getName(), value);
        if (online) server.sendCommands(this);
    }

    @Override public boolean isOnline() { return online; }
    @Override public Player getPlayer() { return online ? this : null; }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        server.print("[" + getName() + "] " + message);
    }

    @Override public String getDisplayName() { return getName(); }
    @Override public String getPlayerListName() { return listName == null ? getName() : listName; }
    @Override public void setPlayerListName(String name) { listName = name; }

    /** Chat, or a command when it starts with a slash. */
    @Override
    public void chat(String msg) {
        if (msg.startsWith("/")) {
            PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(this, msg);
            server.getPluginManager().callEvent(event);
            if (!event.isCancelled()) server.dispatchCommand(this, event.getMessage().substring(1));
            return;
        }
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(false, this, msg, new LinkedHashSet<>(server.getOnlinePlayers()));
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) return;
        String line = String.format(event.getFormat(), event.getPlayer().getDisplayName(), event.getMessage());
        for (Player p : event.getRecipients()) p.sendMessage(line);
        server.getLogger().info(line);
    }

    @Override public boolean performCommand(String command) { return server.dispatchCommand(this, command); }
    @Override public boolean isSneaking() { return sneaking; }
    @Override public void setSneaking(boolean sneak) { sneaking = sneak; }
    @Override public void playSound(Location location, Sound sound, float volume, float pitch) { sounds.add(sound.name()); }
    /**
     * Both block-change calls do nothing and record nothing, while the server sends the fake block
     * to this client.
     */
    @Override public void sendBlockChange(Location loc, Material material, byte data) {}
    @Override public void sendBlockChange(Location loc, BlockData block) {}
    @Override public int getTotalExperience() { return totalExp; }
    @Override public void setTotalExperience(int exp) { totalExp = exp; }
    @Override public int getLevel() { return level; }
    @Override public void setLevel(int level) { this.level = level; }
    @Override public float getExp() { return exp; }
    @Override public void setExp(float exp) { this.exp = exp; }
    @Override public boolean getAllowFlight() { return allowFlight; }

    @Override
    public void setAllowFlight(boolean flight) {
        allowFlight = flight;
        if (!flight) flying = false;
    }

    @Override public boolean isFlying() { return flying; }

    @Override
    public void setFlying(boolean value) {
        if (value && !allowFlight) throw new IllegalArgumentException("Cannot make player fly if getAllowFlight() is false");
        flying = value;
    }

    @Override public boolean isSleepingIgnored() { return sleepingIgnored; }
    @Override public void setSleepingIgnored(boolean isSleeping) { sleepingIgnored = isSleeping; }
    @Override public void hidePlayer(Player player) { hidePlayer(null, player); }
    @Override public void showPlayer(Player player) { showPlayer(null, player); }

    @Override
    public void hidePlayer(Plugin plugin, Player player) {
        if (player != this) hidden.computeIfAbsent(player.getUniqueId(), k -> new HashSet<>()).add(plugin);
    }

    /** Shown again once no plug-in hides it any more. */
    @Override
    public void showPlayer(Plugin plugin, Player player) {
        Set<Plugin> by = hidden.get(player.getUniqueId());
        if (by != null && by.remove(plugin) && by.isEmpty()) hidden.remove(player.getUniqueId());
    }

    /** Inventories are shown as they are; nothing to resend. */
    @Override public void updateInventory() {}
    @Override public boolean canSee(Player player) { return !hidden.containsKey(player.getUniqueId()); }
    @Override public Entity getSpectatorTarget() { return spectatorTarget; }

    @Override
    public void setSpectatorTarget(Entity entity) {
        if (gameMode != GameMode.SPECTATOR) throw new IllegalStateException("Player must be in spectator mode");
        spectatorTarget = entity;
        if (entity != null) teleport(entity.getLocation());
    }

    @Override public PlayerInventory getInventory() { return inventory; }
    @Override public Inventory getEnderChest() { return enderChest; }
    @Override public GameMode getGameMode() { return gameMode; }

    @Override
    public void setGameMode(GameMode mode) {
        // No PlayerGameModeChangeEvent is fired, unlike the server, so a listener can neither
        // cancel nor see the change.
        gameMode = mode;
        if (mode == GameMode.CREATIVE || mode == GameMode.SPECTATOR) allowFlight = true;
        else allowFlight = flying = false;
        if (mode != GameMode.SPECTATOR) spectatorTarget = null;
    }

    @Override
    public InventoryView getOpenInventory() {
        // With nothing open, each call builds a new view over a new empty five-slot crafting grid,
        // so items put there are lost; the server keeps one view of the player's own inventory.
        return openView != null ? openView : new StandinView(new StandinInventory(this, 5, InventoryType.CRAFTING, null), this);
    }

    /** Fires InventoryOpenEvent; a cancelled open leaves nothing open. */
    @Override
    public InventoryView openInventory(Inventory inv) {
        closeInventory();
        InventoryView view = new StandinView(inv, this);
        InventoryOpenEvent event = new InventoryOpenEvent(view);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) return null;
        openView = view;
        if (inv instanceof StandinInventory s) s.viewers.add(this);
        return view;
    }

    @Override
    public void closeInventory() {
        InventoryView view = openView;
        if (view == null) return;
        openView = null;
        server.getPluginManager().callEvent(new InventoryCloseEvent(view));
        if (view.getTopInventory() instanceof StandinInventory s) s.viewers.remove(this);
    }

    @Override public ItemStack getItemOnCursor() { return cursor == null ? new ItemStack(Material.AIR, 0) : cursor; }
    @Override public void setItemOnCursor(ItemStack item) { cursor = item; }
    @Override public int getFoodLevel() { return foodLevel; }
    @Override public void setFoodLevel(int value) { foodLevel = value; }
    @Override public float getSaturation() { return saturation; }
    @Override public void setSaturation(float value) { saturation = value; }
    @Override public float getExhaustion() { return exhaustion; }
    @Override public void setExhaustion(float value) { exhaustion = value; }

    @Override
    public void sendPluginMessage(Plugin source, String channel, byte[] message) {
        server.sendPluginMessage(source, channel, message);
    }

    @Override public Set<String> getListeningPluginChannels() { return server.getListeningPluginChannels(); }

    /** A click on a raw slot of the open view; when it is not cancelled, the slot and the cursor swap. */
    public InventoryClickEvent click(int rawSlot, boolean right) {
        InventoryView view = getOpenInventory();
        // Both buttons swap the whole slot with the cursor and report PICKUP_ALL on a CONTAINER
        // slot; in the game, a right click picks up half a stack and like stacks merge.
        InventoryClickEvent event = new InventoryClickEvent(view, InventoryType.SlotType.CONTAINER, rawSlot,
                right ? ClickType.RIGHT : ClickType.LEFT, InventoryAction.PICKUP_ALL);
        server.getPluginManager().callEvent(event);
        if (!event.isCancelled() && openView == view) {
            Inventory inv = view.getInventory(rawSlot);
            int slot = view.convertSlot(rawSlot);
            ItemStack item = inv.getItem(slot);
            inv.setItem(slot, cursor);
            cursor = item;
        }
        return event;
    }

    /** A right-button drag of the cursor's stack over raw slots of the open view: one item into each, unless cancelled. */
    public InventoryDragEvent drag(int... rawSlots) {
        InventoryView view = getOpenInventory();
        ItemStack old = getItemOnCursor();
        Map<Integer, ItemStack> slots = new LinkedHashMap<>();
        for (int raw : rawSlots) {
            ItemStack one = old.clone();
            one.setAmount(1);
            slots.put(raw, one);
        }
        ItemStack left = old.clone();
        // The cursor keeps what is left after one item per slot. With more slots than items, that
        // is zero or less, which gives a null cursor and still puts one item in every slot, where
        // the game spreads only what the cursor holds.
        left.setAmount(old.getAmount() - slots.size());
        InventoryDragEvent event = new InventoryDragEvent(view, left.getAmount() > 0 ? left : null, old, true, slots);
        server.getPluginManager().callEvent(event);
        if (!event.isCancelled() && openView == view) {
            slots.forEach((raw, item) -> view.getInventory(raw).setItem(view.convertSlot(raw), item));
            cursor = event.getCursor();
        }
        return event;
    }

    /** A right click with the held item in the air. */
    public PlayerInteractEvent use() {
        PlayerInteractEvent event = new PlayerInteractEvent(this, Action.RIGHT_CLICK_AIR, held(), null, null, EquipmentSlot.HAND);
        server.getPluginManager().callEvent(event);
        return event;
    }

    /** A right click on an entity: the event at its position, then the one on it. */
    public PlayerInteractEntityEvent use(Entity target) {
        server.getPluginManager().callEvent(new PlayerInteractAtEntityEvent(this, target, new Vector(), EquipmentSlot.HAND));
        PlayerInteractEntityEvent event = new PlayerInteractEntityEvent(this, target, EquipmentSlot.HAND);
        server.getPluginManager().callEvent(event);
        return event;
    }

    /** A right click on a block; unless cancelled, a container block (or ender chest) opens. */
    public PlayerInteractEvent use(Block block) {
        PlayerInteractEvent event = new PlayerInteractEvent(this, Action.RIGHT_CLICK_BLOCK, held(), block, BlockFace.UP, EquipmentSlot.HAND);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) return event;
        if (block.getType() == Material.ENDER_CHEST) openInventory(enderChest);
        else if (block.getState() instanceof Container container) openInventory(container.getInventory());
        return event;
    }

    /** Drops the held item (the Q key); when the event is cancelled, it stays in the hand. */
    public PlayerDropItemEvent drop() {
        ItemStack item = held();
        if (item == null) return null;
        inventory.setItemInMainHand(null);
        Item dropped = ((StandinWorld) getWorld()).dropItem(getLocation(), item);
        PlayerDropItemEvent event = new PlayerDropItemEvent(this, dropped);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            ((StandinWorld) getWorld()).entities.remove(dropped);
            inventory.setItemInMainHand(item);
        }
        return event;
    }

    /** Completes an advancement: PlayerAdvancementDoneEvent, then its message to everyone unless set to null. */
    public PlayerAdvancementDoneEvent advance(String title) {
        PlayerAdvancementDoneEvent event = new PlayerAdvancementDoneEvent(this, new Advancement() {},
                Component.text(getName() + " has made the advancement [" + title + "]"));
        server.getPluginManager().callEvent(event);
        if (event.message() != null) {
            StringBuilder text = new StringBuilder();
            ComponentFlattener.basic().flatten(event.message(), text::append);
            server.broadcastMessage(text.toString());
        }
        return event;
    }

    private ItemStack held() {
        ItemStack item = inventory.getItemInMainHand();
        return item.getType().isAir() ? null : item;
    }

    /** Starts or stops sneaking, unless the event is cancelled. */
    public void sneak() {
        PlayerToggleSneakEvent event = new PlayerToggleSneakEvent(this, !sneaking);
        server.getPluginManager().callEvent(event);
        if (!event.isCancelled()) sneaking = event.isSneaking();
    }

    /** Walks to a point, or where the move event sends it; nowhere when cancelled. */
    public void move(double x, double y, double z) {
        PlayerMoveEvent event = new PlayerMoveEvent(this, getLocation(), new Location(getWorld(), x, y, z, location.getYaw(), location.getPitch()));
        server.getPluginManager().callEvent(event);
        if (!event.isCancelled()) teleport(event.getTo());
    }

    @Override
    public String toString() { return "StandinPlayer{name=" + getName() + "}"; }
}
