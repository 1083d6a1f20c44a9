// Stand-in for the game's start: creates the stand-in client, starts the mods found on the class
// path, then ticks 20 times a second, taking one command a tick from standard input:
// key CODE, click X Y [BUTTON], drag X1 Y1 X2 Y2, scroll X Y AMOUNT, render, quit.
// The end of input quits too.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;

public final class Main {
    private Main() {
    }

    /**
     * Arguments are ignored here; the game's Main parses options such as --username.
     */
    public static void main(String[] arguments) throws InterruptedException {
        class_310 client = start();
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = input.readLine(); line != null; line = input.readLine()) {
                    if (!line.isBlank()) {
                        lines.add(line);
                    }
                }
            } catch (IOException ignored) {
                // The end of input follows.
            }
            lines.add("quit");
        }, "Stand-in input");
        reader.setDaemon(true);
        reader.start();
        do {
            Thread.sleep(50L);
        } while (client.tick(lines.poll()));
    }

    /** Creates the client, then starts the mods' client entrypoints. */
    public static class_310 start() {
        class_310 client = class_310.method_1551();
        FabricLoader.getInstance().startClientMods();
        return client;
    }
}
