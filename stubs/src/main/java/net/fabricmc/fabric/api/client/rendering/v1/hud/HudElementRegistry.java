// Stand-in for the loader API's HudElementRegistry: the HUD elements that each rendered frame draws, in order.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_9779;

public final class HudElementRegistry {
    public static final List<HudElement> ELEMENTS = new CopyOnWriteArrayList<>();

    private HudElementRegistry() {
    }

    /**
     * Id ignored; Fabric stores elements by id.
     */
    public static void addLast(class_2960 id, HudElement element) {
        ELEMENTS.add(element);
    }

    @FunctionalInterface
    public interface HudElement {
        void render(class_332 context, class_9779 tickCounter);
    }
}
