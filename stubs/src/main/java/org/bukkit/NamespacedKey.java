// Paper API stand-in: a namespace:key pair; a plugin's namespace is its name in lower case.
package org.bukkit;

import java.util.Locale;

import org.bukkit.plugin.java.JavaPlugin;

public record NamespacedKey(String namespace, String key) {
    public NamespacedKey(JavaPlugin plugin, String key) { this(plugin.getName().toLowerCase(Locale.ROOT), key); }

    public static NamespacedKey fromString(String text) {
        String[] parts = text.split(":", 2);
        return new NamespacedKey(parts[0], parts[1]);
    }

    @Override
    public String toString() { return namespace + ":" + key; }
}
