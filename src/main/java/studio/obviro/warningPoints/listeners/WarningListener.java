/*
 * Penalises forbidden words in chat and starts or stops per-player decay tasks. Chat text is
 * flattened to lowercase plain text and tested against case-insensitive patterns built from the
 * forbidden_words config list. The first match can cancel the message, then schedules a
 * main-thread task that adds points and sends a warning. Points are read from and written back to
 * the plugin's data storage, and the threshold enforcer then gets the old and new totals. Join and
 * quit start and stop a player's decay task, and this plugin's own enable event starts them in
 * bulk.
 */
package studio.obviro.warningPoints.listeners;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.server.PluginEnableEvent;

import studio.obviro.warningPoints.WarningPoints;
import studio.obviro.warningPoints.storage.DataStorage;
import studio.obviro.warningPoints.utils.LanguageManager;
import studio.obviro.warningPoints.utils.ThresholdEnforcer;

public class WarningListener implements Listener
{

    private final WarningPoints plugin;
    /**
     * Not final because updateForbiddenPatterns swaps in a freshly built list; the chat handler,
     * which runs off the main thread, iterates whichever list it reads.
     */
    private List<Pattern> forbiddenPatterns;
    private final LanguageManager languageManager;
    private final ThresholdEnforcer thresholdEnforcer;

    public WarningListener(WarningPoints plugin)
    {
        this.plugin = plugin;
        updateForbiddenPatterns();
        this.thresholdEnforcer = new ThresholdEnforcer(plugin);
        this.languageManager = plugin.getLanguageManager();
    }

    public void updateForbiddenPatterns()
    {
        // Each entry is compiled as a regular expression, so characters such as . or * keep their
        // regex meaning, and an invalid entry makes Pattern.compile throw PatternSyntaxException.
        List<String> forbiddenWords = plugin.getConfig().getStringList("forbidden_words");
        forbiddenPatterns = forbiddenWords.stream()
                .map(word -> Pattern.compile(word, Pattern.CASE_INSENSITIVE))
                .collect(Collectors.toList());
    }

    @EventHandler
    public void onPlayerChat(AsyncChatEvent event)
    {
        Player player = event.getPlayer();
        // This lowercased plain text is also what gets written into the stored reason.
        String message = PlainTextComponentSerializer.plainText().serialize(event.message()).toLowerCase();

        for (Pattern pattern : forbiddenPatterns)
        {
            if (pattern.matcher(message).find())
            {
                // A missing forbidden_pass_through key reads as false, so the message is cancelled
                // by default; true lets it through but still penalises it.
                event.setCancelled(!plugin.getConfig().getBoolean("forbidden_pass_through"));

                // Schedule the synchronous part on the main thread
                Bukkit.getScheduler().runTask(plugin, () ->
                {
                    // The point amount is read from config when the task runs, not when the word
                    // was seen.
                    addWarningPoints(player.getUniqueId(), plugin.getConfig().getInt("forbidden_points"), "Used forbidden word: " + message);
                    player.sendMessage(plugin.getLanguageManager().getMessage("messages.forbidden_word_warning"));
                });

                // Only the first matching pattern counts, so one message earns a single penalty
                // however many forbidden words it holds.
                break;
            }
        }
    }

    /**
     * Adds points and a formatted comment for a player, saves both in one call, then lets the
     * enforcer compare the old and new totals; e.g. 3 current plus 2 gives newPoints 5 and a
     * comment showing +2.
     */
    private void addWarningPoints(UUID playerUUID, int points, String comment)
    {
        DataStorage dataStorage = plugin.getDataStorage();
        int currentPoints = dataStorage.getPlayerPoints(playerUUID);
        int newPoints = currentPoints + points;
        List<String> comments = dataStorage.getPlayerComments(playerUUID);

        // Create timestamp, issuer, and points strings
        String timestamp = new SimpleDateFormat(languageManager.getRawMessage("formats.timestamp")).format(new Date());
        String issuer = "system"; // This is a system action, so we use "system" as the issuer
        // Negative values already carry a minus sign, so only zero and positive ones get a plus: 0
        // gives +0, -3 stays -3.
        String pointsStr = (points >= 0 ? "+" : "") + points;

        String formattedComment = languageManager.getRawMessage("formats.comment")
                .replace("{timestamp}", timestamp)
                .replace("{issuer}", issuer)
                .replace("{points}", pointsStr)
                .replace("{reason}", comment);

        // The list from storage is appended to in place, so getPlayerComments must return a
        // modifiable list.
        comments.add(formattedComment);

        dataStorage.savePlayerData(playerUUID, newPoints, comments);
        // Enforcement runs after the save, so the stored total already includes the new points
        // when threshold actions fire.
        thresholdEnforcer.checkAndEnforce(playerUUID, currentPoints, newPoints);
    }


    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event)
    {
        plugin.startDecayTask(event.getPlayer().getUniqueId());
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event)
    {
        plugin.stopDecayTask(event.getPlayer().getUniqueId());
    }

    @EventHandler
    public void onPluginEnable(PluginEnableEvent event)
    {
        // Identity check: only this plugin's own enable event starts the decay tasks.
        if (event.getPlugin() == plugin)
        {
            plugin.startDecayTasksForAllPlayers();
        }
    }
}
