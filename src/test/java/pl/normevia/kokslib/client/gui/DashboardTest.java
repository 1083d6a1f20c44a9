/*
 * Registers one inactive module and one active module with two actions, opens the dashboard with a
 * key tick, and checks the card order, the badge under each name, that an unavailable action is
 * hidden, and that clicking the visible action runs it once.
 */
package pl.normevia.kokslib.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.class_310;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.normevia.kokslib.StandInGame;
import pl.normevia.kokslib.api.KoksModModule;
import pl.normevia.kokslib.api.KoksModsRegistry;
import pl.normevia.kokslib.api.KoksModuleAction;

class DashboardTest {
    @TempDir
    static Path gameDir;

    @Test
    void cardsAreSortedWithTheirBadgeAndTheFirstAvailableActionRuns() {
        class_310 client = StandInGame.start(gameDir);
        AtomicInteger runs = new AtomicInteger();
        KoksModsRegistry.register(new KoksModModule("zeta", "Zeta", "2.0.0", "Zeta", null, () -> false));
        KoksModsRegistry.register(new KoksModModule("alpha", "alpha", "1.0.0", "alpha", null, () -> true, () -> null, List.of(),
                List.of(new KoksModuleAction("Hidden", () -> false, runs::decrementAndGet),
                        new KoksModuleAction("Run me", () -> true, runs::incrementAndGet))));
        client.tick("key 268");

        List<String> frame = client.render();
        int alpha = StandInGame.at(frame, "alpha")[1];
        int zeta = StandInGame.at(frame, "Zeta")[1];
        // 'Z' comes before 'a' in plain character order, so alpha above Zeta shows that cards are
        // sorted without regard to case.
        assertTrue(alpha < zeta, frame::toString);
        // Each badge is drawn 10 pixels below its card's name: Active for the module whose
        // supplier returns true, Installed for the one that returns false.
        assertEquals(alpha + 10, StandInGame.at(frame, "Active")[1]);
        assertEquals(zeta + 10, StandInGame.at(frame, "Installed")[1]);
        assertFalse(StandInGame.drawn(frame, "Hidden"));

        StandInGame.click(client, "Run me");
        // Exactly 1, so the visible action ran once and the hidden action's decrement never did.
        assertEquals(1, runs.get());
    }
}
