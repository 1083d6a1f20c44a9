package pl.normevia.kokslib.client.notification;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Visual type of a client-side notification.
 */
@Environment(EnvType.CLIENT)
public enum NotificationType {
    /**
     * Each type has its accent colour as ARGB in a signed int, plus a default display time in ms.
     */
    INFO(-6575684, 4000L),
    SUCCESS(-77561, 4000L),
    WARNING(-22232, 7000L),
    ERROR(-40067, 9000L);

    private final int color;
    private final long durationMs;

    NotificationType(int color, long durationMs) {
        this.color = color;
        this.durationMs = durationMs;
    }

    public int color() {
        return color;
    }

    public long durationMs() {
        return durationMs;
    }
}
