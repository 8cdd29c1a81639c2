/*
 * Handles the /warning command by dispatching on its first argument. "points" lets a player see
 * their own total, and every other action needs the permission node "warningpoints.<action>". The
 * add, infractions and remove actions each read the target's points and comment list from the
 * plugin's DataStorage, append one formatted comment, and save both together. When the sender is a
 * player, they also log an issuer action and then message the sender and, optionally, the target.
 * Add and infractions then pass the old and new totals to ThresholdEnforcer, and they alone share
 * the per-player cooldown map.
 */
package studio.obviro.warningPoints.Commands;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

import studio.obviro.warningPoints.WarningPoints;
import studio.obviro.warningPoints.storage.DataStorage;
import studio.obviro.warningPoints.utils.LanguageManager;
import studio.obviro.warningPoints.utils.PlayerDataFormatter;
import studio.obviro.warningPoints.utils.ThresholdEnforcer;

public class WarningCommand implements CommandExecutor {
    private final WarningPoints plugin;
    private final ThresholdEnforcer thresholdEnforcer;
    /**
     * Maps a player's UUID to the epoch millisecond at which that player may next run add or
     * infractions; console senders never get an entry.
     */
    private final Map<UUID, Long> cooldowns = new HashMap<>();
    private final LanguageManager languageManager;

    public WarningCommand(WarningPoints plugin) {
        this.plugin = plugin;
        this.thresholdEnforcer = new ThresholdEnforcer(plugin);
        this.languageManager = plugin.getLanguageManager();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length < 1) {
            sender.sendMessage(languageManager.getMessage("commands.usage.warning"));
            return true;
        }

        // Lowercasing lets "ADD" reach case "add" and keeps the permission node built below in
        // lowercase.
        String action = args[0].toLowerCase();
        // This is checked before the permission test, so any player can see their own points
        // without holding a node.
        if (action.equals("points")) {
            return handlePoints(sender);
        }

        // Unknown actions are permission-checked too, so "foo" asks for "warningpoints.foo" and a
        // sender without it gets no_permission rather than unknown_action.
        if (!sender.hasPermission("warningpoints." + action)) {
            sender.sendMessage(languageManager.getMessage("messages.no_permission"));
            return true;
        }

