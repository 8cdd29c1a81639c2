/*
 * Builds /warning completions from the argument position and then keeps only those that start with
 * the word being typed, case ignored; the lists come from the two fixed lists, the online players
 * or the "violations" section of the infractions config.
 */
package studio.obviro.warningPoints.Commands;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

import studio.obviro.warningPoints.WarningPoints;

/**
 * Completes /warning: the actions of WarningCommand, then online player names (reload types for
 * reload), then for infractions the keys under "violations" in infractions.yml. Only options that
 * start with what is typed are offered.
 */
public class WarningTabCompleter implements TabCompleter {
    private static final List<String> ACTIONS =
            List.of("points", "add", "remove", "reset", "view", "infractions", "viewissuer", "reload");
    private static final List<String> RELOAD_TYPES = List.of("config", "infractions", "language", "thresholds");
    private final WarningPoints plugin;

    public WarningTabCompleter(WarningPoints plugin) {
        this.plugin = plugin;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Stays empty for the third and later words of any action but infractions, so "warning add
        // Steve 3 " offers nothing.
        List<String> options = List.of();
        if (args.length == 1) {
            options = ACTIONS;
        } else if (args.length == 2) {
            // Only the reload check ignores case; any other first word, known action or not, gets
            // the online player names.
            options = args[0].equalsIgnoreCase("reload") ? RELOAD_TYPES
                    : Bukkit.getOnlinePlayers().stream().map(Player::getName).toList();
        } else if (args[0].equalsIgnoreCase("infractions")) {
            // Every word after the player offers the same keys, so several infractions can be
            // typed in a row and names already typed are offered again; getKeys(false) takes only
            // direct children of "violations".
            ConfigurationSection violations = plugin.getInfractionsConfig().getConfigurationSection("violations");
            // An infractions file without a "violations" section leaves the list empty rather than
            // failing.
            if (violations != null) {
                options = new ArrayList<>(violations.getKeys(false));
            }
        }
        // A line ending in a space gives an empty last word, which every option starts with; "re"
        // gives remove, reset and reload.
        String typed = args[args.length - 1].toLowerCase();
        // The filter keeps the order of the source list, so results come out in ACTIONS order, not
        // sorted.
        return options.stream().filter(option -> option.toLowerCase().startsWith(typed)).toList();
    }
}
