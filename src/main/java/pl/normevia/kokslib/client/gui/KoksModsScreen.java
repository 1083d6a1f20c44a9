/*
 * Abstract base screen that gives its subclasses a shared panel layout: a 176-pixel sidebar with a
 * 48-pixel header band and a 44-pixel footer band. Subclasses call addKoksModsNavigation to build
 * the sidebar tabs from KoksModsRegistry.modules(), renderKoksModsChrome to paint the frame, logo
 * and dividers, and renderKoksModsDashboard to stack one card per module in the content area. The
 * card layout and the card drawing both ask the backend for update info through dashboardUpdate,
 * so a card's height always matches its update row. Subclasses can override
 * beforeModuleScreenChange to veto a switch to another module's screen.
 */
package pl.normevia.kokslib.client.gui;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_437;

import pl.normevia.kokslib.api.KoksModModule;
import pl.normevia.kokslib.api.KoksModsRegistry;
import pl.normevia.kokslib.api.KoksModuleAction;
import pl.normevia.kokslib.client.KoksLibClient;
import pl.normevia.kokslib.client.network.KoksBackendClient;

/**
 * Shared shell for the mods home and module screens: compact brand header, navigation rail,
 * status badges and dashboard cards.
 */
@Environment(EnvType.CLIENT)
public abstract class KoksModsScreen extends class_437 {
    /**
     * One indented page row shown under the expanded module. selected drives its highlight, and
     * select runs when the row is clicked.
     */
    @Environment(EnvType.CLIENT)
    public record NavigationItem(class_2561 label, boolean selected, Runnable select) {
    }
    /**
     * The logo is drawn from its full 2654x3045 source, with region and texture size both set to
     * these dimensions, so the whole image is scaled into a 24x28 box.
     */
    private static final class_2960 LOGO_TEXTURE = class_2960.method_60655("kokslib", "textures/gui/logo.png");
    private static final int LOGO_TEXTURE_WIDTH = 2654;
    private static final int LOGO_TEXTURE_HEIGHT = 3045;

    public static final int SIDEBAR_WIDTH = 176;
    public static final int HEADER_HEIGHT = 48;
    public static final int FOOTER_HEIGHT = 44;
    public static final double REFERENCE_GUI_SCALE = 2.0D;

    protected KoksModsScreen(class_2561 title) {
        super(title);
    }

    /**
     * Builds the sidebar tabs from top to bottom: Dashboard, Changelogs, one group per registered
     * module, then the current module's pages indented under its group when moduleExpanded is
     * true. One shared row step spaces all of these rows. The step shrinks as the number of rows
     * grows so the list fits between the header and the footer.
     */
    protected final void addKoksModsNavigation(
            int panelX,
            int panelY,
            int panelHeight,
            boolean dashboardSelected,
            boolean changelogsSelected,
            boolean settingsSelected,
            Runnable selectDashboard,
            Runnable selectChangelogs,
            String currentModuleId,
            boolean moduleExpanded,
            Runnable toggleModule,
            List<NavigationItem> modulePages
    ) {
        int x = panelX + 10;
        int width = SIDEBAR_WIDTH - 20;
        int y = panelY + HEADER_HEIGHT + 8;
        // The usable height is the space between the header and footer lines, minus 8 pixels of
        // padding at each end.
        int available = panelHeight - HEADER_HEIGHT - FOOTER_HEIGHT - 16;
        List<KoksModModule> modules = KoksModsRegistry.modules();
        // The count is the two fixed tabs plus one row per module, plus the page rows when
        // expanded. Example: panelHeight 300 gives available 192. With 3 modules and 4 expanded
        // pages there are 9 rows, so step = 192/9 = 21 (inside 12..27) and the button height is
        // 19.
        int visibleRows = 2 + modules.size() + (moduleExpanded ? modulePages.size() : 0);
        int step = Math.max(12, Math.min(27, available / Math.max(1, visibleRows)));
        // The button height is the step minus a 2-pixel gap, kept between 11 and 22. At the
        // minimum step of 12 the height is 11 and the gap drops to 1.
        int height = Math.max(11, Math.min(22, step - 2));

        method_37063(ThemedButton.tab(
                x,
                y,
                width,
                height,
                KoksLibClient.texts().text("screen.kokslib.dashboard"),
                dashboardSelected,
                ignored -> selectDashboard.run()
        ));
        y += step;
        method_37063(ThemedButton.tab(
                x,
                y,
                width,
                height,
                KoksLibClient.texts().text("screen.kokslib.changelogs"),
                changelogsSelected,
                ignored -> selectChangelogs.run()
        ));
        y += step;

        for (KoksModModule module : modules) {
            // A module is current only when its id equals currentModuleId, so a null id marks no
            // group as current.
            boolean current = module.id().equals(currentModuleId);
            boolean expanded = current && moduleExpanded;
            // The arrow prefix shows whether the group is open. The label is rebuilt from
            // getString(), so any styling on sidebarText is not carried over.
            class_2561 groupLabel = class_2561.method_43470((expanded ? "▾ " : "▸ ") + module.sidebarText().getString());
            // A group tab is highlighted only when it is the current module and none of the
            // dashboard, changelogs or settings views is selected.
            method_37063(ThemedButton.tab(
                    x,
                    y,
                    width,
                    height,
                    groupLabel,
                    current && !dashboardSelected && !changelogsSelected && !settingsSelected,
                    ignored -> {
                        // Clicking the current module's group only toggles its page list. Clicking
                        // another module opens that module's settings screen.
                        if (current) {
                            toggleModule.run();
                        } else {
                            class_437 screen = module.createSettingsScreen();
                            // The screen is switched only if the module supplies a screen, the
                            // client field is set and the hook agrees. Because of
                            // short-circuiting, the hook runs only when there is a screen to open.
                            if (screen != null && this.field_22787 != null && beforeModuleScreenChange()) {
                                this.field_22787.method_1507(screen);
                            }
                        }
                    }
            ));
            y += step;
            if (!expanded) {
                continue;
            }

            // Page rows are indented by 7 pixels and shortened by the same amount, so their right
            // edge lines up with the group tabs.
            int nestedX = x + 7;
            int nestedWidth = width - 7;
            for (NavigationItem page : modulePages) {
                method_37063(ThemedButton.tab(
                        nestedX,
                        y,
                        nestedWidth,
                        height,
                        page.label(),
                        !dashboardSelected && !changelogsSelected && !settingsSelected && page.selected(),
                        ignored -> page.select().run()
                ));
                y += step;
            }
        }
    }

