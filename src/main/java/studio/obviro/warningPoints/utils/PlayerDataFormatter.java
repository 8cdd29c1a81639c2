/*
 * Static helpers that print either a player's warning record or an issuer's statistics to a
 * command sender, one page at a time, starting from the end of each stored list. init must run
 * before either send method, because both read the plugin config and the LanguageManager from
 * static fields that only init sets. Each language template has its {...} placeholders filled by
 * plain string replacement and is then parsed by MiniMessage. When more than one page exists, a
 * pagination line is appended whose commands re-open the same view on the adjacent page.
 */
package studio.obviro.warningPoints.utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

import studio.obviro.warningPoints.WarningPoints;
import studio.obviro.warningPoints.storage.DataStorage;

public class PlayerDataFormatter {

    private static final MiniMessage miniMessage = MiniMessage.miniMessage();
    /**
     * Null until init runs; every send method dereferences it.
     */
    private static WarningPoints plugin;
    private static LanguageManager languageManager;

    public static void init(WarningPoints warningPlugin) {
        plugin = warningPlugin;
        languageManager = plugin.getLanguageManager();
    }

    public static void sendIssuerData(CommandSender sender, String issuerName, DataStorage.IssuerData issuerData, int page) {
        // Entries per page, 5 when the config key is absent.
        int actionsPerPage = plugin.getConfig().getInt("actions_per_page", 5);

        sender.sendMessage(miniMessage.deserialize(languageManager.getRawMessage("formats.issuer_stats_header")
                .replace("{issuer}", issuerName)));

        sender.sendMessage(miniMessage.deserialize(languageManager.getRawMessage("formats.total_points_issued")
                .replace("{points}", String.valueOf(issuerData.pointsGiven()))));

        sender.sendMessage(miniMessage.deserialize(languageManager.getRawMessage("formats.total_points_removed")
                .replace("{points}", String.valueOf(issuerData.pointsRemoved()))));

        sender.sendMessage(miniMessage.deserialize(languageManager.getRawMessage("formats.total_infractions_added")
                .replace("{infractions}", String.valueOf(issuerData.infractionsAdded()))));

        sender.sendMessage(miniMessage.deserialize(languageManager.getRawMessage("formats.total_resets_performed")
                .replace("{resets}", String.valueOf(issuerData.resetsPerformed()))));

        // Reversing a copy leaves the caller's list untouched while listing the last-stored
        // actions first.
        List<String> reversedActions = new ArrayList<>(issuerData.actions());
        Collections.reverse(reversedActions);

        // Example: 12 actions at 5 per page gives ceil(2.4) = 3 pages; a requested page 7 clamps
        // to 3 and page 0 to 1.
        int totalPages = (int) Math.ceil(reversedActions.size() / (double) actionsPerPage);
        // With no actions totalPages is 0, so min yields 0 or less and max lifts it to 1; the
        // indices below are then both 0 and no entries print.
        page = Math.max(1, Math.min(page, totalPages));

        // Page 3 of the 12-action example gives startIndex 10 and endIndex min(15, 12) = 12, so
        // two entries print.
        int startIndex = (page - 1) * actionsPerPage;
        int endIndex = Math.min(startIndex + actionsPerPage, reversedActions.size());

        sender.sendMessage(miniMessage.deserialize(languageManager.getRawMessage("formats.recent_actions_header")));

        for (int i = startIndex; i < endIndex; i++) {
            // Each action is a pipe-separated record of target UUID, points change, infraction
            // flag, reset flag and epoch-millisecond timestamp; a record with fewer fields or a
            // non-numeric field throws and ends the listing.
            String[] actionParts = reversedActions.get(i).split("\\|");
            String targetUUID = actionParts[0];
            int pointsChanged = Integer.parseInt(actionParts[1]);
            boolean isInfraction = Boolean.parseBoolean(actionParts[2]);
            boolean isReset = Boolean.parseBoolean(actionParts[3]);
            long timestamp = Long.parseLong(actionParts[4]);

            // Formatted in the JVM's default time zone.
            String formattedTimestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(timestamp));
            // Falls back to the UUID text when the server has no stored name for that player.
            String targetName = getPlayerNameFromUUID(UUID.fromString(targetUUID));

            String actionEntry = languageManager.getRawMessage("formats.action_entry")
                    .replace("{timestamp}", formattedTimestamp)
                    .replace("{points}", String.valueOf(pointsChanged))
                    .replace("{target}", targetName)
                    .replace("{infraction_tag}", isInfraction ? languageManager.getRawMessage("formats.infraction_tag") : "")
                    .replace("{reset_tag}", isReset ? languageManager.getRawMessage("formats.reset_tag") : "");

            sender.sendMessage(miniMessage.deserialize(actionEntry));
        }

        if (totalPages > 1) {
            Component paginationComponent = createPaginationComponent(issuerName, page, totalPages, "viewissuer");
            sender.sendMessage(paginationComponent);
        }
    }

    public static void sendPlayerData(CommandSender sender, String playerName, int points, List<String> comments, int page) {
        int commentsPerPage = plugin.getConfig().getInt("comments_per_page", 5);

        sender.sendMessage(miniMessage.deserialize(languageManager.getRawMessage("formats.player_data_header")
                .replace("{player}", playerName)
                .replace("{points}", String.valueOf(points))));

        // Comments get the same reversal and page clamping as actions, and each is sent as a raw
        // MiniMessage string without placeholder replacement.
        List<String> reversedComments = new ArrayList<>(comments);
        Collections.reverse(reversedComments);

        int totalPages = (int) Math.ceil(reversedComments.size() / (double) commentsPerPage);
        page = Math.max(1, Math.min(page, totalPages));

        int startIndex = (page - 1) * commentsPerPage;
        int endIndex = Math.min(startIndex + commentsPerPage, reversedComments.size());

        for (int i = startIndex; i < endIndex; i++) {
            sender.sendMessage(miniMessage.deserialize(reversedComments.get(i)));
        }

        if (totalPages > 1) {
            Component paginationComponent = createPaginationComponent(playerName, page, totalPages, "view");
            sender.sendMessage(paginationComponent);
        }
    }

    private static Component createPaginationComponent(String playerName, int currentPage, int totalPages, String commandType) {
        // On page 1 the previous command asks for page 0, and on the last page the next command
        // asks for totalPages + 1; both send methods clamp the page they receive, so these show
        // the first or last page.
        String prevPageCommand = "/warning " + commandType + " " + playerName + " " + (currentPage - 1);
        String nextPageCommand = "/warning " + commandType + " " + playerName + " " + (currentPage + 1);

        String message = languageManager.getRawMessage("formats.pagination")
                .replace("{prev_command}", prevPageCommand)
                .replace("{current_page}", String.valueOf(currentPage))
                .replace("{total_pages}", String.valueOf(totalPages))
                .replace("{next_command}", nextPageCommand);

        return miniMessage.deserialize(message);
    }

    private static String getPlayerNameFromUUID(UUID uuid) {
        OfflinePlayer player = Bukkit.getOfflinePlayer(uuid);
        return player.getName() != null ? player.getName() : uuid.toString();
    }
}
