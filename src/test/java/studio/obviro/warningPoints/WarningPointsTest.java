/*
 * Checks that enabling writes all four default files and leaves bStats off, and that stopping the
 * server saves a player's points to warningpoints.yml under his unique id.
 */
package studio.obviro.warningPoints;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class WarningPointsTest extends PluginTest {

    @Test
    void enableWritesTheDefaultFilesAndStopSavesThePoints() throws Exception {
        start();
        for (String name : List.of("config.yml", "infractions.yml", "thresholds.yml", "language.yml")) {
            assertTrue(dataFile(name).exists(), name);
        }
        YamlConfiguration config = YamlConfiguration.loadConfiguration(dataFile("config.yml"));
        assertTrue(config.contains("notify_on_points_decay"));
        // The key is written and defaults to false; a missing key would read as true here.
        assertFalse(config.getBoolean("notify_on_points_decay", true));
        assertFalse(YamlConfiguration.loadConfiguration(new File(root, "plugins/bStats/config.yml")).getBoolean("enabled", true));

        String uuid = join("Steve").getUniqueId().toString();
        console("warning add Steve 3 false spamming in chat");
        List<String> view = console("warning view Steve");
        assertEquals("Steve has 3 warning points", view.get(0));
        assertTrue(view.get(1).endsWith("CONSOLE +3: spamming in chat"), view.get(1));

        server.stop();
        // Stopping must write the total, keyed by the player's unique id under "players".
        assertEquals(3, YamlConfiguration.loadConfiguration(dataFile("warningpoints.yml")).getInt("players." + uuid + ".points"));
    }
}
