/*
 * Checks the module API without a running client. KoksModModule trims its text fields and rejects
 * a blank or null id, and a supplier that throws reads as inactive or unavailable instead of
 * propagating. KoksModsRegistry keeps one module per id, sorts modules by display name and drops
 * an id on unregister. The registry is reached through static calls, so anything registered stays
 * for later calls in the same JVM.
 */
package pl.normevia.kokslib.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class KoksModulesTest {

    private static KoksModModule module(String id, String name) {
        return new KoksModModule(id, name, "1.0.0", name, null, () -> true);
    }

    @Test
    void valuesAreCheckedAndTrimmed() {
        // Each text argument is padded with spaces, so the assertions below show that the stored
        // values are trimmed.
        KoksModModule module = new KoksModModule(" mod ", " Mod ", " 1.0.0 ", " mod.sidebar ", null, () -> true);

        assertEquals("mod", module.id());
        assertEquals("mod.sidebar", module.sidebarName());
        // An id of spaces only is refused with IllegalArgumentException, while a null id fails
        // with NullPointerException.
        assertThrows(IllegalArgumentException.class, () -> module("  ", "Mod"));
        assertThrows(NullPointerException.class, () -> module(null, "Mod"));
        // The six-argument constructor takes no settings screen factory, so there is no screen to
        // create.
        assertNull(module.createSettingsScreen());
    }

    @Test
    void aThrowingSupplierCountsAsInactiveOrUnavailable() {
        KoksModModule module = new KoksModModule("mod", "Mod", "1.0.0", "Mod", null, () -> {
            throw new IllegalStateException("broken");
        });

        assertFalse(module.isActive());
        assertFalse(new KoksModuleAction("key", () -> {
            throw new IllegalStateException("broken");
        }, () -> { }).isAvailable());
    }

    @Test
    void theRegistryRefusesTakenIdsSortsByNameAndUnregisters() {
        KoksModModule beta = module("beta", "beta");
        KoksModModule alpha = module("alpha", "Alpha");
        KoksModsRegistry.register(beta);
        KoksModsRegistry.register(alpha);
        // Registering the same instance again is accepted; only a different module under a taken
        // id throws, as the next line checks.
        KoksModsRegistry.register(beta);

        assertThrows(IllegalStateException.class, () -> KoksModsRegistry.register(module("beta", "Other")));
        // beta's name is 'beta' and alpha's is 'Alpha', so 'Alpha' comes first whether or not the
        // comparison ignores case.
        assertEquals(List.of(alpha, beta), KoksModsRegistry.modules());
        assertSame(beta, KoksModsRegistry.find("beta"));

        assertTrue(KoksModsRegistry.unregister("beta"));
        // A second unregister of the same id and a null id both return false instead of throwing.
        assertFalse(KoksModsRegistry.unregister("beta"));
        assertFalse(KoksModsRegistry.unregister(null));
        assertEquals(List.of(alpha), KoksModsRegistry.modules());
    }
}
