/*
 * Checks KoksSemanticVersion.isUpdateAvailable(installed, latest). It answers true when latest
 * ranks above installed by semantic-version precedence, false when it does not, and empty when
 * either string cannot be read.
 */
package pl.normevia.kokslib.network;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Optional;

import org.junit.jupiter.api.Test;

class KoksSemanticVersionTest {

    @Test
    void precedenceDecidesWhetherLatestIsAnUpdate() {
        // The patch numbers compare as numbers, so 10 ranks above 9 even though as text it would
        // sort first.
        assertEquals(Optional.of(true), KoksSemanticVersion.isUpdateAvailable("1.0.9", "1.0.10"));
        // A lower latest version gives false, not empty.
        assertEquals(Optional.of(false), KoksSemanticVersion.isUpdateAvailable("2.0.0", "1.9.9"));
        // A pre-release sorts below its release.
        assertEquals(Optional.of(true), KoksSemanticVersion.isUpdateAvailable("1.0.0-rc.1", "1.0.0"));
        assertEquals(Optional.of(false), KoksSemanticVersion.isUpdateAvailable("1.0.0", "1.0.0-rc.1"));
        // Numeric identifiers compare as numbers and below text; a longer set wins when equal so far.
        assertEquals(Optional.of(true), KoksSemanticVersion.isUpdateAvailable("1.0.0-alpha.2", "1.0.0-alpha.10"));
        assertEquals(Optional.of(true), KoksSemanticVersion.isUpdateAvailable("1.0.0-alpha.9", "1.0.0-alpha.beta"));
        assertEquals(Optional.of(true), KoksSemanticVersion.isUpdateAvailable("1.0.0-alpha", "1.0.0-alpha.1"));
        // Build metadata is ignored.
        assertEquals(Optional.of(false), KoksSemanticVersion.isUpdateAvailable("1.0.0+build.9", "1.0.0+build.10"));
    }

    @Test
    void unreadableVersionsGiveNoAnswer() {
        // Two parts, a leading v, a leading zero and null each make the version unreadable.
        assertEquals(Optional.empty(), KoksSemanticVersion.isUpdateAvailable("1.0", "1.0.1"));
        assertEquals(Optional.empty(), KoksSemanticVersion.isUpdateAvailable("1.0.0", "v1.0.1"));
        assertEquals(Optional.empty(), KoksSemanticVersion.isUpdateAvailable("01.0.0", "1.0.1"));
        assertEquals(Optional.empty(), KoksSemanticVersion.isUpdateAvailable(null, "1.0.1"));
    }
}
