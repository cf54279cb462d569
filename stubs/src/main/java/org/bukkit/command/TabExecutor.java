// Paper API stand-in: both executor and completer.
package org.bukkit.command;

public interface TabExecutor extends CommandExecutor, TabCompleter {
}
