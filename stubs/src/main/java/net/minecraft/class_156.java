// Stand-in for the game's Util (class_156): opening a link prints it instead of starting a browser.
package net.minecraft;

import java.net.URI;

public final class class_156 {
    private static final OperatingSystem OPERATING_SYSTEM = new OperatingSystem();

    private class_156() {
    }

    public static OperatingSystem method_668() {
        return OPERATING_SYSTEM;
    }

    public static final class OperatingSystem {
        public void method_673(URI uri) {
            System.out.println("opened " + uri);
        }
    }
}
