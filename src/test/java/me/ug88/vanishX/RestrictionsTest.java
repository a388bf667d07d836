/*
 * Checks the restrictions a vanished player gets. Advanced mode stops item pickup, dropping,
 * hunger and being pushed, each with its own setting, while normal mode stops none of these.
 * Interaction and damage have their own switches, potions from splashes, clouds and non-plugin
 * causes pass vanished players by, and other players' inventories are view-only while silent chest
 * is on. Events are fired through the plugin manager and judged by whether a listener cancelled
 * them.
 */
package me.ug88.vanishX;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import me.ug88.vanishX.managers.SettingsManager;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Item;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDamageEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.EntityPotionEffectEvent.Cause;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.hanging.HangingBreakByEntityEvent;
import org.bukkit.event.player.PlayerBedEnterEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerBucketFillEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerVelocityEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.Test;

import standin.StandinEntity;
import standin.StandinPlayer;

class RestrictionsTest extends PluginTest {

    /** A player vanished in advanced or normal mode. */
    StandinPlayer vanished(String name, boolean advanced) {
        // The settings are changed before /vanish so that vanishing already runs with them.
        StandinPlayer p = server.join(name);
        p.grant("vanish.use");
        settings(p).advancedMode = advanced;
        settings(p).autoStaffMode = false;
        type(p, "/vanish");
        return p;
    }

    SettingsManager.PlayerSettings settings(StandinPlayer p) {
        return plugin.getVanishCore().getSettings(p.getUniqueId());
    }

    /**
     * Only for events that implement Cancellable. The cast fails on any other event.
     */
    boolean cancelled(Event e) {
        server.getPluginManager().callEvent(e);
        return ((Cancellable) e).isCancelled();
    }

    /**
     * The result order is pickup, drop, hunger, push. Stone is put in the held slot so that the
     * drop has an item to throw.
     */
    List<Boolean> pickupDropHungerPush(StandinPlayer p) {
        p.getInventory().setItem(0, new ItemStack(Material.STONE));
        p.getInventory().setHeldItemSlot(0);
        Item item = server.getWorld().dropItem(p.getLocation(), new ItemStack(Material.DIRT));
        return List.of(cancelled(new EntityPickupItemEvent(p, item, 0)), p.drop().isCancelled(),
                cancelled(new FoodLevelChangeEvent(p, 19, null)), cancelled(new PlayerVelocityEvent(p, new Vector(1, 0, 0))));
    }

    @Test
    void advancedVanishStopsPickupDropHungerAndPushingEachByItsSetting() {
        StandinPlayer staff = vanished("Staff", true);
        // In advanced mode with default settings, all four are cancelled.
        assertEquals(List.of(true, true, true, true), pickupDropHungerPush(staff));
        // The cancelled drop leaves the stone in hand.
        assertEquals(Material.STONE, staff.getInventory().getItemInMainHand().getType());
        var s = settings(staff);
        // One chained assignment turns all four permissions on, which must lift every block.
        s.canPickupItems = s.canDropItems = s.hungerLoss = s.canBePushed = true;
        assertEquals(List.of(false, false, false, false), pickupDropHungerPush(staff));
        // A player vanished in normal mode is never restricted here, even with default settings.
        assertEquals(List.of(false, false, false, false), pickupDropHungerPush(vanished("Normal", false)));
    }