        switch (action) {
            case "add":
                return handleAdd(sender, args);
            case "remove":
                return handleRemove(sender, args);
            case "reset":
                return handleReset(sender, args);
            case "view":
                return handleView(sender, args);
            case "reload":
                return handleReload(sender, args);
            case "infractions":
                return handleInfractions(sender, args);
            case "viewissuer":
                return handleViewIssuer(sender, args);
            default:
                sender.sendMessage(languageManager.getMessage("messages.unknown_action"));
                return true;
        }
    }

    private boolean handlePoints(CommandSender sender) {
        // The pattern binds player only for Player senders; the console gets a plain reply.
        if (!(sender instanceof Player player)) {
            sender.sendMessage("player only command");
            return true;
        }
        UUID playerUUID = player.getUniqueId();
        DataStorage dataStorage = plugin.getDataStorage();
        int points = dataStorage.getPlayerPoints(playerUUID);
        sender.sendMessage(languageManager.getMessage("messages.player_points", 
            Map.of("amount", String.valueOf(points))));
        return true;
    }

    private boolean handleAdd(CommandSender sender, String[] args) {
        // The cooldown check runs first and records a new expiry when it passes, so a player whose
        // arguments then fail validation still starts a cooldown.
        if (!canExecuteCommand(sender) || 
            !validateArgs(sender, args, 3, languageManager.getRawMessage("commands.usage.add"))) return true;

        UUID targetUUID = getPlayerUUID(args[1]);
        if (targetUUID == null) {
            sender.sendMessage(languageManager.getMessage("messages.player_not_found"));
            return true;
        }

        int amount = parseAmount(sender, args[2]);
        // parseAmount returns -1 after it has already sent invalid_amount, so this returns without
        // a second message. A typed -1 parsed and is refused below.
        if (amount == -1 && !args[2].matches("-0*1")) return true;
        // Any negative is refused, for example "-5"; zero passes and adds nothing.
        if (amount < 0) {
            sender.sendMessage(languageManager.getMessage("messages.invalid_amount"));
            return true;
        }

        // Only a case-insensitive "true" keeps notification on when args[3] is given, so "no" or
        // "1" silences the target; omitting it notifies.
        boolean notifyTarget = args.length > 3 ? Boolean.parseBoolean(args[3]) : true;

        // The highest numbered node counts: a sender holding warningpoints.add.50 may add up to
        // 50, and one holding no such node may only add 0.
        int maxAllowedAmount = getMaxAllowedAmount(sender, "warningpoints.add.");
        if (amount > maxAllowedAmount) {
            sender.sendMessage(languageManager.getMessage("messages.no_permission_add_amount",
                Map.of("amount", String.valueOf(maxAllowedAmount))));
            return true;
        }

        // Every word from index 4 onward is joined with single spaces into the reason; without
        // them the default text gets {issuer} replaced by the sender's name.
        String comment = args.length > 4 ? String.join(" ", Arrays.copyOfRange(args, 4, args.length)) 
            : languageManager.getRawMessage("messages.default_add_comment").replace("{issuer}", sender.getName());
        String formattedComment = formatComment(sender.getName(), amount, comment);

        DataStorage dataStorage = plugin.getDataStorage();
        int currentPoints = dataStorage.getPlayerPoints(targetUUID);
        int newPoints = currentPoints + amount;

        // The stored list is copied into a new ArrayList so the append never alters the list
        // storage returned.
        List<String> comments = new ArrayList<>(dataStorage.getPlayerComments(targetUUID));
        comments.add(formattedComment);
        dataStorage.savePlayerData(targetUUID, newPoints, comments);

        // Console senders have no UUID, so their actions are not written to the issuer log.
        UUID issuerUUID = sender instanceof Player ? ((Player) sender).getUniqueId() : null;
        if (issuerUUID != null) {
            dataStorage.saveIssuerAction(issuerUUID, targetUUID, amount, false, false);
        }

        sender.sendMessage(languageManager.getMessage("messages.points_added", 
            Map.of("amount", String.valueOf(amount), "player", args[1])));
        // The notification carries the bare reason, not the timestamped formattedComment.
        notifyPlayer(targetUUID,
                languageManager.getMessage("messages.notify_points_added",
                    Map.of("issuer", sender.getName(), "amount", String.valueOf(amount), "reason", comment)),
                notifyTarget);
        // The enforcer receives both the total before and after this addition; it runs only after
        // the save.
        thresholdEnforcer.checkAndEnforce(targetUUID, currentPoints, newPoints);

        return true;
    }

    private boolean handleInfractions(CommandSender sender, String[] args) {
        // At least one infraction name is required after the player name.
        if (!canExecuteCommand(sender) || 
            !validateArgs(sender, args, 3, languageManager.getRawMessage("commands.usage.infractions"))) return true;

        UUID targetUUID = getPlayerUUID(args[1]);
        if (targetUUID == null) {
            sender.sendMessage(languageManager.getMessage("messages.player_not_found"));
            return true;
        }

        // This is a view over args from index 2, so "/warning infractions Bob spam grief" yields
        // [spam, grief].
        List<String> infractions = Arrays.asList(args).subList(2, args.length);
        int totalPoints = 0;
        List<String> validInfractions = new ArrayList<>();

        FileConfiguration infractionsConfig = plugin.getInfractionsConfig();
        for (String infraction : infractions) {
            // Names are lowercased under "violations.", and a missing key defaults to 0; for
            // example "Spam" reads violations.spam.
            int points = infractionsConfig.getInt("violations." + infraction.toLowerCase(), 0);
            // Only positive values count, and a repeated name is added each time, so "spam spam"
            // with spam worth 5 totals 10.
            if (points > 0) {
                totalPoints += points;
                validInfractions.add(infraction);
            } else {
                sender.sendMessage(languageManager.getMessage("messages.invalid_infraction", 
                    Map.of("infraction", infraction)));
            }
        }

        // When every name is invalid, nothing is saved or logged.
        if (totalPoints == 0) {
            sender.sendMessage(languageManager.getMessage("messages.no_valid_infractions"));
            return true;
        }

        DataStorage dataStorage = plugin.getDataStorage();
        int currentPoints = dataStorage.getPlayerPoints(targetUUID);
        int newPoints = currentPoints + totalPoints;

        String formattedComment = formatComment(sender.getName(), totalPoints,
                languageManager.getRawMessage("messages.infractions_comment").replace("{infractions}", String.join(", ", validInfractions)));
        List<String> comments = new ArrayList<>(dataStorage.getPlayerComments(targetUUID));
        comments.add(formattedComment);
        dataStorage.savePlayerData(targetUUID, newPoints, comments);

        UUID issuerUUID = sender instanceof Player ? ((Player) sender).getUniqueId() : null;
        if (issuerUUID != null) {
            dataStorage.saveIssuerAction(issuerUUID, targetUUID, totalPoints, true, false);
        }

        sender.sendMessage(languageManager.getMessage("messages.infractions_added", 
            Map.of("points", String.valueOf(totalPoints), "player", args[1], "infractions", String.join(", ", validInfractions))));
        // Unlike add, this notification cannot be switched off.
        notifyPlayer(targetUUID,
                languageManager.getMessage("messages.notify_infractions", 
                    Map.of("points", String.valueOf(totalPoints), "infractions", String.join(", ", validInfractions))),
                true);
        thresholdEnforcer.checkAndEnforce(targetUUID, currentPoints, newPoints);

        return true;
    }

    private boolean handleRemove(CommandSender sender, String[] args) {
        // Removal checks neither the cooldown nor a per-amount permission node.
        if (!validateArgs(sender, args, 3, languageManager.getRawMessage("commands.usage.remove"))) return true;

        UUID targetUUID = getPlayerUUID(args[1]);
        if (targetUUID == null) {
            sender.sendMessage(languageManager.getMessage("messages.player_not_found"));
            return true;
        }

        // The same sentinel handling as in handleAdd applies: a non-number returns silently after
        // its message, while a typed -1 falls through to invalid_amount.
        int amount = parseAmount(sender, args[2]);
        if (amount == -1 && !args[2].matches("-0*1")) return true;
        if (amount < 0) {
            sender.sendMessage(languageManager.getMessage("messages.invalid_amount"));
            return true;
        }

        boolean notifyTarget = args.length > 3 ? Boolean.parseBoolean(args[3]) : true;

        String comment = args.length > 4 ? String.join(" ", Arrays.copyOfRange(args, 4, args.length)) 
            : languageManager.getRawMessage("messages.default_remove_comment").replace("{issuer}", sender.getName());
        // The amount is negated so the comment reads as a deduction, for example 5 becomes "-5".
        String formattedComment = formatComment(sender.getName(), -amount, comment);

        DataStorage dataStorage = plugin.getDataStorage();
        int currentPoints = dataStorage.getPlayerPoints(targetUUID);
        // The total is floored at zero: with 3 points, removing 5 saves 0 while the comment and
        // issuer log still record -5.
        int newPoints = Math.max(currentPoints - amount, 0);

        List<String> comments = new ArrayList<>(dataStorage.getPlayerComments(targetUUID));
        comments.add(formattedComment);
        dataStorage.savePlayerData(targetUUID, newPoints, comments);

        UUID issuerUUID = sender instanceof Player ? ((Player) sender).getUniqueId() : null;
        if (issuerUUID != null) {
            dataStorage.saveIssuerAction(issuerUUID, targetUUID, -amount, false, false);
        }

        sender.sendMessage(languageManager.getMessage("messages.points_removed", 
            Map.of("amount", String.valueOf(amount), "player", args[1])));
        // No threshold check follows a removal.
        notifyPlayer(targetUUID,
                languageManager.getMessage("messages.notify_points_removed", 
                    Map.of("issuer", sender.getName(), "amount", String.valueOf(amount), "reason", comment)),
                notifyTarget);

        return true;
    }

    private boolean handleReload(CommandSender sender, String[] args) {
        if (!validateArgs(sender, args, 2, languageManager.getRawMessage("commands.usage.reload"))) return true;

        String reloadType = args[1].toLowerCase();
        switch (reloadType) {
            case "config":
                // This calls the plugin's overridden reloadConfig, which also rebuilds storage,
                // the language manager and the decay tasks.
                plugin.reloadConfig();
                sender.sendMessage(languageManager.getMessage("messages.config_reloaded"));
                break;
            case "infractions":
                plugin.reloadInfractionsConfig();
                sender.sendMessage(languageManager.getMessage("messages.infractions_reloaded"));
                break;
            case "language":
                plugin.reloadLanguageConfig();
                sender.sendMessage(languageManager.getMessage("messages.language_reloaded"));
                break;
            case "thresholds":
                plugin.reloadThresholdsConfig();
                sender.sendMessage(languageManager.getMessage("messages.thresholds_reloaded"));
                break;
            default:
                sender.sendMessage(languageManager.getMessage("messages.invalid_reload_type"));
                break;
        }
        return true;
    }

    private boolean handleReset(CommandSender sender, String[] args) {
        if (!validateArgs(sender, args, 2, languageManager.getRawMessage("commands.usage.reset"))) return true;

        UUID targetUUID = getPlayerUUID(args[1]);
        if (targetUUID == null) {
            sender.sendMessage(languageManager.getMessage("messages.player_not_found"));
            return true;
        }

        // Points of 0 render as "+0" in the comment.
        String resetComment = formatComment(sender.getName(), 0, 
            languageManager.getRawMessage("messages.points_reset_comment"));
        
        DataStorage dataStorage = plugin.getDataStorage();
        // The total is read before the overwrite so the issuer log can record the whole amount
        // cleared as a negative.
        int currentPoints = dataStorage.getPlayerPoints(targetUUID);
        // The entire comment history is replaced by the single reset entry.
        dataStorage.savePlayerData(targetUUID, 0, Collections.singletonList(resetComment));

        UUID issuerUUID = sender instanceof Player ? ((Player) sender).getUniqueId() : null;
        if (issuerUUID != null) {
            dataStorage.saveIssuerAction(issuerUUID, targetUUID, -currentPoints, false, true);
        }

        sender.sendMessage(languageManager.getMessage("messages.points_reset", 
            Map.of("player", args[1])));
        return true;
    }

    private boolean handleView(CommandSender sender, String[] args) {
        if (!validateArgs(sender, args, 2, languageManager.getRawMessage("commands.usage.view"))) return true;

        UUID targetUUID = getPlayerUUID(args[1]);
        if (targetUUID == null) {
            sender.sendMessage(languageManager.getMessage("messages.player_not_found"));
            return true;
        }

        // A non-numeric page sends invalid_amount and falls back to 1, and a typed -1 also becomes
        // 1; 0 or other negatives pass through unchanged.
        int page = args.length > 2 ? parseAmount(sender, args[2]) : 1;
        if (page == -1) page = 1;

        DataStorage dataStorage = plugin.getDataStorage();
        int points = dataStorage.getPlayerPoints(targetUUID);
        List<String> comments = dataStorage.getPlayerComments(targetUUID);

        // The name as typed is used for display, not a stored name.
        PlayerDataFormatter.sendPlayerData(sender, args[1], points, comments, page);
        return true;
    }

    private boolean handleViewIssuer(CommandSender sender, String[] args) {
        if (!validateArgs(sender, args, 2, languageManager.getRawMessage("commands.usage.viewissuer"))) return true;

        UUID issuerUUID = getPlayerUUID(args[1]);
        if (issuerUUID == null) {
            sender.sendMessage(languageManager.getMessage("messages.player_not_found"));
            return true;
        }

        int page = args.length > 2 ? parseAmount(sender, args[2]) : 1;
        if (page == -1) page = 1;

        DataStorage dataStorage = plugin.getDataStorage();
        // All issuer data is loaded and one entry is picked by UUID; a player with no logged
        // actions gets no_issuer_data.
        Map<UUID, DataStorage.IssuerData> allIssuerData = dataStorage.getAllIssuerData();
        DataStorage.IssuerData issuerData = allIssuerData.get(issuerUUID);

        if (issuerData == null) {
            sender.sendMessage(languageManager.getMessage("messages.no_issuer_data", 
                Map.of("player", args[1])));
            return true;
        }

        PlayerDataFormatter.sendIssuerData(sender, args[1], issuerData, page);
        return true;
    }

    private boolean canExecuteCommand(CommandSender sender) {
        UUID senderUUID = sender instanceof Player ? ((Player) sender).getUniqueId() : null;
        // Non-player senders are never rate-limited.
        if (senderUUID == null) return true;

        long currentTime = System.currentTimeMillis();
        // An absent entry defaults to 0, so a player's first use always passes.
        long cooldownExpiration = cooldowns.getOrDefault(senderUUID, 0L);
        if (currentTime >= cooldownExpiration) {
            // The duration is in seconds: with 10 at time T, the next use is allowed at T + 10000
            // ms.
            cooldowns.put(senderUUID, currentTime + (plugin.getCooldownDuration() * 1000));
            return true;
        } else {
            sender.sendMessage(languageManager.getMessage("messages.on_cooldown"));
            return false;
        }
    }

    private int getMaxAllowedAmount(CommandSender sender, String basePermission) {
        // This scans downward so the first match is the largest granted value, costing up to 1000
        // permission lookups; nodes above 1000 are not recognised.
        for (int i = 1000; i > 0; i--) {
            if (sender.hasPermission(basePermission + i)) {
                return i;
            }
        }
        return 0;
    }

    private UUID getPlayerUUID(String playerName) {
        // Bukkit's name lookup finds only online players, so an offline target leads callers to
        // player_not_found.
        Player player = Bukkit.getPlayer(playerName);
        return player != null ? player.getUniqueId() : null;
    }

    private boolean validateArgs(CommandSender sender, String[] args, int requiredArgs, String usage) {
        if (args.length < requiredArgs) {
            sender.sendMessage(usage);
            return false;
        }
        return true;
    }

    private int parseAmount(CommandSender sender, String amountString) {
        try {
            return Integer.parseInt(amountString);
        } catch (NumberFormatException e) {
            sender.sendMessage(languageManager.getMessage("messages.invalid_amount"));
            return -1;
        }
    }

    private String formatComment(String issuer, int points, String comment) {
        // The timestamp pattern comes from the language file and is read on every call.
        String timestamp = new SimpleDateFormat(languageManager.getRawMessage("formats.timestamp"))
                .format(new Date());
        // A plus sign is added for zero and positives: 5 gives "+5", 0 gives "+0", -5 gives "-5".
        String pointsStr = (points >= 0 ? "+" : "") + points;
        // {reason} is substituted last, so placeholder text typed inside a reason stays literal.
        return languageManager.getRawMessage("formats.comment")
            .replace("{timestamp}", timestamp)
            .replace("{issuer}", issuer)
            .replace("{points}", pointsStr)
            .replace("{reason}", comment);
    }

    private void notifyPlayer(UUID playerUUID, Component message, boolean shouldNotify) {
        if (shouldNotify) {
            // The UUID lookup also returns only online players; offline targets are skipped
            // silently.
            Player targetPlayer = Bukkit.getPlayer(playerUUID);
            if (targetPlayer != null && targetPlayer.isOnline()) {
                targetPlayer.sendMessage(message);
            }
        }
    }

    private boolean hasPermission(CommandSender sender, String permission) {
        return sender.hasPermission(permission);
    }
}
