// Stand-in for the Paper server API (stubs/), written from WarningPoints' calls.
package org.bukkit;

public interface OfflinePlayer {
    /** Null for a player the server never saw. */
    String getName();
}