    /**
     * Eleven checks in order: break, place, damage, bucket fill, bucket empty, bed, pressure
     * plate, block click, air click, entity click and breaking a frame. All use the block at 5,
     * 64, 5.
     */
    List<Boolean> interactions(StandinPlayer p, StandinPlayer other) {
        Block block = server.getWorld().getBlockAt(5, 64, 5);
        block.setType(Material.STONE);
        ItemStack hand = new ItemStack(Material.STONE);
        return List.of(cancelled(new BlockBreakEvent(block, p)),
                cancelled(new BlockPlaceEvent(block, block.getState(), block, hand, p, true, EquipmentSlot.HAND)),
                cancelled(new BlockDamageEvent(p, block, BlockFace.UP, hand, false)),
                cancelled(new PlayerBucketFillEvent(p, block, block, BlockFace.UP, Material.BUCKET, hand, EquipmentSlot.HAND)),
                cancelled(new PlayerBucketEmptyEvent(p, block, block, BlockFace.UP, Material.BUCKET, hand, EquipmentSlot.HAND)),
                cancelled(new PlayerBedEnterEvent(p, block, PlayerBedEnterEvent.BedEnterResult.OK)),
                cancelled(new PlayerInteractEvent(p, Action.PHYSICAL, null, block, null, null)),
                p.use(block).isCancelled(), p.use().isCancelled(), p.use(other).isCancelled(),
                cancelled(new HangingBreakByEntityEvent(new StandinEntity.Frame(block.getLocation()), p)));
    }

    @Test
    void interactionOffStopsBlocksBucketsBedsPlatesClicksEntitiesAndFrames() {
        StandinPlayer staff = vanished("Staff", true);
        StandinPlayer other = server.join("Other");
        staff.getInventory().setItem(0, new ItemStack(Material.STONE));
        // With interaction allowed by default, none of the eleven is cancelled.
        assertFalse(interactions(staff, other).contains(true));
        settings(staff).canInteract = false;
        // Turning interaction off must cancel every one of them.
        assertFalse(interactions(staff, other).contains(false));
    }

    @Test
    void damageDealtFollowsItsSetting() {
        StandinPlayer staff = vanished("Staff", true);
        var mob = server.getWorld().spawnMob("Zombie", staff.getLocation());
        // A vanished player in advanced mode may hurt a mob until canDamageEntities is switched
        // off.
        assertFalse(cancelled(new EntityDamageByEntityEvent(staff, mob, DamageCause.ENTITY_ATTACK, 2)));
        settings(staff).canDamageEntities = false;
        assertTrue(cancelled(new EntityDamageByEntityEvent(staff, mob, DamageCause.ENTITY_ATTACK, 2)));
    }

    @Test
    void splashAndCloudPotionsPassVanishedPlayersBy() {
        StandinPlayer staff = vanished("Staff", false);
        StandinPlayer other = server.join("Other");
        PotionEffect speed = new PotionEffect(PotionEffectType.SPEED, 200, 0);
        // Both players stand at the thrown spot, yet only Other is affected. The splash result is
        // copied into a List so it compares equal to List.of.
        assertEquals(List.of(other), List.copyOf(server.getWorld().splash(staff.getLocation(), speed).getAffectedEntities()));
        assertEquals(List.of(other), server.getWorld().cloud(staff.getLocation(), speed).getAffectedEntities());
        assertTrue(other.hasPotionEffect(PotionEffectType.SPEED));
        assertFalse(staff.hasPotionEffect(PotionEffectType.SPEED));
    }

    @Test
    void onlyPluginsGiveVanishedPlayersEffects() {
        StandinPlayer staff = vanished("Staff", false);
        // addPotionEffect returns false when the effect is refused. A beacon is refused but a
        // plugin cause is let through.
        assertFalse(staff.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 200, 0), Cause.BEACON));
        assertTrue(staff.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 200, 0), Cause.PLUGIN));
    }

    @Test
    void otherPlayersInventoriesAreViewOnlyWhileSilentChestIsOn() {
        StandinPlayer staff = vanished("Staff", false);
        // The title makes this look like another player's inventory, so while silent chest is on a
        // click is cancelled and the player is told why.
        staff.openInventory(server.createInventory(null, 27, "Bob's Inventory"));
        assertTrue(staff.click(0, false).isCancelled());
        assertTrue(last(staff.messages).endsWith("This inventory is view-only."));
        settings(staff).silentChest = false;
        assertFalse(staff.click(0, false).isCancelled());
    }
}
