/*
 * Stores one HUD module's visibility, position as fractions from 0 to 1, and scale, keeping them
 * in range through normalize, which both constructors run.
 */
package pl.normevia.kokslib.config;

/**
 * Normalized position plus the independently saved scale of one HUD module.
 */
public class KoksHudPlacement {
    public KoksHudVisibility visibility;
    public float x;
    public float y;
    public float scale;

    public KoksHudPlacement() {
        this(KoksHudVisibility.ON, 0.0f, 0.0f, 1.0f);
    }

    public KoksHudPlacement(KoksHudVisibility visibility, float x, float y, float scale) {
        this.visibility = visibility;
        this.x = x;
        this.y = y;
        this.scale = scale;
        normalize();
    }

    public void normalize() {
        visibility = visibility == null ? KoksHudVisibility.ON : visibility;
        x = Math.clamp(x, 0.0f, 1.0f);
        y = Math.clamp(y, 0.0f, 1.0f);
        // Scale is limited to 0.5..2.0, so a stored 3.0 becomes 2.0.
        scale = Math.clamp(scale, 0.5f, 2.0f);
    }

    public KoksHudPlacement copy() {
        return new KoksHudPlacement(visibility, x, y, scale);
    }

    public boolean enabled() {
        // AUTO counts as enabled here, so only OFF disables; setEnabled(true) turns AUTO into ON.
        return visibility != KoksHudVisibility.OFF;
    }

    public void setEnabled(boolean enabled) {
        visibility = enabled ? KoksHudVisibility.ON : KoksHudVisibility.OFF;
    }
}
