// Stand-in of the Paper server's console: loads world.yml and plugins/*.jar, then runs a line at a time.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;

public final class Console {
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."));
        server.loadWorld(new File("world.yml"));
        File[] jars = new File("plugins").listFiles((folder, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            // Each jar gets its own loader over this program's classes, so one plugin cannot load
            // another plugin's classes, which Paper allows for plugin dependencies.
            server.loadPlugin(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Console.class.getClassLoader()));
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.strip().equals("stop"); ) {
            try {
                run(server, line.stripLeading());
            } catch (RuntimeException exception) {
                System.out.println("error: " + exception);
            }
        }
        server.saveWorld(new File("world.yml"));
    }

    private static void run(Server server, String line) {
        String[] a = line.split("\\s+");
        switch (a[0]) {
            case "spawn" -> server.spawn(EntityType.valueOf(a[1]), at(server, a, 2, a.length > 5 ? a[5] : "world"));
            case "join" -> server.join(a[1], a.length > 2 && a[2].equals("op"));
            case "quit" -> server.quit(server.player(a[1]));
            case "give" -> server.player(a[1]).getInventory().setItemInMainHand(new ItemStack(Material.valueOf(a[2]), Integer.parseInt(a[3])));
            case "gamemode" -> server.player(a[1]).setGameMode(GameMode.valueOf(a[2]));
            case "perm" -> server.player(a[1]).setPermission(a[2], Boolean.parseBoolean(a[3]));
            case "tp" -> {
                Entity who = who(server, a[1]);
                Location to = at(server, a, 2, a.length % 2 == 0 ? a[a.length - 1] : who.getWorld().getName());
                who.teleport(a.length > 6 ? new Location(to.getWorld(), to.getX(), to.getY(), to.getZ(), Float.parseFloat(a[5]), Float.parseFloat(a[6])) : to);
            }
            case "block" -> server.world(a.length > 4 ? a[4] : "world").setSolid(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
            case "click" -> System.out.println(server.click(server.player(a[1]), who(server, a[2])).isCancelled() ? "(cancelled)" : "(not cancelled)");
            case "hit" -> server.hit((LivingEntity) who(server, a[1]), (LivingEntity) who(server, a[2]), Double.parseDouble(a[3]), a.length > 4);
            case "tick" -> server.tick(Integer.parseInt(a[1]));
            case "unload" -> server.unloadEntity(who(server, a[1]));
            case "load" -> server.loadEntity(who(server, a[1]));
            case "list" -> server.numbered.forEach((number, entity) -> System.out.println("#" + number + " " + entity
                    + (entity.getWorld().getEntities().contains(entity) ? "" : entity.isDead() ? " dead" : " unloaded")));
            case "cmd" -> server.command(sender(server, a[1]), line.split("\\s+", 3)[2]);
            case "tab" -> System.out.println(server.tabComplete(sender(server, a[1]), line.split("\\s+", 3)[2]));
            default -> System.out.println("see README.md");
        }
    }

    private static Location at(Server server, String[] a, int from, String world) {
        return new Location(server.world(world), Double.parseDouble(a[from]), Double.parseDouble(a[from + 1]), Double.parseDouble(a[from + 2]));
    }

    private static Entity who(Server server, String name) {
        return name.startsWith("#") ? server.numbered.get(Integer.parseInt(name.substring(1))) : server.player(name);
    }

    private static CommandSender sender(Server server, String name) {
        return name.equals("console") ? server.console : server.player(name);
    }
}
