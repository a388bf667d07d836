// Part of the stand-in Paper 1.20.4 server (stubs/, see README): not the real API.
package org.bukkit.entity;

import java.util.Collection;

import org.bukkit.attribute.Attributable;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Declares only part of Bukkit's LivingEntity; getEyeLocation and hasLineOfSight, for example, are
 * absent here.
 */
public interface LivingEntity extends Attributable, Damageable {
    boolean addPotionEffect(PotionEffect effect);
    boolean addPotionEffects(Collection<PotionEffect> effects);
    boolean hasPotionEffect(PotionEffectType type);
    PotionEffect getPotionEffect(PotionEffectType type);
    void removePotionEffect(PotionEffectType type);
    Collection<PotionEffect> getActivePotionEffects();
    void setCollidable(boolean collidable);
    boolean isCollidable();
    void setCanPickupItems(boolean pickup);
    boolean getCanPickupItems();
}
