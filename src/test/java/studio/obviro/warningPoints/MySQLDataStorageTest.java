/*
 * Checks that points, history and issuer records written with use_mysql set are read back from a
 * local MariaDB, both in the same session and after the plugin is restarted on the same folder.
 */
package studio.obviro.warningPoints;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;

/**
 * Needs the MariaDB that .ci/run sets up: database, user and password warningpoints on localhost.
 */
class MySQLDataStorageTest extends PluginTest {

    @Test
    void pointsAndIssuerRecordsStandInTheDatabase() throws Exception {
        try (Connection connection = DriverManager.getConnection("jdbc:mysql://localhost:3306/warningpoints", "warningpoints", "warningpoints");
             Statement statement = connection.createStatement()) {
            // Dropping both tables first lets the counts below start from zero whatever an earlier
            // run left behind.
            statement.executeUpdate("DROP TABLE IF EXISTS warning_points, issuer_data");
        }
        // A zero cooldown lets Mod's second action follow the first at once; with the default it
        // would be refused.
        start("use_mysql", true, "cooldown_duration", 0);
        join("Steve");
        join("Mod", "warningpoints.add", "warningpoints.add.5", "warningpoints.infractions", "warningpoints.viewissuer");
        as("Mod", "warning add Steve 3 true rude");
        // With 3 already given, the total of 5 below means spam is worth 2 points.
        as("Mod", "warning infractions Steve spam");

        List<String> view = console("warning view Steve");
        assertEquals("Steve has 5 warning points", view.get(0));
        assertTrue(view.get(1).endsWith("Mod +2: Infractions: spam"), view.get(1));
        assertTrue(view.get(2).endsWith("Mod +3: rude"), view.get(2));
        List<String> issuer = as("Mod", "warning viewissuer Mod");
        assertEquals(List.of("Points given: 5", "Points removed: 0", "Infractions added: 1"), issuer.subList(1, 4));
        // Issuer records come newest first, so the later infraction sits above the earlier add.
        assertTrue(issuer.get(6).endsWith("] 2 to Steve (infraction)"), issuer.get(6));
        assertTrue(issuer.get(7).endsWith("] 3 to Steve"), issuer.get(7));

        // The restart goes around start(), so config.yml keeps use_mysql and the 5 points must
        // come back from the database.
        server.stop();
        server = new Server(root);
        server.load(new File("target/classes"));
        join("Steve");
        assertPoints("Steve", 5);
    }
}
