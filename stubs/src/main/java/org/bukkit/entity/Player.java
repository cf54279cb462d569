// Paper API stand-in: a player: a living entity, a command sender and an offline player.
package org.bukkit.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public class Player extends LivingEntity implements CommandSender, OfflinePlayer {
    private final String name;
    private final boolean op;
    private final Map<String, Boolean> permissions = new HashMap<>();
    private final PlayerInventory inventory = new PlayerInventory();
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean online;

    public Player(String name, UUID id, boolean op) {
        super(EntityType.PLAYER, id);
        this.name = name;
        this.op = op;
    }

    @Override
    public String getName() { return name; }
    public PlayerInventory getInventory() { return inventory; }
    public GameMode getGameMode() { return gameMode; }
    public void setGameMode(GameMode gameMode) { this.gameMode = gameMode; }

    @Override
    public boolean isOnline() { return online; }
    public void setOnline(boolean online) { this.online = online; }
    public void setPermission(String permission, boolean value) { permissions.put(permission, value); }

    /** An explicit grant or denial, else the plugin.yml default (true, false or op), else op. */
    @Override
    public boolean hasPermission(String permission) {
        Boolean set = permissions.get(permission);
        String fallback = Bukkit.getServer().permissionDefault(permission);
        // A plugin.yml default of "not op" grants to ops here, as "op" does, whereas Bukkit grants
        // it to players who are not op.
        return set != null ? set : fallback.equals("true") || !fallback.equals("false") && op;
    }

    @Override
    public void sendMessage(Component message) { Bukkit.getServer().print(name, message); }
}
