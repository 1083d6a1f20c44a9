/*
 * Keeps recent notifications newest first, capped at 24, and hands out at most five unexpired
 * ones. push stamps each entry with a monotonic millisecond clock, and visible prunes expired
 * entries against a reading from the same clock before copying the head of the queue.
 */
package pl.normevia.kokslib.client.notification;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;

/**
 * Client-side notification queue.
 */
@Environment(EnvType.CLIENT)
public final class NotificationCenter {
    public static final int MAX_VISIBLE = 5;
    private static final int MAX_QUEUED = 24;

    private final Deque<HudNotification> notifications = new ArrayDeque<>();

    public void push(NotificationType type, class_2561 title, class_2561 message) {
        push(type, title, message, type.durationMs());
    }

    public void push(NotificationType type, class_2561 title, class_2561 message,
                     long durationMs) {
        notifications.addFirst(new HudNotification(type, title, message, monotonicMs(), durationMs));
        // Newest entries go to the front, so overflow drops the oldest from the back.
        while (notifications.size() > MAX_QUEUED) {
            notifications.removeLast();
        }
    }

    public List<HudNotification> visible(long nowMs) {
        // Pruning happens only here, so expired entries stay queued until the next read.
        notifications.removeIf(entry -> entry.isExpired(nowMs));
        List<HudNotification> visible = new ArrayList<>(MAX_VISIBLE);
        int count = 0;
        for (HudNotification notification : notifications) {
            if (count++ >= MAX_VISIBLE) {
                break;
            }
            visible.add(notification);
        }
        return List.copyOf(visible);
    }

    public void clear() {
        notifications.clear();
    }

    public static long monotonicMs() {
        // nanoTime is not wall time, so these values are only meaningful compared with each other.
        return System.nanoTime() / 1_000_000L;
    }
}
