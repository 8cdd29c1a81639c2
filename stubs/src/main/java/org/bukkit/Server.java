// Stand-in for the Paper server (stubs/): it loads one plug-in and runs a console; no game.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import io.papermc.paper.event.player.AsyncChatEvent;
import net.kyori.adventure.text.Component;
import org.yaml.snakeyaml.Yaml;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.server.PluginEnableEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Started with a plug-in jar (or classes folder), it reads its plugin.yml, enables it with
 * plugins/NAME/ under the root folder as data folder, ticks the scheduler 20 times a second and
 * runs console lines: join NAME, quit NAME, chat NAME TEXT, as NAME LINE, perm NAME NODE,
 * tab NAME|console LINE, stop; any other line is a command run as the console.
 */
public class Server {
    private final File root;
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, Player> players = new ConcurrentHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final CommandSender console = new CommandSender("CONSOLE") {
        @Override
        public boolean hasPermission(String node) {
            return true;
        }
    };
    private JavaPlugin plugin;

    public Server(File root) {
        this.root = root;
        // Each new server replaces the last here, while Bukkit's own setter refuses to set the
        // server twice.
        Bukkit.server = this;
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%6$s%n");
        Server server = new Server(new File("."));
        server.load(new File(args[0]));
        Thread ticker = new Thread(() -> {
            while (true) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
                synchronized (server) {
                    server.scheduler.tick();
                }
            }
        });
        ticker.setDaemon(true);
        ticker.start();
        System.out.println("Console ready: join, quit, chat, as, perm, tab, stop, or a command line.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line = "";
        while (line != null) {
            line = in.readLine();
            synchronized (server) {
                try {
                    if (line == null || !server.console(line)) {
                        server.stop();
                        line = null;
                    }
                } catch (RuntimeException e) {
                    System.out.println("Error: " + e);
                }
            }
        }
        System.exit(0);
    }

    public void load(File pluginFile) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {pluginFile.toURI().toURL()}, Server.class.getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        if (description.get("commands") instanceof Map<?, ?> names) {
            names.keySet().forEach(name -> commands.put(name.toString(), new PluginCommand()));
        }
        String name = description.get("name").toString();
        plugin = (JavaPlugin) loader.loadClass(description.get("main").toString()).getDeclaredConstructor().newInstance();
        plugin.init(this, new File(new File(root, "plugins"), name), name, loader);
        plugin.setEnabled(true);
        pluginManager.callEvent(new PluginEnableEvent(plugin));
    }

    /** Runs one typed line; false for stop. */
    public boolean console(String line) {
        String[] words = line.split(" ", 3);
        switch (words[0]) {
            case "join" -> {
                Player player = player(words[1]);
                player.setOnline(true);
                System.out.println(player.getName() + " joined the game");
                pluginManager.callEvent(new PlayerJoinEvent(player));
            }
            case "quit" -> {
                Player player = player(words[1]);
                pluginManager.callEvent(new PlayerQuitEvent(player));
                player.setOnline(false);
                System.out.println(player.getName() + " left the game");
            }
            case "chat" -> {
                AsyncChatEvent event = new AsyncChatEvent(player(words[1]), Component.text(words[2]));
                // Paper fires this event on a chat thread; here it runs on the caller's thread,
                // before the line is shown.
                pluginManager.callEvent(event);
                if (!event.isCancelled()) {
                    console.sendMessage("<" + event.getPlayer().getName() + "> " + words[2]);
                }
            }
            case "as" -> dispatchCommand(player(words[1]), words[2]);
            case "perm" -> player(words[1]).addPermission(words[2]);
            case "tab" -> System.out.println("Completions: "
                    + String.join(", ", tab(words[1].equals("console") ? console : player(words[1]), words[2])));
            case "stop" -> {
                return false;
            }
            case "" -> {
            }
            default -> dispatchCommand(console, line);
        }
        return true;
    }

    /** Disables the plug-in. */
    public void stop() {
        plugin.setEnabled(false);
    }

    /** A player by name, online or not; created on first use. */
    public Player player(String name) {
        return players.computeIfAbsent(name.toLowerCase(Locale.ROOT), key -> new Player(name));
    }

    /** What the command's tab completer offers for a partly typed line. */
    public List<String> tab(CommandSender sender, String line) {
        String[] words = line.split(" ", -1);
        PluginCommand command = commands.get(words[0]);
        if (command == null || command.getTabCompleter() == null || words.length < 2) {
            return List.of();
        }
        return command.getTabCompleter().onTabComplete(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** A plug-in command runs; any other line is printed as run, not carried out. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        // Commands the plug-in does not own are only printed, where Bukkit would carry out vanilla
        // and other plug-ins' commands.
        if (command == null || command.getExecutor() == null) {
            console.sendMessage(sender.getName() + " ran host command (not carried out): " + commandLine);
            return false;
        }
        return command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public Collection<Player> getOnlinePlayers() {
        return players.values().stream().filter(Player::isOnline).toList();
    }

    /**
     * Only an exact name, case ignored, is found; Bukkit's lookup by name also matches a unique
     * prefix of an online player.
     */
    public Player getPlayer(String name) {
        Player player = players.get(name.toLowerCase(Locale.ROOT));
        return player != null && player.isOnline() ? player : null;
    }

    public Player getPlayer(UUID uuid) {
        return getOnlinePlayers().stream().filter(player -> player.getUniqueId().equals(uuid)).findFirst().orElse(null);
    }

    public OfflinePlayer getOfflinePlayer(UUID uuid) {
        for (Player player : players.values()) {
            if (player.getUniqueId().equals(uuid)) {
                return player;
            }
        }
        return () -> null;
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }
}
