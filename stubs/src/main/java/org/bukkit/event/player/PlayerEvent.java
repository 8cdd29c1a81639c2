// Stand-in for the Paper server API (stubs/), written from WarningPoints' calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerEvent {
    private final Player player;

    public PlayerEvent(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }
}
