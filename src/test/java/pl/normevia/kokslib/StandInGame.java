package pl.normevia.kokslib;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_310;
import net.minecraft.client.main.Main;

/**
 * Starts the stand-in game with KoksLib, once per test JVM, and reads its rendered frames.
 */
public final class StandInGame {
    /**
     * Later calls to start return this same client and ignore their gameDir.
     */
    private static class_310 client;

    private StandInGame() {
    }

    public static synchronized class_310 start(Path gameDir) {
        if (client == null) {
            // Set before the client starts, so only the first caller's folder takes effect.
            System.setProperty("game.dir", gameDir.toString());
            client = Main.start();
        }
        return client;
    }

    /** The x and y at which the frame drew the text. */
    public static int[] at(List<String> frame, String text) {
        for (String line : frame) {
            if (drawsText(line, text)) {
                // The limit of 4 keeps the quoted value, spaces and styles included, in parts[3].
                String[] parts = line.split(" ", 4);
                return new int[] {Integer.parseInt(parts[1]), Integer.parseInt(parts[2])};
            }
        }
        throw new AssertionError("\"" + text + "\" is not drawn in " + frame);
    }

    public static boolean drawn(List<String> frame, String text) {
        return frame.stream().anyMatch(line -> drawsText(line, text));
    }

    /** A line `text X Y "value"`, with its styles after it in brackets, if any. */
    private static boolean drawsText(String line, String text) {
        String[] parts = line.split(" ", 4);
        // The "text" check runs first, so shorter lines of other kinds never reach parts[3]. The
        // whole value must match, so "one" does not match "Page one".
        return parts[0].equals("text") && (parts[3].equals('"' + text + '"') || parts[3].startsWith('"' + text + "\" ["));
    }

    /** Clicks, in the next tick, where the current frame drew the text. */
    public static void click(class_310 client, String text) {
        int[] position = at(client.render(), text);
        // Moved one pixel in, so the point lies inside the drawn text and not on its top-left
        // corner.
        client.tick("click " + (position[0] + 1) + " " + (position[1] + 1));
    }
}
