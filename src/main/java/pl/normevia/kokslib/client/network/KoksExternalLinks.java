/*
 * Opens a URL through class_156 only when KoksApiContent.isHttpsUrl accepts it, and reports the
 * outcome as a boolean.
 */
package pl.normevia.kokslib.client.network;

import java.net.URI;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_156;

import pl.normevia.kokslib.network.KoksApiContent;

@Environment(EnvType.CLIENT)
public final class KoksExternalLinks {
    private KoksExternalLinks() {
    }

    /**
     * Returns false for rejected URLs or runtime failures; true only after method_673 returns.
     */
    public static boolean open(String url) {
        if (!KoksApiContent.isHttpsUrl(url)) {
            return false;
        }
        try {
            class_156.method_668().method_673(URI.create(url));
            return true;
        } catch (RuntimeException ignored) {
            return false;
        }
    }
}