    /**
     * Default hook that always allows leaving for another module's screen. Overriding it to return
     * false blocks the switch.
     */
    protected boolean beforeModuleScreenChange() {
        return true;
    }

    /**
     * Draw order matters here, because each later fill paints over the earlier ones. First comes a
     * translucent 2-pixel halo around the panel, then the border and the panel body, then the dark
     * sidebar column. After that the header and footer dividers, the logo and brand text, and the
     * heading are drawn on top.
     */
    protected final void renderKoksModsChrome(class_332 context, int panelX, int panelY, int panelWidth, int panelHeight, class_2561 heading) {
        context.method_25294(panelX - 2, panelY - 2, panelX + panelWidth + 2, panelY + panelHeight + 2, 0x7A08090C);
        UiTheme.fillRoundedRect(context, panelX, panelY, panelWidth, panelHeight, 0, UiTheme.BORDER);
        UiTheme.fillRoundedRect(context, panelX + 1, panelY + 1, panelWidth - 2, panelHeight - 2, 0, UiTheme.PANEL);
        // The sidebar fill runs from just inside the left border to x = panelX + 176, and stops 1
        // pixel above the bottom border.
        context.method_25294(panelX + 1, panelY + 1, panelX + SIDEBAR_WIDTH, panelY + panelHeight - 1, 0xFF0B0B0B);

        // The vertical sidebar divider spans only the gap between the header rule and the footer
        // rule.
        context.method_25294(panelX + SIDEBAR_WIDTH, panelY + HEADER_HEIGHT, panelX + SIDEBAR_WIDTH + 1, panelY + panelHeight - FOOTER_HEIGHT, UiTheme.BORDER_SOFT);
        context.method_25294(panelX, panelY + HEADER_HEIGHT, panelX + panelWidth, panelY + HEADER_HEIGHT + 1, UiTheme.BORDER_SOFT);
        context.method_25294(panelX, panelY + panelHeight - FOOTER_HEIGHT, panelX + panelWidth, panelY + panelHeight - FOOTER_HEIGHT + 1, UiTheme.BORDER_SOFT);
        context.method_25302(class_10799.field_56883, LOGO_TEXTURE, panelX + 13, panelY + 8, 0.0F, 0.0F, 24, 28, LOGO_TEXTURE_WIDTH, LOGO_TEXTURE_HEIGHT, LOGO_TEXTURE_WIDTH, LOGO_TEXTURE_HEIGHT);
        context.method_27535(this.field_22793, class_2561.method_43470("KOKSMODS"), panelX + 44, panelY + 13, UiTheme.TEXT);
        context.method_51439(this.field_22793, class_2561.method_43470("ᴘʟᴀʏ.ᴇxᴀᴍᴘʟᴇ"), panelX + 44, panelY + 26, UiTheme.withAlpha(UiTheme.TEXT_MUTED, 0.5F), false);

        // The heading starts 12 pixels right of the sidebar, inside the content column.
        context.method_27535(this.field_22793, heading, panelX + SIDEBAR_WIDTH + 12, panelY + 17, UiTheme.ACCENT);
    }

