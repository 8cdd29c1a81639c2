/*
 * Gives each test a fresh plugin folder, enables the plugin there through start(), and drives it
 * by typing console lines into the server. Tests read results back as the messages a sender got
 * during one line, so every helper after start() needs the server it creates. Config files are
 * edited on disk and then either loaded at start or picked up with a reload command.
 */
package studio.obviro.warningPoints;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Enables WarningPoints in the stand-in server as the host does (plugin.yml, onEnable,
 * PluginEnableEvent) in a fresh folder, and types console lines.
 */
abstract class PluginTest {
    /**
     * JUnit gives each test a new empty folder, so files written by one test never reach the next.
     */
    @TempDir
    File root;
    Server server;

    /** bStats is opted out first; config.yml keys given as key, value pairs are set before enabling. */
    void start(Object... configKeysAndValues) throws Exception {
        YamlConfiguration bStats = new YamlConfiguration();
        bStats.set("enabled", false);
        bStats.save(new File(root, "plugins/bStats/config.yml"));
        if (configKeysAndValues.length > 0) {
            File configFile = dataFile("config.yml");
            // The packaged defaults are copied in first so edited keys sit on top of a full
            // config.yml; with no keys the plugin writes its own file.
            if (!configFile.exists()) {
                Files.createDirectories(configFile.getParentFile().toPath());
                Files.copy(Path.of("target/classes/config.yml"), configFile.toPath());
            }
            edit("config.yml", configKeysAndValues);
        }
        // Creating the server points Bukkit's static access at it, so the plugin sees the latest
        // server.
        server = new Server(root);
        server.load(new File("target/classes"));
    }

    @AfterEach
    void stop() {
        // The server is null when a test failed before calling start().
        if (server != null) {
            server.stop();
        }
    }

    File dataFile(String name) {
        return new File(root, "plugins/WarningPoints/" + name);
    }

    void edit(String file, Object... keysAndValues) throws Exception {
        YamlConfiguration config = YamlConfiguration.loadConfiguration(dataFile(file));
        // Keys and values must come in pairs; an odd count runs past the array end, and a dotted
        // key such as "violations.trolling" writes a nested entry.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            config.set((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        config.save(dataFile(file));
    }

    /** What the console was sent while it ran the line. */
    List<String> console(String line) {
        return sentDuring(server.getConsoleSender(), line);
    }

    /** What the player was sent while he ran the command line. */
    List<String> as(String name, String commandLine) {
        // The reply is read from the player's own messages, while the line itself goes through the
        // server's "as" command.
        return sentDuring(server.player(name), "as " + name + " " + commandLine);
    }

    private List<String> sentDuring(CommandSender sender, String line) {
        int before = sender.getMessages().size();
        server.console(line);
        // Copying keeps the result fixed; a subList view would follow, or break on, messages added
        // later.
        return List.copyOf(sender.getMessages().subList(before, sender.getMessages().size()));
    }

    Player join(String name, String... permissions) {
        server.console("join " + name);
        // Permissions are granted after the join line, so the join event sees a player with none.
        for (String permission : permissions) {
            server.console("perm " + name + " " + permission);
        }
        return server.player(name);
    }

    void ticks(int count) {
        for (int i = 0; i < count; i++) {
            // Tests run no ticker thread, so scheduled tasks advance only through this loop, one
            // tick per call.
            server.getScheduler().tick();
        }
    }

    void assertPoints(String name, int points) {
        // Relies on the first line of view being the header in the default language.
        assertEquals(name + " has " + points + " warning points", console("warning view " + name).get(0));
    }
}
