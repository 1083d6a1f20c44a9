/*
 * Keeps a reduced-size render target that capture() refreshes from the client's main target.
 * draw() then stretches that target behind a HUD rectangle as five layered quads: one at the exact
 * spot and four shifted by about one texel. capture() must run before draw() for anything to
 * appear, because a failed or skipped capture disables drawing until the next successful one.
 * close() frees the target, and the next capture recreates it.
 */
package pl.normevia.kokslib.client.hud;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10799;
import net.minecraft.class_11231;
import net.minecraft.class_11241;
import net.minecraft.class_276;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_6367;

import org.joml.Matrix3x2f;

/**
 * A cheap backdrop implemented by sampling a downsampled copy of the
 * framebuffer behind a HUD element, softened with translucent offset samples.
 */
@Environment(EnvType.CLIENT)
public final class HudBackdropBlur implements AutoCloseable {
    /**
     * Each side is divided by this factor, so a 1920 by 1080 source becomes a 240 by 135 target.
     */
    private static final int DOWNSAMPLE = 8;
    private static final int SOFT_SAMPLE_COLOR = 0x2AFFFFFF;

    private class_6367 downsampled;
    /**
     * Set only after a copy has fully succeeded, so draw() never samples a target that was not
     * filled this capture.
     */
    private boolean captured;

    public void capture(class_310 client) {
        // Cleared first, so any early return below also blocks drawing a stale image.
        captured = false;
        class_276 source = client.method_1522();
        if (source == null || source.method_71639() == null || source.field_1482 <= 0 || source.field_1481 <= 0) {
            return;
        }

        // The floor of 1 keeps very small sources valid: a 5 pixel width divides to 0 and is
        // raised to 1.
        int width = Math.max(1, source.field_1482 / DOWNSAMPLE);
        int height = Math.max(1, source.field_1481 / DOWNSAMPLE);
        try {
            if (downsampled == null) {
                downsampled = new class_6367("KoksLib HUD backdrop", width, height, false);
            } else if (downsampled.field_1482 != width || downsampled.field_1481 != height) {
                // The existing target is resized rather than recreated whenever the source size
                // changes.
                downsampled.method_1234(width, height);
            }
            source.method_68445(downsampled.method_71639());
            captured = true;
        } catch (RuntimeException ignored) {
            captured = false;
        }
    }

    public void draw(class_332 context, HudBounds bounds) {
        if (!captured || downsampled == null || downsampled.method_71639() == null || bounds.width() <= 0 || bounds.height() <= 0) {
            return;
        }

        // The rectangle is mapped to 0..1 texture coordinates. With x 100, width 50 and a context
        // width of 400, u runs from 0.25 to 0.375.
        float u1 = clamp01((float) bounds.x() / context.method_51421());
        float u2 = clamp01((float) (bounds.x() + bounds.width()) / context.method_51421());
        // V is flipped and its ends swapped. With y 20, height 30 and a context height of 200, v1
        // is 1 minus 50/200, which gives 0.75, and v2 is 1 minus 20/200, which gives 0.9.
        float v1 = clamp01(1f - ((float) (bounds.y() + bounds.height()) / context.method_51443()));
        float v2 = clamp01(1f - ((float) bounds.y() / context.method_51443()));
        // The offset is slightly more than one texel of the reduced target, so for a width of 240,
        // du is about 0.0048.
        float du = 1.15f / downsampled.field_1482;
        float dv = 1.15f / downsampled.field_1481;

        // The unshifted sample uses -1 as its color. The four shifted samples below are drawn over
        // it with SOFT_SAMPLE_COLOR.
        addSample(context, bounds, u1, u2, v1, v2, -1);
        addSample(context, bounds, u1 - du, u2 - du, v1, v2, SOFT_SAMPLE_COLOR);
        addSample(context, bounds, u1 + du, u2 + du, v1, v2, SOFT_SAMPLE_COLOR);
        addSample(context, bounds, u1, u2, v1 - dv, v2 - dv, SOFT_SAMPLE_COLOR);
        addSample(context, bounds, u1, u2, v1 + dv, v2 + dv, SOFT_SAMPLE_COLOR);
    }

    private void addSample(class_332 context, HudBounds bounds, float u1, float u2, float v1, float v2, int color) {
        context.field_59826.method_70919(new class_11241(
                class_10799.field_56883,
                class_11231.method_70900(
                        downsampled.method_71639(),
                        RenderSystem.getSamplerCache().method_75294(FilterMode.LINEAR)
                ),
                new Matrix3x2f(),
                bounds.x(),
                bounds.y(),
                bounds.x() + bounds.width(),
                bounds.y() + bounds.height(),
                clamp01(u1),
                clamp01(u2),
                clamp01(v1),
                clamp01(v2),
                color,
                context.field_44659.method_70863()
        ));
    }

    private static float clamp01(float value) {
        return Math.clamp(value, 0f, 1f);
    }

    @Override
    public void close() {
        captured = false;
        // Nulling the field lets a later capture() build a new target instead of using a released
        // one.
        if (downsampled != null) {
            downsampled.method_1238();
            downsampled = null;
        }
    }
}
