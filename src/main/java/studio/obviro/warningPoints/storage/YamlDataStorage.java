/*
 * Keeps player points and issuer statistics in two YAML files, loaded fully into memory at
 * construction and written back whole after each change. Player data sits under players.<uuid>
 * with points and comments keys, issuer data under issuers.<uuid> with four counters and an
 * actions list. Reads come from the in-memory configurations, so edits made to the files
 * afterwards are not seen by this instance. Save failures are printed and swallowed while the
 * in-memory change remains.
 */
package studio.obviro.warningPoints.storage;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;

public class YamlDataStorage implements DataStorage
{
    /**
     * Each file is paired with the configuration loaded from it; the save helpers write that
     * configuration back to the same file.
     */
    private File playerFile;
    private File issuerFile;
    private YamlConfiguration playerConfig;
    private YamlConfiguration issuerConfig;

    /**
     * loadConfiguration gives an empty configuration when a file does not exist yet, so a first
     * run starts with no players or issuers.
     */
    public YamlDataStorage(File playerFile, File issuerFile) {
        this.playerFile = playerFile;
        this.issuerFile = issuerFile;
        this.playerConfig = YamlConfiguration.loadConfiguration(playerFile);
        this.issuerConfig = YamlConfiguration.loadConfiguration(issuerFile);
    }

    @Override
    public void savePlayerData(UUID uuid, int points, List<String> comments) {
        playerConfig.set("players." + uuid + ".points", points);
        playerConfig.set("players." + uuid + ".comments", comments);
        // The whole player file is rewritten on each call, so the cost grows with the number of
        // stored players.
        savePlayerConfig();
    }

    @Override
    public int getPlayerPoints(UUID uuid) {
        // Players never saved read as 0.
        return playerConfig.getInt("players." + uuid + ".points", 0);
    }

    @Override
    public List<String> getPlayerComments(UUID uuid) {
        // getStringList yields an empty list for a missing path.
        return playerConfig.getStringList("players." + uuid + ".comments");
    }

    @Override
    public Map<UUID, Integer> getAllPlayerPoints() {
        Map<UUID, Integer> allPoints = new HashMap<>();
        if (playerConfig.contains("players")) {
            for (String uuidString : playerConfig.getConfigurationSection("players").getKeys(false)) {
                UUID uuid = UUID.fromString(uuidString);
                int points = playerConfig.getInt("players." + uuidString + ".points", 0);
                allPoints.put(uuid, points);
            }
        }
        return allPoints;
    }

    @Override
    public void savePlayerDataBatch(List<PlayerData> batch) {
        for (PlayerData data : batch) {
            playerConfig.set("players." + data.uuid() + ".points", data.points());
            playerConfig.set("players." + data.uuid() + ".comments", data.comments());
        }
        savePlayerConfig();
    }

    @Override
    public void close() {
        savePlayerConfig();
        saveIssuerConfig();
    }

    private void savePlayerConfig() {
        try {
            playerConfig.save(playerFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void saveIssuerConfig() {
        try {
            issuerConfig.save(issuerFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void saveIssuerAction(UUID issuerUUID, UUID targetUUID, int pointsChanged, boolean isInfraction, boolean isReset) {
        // Read-modify-write: each counter missing from the file starts at 0, then all four
        // counters and the action list are set and the issuer file saved.
        String issuerPath = "issuers." + issuerUUID;
        int pointsGiven = issuerConfig.getInt(issuerPath + ".points_given", 0);
        int pointsRemoved = issuerConfig.getInt(issuerPath + ".points_removed", 0);
        int infractionsAdded = issuerConfig.getInt(issuerPath + ".infractions_added", 0);
        int resetsPerformed = issuerConfig.getInt(issuerPath + ".resets_performed", 0);
        List<String> actions = issuerConfig.getStringList(issuerPath + ".actions");

        // Zero falls into the else branch, where subtracting 0 leaves pointsRemoved unchanged; +4
        // adds 4 to pointsGiven, -4 adds 4 to pointsRemoved.
        if (pointsChanged > 0) {
            pointsGiven += pointsChanged;
        } else {
            pointsRemoved -= pointsChanged;
        }

        if (isInfraction) {
            infractionsAdded++;
        }

        if (isReset) {
            resetsPerformed++;
        }

        // Same pipe-separated layout as the MySQL log but without a trailing newline, because each
        // action is its own list element.
        String action = String.format("%s|%d|%b|%b|%s", targetUUID, pointsChanged, isInfraction, isReset, new Date().getTime());
        actions.add(action);

        issuerConfig.set(issuerPath + ".points_given", pointsGiven);
        issuerConfig.set(issuerPath + ".points_removed", pointsRemoved);
        issuerConfig.set(issuerPath + ".infractions_added", infractionsAdded);
        issuerConfig.set(issuerPath + ".resets_performed", resetsPerformed);
        issuerConfig.set(issuerPath + ".actions", actions);

        saveIssuerConfig();
    }

    @Override
    public Map<UUID, IssuerData> getAllIssuerData() {
        Map<UUID, IssuerData> allIssuerData = new HashMap<>();
        if (issuerConfig.contains("issuers")) {
            for (String uuidString : issuerConfig.getConfigurationSection("issuers").getKeys(false)) {
                UUID uuid = UUID.fromString(uuidString);
                String issuerPath = "issuers." + uuidString;
                int pointsGiven = issuerConfig.getInt(issuerPath + ".points_given", 0);
                int pointsRemoved = issuerConfig.getInt(issuerPath + ".points_removed", 0);
                int infractionsAdded = issuerConfig.getInt(issuerPath + ".infractions_added", 0);
                int resetsPerformed = issuerConfig.getInt(issuerPath + ".resets_performed", 0);
                List<String> actions = issuerConfig.getStringList(issuerPath + ".actions");
                allIssuerData.put(uuid, new IssuerData(uuid, pointsGiven, pointsRemoved, infractionsAdded, resetsPerformed, actions));
            }
        }
        return allIssuerData;
    }
}
