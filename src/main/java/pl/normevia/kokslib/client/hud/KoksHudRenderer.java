/*
 * Contract for a HUD layer that KoksHudManager keys by id(), draws on each pass and closes on
 * shutdown; close() does nothing by default.
 */
package pl.normevia.kokslib.client.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;
import net.minecraft.class_9779;

@Environment(EnvType.CLIENT)
public interface KoksHudRenderer extends AutoCloseable {
    String id();

    void render(class_332 context, class_9779 tickCounter);

    @Override
    default void close() {
    }
}
