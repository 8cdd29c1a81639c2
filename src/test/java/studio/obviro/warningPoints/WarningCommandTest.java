/*
 * Drives every /warning action through console lines and player commands against the default
 * files, checking exact messages, the view history, the issuer record, cooldowns and caps,
 * infraction sums, reloads, permissions and tab completion. Each test enables a fresh plugin in an
 * empty folder, so points and records start at zero.
 */
package studio.obviro.warningPoints;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class WarningCommandTest extends PluginTest {
    /**
     * Plugin messages carry this prefix; the usage line, the player-only reply and the view and
     * viewissuer body lines do not.
     */
    private static final String PREFIX = "[Warnings] ";

    @BeforeEach
    void enable() throws Exception {
        // No keys given, so the plugin writes and uses its default files.
        start();
    }

    @Test
    void usageAndOwnPoints() {
        // With no action the usage is sent unprefixed; points is refused to the console because it
        // reads the sender's own total.
        assertEquals(List.of("Usage: /warning <points|add|remove|reset|view|infractions|viewissuer|reload>"), console("warning"));
        assertEquals(List.of("player only command"), console("warning points"));
        join("Steve");
        console("warning add Steve 3 false");
        assertEquals(List.of(PREFIX + "You have 3 warning points."), as("Steve", "warning points"));
    }

    @Test
    void addStoresTheCommentTellsTheTargetAndRecordsTheIssuer() {
        Player steve = join("Steve");
        join("Mod", "warningpoints.add", "warningpoints.add.10", "warningpoints.viewissuer");
        assertEquals(List.of(PREFIX + "Added 3 points to Steve."), as("Mod", "warning add Steve 3 true being rude"));
        assertEquals(PREFIX + "Mod gave you 3 warning points: being rude", steve.getMessages().get(0));
        // The false flag means no notice, so Steve's message count stays at 1.
        console("warning add Steve 1 false");
        assertEquals(1, steve.getMessages().size());

        List<String> view = console("warning view Steve");
        assertEquals("Steve has 4 warning points", view.get(0));
        // History is newest first, and an add without a comment stores a default naming the
        // issuer.
        assertTrue(view.get(1).endsWith("CONSOLE +1: Points added by CONSOLE"), view.get(1));
        assertTrue(view.get(2).endsWith("Mod +3: being rude"), view.get(2));

        List<String> issuer = as("Mod", "warning viewissuer Mod");
        // Index 1 holds the given count; index 6 is the first record, and a size of 7 means Mod
        // has exactly one record, since the console's add is not counted for Mod.
        assertEquals("Points given: 3", issuer.get(1));
        assertTrue(issuer.get(6).endsWith("] 3 to Steve"), issuer.get(6));
        assertEquals(7, issuer.size());
    }

    @Test
    void addIsRefusedOnCooldownOverTheCapForBadAmountsAndUnknownPlayers() {
        join("Steve");
        // Mod holds both caps, and the refusal below quotes 5, so the larger cap applies.
        join("Mod", "warningpoints.add", "warningpoints.add.2", "warningpoints.add.5");
        assertEquals(List.of(PREFIX + "You may add at most 5 points."), as("Mod", "warning add Steve 6"));
        // Mod's only earlier use was the refused 6, yet this valid amount is refused on cooldown.
        assertEquals(List.of(PREFIX + "Please wait before using this again."), as("Mod", "warning add Steve 1"));
        // The console meets no cooldown; a non-number amount and a player who never joined are
        // refused.
        assertEquals(List.of(PREFIX + "Invalid amount."), console("warning add Steve many"));
        assertEquals(List.of(PREFIX + "Player not found."), console("warning add Alex 1"));
        // None of the four attempts changed Steve's total.
        assertPoints("Steve", 0);
    }

    @Test
    void removeIsFlooredAtZero() {
        Player steve = join("Steve");
        join("Mod", "warningpoints.remove", "warningpoints.viewissuer");
        console("warning add Steve 3 false");
        // The reply, history and issuer record all show the 5 asked for, while the total stops at
        // 0 rather than 3 - 5 = -2.
        assertEquals(List.of(PREFIX + "Removed 5 points from Steve."), as("Mod", "warning remove Steve 5 true forgiven"));
        assertEquals(PREFIX + "Mod removed 5 of your warning points: forgiven", steve.getMessages().get(0));
        List<String> view = console("warning view Steve");
        assertEquals("Steve has 0 warning points", view.get(0));
        assertTrue(view.get(1).endsWith("Mod -5: forgiven"), view.get(1));
        List<String> issuer = as("Mod", "warning viewissuer Mod");
        assertEquals("Points removed: 5", issuer.get(2));
        assertTrue(issuer.get(6).endsWith("] -5 to Steve"), issuer.get(6));
    }

    @Test
    void resetReplacesTheHistoryWithOneEntry() {
        join("Steve");
        join("Mod", "warningpoints.reset", "warningpoints.viewissuer");
        console("warning add Steve 3 false");
        console("warning add Steve 4 false");
        assertEquals(List.of(PREFIX + "Reset the points of Steve."), as("Mod", "warning reset Steve"));
        List<String> view = console("warning view Steve");
        assertEquals(2, view.size());
        assertEquals("Steve has 0 warning points", view.get(0));
        // Reset leaves one history line of +0, while the issuer record at 282 holds the -7 that
        // was cleared (3 + 4).
        assertTrue(view.get(1).endsWith("Mod +0: Points reset"), view.get(1));
        List<String> issuer = as("Mod", "warning viewissuer Mod");
        // Index 4 follows points given, points removed and infractions added at 1 to 3.
        assertEquals("Resets performed: 1", issuer.get(4));
        assertTrue(issuer.get(6).endsWith("] -7 to Steve (reset)"), issuer.get(6));
    }

    @Test
    void viewShowsNewestCommentsFirstByPages() {
        join("Steve");
        for (int i = 1; i <= 7; i++) {
            console("warning add Steve 1 false reason " + i);
        }
        List<String> first = console("warning view Steve");
        // Five comments per page by default: header, reasons 7 down to 3 and the page line make 7,
        // and 7 comments make 2 pages.
        assertEquals(7, first.size());
        assertTrue(first.get(1).endsWith("reason 7"), first.get(1));
        assertTrue(first.get(5).endsWith("reason 3"), first.get(5));
        assertEquals("[<] Page 1/2 [>]", first.get(6));
        List<String> second = console("warning view Steve 2");
        // Page 2 holds the two oldest reasons: header, 2 lines and the page line.
        assertEquals(4, second.size());
        assertTrue(second.get(1).endsWith("reason 2"), second.get(1));
        assertTrue(second.get(2).endsWith("reason 1"), second.get(2));
        assertEquals("[<] Page 2/2 [>]", second.get(3));
    }

    @Test
    void infractionsSumKnownKeysAndReportUnknownOnes() {
        Player steve = join("Steve");
        // The unknown key is reported first and the known ones summed to 5; "Swearing" matches the
        // lower-case key completed at 362, so lookup ignores case while the reply echoes the name
        // as typed.
        assertEquals(List.of(PREFIX + "Unknown infraction: bogus", PREFIX + "Added 5 points to Steve for spam, Swearing."),
                console("warning infractions Steve spam bogus Swearing"));
        assertEquals(List.of(PREFIX + "You received 5 warning points for spam, Swearing.",
                PREFIX + "Steve, you have reached 5 warning points."), steve.getMessages());
        assertEquals(List.of(PREFIX + "Unknown infraction: bogus", PREFIX + "No valid infractions given."),
                console("warning infractions Steve bogus"));
        List<String> view = console("warning view Steve");
        assertEquals("Steve has 5 warning points", view.get(0));
        assertTrue(view.get(1).endsWith("CONSOLE +5: Infractions: spam, Swearing"), view.get(1));
    }

    @Test
    void viewIssuerWithoutRecord() {
        join("Steve");
        // Steve never issued anything, so he has no issuer record.
        assertEquals(List.of(PREFIX + "Steve has issued no warnings."), console("warning viewissuer Steve"));
    }

    @Test
    void reloadReadsEachFileAgain() throws Exception {
        join("Steve");
        // Adds a 4-point infraction and replaces every threshold with one level at 1 point;
        // neither is seen until its reload.
        edit("infractions.yml", "violations.trolling", 4);
        edit("thresholds.yml", "thresholds", List.of(Map.of("points", 1, "message", "{prefix} first level")));
        assertEquals(List.of(PREFIX + "Infractions reloaded."), console("warning reload infractions"));
        assertEquals(List.of(PREFIX + "Thresholds reloaded."), console("warning reload thresholds"));
        assertEquals(PREFIX + "Added 4 points to Steve for trolling.", console("warning infractions Steve trolling").get(0));
        // Index 1 because the infraction notice came first; 0 to 4 crosses the 1-point level, and
        // {prefix} in the message is filled in.
        assertEquals(PREFIX + "first level", server.player("Steve").getMessages().get(1));

        edit("language.yml", "messages.points_added", "Gave {amount} to {player}.", "formats.player_data_header", "{player}: {points}");
        assertEquals(List.of(PREFIX + "Language reloaded."), console("warning reload language"));
        // The new text has no {prefix}, so the reply comes out unprefixed.
        assertEquals(List.of("Gave 1 to Steve."), console("warning add Steve 1 false"));
        // 4 from trolling plus the 1 just added.
        assertEquals("Steve: 5", console("warning view Steve").get(0));

        edit("config.yml", "comments_per_page", 1);
        assertEquals(List.of(PREFIX + "Config reloaded."), console("warning reload config"));
        // One comment per page puts the page line at index 2, and Steve's 2 comments make 2 pages.
        assertEquals("[<] Page 1/2 [>]", console("warning view Steve").get(2));
        // An unknown reload type names the four that exist.
        assertEquals(List.of(PREFIX + "Reload config, infractions, language or thresholds."), console("warning reload everything"));
    }

    @Test
    void actionsNeedTheirPermission() {
        // Steve holds only the node of a made-up action; the loop shows Mod is refused even for
        // that action, so the permission is checked before the action is known, and Steve then
        // gets the unknown-action reply.
        join("Steve", "warningpoints.frobnicate");
        join("Mod");
        for (String action : List.of("add Mod 1", "remove Mod 1", "reset Mod", "view Mod", "infractions Mod spam",
                "viewissuer Mod", "reload config", "frobnicate")) {
            assertEquals(List.of(PREFIX + "You do not have permission to do that."), as("Mod", "warning " + action), action);
        }
        assertEquals(List.of(PREFIX + "Unknown action."), as("Steve", "warning frobnicate"));
    }

    @Test
    void tabCompletesActionsPlayersReloadTypesAndInfractions() {
        join("Steve");
        join("Alex");
        // Matches come in ACTIONS order, not sorted.
        assertEquals(List.of("remove", "reset", "reload"), server.tab(server.getConsoleSender(), "warning re"));
        assertEquals(List.of("Steve"), server.tab(server.getConsoleSender(), "warning add st"));
        // The trailing space makes an empty last word, which keeps every reload type.
        assertEquals(List.of("config", "infractions", "language", "thresholds"), server.tab(server.getConsoleSender(), "warning reload "));
        // "griefing" is not a key, yet the word after it is still completed, offering only keys
        // starting with s.
        assertEquals(List.of("spam", "swearing"), server.tab(server.getConsoleSender(), "warning infractions Steve griefing s"));
    }
}
