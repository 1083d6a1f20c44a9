/*
 * Thin static helpers that forward push, pop, scale and translate to the matrix stack returned by
 * method_51448 on the draw context. Each push must be paired with a pop, or the transforms leak
 * into later drawing.
 */
package pl.normevia.kokslib.client.compat;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;

/**
 * Small matrix helpers for GUI rendering.
 */
@Environment(EnvType.CLIENT)
public final class MinecraftGuiCompat {

    private MinecraftGuiCompat() {
    }

    public static void push(class_332 context) {
        context.method_51448().pushMatrix();
    }

    public static void pop(class_332 context) {
        context.method_51448().popMatrix();
    }

    public static void scale(class_332 context, float x, float y) {
        context.method_51448().scale(x, y);
    }

    public static void translate(class_332 context, float x, float y) {
        context.method_51448().translate(x, y);
    }
}
