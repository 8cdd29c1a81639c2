/*
 * Checks the event side of the plugin: the chat filter, threshold messages and commands, and point
 * decay over scheduler ticks, including after quitting, after a config reload and after restarting
 * with a player already online. Work from events and decay lands on later ticks, so tests advance
 * the scheduler and, for decay, wait on its asynchronous save.
 */
package studio.obviro.warningPoints;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class WarningListenerTest extends PluginTest {
    private static final String PREFIX = "[Warnings] ";

    @Test
    void chatFilterCancelsForbiddenLinesUnlessPassThrough() throws Exception {
        start();
        Player steve = join("Steve");
        // The cancelled line is not echoed, so the console got nothing.
        assertEquals(List.of(), console("chat Steve you are an IDIOT"));
        // The warning and the point are checked only after one tick.
        ticks(1);
        assertEquals(List.of(PREFIX + "Watch your language: that word is forbidden."), steve.getMessages());
        List<String> view = console("warning view Steve");
        assertEquals("Steve has 1 warning points", view.get(0));
        // The stored comment holds the line in lower case and names "system" as issuer.
        assertTrue(view.get(1).endsWith("system +1: Used forbidden word: you are an idiot"), view.get(1));

        // "noobish" passes while "hi noob" below is cancelled, so a forbidden word must stand
        // alone.
        assertEquals(List.of("<Steve> a noobish question"), console("chat Steve a noobish question"));
        assertEquals(List.of(), console("chat Steve hi noob"));
        edit("config.yml", "forbidden_pass_through", true);
        console("warning reload config");
        // Pass-through shows the line yet still counts it: idiot, noob and idiot give 3 points.
        assertEquals(List.of("<Steve> idiot"), console("chat Steve idiot"));
        ticks(1);
        assertPoints("Steve", 3);
    }

    @Test
    void thresholdsFireWhenCrossedUpwardOnly() throws Exception {
        start();
        Player steve = join("Steve");
        // 0 to 4 crosses no threshold.
        console("warning add Steve 4 false");
        assertEquals(List.of(), steve.getMessages());
        // 4 to 11 crosses both 5 and 10, and both messages are sent in that order.
        console("warning add Steve 7 false");
        assertEquals(List.of(PREFIX + "Steve, you have reached 5 warning points.",
                PREFIX + "Steve, you have reached 10 warning points."), steve.getMessages());
        ticks(1);
        List<String> consoleMessages = server.getConsoleSender().getMessages();
        // The 10-point kick reaches the console as a host command only after a tick.
        assertEquals("CONSOLE ran host command (not carried out): kick Steve You have reached 10 warning points",
                consoleMessages.get(consoleMessages.size() - 1));
        // 11 to 8 to 9 goes down and then up without reaching 10, so the count stays at 2.
        console("warning remove Steve 3 false");
        console("warning add Steve 1 false");
        assertEquals(2, steve.getMessages().size());
    }

    @Test
    void pointsDecayEachIntervalWhileOnlineAndEnabled() throws Exception {
        // One interval is 1200 ticks, a minute at 20 ticks a second, as the 1199 plus 1 ticks
        // below show.
        start("decay_interval", 1, "decay_amount", 2, "notify_on_points_decay", true);
        Player steve = join("Steve");
        console("warning add Steve 3 false");
        ticks(1199);
        assertPoints("Steve", 3);
        ticks(1);
        // 3 - 2 leaves 1.
        tickUntil(() -> steve.getMessages().contains(PREFIX + "2 of your warning points decayed; you now have 1."));
        ticks(1200);
        // Only 1 point can go at 1, so decay stops at 0.
        tickUntil(() -> steve.getMessages().contains(PREFIX + "1 of your warning points decayed; you now have 0."));
        List<String> view = console("warning view Steve");
        assertEquals("Steve has 0 warning points", view.get(0));
        // Newest first, the smaller decay comes before the first one.
        assertEquals(List.of("Points decayed: -1", "Points decayed: -2"), view.subList(1, 3));

        console("warning add Steve 4 false");
        // Offline for more than an interval, Steve keeps all 4 points.
        console("quit Steve");
        ticks(1300);
        // The sleep gives any asynchronous save time to finish before the check.
        Thread.sleep(200);
        join("Steve");
        assertPoints("Steve", 4);

        // Turning decay off by reload stops it even while Steve is online.
        edit("config.yml", "decay_enabled", false);
        console("warning reload config");
        ticks(1300);
        Thread.sleep(200);
        assertPoints("Steve", 4);
    }

    @Test
    void enablingStartsOneDecayTaskForEachPlayerOnline() throws Exception {
        start("decay_interval", 1);
        join("Steve");
        console("warning add Steve 5 false");
        server.stop();
        server = new Server(root);
        // Steve is online before the plugin loads, so no join event reaches it, yet decay runs
        // after 1200 ticks.
        server.console("join Steve");
        server.load(new File("target/classes"));
        ticks(1200);
        // Three lines are the header, the add and the one decay, taking 5 down to 4.
        tickUntil(() -> console("warning view Steve").size() == 3);
        assertPoints("Steve", 4);
        // Quitting stops the task started at enable, so the total stays at 4.
        console("quit Steve");
        ticks(1300);
        Thread.sleep(200);
        join("Steve");
        assertPoints("Steve", 4);
    }

    /** Ticks until the condition holds, giving the decay's asynchronous save time to land. */
    private void tickUntil(BooleanSupplier condition) throws InterruptedException {
        // Up to 100 rounds of 50 ms and one tick, about 5 seconds, before the assert fails.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ticks(1);
        }
        assertTrue(condition.getAsBoolean());
    }
}
