// Stand-in of the Paper server API: a command.
package org.bukkit.command;

public class Command {
}