    /**
     * Draws the description line, a rule, then module cards stacked down the content area. The
     * card width never goes below 180, even if contentWidth - 28 is smaller.
     */
    protected final void renderKoksModsDashboard(class_332 context, int contentX, int contentY, int contentWidth, int contentHeight) {
        int x = contentX + 14;
        int y = contentY + 7;
        int width = Math.max(180, contentWidth - 28);

        context.method_27535(this.field_22793, KoksLibClient.texts().text("screen.kokslib.dashboard.description"), x, y, UiTheme.TEXT_MUTED);
        UiTheme.sectionRule(context, x, y + 18, width);

        List<KoksModModule> modules = KoksModsRegistry.modules();
        // With no registered modules, only the empty-state text is drawn and no cards are laid
        // out.
        if (modules.isEmpty()) {
            context.method_27535(this.field_22793, KoksLibClient.texts().text("screen.kokslib.dashboard.empty"), x, y + 37, UiTheme.TEXT_MUTED);
            return;
        }

        // Cards start 31 pixels below the description and are spaced 7 pixels apart.
        int cardY = y + 31;
        int gap = 7;
        int contentBottom = contentY + contentHeight;
        for (KoksModModule module : modules) {
            KoksBackendClient.UpdateInfo update = dashboardUpdate(module);
            int cardHeight = dashboardCardHeight(module);
            // Only cards that fit completely are drawn, and the first card that would cross the
            // bottom stops the loop. Example: contentY 50 and contentHeight 200 give bottom 250
            // and the first card at y 88. Cards of height 46 fill 88-134, 141-187 and 194-240. The
            // next card would end at 293, so it and all later modules are skipped.
            if (cardY + cardHeight > contentBottom) {
                break;
            }

            boolean active = module.isActive();
            UiTheme.panel(context, x, cardY, width, cardHeight);
            // A 3-pixel stripe along the card's left edge is accent-coloured for active modules
            // and muted otherwise.
            context.method_25294(x + 1, cardY + 1, x + 4, cardY + cardHeight - 1, active ? UiTheme.ACCENT : UiTheme.TEXT_MUTED);

            context.method_25303(this.field_22793, module.displayName(), x + 13, cardY + 9, UiTheme.TEXT);
            context.method_27535(this.field_22793, KoksLibClient.texts().text("screen.kokslib.dashboard.version", module.version()), x + 13, cardY + 25, UiTheme.TEXT_MUTED);

            class_2561 state = KoksLibClient.texts().text(active ? "screen.kokslib.dashboard.active" : "screen.kokslib.dashboard.installed");
            // The badge is the state text width plus 7 pixels of padding on each side.
            int badgeWidth = this.field_22793.method_27525(state) + 14;
            KoksModuleAction action = module.actions().stream()
                    .filter(KoksModuleAction::isAvailable)
                    .findFirst()
                    .orElse(null);
            // Leave room on the right of the badge for the first available action button.
            int actionSpace = action == null ? 0 : Math.clamp(this.field_22793.method_27525(KoksLibClient.texts().text(action.translationKey())) + 26, 92, 164) + 10;
            // The badge is right-aligned with a 9-pixel margin, then pushed left by the space
            // reserved for the action. Example: width 300, badgeWidth 50 and action text width 40
            // give actionSpace clamp(66, 92, 164) + 10 = 102, so badgeX = x + 139.
            int badgeX = x + width - badgeWidth - 9 - actionSpace;
            int color = active ? UiTheme.ACCENT : UiTheme.TEXT_MUTED;
            // The badge is 21 pixels tall, from cardY+12 to cardY+33. Its fill is the state colour
            // at 25% of its alpha, under an outline in the full colour.
            context.method_25294(badgeX, cardY + 12, badgeX + badgeWidth, cardY + 33, UiTheme.withAlpha(color, 0.25F));
            UiTheme.outline(context, badgeX, cardY + 12, badgeWidth, 21, color);
            context.method_27534(this.field_22793, state, badgeX + badgeWidth / 2, cardY + 19, color);

            // The update row sits at cardY+47. This fits only because a card with an update is 68
            // pixels tall instead of 46.
            if (update != null) {
                class_2561 outdated = KoksLibClient.texts().text("screen.kokslib.dashboard.outdated");
                context.method_27535(this.field_22793, outdated, x + 13, cardY + 47, UiTheme.DANGER);
                class_2561 available = KoksLibClient.texts().text("screen.kokslib.dashboard.update_available", update.latestVersion());
                // The update text starts 13 pixels after the outdated label. Its width is cut by
                // method_27523 so it ends 94 pixels before the card's right edge, with a floor of
                // 20 pixels.
                int updateX = x + 13 + this.field_22793.method_27525(outdated) + 13;
                int availableWidth = Math.max(20, x + width - 94 - updateX);
                context.method_25303(this.field_22793, this.field_22793.method_27523(available.getString(), availableWidth), updateX, cardY + 47, UiTheme.TEXT_MUTED);
            }
            cardY += cardHeight + gap;
        }
    }

    /**
     * Returns the backend's update info for the module. Null means no update is known, and both
     * the card height and the update row depend on that.
     */
    protected final KoksBackendClient.UpdateInfo dashboardUpdate(KoksModModule module) {
        return KoksLibClient.backend().updateFor(module);
    }

    protected final int dashboardCardHeight(KoksModModule module) {
        // A card is 46 pixels tall, plus 22 pixels for the update row when an update exists.
        // Example: no update gives 46, an update gives 68.
        return dashboardUpdate(module) == null ? 46 : 68;
    }
}
