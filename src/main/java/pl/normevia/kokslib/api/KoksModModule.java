/*
 * Describes one client-side sidebar module: trimmed, non-blank identity strings, an icon that is
 * not checked, an activity check, a settings-screen factory, and page and action lists. The
 * compact constructor validates every value except the icon, so the shorter constructors inherit
 * the same rules. The shorter constructors default the pages and actions to empty lists, and the
 * shortest also supplies a settings factory that returns null.
 */
package pl.normevia.kokslib.api;

import java.util.List;
import java.util.Objects;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_437;

import pl.normevia.kokslib.client.KoksLibClient;

@Environment(EnvType.CLIENT)
public record KoksModModule(
        String id,
        String displayName,
        String version,
        String sidebarName,
        class_2960 icon,
        BooleanSupplier active,
        Supplier<class_437> settingsScreen,
        List<KoksModulePage> pages,
        List<KoksModuleAction> actions
) {

    /**
     * Strings are trimmed before they are stored, so "  abc " becomes "abc", and "   " throws
     * IllegalArgumentException. List.copyOf stores an unmodifiable copy, so later changes to the
     * caller's list do not show up here, and it rejects null elements.
     */
    public KoksModModule {
        id = requireValue(id, "id");
        displayName = requireValue(displayName, "displayName");
        version = requireValue(version, "version");
        sidebarName = requireValue(sidebarName, "sidebarName");
        active = Objects.requireNonNull(active, "active");
        settingsScreen = Objects.requireNonNull(settingsScreen, "settingsScreen");
        pages = List.copyOf(Objects.requireNonNull(pages, "pages"));
        actions = List.copyOf(Objects.requireNonNull(actions, "actions"));
    }

    public KoksModModule(
            String id,
            String displayName,
            String version,
            String sidebarName,
            class_2960 icon,
            BooleanSupplier active,
            Supplier<class_437> settingsScreen
    ) {
        this(id, displayName, version, sidebarName, icon, active, settingsScreen, List.of(), List.of());
    }

    public KoksModModule(
            String id,
            String displayName,
            String version,
            String sidebarName,
            class_2960 icon,
            BooleanSupplier active
    ) {
        // With this factory, createSettingsScreen returns null.
        this(id, displayName, version, sidebarName, icon, active, () -> null, List.of(), List.of());
    }

    public boolean isActive() {
        // Any RuntimeException from the supplier is treated as inactive, so a failing check makes
        // the module read as inactive instead of reaching the caller.
        try {
            return this.active.getAsBoolean();
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    public class_437 createSettingsScreen() {
        return this.settingsScreen.get();
    }

    /**
     * Sidebar names are translation keys resolved through KoksLib's texts.
     */
    public class_2561 sidebarText() {
        return KoksLibClient.texts().text(this.sidebarName);
    }

    /**
     * Rejects null with a NullPointerException naming the field, and rejects blank text with an
     * IllegalArgumentException. It returns the trimmed value.
     */
    private static String requireValue(String value, String name) {
        String normalized = Objects.requireNonNull(value, name).trim();
        if (normalized.isEmpty()) {
            throw new IllegalArgumentException(name + " must not be blank");
        }
        return normalized;
    }
}
