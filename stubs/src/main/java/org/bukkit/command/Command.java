// Stand-in for the Paper server API (stubs/), written from WarningPoints' calls.
package org.bukkit.command;

public class Command {
}
