/*
 * Runnable that lowers one player's stored warning points by a configured amount, never below
 * zero, and records the decay as a comment. The decay amount and the notify flag are read once at
 * construction, but decay_enabled is checked on each run, so turning it off stops existing tasks.
 * Points and comments are read and the comment text built on the calling thread. The save runs
 * through CompletableFuture.runAsync, and the optional player notification is scheduled back onto
 * the server's main thread.
 */
package studio.obviro.warningPoints.utils;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;

import studio.obviro.warningPoints.WarningPoints;
import studio.obviro.warningPoints.storage.DataStorage;

public class PointDecayTask implements Runnable {
    private final WarningPoints plugin;
    private final DataStorage dataStorage;
    /**
     * Read once, so a config change only affects tasks created afterwards.
     */
    private final int decayAmount;
    private final LanguageManager languageManager;
    private final UUID playerUUID;
    private final boolean notifyOnDecay;

    public PointDecayTask(WarningPoints plugin, UUID playerUUID) {
        this.plugin = plugin;
        this.dataStorage = plugin.getDataStorage();
        this.decayAmount = plugin.getConfig().getInt("decay_amount", 1);
        this.languageManager = plugin.getLanguageManager();
        this.playerUUID = playerUUID;
        this.notifyOnDecay = plugin.getConfig().getBoolean("notify_on_points_decay", false);
    }

    @Override
    public void run() {
        if (!plugin.getConfig().getBoolean("decay_enabled", true)) {
            return;
        }

        int currentPoints = dataStorage.getPlayerPoints(playerUUID);

        if (currentPoints > 0) {
            // Example: 3 points with decayAmount 5 gives 0, and decayedAmount below becomes 3.
            int newPoints = Math.max(0, currentPoints - decayAmount);

            // The values are equal only when decayAmount is 0, in which case nothing is saved or
            // logged as a comment.
            if (newPoints != currentPoints) {
                int decayedAmount = currentPoints - newPoints;
                List<String> comments = dataStorage.getPlayerComments(playerUUID);
                comments.add(languageManager.getRawMessage("messages.points_decayed")
                        .replace("{amount}", String.valueOf(decayedAmount)));

                CompletableFuture.runAsync(() -> {
                    try {
                        // An exception from the save or from scheduling the notification is logged
                        // with the player's UUID instead of being propagated.
                        dataStorage.savePlayerData(playerUUID, newPoints, comments);

                        if (notifyOnDecay) {
                            notifyPlayer(decayedAmount, newPoints);
                        }
                    } catch (Exception e) {
                        plugin.getLogger().severe(languageManager.getRawMessage("messages.error_saving_player_data")
                                .replace("{error}", String.valueOf(e.getMessage()))
                                .replace("{player}", playerUUID.toString()));
                    }
                });
            }
        }
    }

    private void notifyPlayer(int decayedAmount, int newPoints) {
        // The player lookup and message send are deferred to the main thread with runTask, since
        // this method is called from the async save.
        plugin.getServer().getScheduler().runTask(plugin, () -> {
            Player player = plugin.getServer().getPlayer(playerUUID);
            if (player != null && player.isOnline()) {
                Component message = languageManager.getMessage("messages.notify_points_decayed",
                        Map.of(
                                "amount", String.valueOf(decayedAmount),
                                "new_points", String.valueOf(newPoints)
                        ));
                player.sendMessage(message);
            }
        });
    }
}
