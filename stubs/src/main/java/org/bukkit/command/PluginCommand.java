// Stand-in for the Paper server API (stubs/), written from WarningPoints' calls.
package org.bukkit.command;

/**
 * A command named in plugin.yml; the server hands its lines to the executor and tab completer.
 */
public class PluginCommand extends Command {
    private CommandExecutor executor;
    private TabCompleter tabCompleter;

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public CommandExecutor getExecutor() {
        return executor;
    }

    public void setTabCompleter(TabCompleter tabCompleter) {
        this.tabCompleter = tabCompleter;
    }

    public TabCompleter getTabCompleter() {
        return tabCompleter;
    }
}
