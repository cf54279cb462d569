/*
 * JUnit tests that drive the EvcilDostlar plugin through the in-memory Server. Each test starts a
 * fresh server in a temporary folder, loads the plugin from the test class loader, and places
 * player Ali at the origin. Helpers rewrite the generated config.yml and reload it from the
 * console, spawn mobs ahead of Ali, and tame a bat with the success chance forced to 1.0. Chat
 * output is checked by reading the server's printed lines. Time passes only through server.tick,
 * and a restart is a save of the world to YAML followed by a load into a new Server, before or
 * after the plugin.
 */
package com.welnedex.evcildostlar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EvcilDostlarTest {
    @TempDir
    Path dir;
    Server server;
    Player ali;

    @BeforeEach
    void start() throws Exception {
        server = new Server(dir.toFile());
        // plugin.yml and the main class come from the test classpath; enabling writes
        // plugins/EvcilDostlar/config.yml, which config() later edits.
        server.loadPlugin(getClass().getClassLoader());
        ali = server.join("Ali", false);
        // Yaw -90 makes Ali's getDirection point along +x, toward the mobs spawned at x 3 or 4.
        ali.teleport(new Location(server.world("world"), 0, 64, 0, -90, 0));
    }

    /**
     * This is a plain text replacement, so the from text must appear verbatim in the written file;
     * otherwise nothing changes and the test runs on the defaults. The console reload then applies
     * the edited file.
     */
    void config(String from, String to) throws Exception {
        Path file = dir.resolve("plugins/EvcilDostlar/config.yml");
        Files.writeString(file, Files.readString(file).replace(from, to));
        server.command(server.console, "/evcilim reload");
    }

    Mob spawn(EntityType type, double x) {
        // y 65 is one block above Ali's feet at y 64.
        return (Mob) server.spawn(type, new Location(server.world("world"), x, 65, 0));
    }

    /** A bat tamed by Ali, in front of him. */
    Mob pet() throws Exception {
        // A chance of 1.0 makes the taming click below succeed every time; the setting stays in
        // the file for the rest of the test.
        config("basari-ihtimali: 0.45", "basari-ihtimali: 1.0");
        Mob bat = spawn(EntityType.BAT, 3);
        // Ali holds three berries so tests can check that a successful tame uses exactly one,
        // leaving 2.
        ali.getInventory().setItemInMainHand(new ItemStack(Material.GLOW_BERRIES, 3));
        // server.click fires both a HAND and an OFF_HAND event, so the plugin sees the right click
        // twice.
        server.click(ali, bat);
        return bat;
    }

    void move(double x) {
        ali.teleport(new Location(server.world("world"), x, 64, 0));
    }

    String last() {
        // This reads the newest printed line; if nothing was printed, get(-1) throws
        // IndexOutOfBoundsException.
        return server.printed.get(server.printed.size() - 1);
    }

    void said(String receiver, String message) {
        // The "[receiver] " part comes from Server.print, and the rest is the plugin's prefix plus
        // the message.
        assertEquals("[" + receiver + "] Evcil Dostlar » " + message, last());
    }

    /** A sitting pet saved with the world, loaded by a new server before or after the plugin. */
    Mob restart(boolean pluginFirst) throws Exception {
        // A second click by the owner sits the freshly tamed pet, so the saved bat carries its
        // sitting state.
        server.click(ali, pet());
        File world = dir.resolve("world.yml").toFile();
        server.saveWorld(world);
        // The old server is dropped, and the new one replaces Bukkit's static server.
        server = new Server(dir.toFile());
        // When the world loads before the plugin, its EntitiesLoadEvent fires with no listener, so
        // the plugin must find the pet while enabling. With pluginFirst, the plugin receives the
        // event instead.
        if (!pluginFirst) {
            server.loadWorld(world);
        }
        server.loadPlugin(getClass().getClassLoader());
        if (pluginFirst) {
            server.loadWorld(world);
        }
        ali = server.join("Ali", false);
        // The saved world held only the bat, so it is #1 in the new server's numbering.
        return (Mob) server.numbered.get(1);
    }

    @Test
    void enableWritesConfigAndRegistersLoadedPets() throws Exception {
        Mob bat = restart(false);
        assertTrue(server.printed.contains("[EvcilDostlar] INFO: EvcilDostlar 26.2 için etkinleştirildi."));
        assertTrue(Files.exists(dir.resolve("plugins/EvcilDostlar/config.yml")));
        // An unaware bat is the sitting state, restored from the saved data.
        assertFalse(bat.isAware());
    }

    @Test
    void petsLoadedLaterFollowAndKeepTheirOwner() throws Exception {
        Mob bat = restart(true);
        assertFalse(bat.isAware());
        // The owner's click stands the loaded pet up. Its velocity toward Ali at x 10 then shows
        // it still knows its owner.
        server.click(ali, bat);
        said("Ali", "Yarasa seni takip ediyor.");
        move(10);
        server.tick(10);
        assertTrue(bat.getVelocity().getX() > 0);
    }

    @Test
    void tamingMakesThePlayersPet() throws Exception {
        Mob bat = pet();
        said("Ali", "Yarasa artık senin dostun!");
        // This compares against Entity.toString plus the mob's own suffix. It expects a shown
        // custom name, persistence, the owner's UUID with sitting=0 in persistent data, and 6.0
        // health.
        assertTrue(bat.toString().startsWith("BAT \"✦ Ali'ın Yarasası\" (shown) persistent world 3.00 65.00 0.00 v(0.000 0.000 0.000) "
                + "{evcildostlar:owner=" + ali.getUniqueId() + ", evcildostlar:sitting=0} health 6.0 kept"));
        assertEquals(2, ali.getInventory().getItemInMainHand().getAmount());
        // Under a Turkish default locale, "pig".toUpperCase() gives a dotted İ, so this checks
        // that the configured type still matches. The 1.0 chance from pet() is still in the file,
        // and Ali has two berries left.
        Locale.setDefault(Locale.forLanguageTag("tr"));
        config("- BAT", "- pig");
        server.click(ali, spawn(EntityType.PIG, 4));
        Locale.setDefault(Locale.ROOT);
        said("Ali", "Pig artık senin dostun!");
    }

    @Test
    void tamingRules() throws Exception {
        // A chance of 0.0 makes every taming attempt fail.
        config("basari-ihtimali: 0.45", "basari-ihtimali: 0.0");
        Mob bat = spawn(EntityType.BAT, 3);
        ali.getInventory().setItemInMainHand(new ItemStack(Material.STICK, 1));
        server.click(ali, bat);
        said("Ali", "Evcilleştirmek için Glow berries gerekli.");
        ali.getInventory().setItemInMainHand(new ItemStack(Material.GLOW_BERRIES, 2));
        server.click(ali, bat);
        said("Ali", "Evcilleştirme başarısız oldu, yeniden dene.");
        ali.setGameMode(GameMode.CREATIVE);
        server.click(ali, bat);
        // Starting from 2 berries, one failed survival attempt and one creative attempt leave 1.
        assertEquals(1, ali.getInventory().getItemInMainHand().getAmount());
        // A zombie is not in the tamable list, so its click passes through uncancelled.
        assertFalse(server.click(ali, spawn(EntityType.ZOMBIE, 3)).isCancelled());
        ali.setPermission("evcildostlar.use", false);
        // Without evcildostlar.use, even a click on the tamable bat is left alone.
        assertFalse(server.click(ali, bat).isCancelled());
    }

    @Test
    void petLimit() throws Exception {
        // The limit drops to 1, so the first pet fills it and the second bat is refused.
        config("maksimum-evcil: 5", "maksimum-evcil: 1");
        pet();
        server.click(ali, spawn(EntityType.BAT, 4));
        said("Ali", "En fazla 1 evcil dostun olabilir.");
    }

    @Test
    void ownerClickSitsAndStandsStrangersAreRefused() throws Exception {
        Mob bat = pet();
        server.click(ali, bat);
        said("Ali", "Yarasa burada bekliyor.");
        assertFalse(bat.isAware());
        move(10);
        server.tick(20);
        // The sitting bat stays at x 3 for 20 ticks while Ali stands at x 10.
        assertEquals(3, bat.getLocation().getX());
        Player veli = server.join("Veli", false);
        // A stranger's click is cancelled, so nothing else acts on it.
        assertTrue(server.click(veli, bat).isCancelled());
        said("Veli", "Bu dost başkasına ait.");
        server.click(ali, bat);
        said("Ali", "Yarasa seni takip ediyor.");
        assertTrue(bat.isAware());
    }

    @Test
    void standingPetFollowsItsOnlineOwner() throws Exception {
        Mob bat = pet();
        move(10);
        server.quit(ali);
        server.tick(10);
        // While the owner is offline, the pet gets no velocity toward where he left.
        assertEquals(0, bat.getVelocity().getX());
        ali = server.join("Ali", false);
        move(10);
        server.tick(30);
        assertTrue(bat.getVelocity().getX() > 0);
        // Particles reach printed through World.spawnParticle as "particle NAME x<count> at
        // <location>".
        assertTrue(server.printed.stream().anyMatch(line -> line.startsWith("particle HAPPY_VILLAGER")));
    }

    @Test
    void farPetTeleportsBehindItsOwner() throws Exception {
        Mob bat = pet();
        move(40);
        server.tick(10);
        // move() builds a location with yaw 0, so Ali faces +z and "behind" is z -1.5. The height
        // works out as 64 + 1.2 = 65.2.
        assertEquals("world 40.00 65.20 -1.50", bat.getLocation().toString());
        server.world("world").setSolid(80, 65, -2);
        move(80);
        server.tick(10);
        // The behind spot (80, 65.2, -1.5) lies in the solid block (80, 65, -2), so the pet lands
        // at the owner's x and z, one block above his feet.
        assertEquals("world 80.00 65.00 0.00", bat.getLocation().toString());
        ali.teleport(new Location(server.world("nether"), 0, 64, 0));
        server.tick(10);
        // When the owner changes world, the pet is expected to follow him there.
        assertEquals("nether", bat.getWorld().getName());
    }

    @Test
    void petsDefendTheirOwnerOncePerCooldown() throws Exception {
        pet();
        Mob zombie = spawn(EntityType.ZOMBIE, 1.5);
        server.hit(zombie, ali, 2, false);
        server.tick(20);
        // A single defending strike leaves the zombie at 17; a second strike within the 20 ticks
        // would take it lower.
        assertEquals(17, zombie.getHealth());
    }

    @Test
    void hitPetsStrikeBackButNotAtTheirOwnerNorAfarOrWhenFightingIsOff() throws Exception {
        Mob bat = pet();
        Mob zombie = spawn(EntityType.ZOMBIE, 1.5);
        server.hit(zombie, bat, 4, false);
        server.hit(ali, bat, 4, false);
        server.hit(ali, bat, 4, true);
        // Only the zombie's hit lands, scaled by 0.65, so 4 becomes 2.6 and the bat drops from 6
        // to 3.4. Ali's melee and arrow hits change nothing.
        assertEquals(6 - 4 * 0.65, bat.getHealth(), 1e-9);
        server.tick(10);
        assertEquals(17, zombie.getHealth());
        zombie.teleport(new Location(server.world("world"), 40, 65, 0));
        server.tick(10);
        zombie.teleport(new Location(server.world("world"), 1.5, 65, 0));
        server.tick(20);
        // After the zombie is moved 40 blocks away and back, its health is still 17, so no further
        // strike came.
        assertEquals(17, zombie.getHealth());
        config("aktif: true", "aktif: false");
        server.hit(zombie, bat, 1, false);
        server.hit(zombie, ali, 1, false);
        server.tick(20);
        // With fighting off in the config, neither a hit on the pet nor one on Ali draws a strike.
        assertEquals(17, zombie.getHealth());
    }

    @Test
    void ownerIsToldWhenThePetDies() throws Exception {
        // A 100-damage hit kills the bat outright, and the last line must be the owner's death
        // notice.
        server.hit(spawn(EntityType.ZOMBIE, 2), pet(), 100, false);
        assertEquals("[Ali] Yarasa adlı dostun hayatını kaybetti.", last());
    }

    @Test
    void bilgiShowsTheLookedAtPet() throws Exception {
        pet();
        server.command(ali, "/evcilim bilgi");
        assertEquals("[Ali] Yarasa | Sahip: Ali | Durum: Takip ediyor", last());
    }

    @Test
    void birakReleasesOnlyForTheOwner() throws Exception {
        Mob bat = pet();
        Player veli = server.join("Veli", false);
        veli.teleport(ali.getLocation());
        server.command(veli, "/evcilim birak");
        said("Veli", "Bu dost başkasına ait.");
        server.command(ali, "/evcilim birak");
        said("Ali", "Yarasa serbest bırakıldı.");
        // Releasing empties the bat's persistent data, so the owner and sitting keys are gone.
        assertTrue(bat.toString().contains("{}"));
    }

    @Test
    void reloadNeedsPermission() {
        server.command(server.console, "/evcilim reload");
        said("console", "Ayarlar yeniden yüklendi.");
        server.command(ali, "/evcilim reload");
        said("Ali", "Bunun için yetkin yok.");
    }

    @Test
    void commandErrors() throws Exception {
        server.command(ali, "/evcilim");
        assertEquals("[Ali] /evcilim <bilgi|birak|reload>", last());
        server.command(ali, "/evcilim bilgi");
        said("Ali", "Baktığın yerde evcil bir dost yok.");
        server.command(server.console, "/evcilim bilgi");
        assertEquals("[console] Bu komut yalnızca oyuncular tarafından kullanılabilir.", last());
        pet();
        server.command(ali, "/evcilim sil");
        // An unknown subcommand makes the executor return false, and Server.command then prints
        // the usage.
        assertEquals("[Ali] /evcilim <bilgi|birak|reload>", last());
        ali.setPermission("evcildostlar.use", false);
        server.command(ali, "/evcilim bilgi");
        said("Ali", "Bunun için yetkin yok.");
    }

    @Test
    void tabCompletion() {
        assertEquals(List.of("bilgi", "birak"), server.tabComplete(ali, "/evcilim "));
        // Ali is not op, so he is offered bilgi and birak but not reload. The console, filtered by
        // the prefix "r", gets only reload.
        assertEquals(List.of("reload"), server.tabComplete(server.console, "/evcilim r"));
    }
}
