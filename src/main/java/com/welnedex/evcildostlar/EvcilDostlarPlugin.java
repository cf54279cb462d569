/*
 * Bukkit plugin entry point for tamed pets. On enable it creates the "owner" and "sitting" data
 * keys, builds the PetManager, registers the PetListener, binds the "evcilim" command, registers
 * pets already in loaded chunks and starts the manager's periodic tick. The command handles
 * reload, plus bilgi and birak, which act on the pet the player is looking at. All config-driven
 * messages go through tell, which reads them from the "mesajlar" section, fills in placeholders
 * and renders ampersand colour codes.
 */
package com.welnedex.evcildostlar;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.NamespacedKey;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class EvcilDostlarPlugin extends JavaPlugin implements TabExecutor {
    private NamespacedKey ownerKey;
    private NamespacedKey sittingKey;
    private PetManager petManager;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        // Keys are assigned before the manager and listener are built, so any getter call made
        // while they are built returns a non-null key.
        ownerKey = new NamespacedKey(this, "owner");
        sittingKey = new NamespacedKey(this, "sitting");
        petManager = new PetManager(this);
        getServer().getPluginManager().registerEvents(new PetListener(this, petManager), this);
        // getCommand returns null when the command is not declared in the plugin descriptor, so
        // enable fails right away instead of failing on first use.
        Objects.requireNonNull(getCommand("evcilim")).setExecutor(this);
        Objects.requireNonNull(getCommand("evcilim")).setTabCompleter(this);
        // Entities loaded before enable raised their load events before the listener existed, so
        // they are registered once here.
        petManager.scanLoadedEntities();
        // Delay and period are both 10 ticks, which is twice per second at the normal 20 ticks per
        // second.
        getServer().getScheduler().runTaskTimer(this, petManager::tick, 10L, 10L);
        getLogger().info("EvcilDostlar 26.2 için etkinleştirildi.");
    }

    public NamespacedKey ownerKey() {
        return ownerKey;
    }

    public NamespacedKey sittingKey() {
        return sittingKey;
    }

    /**
     * A missing message key falls back to the key text itself. Each "{key}" placeholder is
     * replaced literally before colour codes are parsed, so a replacement value that contains &
     * codes is also rendered as formatting. For example, "serbest" with name=Wolf turns "{name}"
     * into "Wolf".
     */
    public void tell(CommandSender receiver, String messageKey, Map<String, String> replacements) {
        String prefix = getConfig().getString("mesajlar.prefix", "&dEvcil Dostlar &8» &r");
        String message = getConfig().getString("mesajlar." + messageKey, messageKey);
        for (Map.Entry<String, String> entry : replacements.entrySet()) {
            message = message.replace("{" + entry.getKey() + "}", entry.getValue());
        }
        receiver.sendMessage(LegacyComponentSerializer.legacyAmpersand().deserialize(prefix + message));
    }

    public void tell(CommandSender receiver, String messageKey) {
        tell(receiver, messageKey, Map.of());
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            sender.sendMessage(Component.text("/" + label + " <bilgi|birak|reload>"));
            return true;
        }

        // Locale.ROOT keeps matching independent of the server locale; under a Turkish locale,
        // "BILGI" would otherwise lowercase to a dotless ı and never match.
        String subcommand = args[0].toLowerCase(Locale.ROOT);
        // reload is checked before the Player check, so the console can run it.
        if (subcommand.equals("reload")) {
            if (!sender.hasPermission("evcildostlar.reload")) {
                tell(sender, "yetki-yok");
                return true;
            }
            // The config is reloaded first, so anything the manager reads back through getConfig()
            // comes from the new file.
            reloadConfig();
            petManager.reload();
            tell(sender, "yeniden-yuklendi");
            return true;
        }

        if (!(sender instanceof Player player)) {
            sender.sendMessage(Component.text("Bu komut yalnızca oyuncular tarafından kullanılabilir."));
            return true;
        }
        if (!player.hasPermission("evcildostlar.use")) {
            tell(player, "yetki-yok");
            return true;
        }

        // Both bilgi and birak need a targeted pet. A target lookup failure is reported before the
        // subcommand is even checked.
        Optional<LivingEntity> lookedAt = petManager.lookedAtPet(player, 8);
        if (lookedAt.isEmpty()) {
            tell(player, "hedef-yok");
            return true;
        }
        LivingEntity pet = lookedAt.get();

        if (subcommand.equals("bilgi")) {
            // No owner gives "Bilinmiyor". An owner the server has no name for is shown by UUID.
            String ownerName = petManager.ownerId(pet)
                    .map(getServer()::getOfflinePlayer)
                    .map(offline -> offline.getName() == null ? offline.getUniqueId().toString() : offline.getName())
                    .orElse("Bilinmiyor");
            player.sendMessage(LegacyComponentSerializer.legacyAmpersand()
                    .deserialize("&d" + petManager.friendlyType(pet) + " &8| &7Sahip: &f" + ownerName
                            + " &8| &7Durum: " + (petManager.isSitting(pet) ? "&eBekliyor" : "&aTakip ediyor")));
            return true;
        }

        if (subcommand.equals("birak")) {
            // The admin permission lets a player release pets they don't own.
            if (!petManager.isOwner(player, pet) && !player.hasPermission("evcildostlar.admin")) {
                tell(player, "baskasinin");
                return true;
            }
            // The type name is captured before release(pet), so the message doesn't depend on the
            // entity's state afterwards.
            String name = petManager.friendlyType(pet);
            petManager.release(pet);
            tell(player, "serbest", Map.of("name", name));
            return true;
        }

        // Unknown subcommands get the usage line. Every path returns true, so Bukkit never prints
        // the descriptor's own usage.
        sender.sendMessage(Component.text("/" + label + " <bilgi|birak|reload>"));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length != 1) {
            return List.of();
        }
        // Input is lowercased and used as a prefix. With "r", the result is ["reload"] for holders
        // of evcildostlar.reload and empty for everyone else.
        return List.of("bilgi", "birak", "reload").stream()
                .filter(value -> value.startsWith(args[0].toLowerCase(Locale.ROOT)))
                .filter(value -> !value.equals("reload") || sender.hasPermission("evcildostlar.reload"))
                .toList();
    }
}
