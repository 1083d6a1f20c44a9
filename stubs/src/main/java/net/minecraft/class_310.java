// Stand-in for the game client (class_310): no window and no GPU. It holds the open screen, runs
// the tasks handed to execute() on its own thread at the next tick, takes the typed commands and
// draws frames as text. Settings are system properties: game.guiScale (2), game.language (en_us),
// game.username (Player) and game.uuid (the offline UUID of the name).
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;

public final class class_310 {
    public static final int WINDOW_WIDTH = 1920;
    public static final int WINDOW_HEIGHT = 1080;
    private static class_310 instance;

    public class_437 field_1755;
    /** The world and the player: present, since the player is in a world. */
    public Object field_1687 = new Object();
    public Object field_1724 = new Object();
    public final class_327 field_1772 = new class_327();
    private final class_276 framebuffer = new class_276(WINDOW_WIDTH, WINDOW_HEIGHT);
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final class_9779 tickCounter = new class_9779();
    private int mouseX;
    private int mouseY;

    private class_310() {
    }

    public static synchronized class_310 method_1551() {
        if (instance == null) {
            instance = new class_310();
        }
        return instance;
    }

    /** The old screen is removed; the new one is sized and initialised; null closes it. */
    public void method_1507(class_437 screen) {
        if (field_1755 != null) {
            field_1755.method_25432();
        }
        field_1755 = screen;
        if (screen != null) {
            screen.init(this, scaledWidth(), scaledHeight());
        }
    }

    public Window method_22683() {
        return new Window(Double.parseDouble(System.getProperty("game.guiScale", "2")));
    }

    public Session method_1548() {
        String name = System.getProperty("game.username", "Player");
        String uuid = System.getProperty("game.uuid");
        return new Session(uuid == null
                ? UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8))
                : UUID.fromString(uuid), name);
    }

    public LanguageManager method_1526() {
        return new LanguageManager(System.getProperty("game.language", "en_us"));
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    public class_276 method_1522() {
        return framebuffer;
    }

    public int scaledWidth() {
        return (int) Math.ceil(WINDOW_WIDTH / method_22683().method_4495());
    }

    public int scaledHeight() {
        return (int) Math.ceil(WINDOW_HEIGHT / method_22683().method_4495());
    }

    /**
     * One tick: the queued tasks, the command if one is given, END_CLIENT_TICK, then the open
     * screen's tick. Returns false once the command was quit.
     */
    public boolean tick(String command) {
        for (Runnable task = tasks.poll(); task != null; task = tasks.poll()) {
            task.run();
        }
        if (command != null && !command(command.trim().split("\\s+"))) {
            return false;
        }
        // END_CLIENT_TICK fires before the screen's tick here; in the game the screen ticks
        // earlier in the same tick.
        ClientTickEvents.END_CLIENT_TICK.listeners().forEach(listener -> listener.onEndTick(this));
        if (field_1755 != null) {
            field_1755.method_25393();
        }
        return true;
    }

    /** Draws one frame, the HUD elements and then the open screen, and returns what was drawn. */
    public List<String> render() {
        List<String> drawn = new ArrayList<>();
        class_332 context = new class_332(scaledWidth(), scaledHeight(), drawn);
        HudElementRegistry.ELEMENTS.forEach(element -> element.render(context, tickCounter));
        if (field_1755 != null) {
            field_1755.method_25394(context, mouseX, mouseY, 0F);
        }
        return drawn;
    }

    public void stop() {
        ClientLifecycleEvents.CLIENT_STOPPING.listeners().forEach(listener -> listener.onClientStopping(this));
    }

    private boolean command(String[] words) {
        class_437 screen = field_1755;
        switch (words[0]) {
            case "key" -> {
                int code = Integer.parseInt(words[1]);
                if (screen != null) {
                    screen.method_25404(new class_11908(code));
                } else {
                    KeyBindingHelper.BINDINGS.stream().filter(binding -> binding.code() == code).forEach(class_304::press);
                }
            }
            case "click" -> {
                class_11909 click = pointer(words[1], words[2], words.length > 3 ? Integer.parseInt(words[3]) : 0);
                if (screen != null) {
                    // doubled is always false here, while the game sets it for a quick second
                    // click.
                    screen.method_25402(click, false);
                    screen.method_25406(click);
                }
            }
            case "drag" -> {
                class_11909 press = pointer(words[1], words[2], 0);
                class_11909 release = pointer(words[3], words[4], 0);
                if (screen != null) {
                    screen.method_25402(press, false);
                    // One drag event carries the whole distance; the game sends one per mouse
                    // move.
                    screen.method_25403(release, release.comp_4798() - press.comp_4798(), release.comp_4799() - press.comp_4799());
                    screen.method_25406(release);
                }
            }
            case "scroll" -> {
                class_11909 at = pointer(words[1], words[2], 0);
                if (screen != null) {
                    screen.method_25401(at.comp_4798(), at.comp_4799(), 0D, Double.parseDouble(words[3]));
                }
            }
            case "render" -> render().forEach(System.out::println);
            case "quit" -> {
                stop();
                return false;
            }
            default -> System.out.println("unknown command: " + String.join(" ", words));
        }
        return true;
    }

    private class_11909 pointer(String x, String y, int button) {
        mouseX = Integer.parseInt(x);
        mouseY = Integer.parseInt(y);
        if (field_1755 != null) {
            field_1755.method_16014(mouseX, mouseY);
        }
        return new class_11909(mouseX, mouseY, button);
    }

    /** The window: only its GUI scale. */
    public record Window(double method_4495) {
    }

    /** The session: the player's UUID and name. */
    public record Session(UUID method_44717, String method_1676) {
    }

    /** The language manager: only the game language code. */
    public record LanguageManager(String method_4669) {
    }
}
