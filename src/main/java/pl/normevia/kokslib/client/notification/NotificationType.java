package pl.normevia.kokslib.client.notification;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import pl.normevia.kokslib.client.gui.UiTheme;

/**
 * Visual type of a client-side notification.
 */
@Environment(EnvType.CLIENT)
public enum NotificationType {
    /**
     * Each type has its accent colour as ARGB, plus a default display time in ms.
     */
    INFO(0xFF9BA9BC, 4000L),
    SUCCESS(UiTheme.ACCENT, 4000L),
    WARNING(UiTheme.WARNING, 7000L),
    ERROR(UiTheme.DANGER, 9000L);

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
