/*
 * Three visibility states that cycle in declaration order and decide whether to render.
 */
package pl.normevia.kokslib.config;

/**
 * User-facing visibility policy for every managed HUD element.
 */
public enum KoksHudVisibility {
    ON,
    AUTO,
    OFF;

    public KoksHudVisibility next() {
        KoksHudVisibility[] values = values();
        // OFF wraps back to ON.
        return values[(ordinal() + 1) % values.length];
    }

    public boolean shouldRender(boolean automaticCondition) {
        // AUTO renders only when the caller's condition holds.
        return this == ON || (this == AUTO && automaticCondition);
    }
}
