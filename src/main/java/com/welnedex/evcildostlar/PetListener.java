/*
 * Routes Bukkit events into PetManager and reports outcomes through the plugin's tell. A main-hand
 * right-click on a living entity toggles sitting on an owned pet, or tries to tame it if it can be
 * tamed. Damage events stop owners from hurting their own pets, scale the damage other attackers
 * deal to pets, and make pets retaliate or defend their owner. Chunk entity loads register pets,
 * and a pet's death notifies its owner if they are online.
 */
package com.welnedex.evcildostlar;

import java.util.Locale;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.world.EntitiesLoadEvent;
import org.bukkit.inventory.EquipmentSlot;

public final class PetListener implements Listener {
    private final EvcilDostlarPlugin plugin;
    private final PetManager pets;

    PetListener(EvcilDostlarPlugin plugin, PetManager pets) {
        this.plugin = plugin;
        this.pets = pets;
    }

    /**
     * HIGH priority runs after lower-priority handlers, and ignoreCancelled skips events those
     * handlers already cancelled.
     */
    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGH)
    public void onInteract(PlayerInteractEntityEvent event) {
        // The interact event fires once per hand, so keeping only HAND stops a single click from
        // toggling twice.
        if (event.getHand() != EquipmentSlot.HAND || !(event.getRightClicked() instanceof LivingEntity entity)) {
            return;
        }
        Player player = event.getPlayer();
        if (!player.hasPermission("evcildostlar.use")) {
            return;
        }
        // The vanilla interaction is cancelled for every pet, including pets of other players,
        // before ownership is checked.
        if (pets.isPet(entity)) {
            event.setCancelled(true);
            if (!pets.isOwner(player, entity)) {
                plugin.tell(player, "baskasinin");
                return;
            }
            boolean sitting = pets.toggleSitting(player, entity);
            plugin.tell(player, sitting ? "bekliyor" : "takip-ediyor", Map.of("name", pets.friendlyType(entity)));
            return;
        }
        // Entities that can't be tamed keep their normal interaction, because the event is left
        // uncancelled.
        if (!pets.canBeTamed(entity)) {
            return;
        }
        event.setCancelled(true);
        // Any result not listed falls to default and sends no message.
        switch (pets.tryTame(player, entity)) {
            case SUCCESS -> plugin.tell(player, "basarili", Map.of("name", pets.friendlyType(entity)));
            case FAILED -> plugin.tell(player, "basarisiz");
            case WRONG_ITEM ->
                    plugin.tell(player, "yanlis-esya", Map.of("item", prettyMaterial(pets.getTamingItem())));
            case OWNED_BY_OTHER -> plugin.tell(player, "baskasinin");
            case LIMIT_REACHED -> plugin.tell(player, "limit", Map.of("limit", String.valueOf(pets.maximumPets())));
            default -> {
            }
        }
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGH)
    public void onDamage(EntityDamageByEntityEvent event) {
        // A projectile hit is credited to the living shooter, so arrows trigger the same
        // protection and retaliation as melee.
        LivingEntity attacker = damagingLivingEntity(event.getDamager());
        if (!(event.getEntity() instanceof LivingEntity victim) || attacker == null) {
            return;
        }
        if (pets.isPet(victim)) {
            if (pets.ownerId(victim).filter(attacker.getUniqueId()::equals).isPresent()) {
                event.setCancelled(true);
                return;
            }
            // With a multiplier of 0.5, a 6.0 hit becomes 3.0.
            event.setDamage(event.getDamage() * pets.petDamageMultiplier());
            pets.retaliate(victim, attacker);
        }
        // This check runs independently of the pet branch. A pet attacking a player never makes
        // that player's pets defend them.
        if (victim instanceof Player owner && !pets.isPet(attacker)) {
            pets.defend(owner, attacker);
        }
    }

    @EventHandler
    public void onEntitiesLoad(EntitiesLoadEvent event) {
        // Each newly loaded entity is handed to registerIfPet, which also covers chunks loaded
        // after enable.
        event.getEntities().forEach(pets::registerIfPet);
    }

    @EventHandler
    public void onDeath(EntityDeathEvent event) {
        LivingEntity dead = event.getEntity();
        if (!pets.isPet(dead)) {
            return;
        }
        // getPlayer yields null for an offline owner, and the Optional then becomes empty, so no
        // message is sent.
        pets.ownerId(dead)
                .map(plugin.getServer()::getPlayer)
                .ifPresent(owner -> owner.sendMessage(Component.text(
                        pets.friendlyType(dead) + " adlı dostun hayatını kaybetti.", NamedTextColor.RED)));
    }

    // Resolves the living entity behind a hit, following projectiles back to their shooter.
    private LivingEntity damagingLivingEntity(Entity damager) {
        if (damager instanceof LivingEntity living) {
            return living;
        }
        if (damager instanceof Projectile projectile && projectile.getShooter() instanceof LivingEntity living) {
            return living;
        }
        // Non-living damagers, and projectiles whose shooter is not living, such as dispenser
        // arrows, give null and are ignored by onDamage.
        return null;
    }

    private String prettyMaterial(Material material) {
        // For example, GOLDEN_CARROT becomes "golden carrot" and then "Golden carrot".
        String raw = material.name().toLowerCase(Locale.ROOT).replace('_', ' ');
        return Character.toUpperCase(raw.charAt(0)) + raw.substring(1);
    }
}
