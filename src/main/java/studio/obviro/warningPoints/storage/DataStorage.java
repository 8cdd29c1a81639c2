/*
 * Defines the storage contract for per-player point totals with comment lists, and for per-issuer
 * tallies of points given, points removed, infractions and resets. PlayerData carries one row for
 * batch saves; IssuerData carries one issuer's totals and action log.
 */
package studio.obviro.warningPoints.storage;

import java.util.List;
import java.util.Map;
import java.util.UUID;

public interface DataStorage
{
    void savePlayerData(UUID uuid, int points, List<String> comments);
    int getPlayerPoints(UUID uuid);
    List<String> getPlayerComments(UUID uuid);
    Map<UUID, Integer> getAllPlayerPoints();
    void close();
    void savePlayerDataBatch(List<PlayerData> batch);

    record PlayerData(UUID uuid, int points, List<String> comments) {}

    void saveIssuerAction(UUID issuerUUID, UUID targetUUID, int pointsChanged, boolean isInfraction, boolean isReset);

    Map<UUID, IssuerData> getAllIssuerData();

    record IssuerData(UUID uuid, int pointsGiven, int pointsRemoved, int infractionsAdded, int resetsPerformed, List<String> actions) {}
}
