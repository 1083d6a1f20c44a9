/*
 * Checks how KoksHudManager deals with parts that fail. An editor provider that throws, or a model
 * whose elements throw, is left out of the combined editor model's elements, while move, scale and
 * toggle calls reach the model that owns the element id. close must close each renderer even when
 * its close throws, then clear both the renderers and the editor registrations.
 */
package pl.normevia.kokslib.client.hud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_332;
import net.minecraft.class_9779;

import org.junit.jupiter.api.Test;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class KoksHudManagerTest {
    private static final Logger LOGGER = LoggerFactory.getLogger("test");

    /** Records the calls it gets; its one element is owner:box, or throws when broken. */
    private static final class Model implements KoksHudEditorModel {
        private final String owner;
        private final boolean broken;
        /**
         * Records each move, scale and toggle call so the test can see which model received it.
         */
        private final List<String> calls = new ArrayList<>();

        private Model(String owner, boolean broken) {
            this.owner = owner;
            this.broken = broken;
        }

        @Override
        public String ownerId() {
            return owner;
        }

        @Override
        public List<Element> elements(int screenWidth, int screenHeight) {
            if (broken) {
                throw new IllegalStateException("broken");
            }
            // One 10 by 10 element at the origin, whose id is the owner followed by ':box'.
            return List.of(new Element(owner + ":box", new HudBounds(0, 0, 10, 10), 0));
        }

        @Override
        public void renderPreview(class_332 context) {
        }

        @Override
        public void move(String id, double x, double y, int screenWidth, int screenHeight) {
            calls.add("move " + id);
        }

        @Override
        public void scale(String id, double wheelAmount) {
            calls.add("scale " + id);
        }

        @Override
        public void toggleVisibility(String id) {
            calls.add("toggle " + id);
        }

        @Override
        public void reset() {
        }
    }

    @Test
    void failingProvidersAndModelsAreSkippedAndIdsGoToTheirOwner() {
        KoksHudManager manager = new KoksHudManager(LOGGER);
        Model first = new Model("first", false);
        Model broken = new Model("broken", true);
        manager.registerEditor("first", () -> first);
        // The manager skips this provider instead of letting createEditorModel fail.
        manager.registerEditor("failing", () -> {
            throw new IllegalStateException("no model");
        });
        manager.registerEditor("broken", () -> broken);

        KoksHudEditorModel editor = manager.createEditorModel();
        // Only first's element appears, because failing gives no model and broken's elements
        // throw.
        assertEquals(List.of("first:box"), editor.elements(100, 100).stream().map(KoksHudEditorModel.Element::id).toList());

        editor.move("first:box", 1, 1, 100, 100);
        // broken still receives scale for its own id, so a model whose elements fail is still
        // routed to.
        editor.scale("broken:box", 1);
        // An id that no owner matches reaches no model and does not throw.
        editor.toggleVisibility("nobody:box");
        assertEquals(List.of("move first:box"), first.calls);
        assertEquals(List.of("scale broken:box"), broken.calls);
    }

    @Test
    void closeClosesTheRenderersAndClearsTheRegistrations() {
        KoksHudManager manager = new KoksHudManager(LOGGER);
        List<String> closed = new ArrayList<>();
        manager.register(renderer("a", closed));
        manager.register(renderer("b", closed));
        // A second renderer under id a is refused with IllegalStateException.
        assertThrows(IllegalStateException.class, () -> manager.register(renderer("a", closed)));
        manager.registerEditor("a", () -> new Model("a", false));

        manager.close();

        // Both renderers are closed, in registration order, even though each close throws.
        assertEquals(List.of("a", "b"), closed);
        assertEquals(List.of(), manager.renderers());
        // The editor registration is gone as well, so the combined model has no elements.
        assertEquals(List.of(), manager.createEditorModel().elements(100, 100));
    }

    private static KoksHudRenderer renderer(String id, List<String> closed) {
        return new KoksHudRenderer() {
            @Override
            public String id() {
                return id;
            }

            @Override
            public void render(class_332 context, class_9779 tickCounter) {
            }

            @Override
            public void close() {
                closed.add(id);
                // Throwing after recording shows that one failing close does not stop the others.
                throw new IllegalStateException("closing fails");
            }
        };
    }
}
