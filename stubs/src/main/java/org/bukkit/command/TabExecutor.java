// Stand-in of the Paper server API: both executor and completer.
package org.bukkit.command;

public interface TabExecutor extends CommandExecutor, TabCompleter {
}
