/*
 * Turns configured kinds of living entity into player-owned pets by writing an owner id and a
 * sitting flag into each entity's persistent data, and keeps the ids of pets it has seen in an
 * in-memory set. Outside callers tame, sit, release and point pets at attackers, which updates
 * that data plus two per-pet maps: the current combat target and the counter value of the last
 * hit. Each tick call advances a counter by 10, prunes the set, and then for each standing pet
 * either chases and strikes its target or follows its online owner, teleporting when the owner is
 * far. Every setting comes from reload, which the constructor runs once.
 */
package com.welnedex.evcildostlar;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public final class PetManager {

    private final EvcilDostlarPlugin plugin;
    /**
     * Ids of registered pets; entries for unloaded pets are kept, so Bukkit.getEntity may return
     * null for them and every loop here skips such ids.
     */
    private final Set<UUID> loadedPets = new HashSet<>();
    /**
     * Pet id to the id of the entity it is fighting; entries are dropped when the target becomes
     * invalid, the pet sits, or the pet is released.
     */
    private final Map<UUID, UUID> combatTargets = new HashMap<>();
    /**
     * Pet id to the value of ticks at its last hit, compared against attackCooldown.
     */
    private final Map<UUID, Long> lastAttackTick = new HashMap<>();
    private Set<EntityType> tameableTypes = Set.of(EntityType.BAT);
    private Material tamingItem = Material.GLOW_BERRIES;
    private double successChance;
    private int maximumPets;
    private boolean consumeInCreative;
    private double followDistance;
    private double teleportDistance;
    private double followSpeed;
    private boolean combatEnabled;
    private double attackDamage;
    private double attackDistance;
    private double targetDistance;
    private long attackCooldown;
    private double petDamageMultiplier;
    private boolean ambientParticles;
    private boolean visibleNames;
    /**
     * Grows by 10 on each tick call, so it counts calls and not real server time; it drives
     * particle timing and the attack cooldown.
     */
    private long ticks;

    PetManager(EvcilDostlarPlugin plugin) {
        this.plugin = plugin;
        reload();
    }

    /**
     * Each value gets a floor or a range so the distance bands stay ordered. For example, with a
     * follow distance of 4 and a configured teleport distance of 3, the teleport distance becomes
     * 5, so the band where the pet walks is never empty.
     */
    public void reload() {
        FileConfiguration cfg = plugin.getConfig();

        Set<EntityType> types = new HashSet<>();
        // Names are uppercased with the root locale, so "bat" matches BAT; an unknown name is
        // logged and skipped instead of aborting the reload.
        for (String raw : cfg.getStringList("evcillestirilebilir-canlilar")) {
            try {
                types.add(EntityType.valueOf(raw.toUpperCase(Locale.ROOT)));
            } catch (IllegalArgumentException exception) {
                plugin.getLogger().warning("Bilinmeyen canlı türü atlandı: " + raw);
            }
        }
        // An empty or fully invalid list falls back to bats only, and Set.copyOf makes the stored
        // set immutable.
        tameableTypes = types.isEmpty() ? Set.of(EntityType.BAT) : Set.copyOf(types);

        // matchMaterial returns null for an unknown name, which falls back to glow berries.
        Material parsedMaterial = Material.matchMaterial(cfg.getString("evcillestirme-esyasi", "GLOW_BERRIES"));
        tamingItem = parsedMaterial == null ? Material.GLOW_BERRIES : parsedMaterial;
        successChance = clamp(cfg.getDouble("basari-ihtimali", 0.45D), 0D, 1D);
        maximumPets = Math.max(1, cfg.getInt("maksimum-evcil", 5));
        consumeInCreative = cfg.getBoolean("yaraticida-esya-tuket", false);
        followDistance = Math.max(1D, cfg.getDouble("takip.baslama-mesafesi", 4D));
        teleportDistance = Math.max(followDistance + 1D, cfg.getDouble("takip.isinlanma-mesafesi", 22D));
        followSpeed = clamp(cfg.getDouble("takip.hiz", 0.34D), 0.05D, 1.5D);
        combatEnabled = cfg.getBoolean("savas.aktif", true);
        attackDamage = Math.max(0D, cfg.getDouble("savas.hasar", 3D));
        attackDistance = Math.max(0.5D, cfg.getDouble("savas.saldiri-mesafesi", 1.8D));
        // The search range is never smaller than the strike range, so any target close enough to
        // hit is also kept as a target.
        targetDistance = Math.max(attackDistance, cfg.getDouble("savas.hedef-arama-mesafesi", 24D));
        // With the default of 20 and a counter that steps by 10, a pet can hit at most once every
        // two tick calls.
        attackCooldown = Math.max(1L, cfg.getLong("savas.saldiri-bekleme-tick", 20L));
        petDamageMultiplier = clamp(cfg.getDouble("savas.evcil-hasar-carpani", 0.65D), 0D, 10D);
        ambientParticles = cfg.getBoolean("efektler.ortam-parcaciklari", true);
        visibleNames = cfg.getBoolean("efektler.evcil-isimleri-gorunsun", true);
    }

    /**
     * Runs every living entity in every loaded world through registerIfPet, which ignores
     * non-pets, so the registry is rebuilt from persistent data alone.
     */
    public void scanLoadedEntities() {
        for (World world : Bukkit.getWorlds()) {
            for (LivingEntity entity : world.getLivingEntities()) {
                registerIfPet(entity);
            }
        }
    }

    public void registerIfPet(Entity entity) {
        if (!(entity instanceof LivingEntity living) || !isPet(living)) {
            return;
        }
        loadedPets.add(living.getUniqueId());
        // A pet stored as sitting gets the frozen AI state that toggleSitting sets.
        if (living instanceof Mob mob && isSitting(living)) {
            mob.setAware(false);
        }
    }

    public boolean canBeTamed(LivingEntity entity) {
        return tameableTypes.contains(entity.getType());
    }

    public Material getTamingItem() {
        return tamingItem;
    }

    /**
     * Any string under the owner key counts, even one that does not parse as a UUID.
     */
    public boolean isPet(LivingEntity entity) {
        return entity.getPersistentDataContainer().has(plugin.ownerKey(), PersistentDataType.STRING);
    }

    /**
     * A malformed owner string yields empty, so such a pet passes isPet but has no owner: isOwner
     * is false and it follows nobody.
     */
    public Optional<UUID> ownerId(LivingEntity entity) {
        String raw = entity.getPersistentDataContainer().get(plugin.ownerKey(), PersistentDataType.STRING);
        if (raw == null) {
            return Optional.empty();
        }
        try {
            return Optional.of(UUID.fromString(raw));
        } catch (IllegalArgumentException ignored) {
            return Optional.empty();
        }
    }

    public boolean isOwner(Player player, LivingEntity entity) {
        return ownerId(entity).filter(player.getUniqueId()::equals).isPresent();
    }

    public boolean isSitting(LivingEntity entity) {
        Byte value = entity.getPersistentDataContainer().get(plugin.sittingKey(), PersistentDataType.BYTE);
        // Only the byte 1 means sitting; a missing or other value means standing.
        return value != null && value == 1;
    }

    /**
     * Only registered pets that are currently loaded resolve to an entity, so unloaded pets do not
     * count toward the limit.
     */
    public int petCount(UUID owner) {
        int count = 0;
        for (UUID petId : loadedPets) {
            Entity entity = Bukkit.getEntity(petId);
            if (entity instanceof LivingEntity living && ownerId(living).filter(owner::equals).isPresent()) {
                count++;
            }
        }
        return count;
    }

    /**
     * The first failing check is returned, so a player holding the wrong item at someone else's
     * pet gets OWNED_BY_OTHER. The item is taken before the roll, so a FAILED attempt still costs
     * one item unless the player is in creative and creative consumption is off.
     */
    public TameResult tryTame(Player player, LivingEntity entity) {
        if (!canBeTamed(entity)) return TameResult.NOT_TAMEABLE;
        if (isPet(entity)) return isOwner(player, entity) ? TameResult.ALREADY_OWNED : TameResult.OWNED_BY_OTHER;
        if (player.getInventory().getItemInMainHand().getType() != tamingItem) return TameResult.WRONG_ITEM;
        if (petCount(player.getUniqueId()) >= maximumPets) return TameResult.LIMIT_REACHED;

        if (player.getGameMode() != GameMode.CREATIVE || consumeInCreative) {
            player.getInventory().getItemInMainHand().subtract(1);
        }

        // Math.random lies in [0, 1), so the attempt succeeds when the roll is at or below the
        // chance. With 0.45, a roll of 0.5 fails; with 1 every roll succeeds.
        if (Math.random() > successChance) {
            entity.getWorld().spawnParticle(Particle.SMOKE, entity.getLocation().add(0, entity.getHeight() * 0.7, 0), 12, 0.35, 0.35, 0.35, 0.02);
            entity.getWorld().playSound(entity.getLocation(), Sound.ENTITY_BAT_HURT, 0.8f, 0.75f);
            return TameResult.FAILED;
        }

        PersistentDataContainer data = entity.getPersistentDataContainer();
        data.set(plugin.ownerKey(), PersistentDataType.STRING, player.getUniqueId().toString());
        // New pets start standing.
        data.set(plugin.sittingKey(), PersistentDataType.BYTE, (byte) 0);
        loadedPets.add(entity.getUniqueId());

        entity.customName(Component.text("✦ " + player.getName() + "'ın " + friendlyType(entity) + "sı", NamedTextColor.LIGHT_PURPLE));
        entity.setCustomNameVisible(visibleNames);
        // Being persistent and not removable when far away stops the pet from despawning.
        entity.setPersistent(true);
        entity.setRemoveWhenFarAway(false);

        Location effectLocation = entity.getLocation().add(0, entity.getHeight() * 0.7, 0);
        entity.getWorld().spawnParticle(Particle.HEART, effectLocation, 12, 0.55, 0.55, 0.55, 0.08);
        entity.getWorld().spawnParticle(Particle.TOTEM_OF_UNDYING, effectLocation, 28, 0.5, 0.7, 0.5, 0.12);
        entity.getWorld().playSound(entity.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.35f);
        return TameResult.SUCCESS;
    }

    /**
     * Returns the new state, and also false when the player is not the owner, so the result alone
     * cannot tell those cases apart. Zeroing velocity and dropping the combat target ends any
     * chase in progress.
     */
    public boolean toggleSitting(Player player, LivingEntity entity) {
        if (!isOwner(player, entity)) return false;
        boolean sitting = !isSitting(entity);
        entity.getPersistentDataContainer().set(plugin.sittingKey(), PersistentDataType.BYTE, sitting ? (byte) 1 : (byte) 0);
        if (entity instanceof Mob mob) mob.setAware(!sitting);
        entity.setVelocity(new Vector());
        combatTargets.remove(entity.getUniqueId());
        entity.getWorld().spawnParticle(sitting ? Particle.WAX_ON : Particle.END_ROD,
                entity.getLocation().add(0, entity.getHeight() * 0.6, 0), 14, 0.35, 0.35, 0.35, 0.04);
        entity.getWorld().playSound(entity.getLocation(), Sound.BLOCK_AMETHYST_BLOCK_CHIME, 0.8f, sitting ? 0.7f : 1.35f);
        return sitting;
    }

    /**
     * Removing both keys makes isPet false, and all in-memory state for the pet is cleared as
     * well.
     */
    public void release(LivingEntity entity) {
        PersistentDataContainer data = entity.getPersistentDataContainer();
        data.remove(plugin.ownerKey());
        data.remove(plugin.sittingKey());
        entity.customName(null);
        entity.setCustomNameVisible(false);
        if (entity instanceof Mob mob) {
            mob.setAware(true);
        }
        loadedPets.remove(entity.getUniqueId());
        combatTargets.remove(entity.getUniqueId());
        lastAttackTick.remove(entity.getUniqueId());
        entity.getWorld().spawnParticle(Particle.CLOUD, entity.getLocation().add(0, entity.getHeight() * 0.6, 0), 16, 0.4, 0.35, 0.4, 0.04);
    }

    /**
     * Every standing, loaded pet of this owner in the owner's world within targetDistance of the
     * owner is pointed at the attacker, replacing any earlier target. With 24, a pet 20 blocks
     * away joins and one 25 blocks away does not; squared distances avoid a square root.
     */
    public void defend(Player owner, LivingEntity attacker) {
        if (!combatEnabled) return;
        for (UUID petId : loadedPets) {
            Entity entity = Bukkit.getEntity(petId);
            if (!(entity instanceof LivingEntity pet) || isSitting(pet) || !pet.getWorld().equals(owner.getWorld())) {
                continue;
            }
            if (ownerId(pet).filter(owner.getUniqueId()::equals).isPresent()
                    && pet.getLocation().distanceSquared(owner.getLocation()) <= targetDistance * targetDistance) {
                combatTargets.put(petId, attacker.getUniqueId());
            }
        }
    }

    /**
     * A pet targets whoever hit it, unless it is sitting or the hitter is its own owner.
     */
    public void retaliate(LivingEntity pet, LivingEntity attacker) {
        if (!combatEnabled || isSitting(pet) || ownerId(pet).filter(attacker.getUniqueId()::equals).isPresent()) {
            return;
        }
        combatTargets.put(pet.getUniqueId(), attacker.getUniqueId());
    }

    public double petDamageMultiplier() {
        return petDamageMultiplier;
    }

    /**
     * The filter accepts only pets, so non-pet entities along the ray cannot be the hit; the 0.25
     * margin widens each entity's box for the test.
     */
    public Optional<LivingEntity> lookedAtPet(Player player, int range) {
        RayTraceResult result = player.getWorld().rayTraceEntities(
                player.getEyeLocation(),
                player.getEyeLocation().getDirection(),
                range,
                0.25D,
                entity -> entity instanceof LivingEntity living && isPet(living));
        return result != null && result.getHitEntity() instanceof LivingEntity living ? Optional.of(living) : Optional.empty();
    }

    public void tick() {
        ticks += 10;
        // Unloaded pets (null entity) stay registered; only invalid loaded ones are dropped.
        loadedPets.removeIf(id -> {
            Entity entity = Bukkit.getEntity(id);
            return entity != null && (!(entity instanceof LivingEntity living) || living.isDead() || !isPet(living));
        });

        // Iterates over a snapshot, so the registry can change during the pass without breaking
        // the loop.
        for (UUID petId : Set.copyOf(loadedPets)) {
            Entity rawPet = Bukkit.getEntity(petId);
            if (!(rawPet instanceof LivingEntity pet) || pet.isDead()) continue;

            // Because ticks steps by 10, ticks % 40 == 0 holds on every fourth call.
            if (ambientParticles && ticks % 40 == 0 && !isSitting(pet)) {
                pet.getWorld().spawnParticle(Particle.HAPPY_VILLAGER, pet.getLocation().add(0, pet.getHeight() * 0.65, 0), 1, 0.2, 0.2, 0.2, 0D);
            }

            // Velocity is zeroed on every pass to hold a sitting pet in place.
            if (isSitting(pet)) {
                pet.setVelocity(new Vector());
                continue;
            }

            // Combat takes priority over following, and the chase runs at 1.2 times the follow
            // speed, for example 0.34 becomes 0.408.
            LivingEntity target = resolveCombatTarget(pet);
            if (target != null) {
                moveToward(pet, target.getLocation(), followSpeed * 1.2D);
                attackIfClose(pet, target);
                continue;
            }

            // An offline owner or a malformed owner id leaves the pet idle.
            ownerId(pet).map(Bukkit::getPlayer).filter(OfflinePlayer::isOnline).ifPresent(owner -> followOwner(pet, owner));
        }
    }

    /**
     * Returns null and forgets the target when it is gone, dead, in another world, or beyond
     * targetDistance, so a target that escapes past 24 blocks ends the fight.
     */
    private LivingEntity resolveCombatTarget(LivingEntity pet) {
        UUID targetId = combatTargets.get(pet.getUniqueId());
        if (targetId == null) return null;
        Entity entity = Bukkit.getEntity(targetId);
        if (!(entity instanceof LivingEntity target) || target.isDead() || !target.getWorld().equals(pet.getWorld())
                || target.getLocation().distanceSquared(pet.getLocation()) > targetDistance * targetDistance) {
            combatTargets.remove(pet.getUniqueId());
            return null;
        }
        return target;
    }

    private void attackIfClose(LivingEntity pet, LivingEntity target) {
        if (pet.getLocation().distanceSquared(target.getLocation()) > attackDistance * attackDistance) return;
        // Half of Long.MIN_VALUE so that ticks - last cannot overflow.
        long last = lastAttackTick.getOrDefault(pet.getUniqueId(), Long.MIN_VALUE / 2);
        // With a cooldown of 20, a pet that struck at 100 may strike again at 120; a pet with no
        // record gets a far-past default and strikes at once.
        if (ticks - last < attackCooldown) return;
        lastAttackTick.put(pet.getUniqueId(), ticks);
        // Passing the pet as the source lets damage events see the pet as the damager.
        target.damage(attackDamage, pet);
        Location hit = target.getLocation().add(0, target.getHeight() * 0.55, 0);
        target.getWorld().spawnParticle(Particle.ENCHANTED_HIT, hit, 16, 0.35, 0.35, 0.35, 0.12);
        target.getWorld().playSound(hit, Sound.ENTITY_PLAYER_ATTACK_CRIT, 0.8f, 1.45f);
    }

    /**
     * Another world means an immediate teleport. In the same world there are three bands: with 4
     * and 22, a pet 30 blocks away teleports, one 10 away walks, and one 3 away stays put.
     */
    private void followOwner(LivingEntity pet, Player owner) {
        if (!pet.getWorld().equals(owner.getWorld())) {
            teleportNearOwner(pet, owner);
            return;
        }
        double distanceSquared = pet.getLocation().distanceSquared(owner.getLocation());
        if (distanceSquared >= teleportDistance * teleportDistance) {
            teleportNearOwner(pet, owner);
        } else if (distanceSquared >= followDistance * followDistance) {
            // Aiming at the eyes draws flying pets up to head height.
            moveToward(pet, owner.getEyeLocation(), followSpeed);
        }
    }

    /**
     * Sets a velocity of length speed toward the destination on each call. Within 0.1 block
     * (squared 0.01) it does nothing, which avoids normalizing a near-zero vector.
     */
    private void moveToward(LivingEntity entity, Location destination, double speed) {
        Vector direction = destination.toVector().subtract(entity.getLocation().toVector());
        if (direction.lengthSquared() < 0.01D) return;
        Vector velocity = direction.normalize().multiply(speed);
        // For non-bats the vertical part is scaled by 0.45 but never set below the current
        // vertical velocity, so an upward motion already under way is not cut short.
        if (entity.getType() != EntityType.BAT) {
            velocity.setY(Math.max(entity.getVelocity().getY(), velocity.getY() * 0.45D));
        }
        entity.setVelocity(velocity);
    }

    /**
     * Aims 1.5 blocks behind the direction the owner faces, raised 1.2 for bats and 0.1 for
     * others, and falls back to one block above the owner when that block is solid.
     * destination.add changes destination itself, so the particles and the sound both use the
     * point raised by 0.5.
     */
    private void teleportNearOwner(LivingEntity pet, Player owner) {
        Location destination = owner.getLocation().clone().add(owner.getLocation().getDirection().normalize().multiply(-1.5));
        destination.add(0, pet.getType() == EntityType.BAT ? 1.2D : 0.1D, 0);
        if (!destination.getBlock().isPassable()) {
            destination = owner.getLocation().clone().add(0, 1, 0);
        }
        pet.teleport(destination);
        pet.getWorld().spawnParticle(Particle.PORTAL, destination.add(0, 0.5, 0), 24, 0.4, 0.5, 0.4, 0.3);
        pet.getWorld().playSound(destination, Sound.ENTITY_ENDERMAN_TELEPORT, 0.55f, 1.5f);
    }

    /**
     * Bats get a fixed name; other kinds come from the enum name, so ZOMBIE_HORSE becomes "Zombie
     * horse".
     */
    public String friendlyType(LivingEntity entity) {
        if (entity.getType() == EntityType.BAT) return "Yarasa";
        String raw = entity.getType().name().toLowerCase(Locale.ROOT).replace('_', ' ');
        return Character.toUpperCase(raw.charAt(0)) + raw.substring(1);
    }

    public int maximumPets() {
        return maximumPets;
    }

    /**
     * Bounds value to the range from min to max; clamp(1.7, 0, 1) gives 1.
     */
    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    public enum TameResult {
        SUCCESS, FAILED, WRONG_ITEM, NOT_TAMEABLE, OWNED_BY_OTHER, ALREADY_OWNED, LIMIT_REACHED
    }
}
