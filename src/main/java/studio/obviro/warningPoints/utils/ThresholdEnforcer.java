/*
 * Reacts to a change in a player's points by firing each configured threshold the change crossed
 * upward: its message goes to the player and its commands run as the console. A threshold fires
 * only when oldPoints is below its value and newPoints is at or above it, so decreases and
 * repeated checks at the same total trigger nothing. Players who are not online are skipped
 * entirely.
 */
package studio.obviro.warningPoints.utils;

import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

import studio.obviro.warningPoints.WarningPoints;
import studio.obviro.warningPoints.listeners.Threshold;

public class ThresholdEnforcer {
    private final WarningPoints plugin;
    private final LanguageManager languageManager;
    private final FileConfiguration thresholdsConfig;

    public ThresholdEnforcer(WarningPoints plugin) {
        this.plugin = plugin;
        this.languageManager = plugin.getLanguageManager();
        this.thresholdsConfig = plugin.getThresholdsConfig();
    }

    public void checkAndEnforce(UUID playerUUID, int oldPoints, int newPoints) {
        Player player = Bukkit.getPlayer(playerUUID);
        // Bukkit.getPlayer returns null for offline players, so crossings made while offline are
        // neither enforced nor retried here.
        if (player == null) {
            return;
        }

        List<Threshold> thresholds = plugin.getThresholds();
        thresholds.stream()
                .filter(threshold -> oldPoints < threshold.getPoints() && newPoints >= threshold.getPoints())
                .forEach(threshold -> executeAction(player, threshold));
    }

    private void executeAction(Player player, Threshold threshold) {
        String message = threshold.getMessage();
        if (message != null && !message.isEmpty()) {
            String formattedMessage = threshold.getFormattedMessage(player.getName());
            player.sendMessage(languageManager.applyPrefix(formattedMessage));
        } else {
            // A missing message is only logged; the threshold's commands still run.
            plugin.getLogger().warning("No message defined for threshold: " + threshold.getPoints());
        }

        if (threshold.getCommands() != null) {
            threshold.getCommands().forEach(command -> executeCommand(command, player.getName()));
        }
    }

    private void executeCommand(String command, String playerName) {
        // The command runs as the console on a main-thread tick, with {player} replaced by the
        // player's name.
        String cmd = command.replace("{player}", playerName);
        Bukkit.getScheduler().runTask(plugin, () -> Bukkit.dispatchCommand(Bukkit.getConsoleSender(), cmd));
    }
}
