/*
 * Draws the stack of active notifications on the HUD and a fixed two-entry sample for the editor.
 * render reads the live placement from the preferences and the visible entries from the
 * NotificationCenter, while renderPreview builds sample entries. Both go through draw, which sizes
 * the box with bounds, blurs the backdrop behind it, then translates and scales the GUI matrix so
 * drawStack can lay out entries in unscaled local coordinates. The blur helper lives as long as
 * the renderer and is released by close.
 */
package pl.normevia.kokslib.client.notification;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_9779;

import pl.normevia.kokslib.client.KoksLibClient;
import pl.normevia.kokslib.client.compat.MinecraftGuiCompat;
import pl.normevia.kokslib.client.config.KoksLibPreferences;
import pl.normevia.kokslib.client.gui.UiTheme;
import pl.normevia.kokslib.client.hud.HudBackdropBlur;
import pl.normevia.kokslib.client.hud.HudBounds;
import pl.normevia.kokslib.client.hud.HudPlacementMath;
import pl.normevia.kokslib.client.hud.HudPrimitives;
import pl.normevia.kokslib.client.hud.KoksHudRenderer;
import pl.normevia.kokslib.config.KoksHudPlacement;

/**
 * Compact notification stack.
 */
@Environment(EnvType.CLIENT)
public final class KoksNotificationRenderer implements KoksHudRenderer {
    public static final String ELEMENT_ID = "kokslib:notifications";
    /**
     * Unscaled size of one entry; with GAP these fix the stack height, n entries taking n*42 +
     * (n-1)*6, so five take 234.
     */
    public static final int WIDTH = 212;
    public static final int HEIGHT = 42;
    public static final int GAP = 6;

    private final class_310 client = class_310.method_1551();
    private final NotificationCenter center;
    private final KoksLibPreferences preferences;
    private final HudBackdropBlur blur = new HudBackdropBlur();

    public KoksNotificationRenderer(NotificationCenter center, KoksLibPreferences preferences) {
        this.center = center;
        this.preferences = preferences;
    }

    @Override
    public String id() {
        return ELEMENT_ID;
    }

    @Override
    public void render(class_332 context, class_9779 tickCounter) {
        // Nothing is drawn while either client field is null.
        if (client.field_1687 == null || client.field_1724 == null) {
            return;
        }
        KoksHudPlacement placement = preferences.get().notifications;
        if (!placement.enabled()) {
            return;
        }
        draw(context, placement, center.visible(NotificationCenter.monotonicMs()), false);
    }

    public void renderPreview(class_332 context, KoksHudPlacement placement) {
        // Created at time 0 with the largest possible lifetime so they never count as expired;
        // drawStack pins their progress anyway.
        var preview = List.of(
                new HudNotification(NotificationType.SUCCESS,
                        KoksLibClient.texts().text("notification.kokslib.preview.success"),
                        KoksLibClient.texts().text("notification.kokslib.preview.message"), 0L, Long.MAX_VALUE),
                new HudNotification(NotificationType.WARNING,
                        KoksLibClient.texts().text("notification.kokslib.preview.warning"),
                        KoksLibClient.texts().text("notification.kokslib.preview.warning_message"), 0L, Long.MAX_VALUE)
        );
        draw(context, placement, preview, true);
    }

    public HudBounds bounds(int screenWidth, int screenHeight, KoksHudPlacement placement, int count) {
        // Count is clamped to 1..MAX_VISIBLE, so zero still yields a one-entry box and more than
        // five yields five; count 2 gives height 2*42 + 6 = 90 before scaling.
        int visible = Math.max(1, Math.min(NotificationCenter.MAX_VISIBLE, count));
        // Scale combines the saved value with a value read from the client window, the same way
        // draw computes it.
        float scale = HudPlacementMath.effectiveScale(placement.scale, client.method_22683().method_4495());
        return HudPlacementMath.bounds(screenWidth, screenHeight, placement, scale, WIDTH,
                visible * HEIGHT + (visible - 1) * GAP);
    }

    private void draw(class_332 context, KoksHudPlacement placement, List<HudNotification> entries,
                      boolean preview) {
        int count = Math.min(NotificationCenter.MAX_VISIBLE, entries.size());
        // An empty list draws nothing, not even the blur.
        if (count == 0) {
            return;
        }
        HudBounds bounds = bounds(context.method_51421(), context.method_51443(), placement, count);
        // The backdrop is captured and blurred in screen coordinates before the matrix changes, so
        // it lines up with the scaled box.
        blur.capture(client);
        blur.draw(context, bounds);
        MinecraftGuiCompat.push(context);
        MinecraftGuiCompat.translate(context, bounds.x(), bounds.y());
        // Same scale that bounds used, so the drawn stack fills exactly the box it computed.
        float scale = HudPlacementMath.effectiveScale(placement.scale, client.method_22683().method_4495());
        MinecraftGuiCompat.scale(context, scale, scale);
        // The accent bar faces the nearer screen edge: a box whose centre lies right of the screen
        // centre gets it on the right.
        boolean accentOnRight = bounds.x() + bounds.width() / 2 > context.method_51421() / 2;
        drawStack(context, entries, preview, accentOnRight);
        // Pop must pair with push so later HUD drawing does not inherit this translate and scale.
        MinecraftGuiCompat.pop(context);
    }

    private void drawStack(class_332 context, List<HudNotification> entries, boolean preview,
                           boolean accentOnRight) {
        // One clock reading per frame, so every entry ages against the same moment.
        long now = NotificationCenter.monotonicMs();
        int index = 0;
        for (HudNotification notification : entries) {
            if (index >= NotificationCenter.MAX_VISIBLE) {
                break;
            }
            // Slide in during the first 12% of life, fade out during the last 18%.
            double progress = preview ? 0.40 : notification.lifeProgress(now);
            // Preview progress 0.40 falls in neither window, so samples are opaque and unshifted.
            // Example: progress 0.91 gives alpha (1 - 0.91) / 0.18 = 0.5.
            float alpha = progress > 0.82 ? (float) Math.clamp((1.0 - progress) / 0.18, 0.0, 1.0) : 1.0f;
            float entrance = progress < 0.12 ? (float) (1.0 - progress / 0.12) : 0.0f;
            // Progress 0.06 gives entrance 0.5, shifting the entry round(0.5 * 18) = 9 px right;
            // the shift reaches 0 at 12%.
            int x = Math.round(entrance * 18.0f);
            // Entries stack downward from the top of the box in list order, newest first as the
            // center supplies them.
            int y = index * (HEIGHT + GAP);
            int color = notification.type().color();
            HudPrimitives.glassPanel(context, x, y, WIDTH, HEIGHT, alpha);
            if (accentOnRight) {
                context.method_25294(x + WIDTH - 4, y + 1, x + WIDTH - 1, y + HEIGHT - 1,
                        UiTheme.withAlpha(color, alpha));
            } else {
                context.method_25294(x + 1, y + 1, x + 4, y + HEIGHT - 1, UiTheme.withAlpha(color, alpha));
            }
            context.method_27535(client.field_1772, notification.title(), x + 12, y + 8,
                    UiTheme.withAlpha(color, alpha));
            // The message is flattened to a plain string and limited with WIDTH - 24 = 188,
            // matching the 12 px inset on each side.
            String message = client.field_1772.method_27523(notification.message().getString(), WIDTH - 24);
            context.method_25303(client.field_1772, message, x + 12, y + 23,
                    UiTheme.withAlpha(UiTheme.TEXT_MUTED, alpha));
            index++;
        }
    }

    @Override
    public void close() {
        blur.close();
    }
}
