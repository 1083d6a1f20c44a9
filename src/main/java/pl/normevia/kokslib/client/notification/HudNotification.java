/*
 * Carries one notification's text, type, creation time and lifetime, and reports how far through
 * that lifetime a clock reading falls.
 */
package pl.normevia.kokslib.client.notification;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;

/**
 * Immutable message stored in the notification queue.
 */
@Environment(EnvType.CLIENT)
public record HudNotification(NotificationType type, class_2561 title, class_2561 message,
                              long createdAtMs, long durationMs) {
    public double lifeProgress(long nowMs) {
        // Created at 1000 with 4000 ms, a reading of 3000 gives 0.5.
        return Math.clamp((double) (nowMs - createdAtMs) / durationMs, 0.0, 1.0);
    }

    public boolean isExpired(long nowMs) {
        return nowMs - createdAtMs >= durationMs;
    }
}
