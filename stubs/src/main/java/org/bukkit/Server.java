// Paper API stand-in: the host: worlds, players, the plugin's commands, events and ticks, in memory.
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.world.EntitiesLoadEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
    /** Every line printed. */
    public final List<String> printed = new ArrayList<>();
    /** The spawned entities by their #n. */
    public final Map<Integer, Entity> numbered = new LinkedHashMap<>();
    public final CommandSender console = new CommandSender() {
        public void sendMessage(Component message) { print("console", message); }
        public boolean hasPermission(String permission) { return true; }
    };
    private final File folder;
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<UUID, Player> players = new LinkedHashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();

    public Server(File folder) {
        this.folder = folder;
        // Each new Server overwrites Bukkit's static server, which the tests rely on to restart.
        // Bukkit.setServer throws once a server is already set.
        Bukkit.server = this;
        world("world");
    }

    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public List<World> getWorlds() { return List.copyOf(worlds.values()); }

    public Entity getEntity(UUID id) {
        return worlds.values().stream().flatMap(world -> world.getEntities().stream())
                .filter(entity -> entity.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    public Player getPlayer(UUID id) {
        Player player = players.get(id);
        return player != null && player.isOnline() ? player : null;
    }

    /** A player that joined since the start, else one with no name. */
    public OfflinePlayer getOfflinePlayer(UUID id) { return players.getOrDefault(id, new Player(null, id, false)); }
    public PluginCommand getPluginCommand(String name) { return commands.get(name); }
    public String permissionDefault(String permission) { return permissionDefaults.getOrDefault(permission, "op"); }

    public void print(String line) {
        System.out.println(line);
        printed.add(line);
    }

    public void print(String receiver, Component message) {
        print("[" + receiver + "] " + PlainTextComponentSerializer.plainText().serialize(message));
    }

    public World world(String name) { return worlds.computeIfAbsent(name, World::new); }

    /** Loads the plugin whose plugin.yml the loader holds, as a server does, and enables it. */
    @SuppressWarnings("unchecked")
    public void loadPlugin(ClassLoader loader) throws Exception {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        ((Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of()))
                .forEach((label, command) -> commands.put(label, new PluginCommand(String.valueOf(command.get("usage")))));
        ((Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of()))
                .forEach((permission, values) -> permissionDefaults.put(permission, String.valueOf(values.get("default"))));
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(folder, "plugins/" + name));
        plugin.onEnable();
    }

    public Entity spawn(EntityType type, Location at) {
        // Every type spawns as a plain Mob here, whereas a Paper world creates the entity class
        // matching the type, such as a Bat or a Zombie.
        Entity entity = new Mob(type, UUID.randomUUID());
        entity.teleport(at);
        numbered.put(numbered.size() + 1, entity);
        print("#" + numbered.size() + " " + type);
        return entity;
    }

    /** A player's UUID comes from the name, as on an offline-mode server. */
    public Player join(String name, boolean op) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        Player player = new Player(name, id, op);
        player.setOnline(true);
        players.put(id, player);
        player.teleport(new Location(world("world"), 0, 64, 0));
        return player;
    }

    public void quit(Player player) {
        player.setOnline(false);
        player.getWorld().getEntities().remove(player);
    }

    public Player player(String name) {
        return players.values().stream().filter(player -> player.isOnline() && player.getName().equals(name)).findFirst().orElse(null);
    }

    /** A right click: HAND, then OFF_HAND; returns the first. */
    public PlayerInteractEntityEvent click(Player player, Entity entity) {
        PlayerInteractEntityEvent event = new PlayerInteractEntityEvent(player, entity, EquipmentSlot.HAND);
        pluginManager.callEvent(event);
        pluginManager.callEvent(new PlayerInteractEntityEvent(player, entity, EquipmentSlot.OFF_HAND));
        return event;
    }

    public void hit(LivingEntity attacker, LivingEntity victim, double amount, boolean arrow) {
        if (!arrow) {
            victim.damage(amount, attacker);
            return;
        }
        Projectile shot = new Projectile(UUID.randomUUID());
        shot.setShooter(attacker);
        shot.teleport(victim.getLocation());
        victim.damage(amount, shot);
        shot.getWorld().getEntities().remove(shot);
    }

    public void unloadEntity(Entity entity) { entity.getWorld().getEntities().remove(entity); }

    public void loadEntity(Entity entity) {
        entity.getWorld().getEntities().add(entity);
        pluginManager.callEvent(new EntitiesLoadEvent(List.of(entity)));
    }

    /** Runs a line such as "/evcilim bilgi"; an executor's false prints the usage. */
    public void command(CommandSender sender, String line) {
        String[] words = line.replaceFirst("^/", "").split(" ");
        // An unknown command name gives null here and throws NullPointerException, whereas
        // Bukkit's dispatchCommand returns false.
        PluginCommand command = commands.get(words[0]);
        if (!command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length))) {
            sender.sendMessage(Component.text(command.getUsage().replace("<command>", words[0])));
        }
    }

    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.replaceFirst("^/", "").split(" ", -1);
        PluginCommand command = commands.get(words[0]);
        return command.getTabCompleter().onTabComplete(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** Each tick moves every entity by its velocity, slowed by air drag, then runs the due tasks. */
    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            for (World world : worlds.values()) {
                for (Entity entity : List.copyOf(world.getEntities())) {
                    // Positions change only through velocity and drag here, with none of the
                    // gravity or block collision of a Paper server.
                    entity.teleport(entity.getLocation().add(entity.getVelocity()));
                    entity.getVelocity().multiply(0.91);
                }
            }
            scheduler.tick();
        }
    }

    /** Every spawned entity that is not dead, with its name and data. */
    public void saveWorld(File file) throws IOException {
        List<Map<String, Object>> saved = new ArrayList<>();
        for (Entity entity : numbered.values()) {
            if (entity.isDead()) {
                continue;
            }
            Location at = entity.getLocation();
            Map<String, Object> data = new LinkedHashMap<>();
            entity.getPersistentDataContainer().asMap().forEach((key, value) -> data.put(key.toString(), value));
            saved.add(Map.of("type", entity.getType().name(), "at", List.of(at.getWorld().getName(), at.getX(), at.getY(), at.getZ()),
                    "name", entity.customName() == null ? "" : LegacyComponentSerializer.legacyAmpersand().serialize(entity.customName()),
                    "data", data));
        }
        Files.writeString(file.toPath(), new Yaml().dump(saved));
    }

    /** Spawns what saveWorld wrote, then fires EntitiesLoadEvent for it. */
    @SuppressWarnings("unchecked")
    public void loadWorld(File file) throws IOException {
        if (!file.exists()) {
            return;
        }
        List<Entity> loaded = new ArrayList<>();
        for (Map<String, Object> saved : (List<Map<String, Object>>) new Yaml().load(Files.readString(file.toPath()))) {
            List<Object> at = (List<Object>) saved.get("at");
            Entity entity = spawn(EntityType.valueOf((String) saved.get("type")), new Location(world((String) at.get(0)),
                    ((Number) at.get(1)).doubleValue(), ((Number) at.get(2)).doubleValue(), ((Number) at.get(3)).doubleValue()));
            String name = (String) saved.get("name");
            entity.customName(name.isEmpty() ? null : LegacyComponentSerializer.legacyAmpersand().deserialize(name));
            // YAML reads a stored byte back as an int.
            ((Map<String, Object>) saved.get("data")).forEach((key, value) -> entity.getPersistentDataContainer().asMap()
                    .put(NamespacedKey.fromString(key), value instanceof Integer number ? number.byteValue() : value));
            loaded.add(entity);
        }
        pluginManager.callEvent(new EntitiesLoadEvent(loaded));
    }
}
