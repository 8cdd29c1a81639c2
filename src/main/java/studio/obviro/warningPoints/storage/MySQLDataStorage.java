/*
 * Persists warning points and issuer statistics in two MySQL tables over JDBC, opening a fresh
 * connection for every operation and closing it through try-with-resources. The constructor builds
 * the URL and creates both tables if absent, so an instance is usable at once. Player comments are
 * stored as one newline-joined text column and split back on read; issuer actions are appended to
 * a text column as newline-terminated lines. Each method catches SQLException and prints it, so
 * callers never see an exception: reads return 0 or whatever was collected, and writes are
 * dropped.
 */
package studio.obviro.warningPoints.storage;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MySQLDataStorage implements DataStorage
{
    /**
     * Kept so getConnection can open a new connection on demand.
     */
    private final String jdbcUrl;
    private final String username;
    private final String password;

    public MySQLDataStorage(String host, int port, String database, String username, String password) {
        this.jdbcUrl = "jdbc:mysql://" + host + ":" + port + "/" + database;
        this.username = username;
        this.password = password;
        initializeTables();
    }

    /**
     * No pool: each method pays connection setup and teardown, which is also why close has nothing
     * to release.
     */
    private Connection getConnection() throws SQLException {
        return DriverManager.getConnection(jdbcUrl, username, password);
    }

    /**
     * IF NOT EXISTS lets this run on every start without touching existing data; VARCHAR(36) fits
     * the hyphenated UUID string form.
     */
    private void initializeTables() {
        String createWarningPointsTableSQL =
                "CREATE TABLE IF NOT EXISTS warning_points (" +
                        "uuid VARCHAR(36) PRIMARY KEY, " +
                        "points INT, " +
                        "comments TEXT" +
                        ")";

        String createIssuerDataTableSQL =
                "CREATE TABLE IF NOT EXISTS issuer_data (" +
                        "uuid VARCHAR(36) PRIMARY KEY, " +
                        "points_given INT, " +
                        "points_removed INT, " +
                        "infractions_added INT, " +
                        "resets_performed INT, " +
                        "actions TEXT" +
                        ")";

        try (Connection conn = getConnection();
             Statement stmt = conn.createStatement()) {
            stmt.executeUpdate(createWarningPointsTableSQL);
            stmt.executeUpdate(createIssuerDataTableSQL);
        } catch (SQLException e) {
            // The failure is only printed; the instance is still constructed and later queries
            // fail one by one.
            e.printStackTrace();
        }
    }

    @Override
    public void savePlayerData(UUID uuid, int points, List<String> comments) {
        // Upsert keyed on the uuid primary key: a new uuid inserts a row, an existing one has
        // points and comments overwritten. Values are bound twice because the UPDATE clause has
        // its own placeholders.
        String upsertSQL = "INSERT INTO warning_points (uuid, points, comments) VALUES (?, ?, ?) " +
                "ON DUPLICATE KEY UPDATE points = ?, comments = ?";
        try (Connection conn = getConnection();
             PreparedStatement stmt = conn.prepareStatement(upsertSQL)) {
            stmt.setString(1, uuid.toString());
            stmt.setInt(2, points);
            // Comments must not contain newlines, since getPlayerComments splits on them; an empty
            // list is stored as empty text.
            stmt.setString(3, String.join("\n", comments));
            stmt.setInt(4, points); // For UPDATE clause
            stmt.setString(5, String.join("\n", comments)); // For UPDATE clause
            stmt.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getPlayerPoints(UUID uuid) {
        String selectSQL = "SELECT points FROM warning_points WHERE uuid = ?";
        try (Connection conn = getConnection();
             PreparedStatement stmt = conn.prepareStatement(selectSQL)) {
            stmt.setString(1, uuid.toString());
            ResultSet rs = stmt.executeQuery();
            if (rs.next()) {
                // A NULL points column reads as 0 under JDBC getInt.
                return rs.getInt("points");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Reached both when no row exists and after an SQL error, so an unknown player and a
        // failed query both report 0 points.
        return 0;
    }

    @Override
    public List<String> getPlayerComments(UUID uuid) {
        String selectSQL = "SELECT comments FROM warning_points WHERE uuid = ?";
        try (Connection conn = getConnection();
             PreparedStatement stmt = conn.prepareStatement(selectSQL)) {
            stmt.setString(1, uuid.toString());
            ResultSet rs = stmt.executeQuery();
            if (rs.next()) {
                String commentsString = rs.getString("comments");
                // The fixed-size Arrays.asList view is wrapped in an ArrayList so callers can
                // append to the result. Empty text, saved from an empty list, reads as no comments.
                return commentsString != null && !commentsString.isEmpty() ? new ArrayList<>(Arrays.asList(commentsString.split("\n"))) : new ArrayList<>();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Missing row or error gives a fresh mutable list, so callers such as the chat listener
        // can still append.
        return new ArrayList<>();
    }

    @Override
    public Map<UUID, Integer> getAllPlayerPoints() {
        Map<UUID, Integer> allPoints = new HashMap<>();
        String selectAllSQL = "SELECT uuid, points FROM warning_points";
        try (Connection conn = getConnection();
             Statement stmt = conn.createStatement();
             ResultSet rs = stmt.executeQuery(selectAllSQL)) {
            while (rs.next()) {
                UUID uuid = UUID.fromString(rs.getString("uuid"));
                int points = rs.getInt("points");
                allPoints.put(uuid, points);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return allPoints;
    }

    @Override
    public void savePlayerDataBatch(List<PlayerData> batch) {
        String upsertSQL = "INSERT INTO warning_points (uuid, points, comments) VALUES (?, ?, ?) " +
                "ON DUPLICATE KEY UPDATE points = ?, comments = ?";
        try (Connection conn = getConnection();
             PreparedStatement stmt = conn.prepareStatement(upsertSQL)) {
            for (PlayerData data : batch) {
                stmt.setString(1, data.uuid().toString());
                stmt.setInt(2, data.points());
                stmt.setString(3, String.join("\n", data.comments()));
                stmt.setInt(4, data.points()); // For UPDATE clause
                stmt.setString(5, String.join("\n", data.comments())); // For UPDATE clause
                stmt.addBatch();
            }
            stmt.executeBatch();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void close()
    {
        // No need to close connection as we're
        // creating it on-demand
    }

    @Override
    public void saveIssuerAction(UUID issuerUUID, UUID targetUUID, int pointsChanged, boolean isInfraction, boolean isReset) {
        // Parameters 1 to 6 fill the INSERT for an issuer's first action; 7 to 11 are the
        // increments and the appended line for an existing row.
        String upsertSQL = "INSERT INTO issuer_data (uuid, points_given, points_removed, infractions_added, resets_performed, actions) VALUES (?, ?, ?, ?, ?, ?) ON DUPLICATE KEY UPDATE points_given = points_given + ?, points_removed = points_removed + ?, infractions_added = infractions_added + ?, resets_performed = resets_performed + ?, actions = CONCAT(actions, ?)";

        try (Connection conn = getConnection();
             PreparedStatement stmt = conn.prepareStatement(upsertSQL)) {

            stmt.setString(1, issuerUUID.toString());
            stmt.setInt(2, Math.max(0, pointsChanged));
            stmt.setInt(3, Math.max(0, -pointsChanged));
            stmt.setInt(4, isInfraction ? 1 : 0);
            stmt.setInt(5, isReset ? 1 : 0);
            // One line per action: target, signed change, infraction flag, reset flag and epoch
            // milliseconds, pipe-separated and newline-terminated so CONCAT stacks them; e.g. a
            // reset removing 3 writes target|-3|false|true|millis.
            String action = String.format("%s|%d|%b|%b|%s\n", targetUUID, pointsChanged, isInfraction, isReset, new Date().getTime());
            stmt.setString(6, action);

            stmt.setInt(7, Math.max(0, pointsChanged));
            stmt.setInt(8, Math.max(0, -pointsChanged));
            stmt.setInt(9, isInfraction ? 1 : 0);
            stmt.setInt(10, isReset ? 1 : 0);
            stmt.setString(11, action);

            stmt.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Map<UUID, IssuerData> getAllIssuerData() {
        Map<UUID, IssuerData> allIssuerData = new HashMap<>();
        String selectAllSQL = "SELECT * FROM issuer_data";
        try (Connection conn = getConnection();
             Statement stmt = conn.createStatement();
             ResultSet rs = stmt.executeQuery(selectAllSQL)) {
            while (rs.next()) {
                UUID uuid = UUID.fromString(rs.getString("uuid"));
                int pointsGiven = rs.getInt("points_given");
                int pointsRemoved = rs.getInt("points_removed");
                int infractionsAdded = rs.getInt("infractions_added");
                int resetsPerformed = rs.getInt("resets_performed");
                // Every action ends in a newline, and split drops trailing empty pieces, so the
                // list holds one entry per action; Arrays.asList makes it fixed-size, so callers
                // cannot append to it.
                List<String> actions = Arrays.asList(rs.getString("actions").split("\n"));
                allIssuerData.put(uuid, new IssuerData(uuid, pointsGiven, pointsRemoved, infractionsAdded, resetsPerformed, actions));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return allIssuerData;
    }
}
