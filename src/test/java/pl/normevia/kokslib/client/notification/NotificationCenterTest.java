/*
 * Checks NotificationCenter's ordering and limits. visible(now) is expected to list live
 * notifications newest first and show at most five, from a queue that keeps only the newest 24. A
 * notification drops out once its duration has passed, and older ones move up in its place.
 */
package pl.normevia.kokslib.client.notification;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import net.minecraft.class_2561;

import org.junit.jupiter.api.Test;

class NotificationCenterTest {

    private static List<String> titles(List<HudNotification> notifications) {
        return notifications.stream().map(notification -> notification.title().getString()).toList();
    }

    @Test
    void newestFirstWithinTheVisibleAndQueueCaps() {
        NotificationCenter center = new NotificationCenter();
        // Thirty pushes, each lasting 60 seconds, so more arrive than either limit allows.
        for (int index = 0; index < 30; index++) {
            center.push(NotificationType.INFO, class_2561.method_43470("n" + index), class_2561.method_43470(""), 60_000L);
        }
        // Read after all the pushes, so each one was made at or before this time.
        long now = NotificationCenter.monotonicMs();

        assertEquals(List.of("n29", "n28", "n27", "n26", "n25"), titles(center.visible(now)));
        // Only the newest 24 are queued: once they expire, nothing older comes back.
        assertEquals(List.of(), center.visible(now + 60_000L));
    }

    @Test
    void expiredNotificationsLeaveAndOlderOnesMoveUp() {
        NotificationCenter center = new NotificationCenter();
        center.push(NotificationType.INFO, class_2561.method_43470("long"), class_2561.method_43470(""), 10_000L);
        center.push(NotificationType.INFO, class_2561.method_43470("short"), class_2561.method_43470(""), 1_000L);
        long now = NotificationCenter.monotonicMs();

        assertEquals(List.of("short", "long"), titles(center.visible(now)));
        // One second later "short" has expired, having been pushed no later than now, while "long"
        // still has nine seconds left.
        assertEquals(List.of("long"), titles(center.visible(now + 1_000L)));
    }
}
