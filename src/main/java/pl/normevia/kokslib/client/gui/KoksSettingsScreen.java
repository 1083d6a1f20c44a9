/*
 * Builds the abstract settings host screen that every module screen extends: a fixed-size panel
 * with a sidebar, a rotating news banner above it, and a content area that shows the dashboard,
 * the changelogs, the shared settings, or the subclass's own page. Layout is computed in a virtual
 * coordinate space that is scaled up from real pixels, and each mouse event is converted into that
 * space before it is handled. The selected page (globalPage) decides which widgets
 * rebuildSettingsWidgets creates and what method_25394 draws. Leaving the screen by closing,
 * navigating or opening a child screen first commits visible fields and then persists both the
 * module's working copy and the shared language.
 */
package pl.normevia.kokslib.client.gui;

import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.minecraft.class_5250;

import pl.normevia.kokslib.api.KoksModModule;
import pl.normevia.kokslib.api.KoksModsRegistry;
import pl.normevia.kokslib.api.KoksModuleAction;
import pl.normevia.kokslib.client.KoksLibClient;
import pl.normevia.kokslib.client.compat.MinecraftGuiCompat;
import pl.normevia.kokslib.client.network.KoksBackendClient;
import pl.normevia.kokslib.client.network.KoksExternalLinks;
import pl.normevia.kokslib.config.KoksLanguage;
import pl.normevia.kokslib.config.KoksLibConfig;
import pl.normevia.kokslib.network.KoksApiContent;
import pl.normevia.kokslib.network.KoksMarkdownParser;

/**
 * Subclasses supply the navigation items, the page widgets, the heading, the drawing and
 * persistWorkingCopy; the host owns geometry, input scaling, news, changelogs and saving.
 */
@Environment(EnvType.CLIENT)
public abstract class KoksSettingsScreen extends KoksModsScreen {

    /**
     * Upper limits in virtual units; updatePanelGeometry shrinks the panel below these when the
     * virtual screen is smaller.
     */
    private static final int PANEL_WIDTH = 900;
    private static final int PANEL_HEIGHT = 520;
    private static final int NEWS_HEIGHT = 32;
    private static final int NEWS_GAP = 8;
    private static final int CHANGELOG_GAP = 8;
    /**
     * Formats changelog publish instants in the system time zone, so the same changelog can show
     * different days on different machines.
     */
    private static final DateTimeFormatter CHANGELOG_DATE = DateTimeFormatter
            .ofPattern("yyyy-MM-dd").withZone(ZoneId.systemDefault());

    /**
     * A null or blank id makes this a global host, which switches to the settings page in place
     * instead of opening another screen.
     */
    private final String moduleId;
    private final boolean globalHost;
    protected int panelX;
    protected int panelY;
    protected int panelWidth;
    protected int panelHeight;
    protected int contentX;
    protected int contentY;
    protected int contentWidth;
    protected int contentHeight;
    /**
     * Screen size divided by screenUiScale; every panel and content coordinate is measured in this
     * space.
     */
    protected int virtualWidth;
    protected int virtualHeight;
    /**
     * Factor of at most 1 applied when drawing; real mouse coordinates are divided by it to get
     * virtual ones.
     */
    private float screenUiScale = 1F;

    /**
     * Null means the subclass's own page is shown; the other values select the host's built-in
     * pages.
     */
    private KoksGlobalPage globalPage;
    private boolean moduleExpanded = true;
    /**
     * Set once a close has saved successfully, so a second call to method_25419 returns at once
     * instead of saving again.
     */
    private boolean closingAfterSave;
    /**
     * The language selected on this screen; it is only previewed until persistAll writes it to the
     * shared config.
     */
    private KoksLanguage globalLanguage;
    /**
     * Error from the last shared save; while it is non-blank it replaces the subclass's
     * validationMessage in the footer.
     */
    private String hostValidationMessage = "";
    private int baseContentY;
    /**
     * Backend revision the widgets were built from; method_25393 rebuilds when the snapshot's
     * revision differs.
     */
    private long backendRevision = -1;
    /**
     * Last 8-second rotation slot seen by method_25393, or -1 when there is no news, so the action
     * button is resynced once per slot.
     */
    private long newsRotationSlot = -1;
    /**
     * Added to the time-based news index by the arrow buttons; it may go negative, which
     * currentNews handles with floorMod.
     */
    private int newsManualOffset;
    private ThemedButton newsActionButton;
    /**
     * Scroll offset in virtual pixels from the top of the laid-out changelog cards.
     */
    private double changelogScroll;
    private int changelogContentHeight;
    private boolean draggingChangelogScrollbar;
    /**
     * Link hitboxes from the last drawn changelog frame; clicks are tested against these
     * positions.
     */
    private List<LinkHitbox> changelogLinks = List.of();
    private List<ChangelogCard> changelogCards = List.of();
    /**
     * Cache key for changelogCards: the layout is rebuilt only when width, backend revision or
     * language string changes.
     */
    private int changelogLayoutWidth = -1;
    private long changelogLayoutRevision = -1;
    private String changelogLayoutLanguage = "";

    /**
     * Explicit initial sizing is ignored; the host UI uses one stable panel size.
     */
    protected KoksSettingsScreen(String moduleId, int preferredWidth, int preferredHeight,
            int minimumWidth, int minimumHeight) {
        this(moduleId, null);
    }

    /**
     * Dashboard takes precedence if both flags are true; with both false the module page is shown.
     */
    protected KoksSettingsScreen(String moduleId, boolean dashboardSelected, boolean settingsSelected) {
        this(moduleId, dashboardSelected ? KoksGlobalPage.DASHBOARD : settingsSelected ? KoksGlobalPage.SETTINGS : null);
    }

    protected KoksSettingsScreen(String moduleId, KoksGlobalPage globalPage) {
        super(KoksLibClient.texts().text("screen.kokslib.title"));
        this.moduleId = moduleId;
        this.globalHost = moduleId == null || moduleId.isBlank();
        this.globalPage = globalPage;
    }

    /**
     * The language is read from preferences only on the first call, so a later call such as a
     * resize keeps the unsaved choice from this screen.
     */
    @Override
    protected final void method_25426() {
        if (globalLanguage == null) {
            globalLanguage = KoksLibClient.preferences().language();
        }
        KoksLibClient.texts().preview(globalLanguage);
        beforeHostInit();
        // Render the host UI as if the GUI scale were at most 2.
        double minecraftGuiScale = field_22787 == null ? REFERENCE_GUI_SCALE : field_22787.method_22683().method_4495();
        // Example: a GUI scale of 4 against a reference of 2 gives a factor of 0.5; any scale at
        // or below the reference gives 1.
        screenUiScale = (float) Math.min(1D, REFERENCE_GUI_SCALE / Math.max(1D, minecraftGuiScale));
        // With a factor of 0.5, a real width of 960 becomes a virtual width of 1920, so the panel
        // is laid out as on a larger screen.
        virtualWidth = Math.max(1, (int) Math.floor(field_22789 / screenUiScale));
        virtualHeight = Math.max(1, (int) Math.floor(field_22790 / screenUiScale));
        updatePanelGeometry();
        // The revision is recorded before refreshContent, so a refresh that finishes later changes
        // the revision and triggers a rebuild in method_25393.
        KoksBackendClient.Snapshot snapshot = KoksLibClient.backend().snapshot();
        backendRevision = snapshot.revision();
        KoksLibClient.backend().refreshContent(field_22787);
        // No commit here, because field widgets have not been created yet.
        rebuildSettingsWidgets(false);
    }

    protected void beforeHostInit() {
    }

    protected final void rebuildSettingsWidgets() {
        rebuildSettingsWidgets(true);
    }

    protected final void rebuildSettingsWidgetsWithoutCommit() {
        rebuildSettingsWidgets(false);
    }

    /**
     * When commit is true, field values are read back before the widgets are rebuilt so typed
     * input is not lost; geometry is recomputed because the news banner may have appeared or gone.
     */
    private void rebuildSettingsWidgets(boolean commit) {
        if (commit) {
            commitVisibleFields();
        }
        updatePanelGeometry();
        method_37067();
        // Cleared so syncNewsActionButton does nothing until addNewsWidgets creates a fresh button
        // for this rebuild.
        newsActionButton = null;
        addKoksModsNavigation(
                panelX,
                panelY,
                panelHeight,
                globalPage == KoksGlobalPage.DASHBOARD,
                globalPage == KoksGlobalPage.CHANGELOGS,
                globalPage == KoksGlobalPage.SETTINGS,
                () -> {
                    globalPage = KoksGlobalPage.DASHBOARD;
                    changelogScroll = 0D;
                    rebuildSettingsWidgets();
                },
                () -> {
                    globalPage = KoksGlobalPage.CHANGELOGS;
                    changelogScroll = 0D;
                    rebuildSettingsWidgets();
                },
                moduleId,
                moduleExpanded,
                () -> {
                    moduleExpanded = !moduleExpanded;
                    globalPage = null;
                    rebuildSettingsWidgets();
                },
                navigationItems());
        method_37063(ThemedButton.normal(
                panelX + panelWidth - 36,
                panelY + 11,
                24,
                22,
                class_2561.method_43470("❌"),
                button -> method_25419()));
        // The changelogs page adds no widgets of its own; its content is drawn and clicked through
        // the host mouse handlers.
        if (globalPage == KoksGlobalPage.SETTINGS) {
            addGlobalSettingsWidgets();
        } else if (globalPage == KoksGlobalPage.DASHBOARD) {
            addDashboardActionWidgets();
        } else if (globalPage == null) {
            buildPageWidgets();
        }
        addNewsWidgets();
        // 9 px below the top of the footer strip; the gear and close buttons share this row.
        int footerY = panelY + panelHeight - FOOTER_HEIGHT + 9;
        method_37063(ThemedButton.icon(
                panelX + 10,
                footerY,
                26,
                24,
                class_2561.method_43470("⚙"),
                globalPage == KoksGlobalPage.SETTINGS,
                button -> openGlobalSettings()));
        method_37063(ThemedButton.accent(
                panelX + panelWidth - 146,
                footerY,
                136,
                24,
                KoksLibClient.texts().text("screen.kokslib.close"),
                button -> method_25419()));
    }

    protected final boolean isDashboardSelected() {
        return globalPage == KoksGlobalPage.DASHBOARD;
    }

    protected final boolean isSettingsSelected() {
        return globalPage == KoksGlobalPage.SETTINGS;
    }

    /**
     * Cards are stacked from 38 px below the content top with a 7 px gap, and the loop stops at
     * the first card that would pass the content bottom, so later modules get no buttons.
     */
    private void addDashboardActionWidgets() {
        List<KoksModModule> modules = KoksModsRegistry.modules();
        int cardY = contentY + 38;
        int gap = 7;
        int contentBottom = contentY + contentHeight;
        for (KoksModModule module : modules) {
            int cardHeight = dashboardCardHeight(module);
            if (cardY + cardHeight > contentBottom) {
                break;
            }
            // Only the first available action of a module gets a button.
            KoksModuleAction action = module.actions().stream()
                    .filter(KoksModuleAction::isAvailable)
                    .findFirst()
                    .orElse(null);
            if (action != null) {
                class_2561 actionText = KoksLibClient.texts().text(action.translationKey());
                // Text width plus 26 px padding, kept between 92 and 164: a 50 px label gives 92,
                // an 80 px label gives 106, a 200 px label gives 164.
                int actionWidth = Math.clamp(field_22793.method_27525(actionText) + 26, 92, 164);
                method_37063(ThemedButton.normal(
                        contentX + contentWidth - actionWidth - 23,
                        cardY + 12,
                        actionWidth,
                        21,
                        actionText,
                        button -> {
                            action.execute().run();
                            // Rebuild after the action because it may change which actions are
                            // available or what the cards show.
                            rebuildSettingsWidgets();
                        }));
            }
            KoksBackendClient.UpdateInfo update = dashboardUpdate(module);
            if (update != null) {
                method_37063(ThemedButton.danger(
                        contentX + contentWidth - 99,
                        cardY + 40,
                        76,
                        21,
                        KoksLibClient.texts().text("screen.kokslib.dashboard.download"),
                        button -> KoksExternalLinks.open(update.downloadUrl())));
            }
            cardY += cardHeight + gap;
        }
    }

    /**
     * Example: a virtual size of 1000 by 600 with news present gives newsSpace 40, width min(900,
     * 972) = 900, x 50, height min(520, 532) = 520, and y (600 - 520 - 40) / 2 + 40 = 60, which
     * leaves the banner at 60 - 8 - 32 = 20.
     */
    private void updatePanelGeometry() {
        boolean hasNews = !KoksLibClient.backend().snapshot().content().news.isEmpty();
        int newsSpace = hasNews ? NEWS_HEIGHT + NEWS_GAP : 0;
        panelWidth = Math.min(PANEL_WIDTH, Math.max(1, virtualWidth - 28));
        panelHeight = Math.min(PANEL_HEIGHT, Math.max(1, virtualHeight - 28 - newsSpace));
        panelX = (virtualWidth - panelWidth) / 2;
        panelY = (virtualHeight - panelHeight - newsSpace) / 2 + newsSpace;
        contentX = panelX + SIDEBAR_WIDTH + 12;
        baseContentY = panelY + HEADER_HEIGHT + 8;
        contentY = baseContentY;
        contentWidth = panelWidth - SIDEBAR_WIDTH - 24;
        contentHeight = panelHeight - HEADER_HEIGHT - FOOTER_HEIGHT - 16;
    }

    private int newsBannerY() {
        return panelY - NEWS_GAP - NEWS_HEIGHT;
    }

    /**
     * Arrows appear only when there is more than one entry; the action button is created once if
     * any entry has an action and is then shown or hidden per entry by syncNewsActionButton.
     */
    private void addNewsWidgets() {
        List<KoksApiContent.News> news = KoksLibClient.backend().snapshot().content().news;
        if (news.isEmpty()) {
            return;
        }
        int x = panelX;
        int y = newsBannerY() + 5;
        int width = panelWidth;
        if (news.size() > 1) {
            method_37063(ThemedButton.normal(x + 8, y, 20, 22, class_2561.method_43470("<"), button -> {
                newsManualOffset--;
                syncNewsActionButton();
            }));
            method_37063(ThemedButton.normal(x + width - 28, y, 20, 22, class_2561.method_43470(">"), button -> {
                newsManualOffset++;
                syncNewsActionButton();
            }));
        }
        boolean hasAnyAction = news.stream().anyMatch(entry -> entry.action != null);
        if (hasAnyAction) {
            int actionWidth = 106;
            // The right edge stops 34 px from the panel edge when the ">" arrow takes that space,
            // and 8 px otherwise.
            int right = x + width - (news.size() > 1 ? 34 : 8);
            newsActionButton = method_37063(ThemedButton.accent(
                    right - actionWidth,
                    y,
                    actionWidth,
                    22,
                    class_2561.method_43473(),
                    button -> {
                        KoksApiContent.News selected = currentNews();
                        if (selected != null && selected.action != null) {
                            KoksExternalLinks.open(selected.action.url);
                        }
                    }));
            syncNewsActionButton();
        }
    }

    /**
     * Both flags follow hasAction; the label changes only when there is an action, so a hidden
     * button keeps the previous label.
     */
    private void syncNewsActionButton() {
        if (newsActionButton == null) {
            return;
        }
        KoksApiContent.News current = currentNews();
        boolean hasAction = current != null && current.action != null;
        newsActionButton.field_22764 = hasAction;
        newsActionButton.field_22763 = hasAction;
        if (hasAction) {
            newsActionButton.method_25355(class_2561.method_43470(localized(current.action.label)));
        }
    }

    /**
     * The vertical offsets match the text and rules drawn by renderGlobalSettings, so the two must
     * be changed together.
     */
    private void addGlobalSettingsWidgets() {
        int x = contentX + 14;
        int y = contentY + 50;
        int width = Math.min(330, contentWidth - 28);
        class_2561 languageName = KoksLibClient.texts().text(
                "screen.kokslib.language." + globalLanguage.name().toLowerCase(Locale.ROOT));
        method_37063(ThemedButton.normal(
                x,
                y,
                width,
                24,
                KoksLibClient.texts().text("screen.kokslib.language", languageName),
                button -> {
                    // Cycles the language and previews it at once; nothing is saved until
                    // persistAll runs.
                    globalLanguage = globalLanguage.next();
                    KoksLibClient.texts().preview(globalLanguage);
                    rebuildSettingsWidgets();
                }));
        method_37063(ThemedButton.accent(
                x,
                y + 83,
                width,
                25,
                KoksLibClient.texts().text("screen.kokslib.settings.hud_editor"),
                button -> openChildScreen(() -> KoksLibClient.createHudEditorScreen(this, this::rebuildSettingsWidgets))));
    }

    /**
     * Inside a global host the page changes in place; otherwise the module is committed and saved
     * first, and a failed save keeps this screen open.
     */
    private void openGlobalSettings() {
        if (globalHost) {
            globalPage = KoksGlobalPage.SETTINGS;
            rebuildSettingsWidgets();
            return;
        }
        commitVisibleFields();
        if (field_22787 != null && persistAll()) {
            field_22787.method_1507(new KoksGlobalSettingsScreen(KoksGlobalPage.SETTINGS));
        }
    }

    /**
     * Commits the current page, runs the subclass's selection change, then rebuilds without a
     * second commit, because the fields now belong to the new page.
     */
    protected final void showPage(Runnable selection) {
        commitVisibleFields();
        selection.run();
        globalPage = null;
        rebuildSettingsWidgets(false);
    }

    protected abstract List<NavigationItem> navigationItems();

    protected abstract void buildPageWidgets();

    protected abstract class_2561 pageHeading();

    protected abstract void renderPageContent(class_332 context, int mouseX, int mouseY);

    protected void renderPageOverlay(class_332 context, int mouseX, int mouseY, float delta) {
    }

    /**
     * Returning false stops closing, navigating and opening child screens, and the shared language
     * is then not saved either.
     */
    protected abstract boolean persistWorkingCopy();

    protected void commitVisibleFields() {
    }

    /**
     * Drawn in the footer whenever the host has no save error of its own.
     */
    protected String validationMessage() {
        return "";
    }

    protected void afterHostClosed() {
    }

    /**
     * Called only while the module page is shown and after the host's own changelog handling has
     * declined the click.
     */
    protected boolean handleVirtualMouseClicked(double mouseX, double mouseY, int button) {
        return false;
    }

    protected boolean handleVirtualMouseScrolled(double mouseX, double mouseY, double horizontalAmount,
            double verticalAmount) {
        return false;
    }

    /**
     * Only button 0 on the changelogs page is handled: links are tested first, then a 9 px strip
     * at the right edge of the view starts a scrollbar drag if there is anything to scroll.
     */
    private boolean handleHostMouseClicked(double mouseX, double mouseY, int button) {
        if (globalPage != KoksGlobalPage.CHANGELOGS || button != 0) {
            return false;
        }
        for (LinkHitbox link : changelogLinks) {
            if (link.contains(mouseX, mouseY)) {
                return KoksExternalLinks.open(link.url());
            }
        }
        int viewX = contentX + 14;
        int viewY = contentY + 7;
        int viewWidth = Math.max(80, contentWidth - 28);
        int viewHeight = Math.max(20, contentHeight - 14);
        if (mouseX >= viewX + viewWidth - 9 && mouseX <= viewX + viewWidth
                && mouseY >= viewY && mouseY <= viewY + viewHeight
                && maxChangelogScroll(viewHeight) > 0) {
            draggingChangelogScrollbar = true;
            updateChangelogScrollFromMouse(mouseY, viewY, viewHeight);
            return true;
        }
        return false;
    }

    /**
     * Each scroll step moves 30 virtual pixels; a positive amount lowers the offset and so moves
     * toward the top.
     */
    private boolean handleHostMouseScrolled(double mouseX, double mouseY, double verticalAmount) {
        if (globalPage != KoksGlobalPage.CHANGELOGS) {
            return false;
        }
        int viewX = contentX + 14;
        int viewY = contentY + 7;
        int viewWidth = Math.max(80, contentWidth - 28);
        int viewHeight = Math.max(20, contentHeight - 14);
        if (mouseX < viewX || mouseX > viewX + viewWidth || mouseY < viewY || mouseY > viewY + viewHeight) {
            return false;
        }
        changelogScroll -= verticalAmount * 30D;
        clampChangelogScroll(viewHeight);
        return true;
    }

    private boolean handleHostMouseDragged(double mouseY) {
        if (!draggingChangelogScrollbar || globalPage != KoksGlobalPage.CHANGELOGS) {
            return false;
        }
        int viewY = contentY + 7;
        int viewHeight = Math.max(20, contentHeight - 14);
        updateChangelogScrollFromMouse(mouseY, viewY, viewHeight);
        return true;
    }

    /**
     * Centers the thumb on the mouse. Example: view 200 and content 800 give thumb 50, travel 150
     * and max scroll 600; the mouse at viewY + 100 gives ratio (100 - 25) / 150 = 0.5, so scroll
     * 300.
     */
    private void updateChangelogScrollFromMouse(double mouseY, int viewY, int viewHeight) {
        int maxScroll = maxChangelogScroll(viewHeight);
        int thumbHeight = Math.max(24, viewHeight * viewHeight / Math.max(viewHeight, changelogContentHeight));
        int travel = Math.max(1, viewHeight - thumbHeight);
        double ratio = (mouseY - viewY - thumbHeight / 2D) / travel;
        changelogScroll = Math.clamp(ratio, 0D, 1D) * maxScroll;
    }

    protected final boolean openChildScreen(class_437 screen) {
        return openChildScreen(() -> screen);
    }

    /**
     * Fields are committed before the checks, and the factory runs only after a successful save,
     * so a failed save creates no screen.
     */
    protected final boolean openChildScreen(Supplier<? extends class_437> screenFactory) {
        commitVisibleFields();
        if (screenFactory == null || field_22787 == null || !persistAll()) {
            return false;
        }
        class_437 screen = screenFactory.get();
        if (screen == null) {
            return false;
        }
        field_22787.method_1507(screen);
        return true;
    }

    /**
     * Lets the base class refuse a screen change when saving fails.
     */
    @Override
    protected final boolean beforeModuleScreenChange() {
        commitVisibleFields();
        return persistAll();
    }

    /**
     * The backdrop is filled at real size before scaling; everything after the push is drawn in
     * virtual units with virtual mouse coordinates.
     */
    @Override
    public final void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(0, 0, field_22789, field_22790, UiTheme.BACKDROP);
        MinecraftGuiCompat.push(context);
        MinecraftGuiCompat.scale(context, screenUiScale, screenUiScale);
        int virtualMouseX = toVirtual(mouseX);
        int virtualMouseY = toVirtual(mouseY);
        // The switch covers null and every page constant; null takes the subclass's heading.
        class_2561 heading = switch (globalPage) {
            case null -> pageHeading();
            case SETTINGS -> KoksLibClient.texts().text("screen.kokslib.settings.heading");
            case DASHBOARD -> KoksLibClient.texts().text("screen.kokslib.dashboard.heading");
            case CHANGELOGS -> KoksLibClient.texts().text("screen.kokslib.changelogs.heading");
        };
        renderKoksModsChrome(context, panelX, panelY, panelWidth, panelHeight, heading);
        renderNewsBanner(context);
        if (globalPage == KoksGlobalPage.SETTINGS) {
            renderGlobalSettings(context);
        } else if (globalPage == KoksGlobalPage.DASHBOARD) {
            renderKoksModsDashboard(context, contentX, contentY, contentWidth, contentHeight);
        } else if (globalPage == KoksGlobalPage.CHANGELOGS) {
            renderChangelogs(context);
        } else {
            renderPageContent(context, virtualMouseX, virtualMouseY);
        }
        String validation = hostValidationMessage.isBlank() ? validationMessage() : hostValidationMessage;
        if (validation != null && !validation.isBlank()) {
            context.method_25303(field_22793, validation, panelX + 14, panelY + panelHeight - 29, UiTheme.DANGER);
        }
        // Widgets are drawn after the page content, so they sit on top of it.
        super.method_25394(context, virtualMouseX, virtualMouseY, delta);
        // The overlay is drawn after the widgets and only on module pages, so it can cover them.
        if (globalPage == null) {
            renderPageOverlay(context, virtualMouseX, virtualMouseY, delta);
        }
        MinecraftGuiCompat.pop(context);
    }

    /**
     * The rebuild on a new backend revision waits while the focused element is a class_342, and
     * the layout is invalidated first so changelogs are laid out again from the new content.
     */
    @Override
    public void method_25393() {
        super.method_25393();
        KoksBackendClient.Snapshot backend = KoksLibClient.backend().snapshot();
        // Uses the same 8-second slot as currentNews, so the button is resynced when the shown
        // entry changes.
        long rotation = backend.content().news.isEmpty() ? -1L : System.currentTimeMillis() / 8_000L;
        if (backend.revision() != backendRevision && !(method_25399() instanceof class_342)) {
            backendRevision = backend.revision();
            invalidateChangelogLayout();
            commitVisibleFields();
            rebuildSettingsWidgets(false);
        }
        if (rotation != newsRotationSlot) {
            newsRotationSlot = rotation;
            syncNewsActionButton();
        }
    }

    /**
     * Draws the entry chosen by currentNews above the panel, with an accent stripe on its left
     * edge and the message clipped to the width left between the insets.
     */
    private void renderNewsBanner(class_332 context) {
        KoksApiContent.News news = currentNews();
        if (news == null) {
            return;
        }
        int x = panelX;
        int y = newsBannerY();
        int width = panelWidth;
        UiTheme.panel(context, x, y, width, NEWS_HEIGHT);
        context.method_25294(x + 1, y + 1, x + 4, y + NEWS_HEIGHT - 1, UiTheme.ACCENT);
        // 35 px keeps text clear of the arrow buttons; 12 px is used when there are no arrows.
        int leftInset = KoksLibClient.backend().snapshot().content().news.size() > 1 ? 35 : 12;
        int rightInset = KoksLibClient.backend().snapshot().content().news.size() > 1 ? 35 : 12;
        if (news.action != null) {
            // Reserves the 106 px action button plus a 6 px gap.
            rightInset += 112;
        }
        class_2561 message = class_2561.method_43470(localized(news.message));
        context.method_25303(field_22793, field_22793.method_27523(message.getString(),
                Math.max(20, width - leftInset - rightInset)), x + leftInset, y + 12, UiTheme.TEXT);
    }

    /**
     * Example: three entries, slot 10 and offset -2 give floorMod(10 % 3 - 2, 3) = floorMod(-1, 3)
     * = 2.
     */
    private KoksApiContent.News currentNews() {
        List<KoksApiContent.News> news = KoksLibClient.backend().snapshot().content().news;
        if (news.isEmpty()) {
            return null;
        }
        long slot = System.currentTimeMillis() / 8_000L;
        int index = Math.floorMod((int) (slot % news.size()) + newsManualOffset, news.size());
        return news.get(index);
    }

    /**
     * Returns an empty string for null text; otherwise choose gets both the screen's language and
     * the game's language code, with "en_us" when field_22787 is null.
     */
    private String localized(KoksApiContent.Localized text) {
        if (text == null) {
            return "";
        }
        String minecraftLanguage = field_22787 == null ? "en_us" : field_22787.method_1526().method_4669();
        return text.choose(globalLanguage, minecraftLanguage);
    }

    /**
     * Loading, idle, offline and empty states each draw one message and return before the layout
     * is built; otherwise the cached cards are drawn offset by the scroll.
     */
    private void renderChangelogs(class_332 context) {
        KoksBackendClient.Snapshot backend = KoksLibClient.backend().snapshot();
        int viewX = contentX + 14;
        int viewY = contentY + 7;
        int viewWidth = Math.max(80, contentWidth - 28);
        int viewHeight = Math.max(20, contentHeight - 14);
        // Cleared first so that clicks while a status message is shown find no stale links.
        changelogLinks = List.of();
        if (backend.status() == KoksBackendClient.Status.LOADING || backend.status() == KoksBackendClient.Status.IDLE) {
            context.method_27535(field_22793, KoksLibClient.texts().text("screen.kokslib.changelogs.loading"),
                    viewX, viewY + 8, UiTheme.TEXT_MUTED);
            return;
        }
        if (backend.status() == KoksBackendClient.Status.OFFLINE) {
            context.method_27535(field_22793, KoksLibClient.texts().text("screen.kokslib.changelogs.offline"),
                    viewX, viewY + 8, UiTheme.DANGER);
            return;
        }
        if (backend.content().changelogs.isEmpty()) {
            context.method_27535(field_22793, KoksLibClient.texts().text("screen.kokslib.changelogs.empty"),
                    viewX, viewY + 8, UiTheme.TEXT_MUTED);
            return;
        }
        // 12 px is held back for the scrollbar and card margin.
        ensureChangelogLayout(viewWidth - 12, backend);
        clampChangelogScroll(viewHeight);
        List<LinkHitbox> links = new ArrayList<>();
        int viewportBottom = viewY + viewHeight;
        for (ChangelogCard card : changelogCards) {
            int cardY = viewY + card.y() - (int) Math.round(changelogScroll);
            if (cardY >= viewportBottom || cardY + card.height() <= viewY) {
                continue;
            }
            // A card entirely inside the view gets the full themed panel; a clipped card gets flat
            // fills covering only its visible rows.
            if (cardY >= viewY && cardY + card.height() <= viewportBottom) {
                UiTheme.panel(context, viewX, cardY, viewWidth - 8, card.height());
                context.method_25294(viewX + 1, cardY + 1, viewX + 4, cardY + card.height() - 1,
                        UiTheme.ACCENT);
            } else {
                int visibleTop = Math.max(viewY, cardY);
                int visibleBottom = Math.min(viewportBottom, cardY + card.height());
                context.method_25294(viewX, visibleTop, viewX + viewWidth - 8, visibleBottom, UiTheme.PANEL_ALT);
                context.method_25294(viewX + 1, visibleTop, viewX + 4, visibleBottom, UiTheme.ACCENT);
            }
            for (RenderedPiece piece : card.pieces()) {
                int pieceY = cardY + piece.y();
                // Pieces are treated as 10 px tall and drawn only when fully inside the view, so
                // partly visible lines are skipped instead of clipped.
                if (pieceY < viewY || pieceY + 10 > viewportBottom) {
                    continue;
                }
                int pieceX = viewX + piece.x();
                if (piece.code()) {
                    context.method_25294(pieceX - 1, pieceY - 1, pieceX + piece.width() + 2, pieceY + 10,
                            0xFF26231A);
                }
                context.method_27535(field_22793, piece.text(), pieceX, pieceY, piece.color());
                if (piece.url() != null) {
                    // Hitboxes match where the text was drawn this frame, so a scroll takes effect
                    // for clicks after the next frame.
                    links.add(new LinkHitbox(pieceX, pieceY, piece.width(), 10, piece.url()));
                }
            }
        }
        changelogLinks = List.copyOf(links);
        renderChangelogScrollbar(context, viewX, viewY, viewWidth, viewHeight);
    }

    /**
     * The language key joins the screen language and the game language because localized depends
     * on both.
     */
    private void ensureChangelogLayout(int availableWidth, KoksBackendClient.Snapshot backend) {
        String language = globalLanguage + ":"
                + (field_22787 == null ? "en_us" : field_22787.method_1526().method_4669());
        if (changelogLayoutWidth == availableWidth
                && changelogLayoutRevision == backend.revision()
                && Objects.equals(changelogLayoutLanguage, language)) {
            return;
        }
        List<ChangelogCard> cards = new ArrayList<>();
        int cardY = 0;
        for (KoksApiContent.Changelog changelog : backend.content().changelogs) {
            List<RenderedPiece> pieces = new ArrayList<>();
            // Title and meta lines are clipped with 30 px of padding instead of being wrapped.
            String titleValue = field_22793.method_27523(localized(changelog.title), Math.max(30, availableWidth - 30));
            class_2561 title = class_2561.method_43470(titleValue).method_27692(class_124.field_1067);
            // Title at (11, 9) and meta at (11, 22) relative to the card, then the body from y 39.
            pieces.add(new RenderedPiece(title, 11, 9, field_22793.method_27525(title), false, null, UiTheme.ACCENT));
            String metaValue = changelog.modName + "  •  " + changelog.version + "  •  "
                    + CHANGELOG_DATE.format(changelog.publishedInstant());
            class_2561 meta = class_2561.method_43470(field_22793.method_27523(
                    metaValue, Math.max(30, availableWidth - 30)));
            pieces.add(new RenderedPiece(meta, 11, 22, field_22793.method_27525(meta), false, null, UiTheme.TEXT_MUTED));
            int bodyY = layoutMarkdown(pieces, KoksMarkdownParser.parse(localized(changelog.bodyMarkdown)),
                    11, 39, Math.max(30, availableWidth - 30));
            // Cards are at least 56 px tall, and the body gets 9 px of bottom padding.
            int cardHeight = Math.max(56, bodyY + 9);
            cards.add(new ChangelogCard(cardY, cardHeight, List.copyOf(pieces)));
            cardY += cardHeight + CHANGELOG_GAP;
        }
        changelogCards = List.copyOf(cards);
        // The trailing gap is removed: cards of 56 and 80 give cardY 152 and a content height of
        // 144.
        changelogContentHeight = Math.max(0, cardY - CHANGELOG_GAP);
        changelogLayoutWidth = availableWidth;
        changelogLayoutRevision = backend.revision();
        changelogLayoutLanguage = language;
    }

    /**
     * Returns the y just below the last block. Spacers add 5 px, bullets draw a marker and indent
     * their text 10 px, and each other block ends with 15 px after a heading or 13 px otherwise.
     */
    private int layoutMarkdown(List<RenderedPiece> output, List<KoksMarkdownParser.Block> blocks,
            int startX, int startY, int width) {
        int y = startY;
        for (KoksMarkdownParser.Block block : blocks) {
            if (block.type() == KoksMarkdownParser.BlockType.SPACER) {
                y += 5;
                continue;
            }
            boolean heading = block.type() == KoksMarkdownParser.BlockType.HEADING;
            int indent = block.type() == KoksMarkdownParser.BlockType.BULLET ? 10 : 0;
            if (block.type() == KoksMarkdownParser.BlockType.BULLET) {
                class_2561 bullet = class_2561.method_43470("•").method_27692(class_124.field_1054);
                output.add(new RenderedPiece(bullet, startX, y, field_22793.method_27525(bullet),
                        false, null, UiTheme.ACCENT));
            }
            int lineX = startX + indent;
            int lineStart = lineX;
            int maxX = startX + width;
            for (KoksMarkdownParser.Span span : block.spans()) {
                // Splits around whitespace and keeps it: "a b" becomes "a", " ", "b", so spaces
                // keep their width when placed.
                String[] tokens = span.text().split("(?<=\\s)|(?=\\s)");
                for (String token : tokens) {
                    if (token.isEmpty()) {
                        continue;
                    }
                    // Oversized words are cut to the width of a full line so that each chunk fits
                    // after wrapping.
                    List<String> chunks = splitToWidth(token, Math.max(8, maxX - lineStart), span, heading);
                    for (String chunk : chunks) {
                        class_2561 styled = styledMarkdownText(chunk, span, heading);
                        int tokenWidth = field_22793.method_27525(styled);
                        boolean whitespace = chunk.isBlank();
                        // Only a non-blank chunk that overflows a line that already has content
                        // wraps, so a chunk that is too wide for an empty line is still placed.
                        if (!whitespace && lineX > lineStart && lineX + tokenWidth > maxX) {
                            y += heading ? 12 : 11;
                            lineX = lineStart;
                        }
                        // Whitespace at the start of a line is dropped; elsewhere it only advances
                        // lineX and adds no piece.
                        if (whitespace && lineX == lineStart) {
                            continue;
                        }
                        if (!whitespace) {
                            // Colour priority: link, then heading, then code, then muted body
                            // text; only links carry a URL.
                            output.add(new RenderedPiece(styled, lineX, y, tokenWidth, span.code(),
                                    span.link() ? span.httpsUrl() : null,
                                    span.link() ? 0xFF55FFFF : heading ? UiTheme.TEXT
                                            : span.code() ? UiTheme.ACCENT : UiTheme.TEXT_MUTED));
                        }
                        lineX += tokenWidth;
                    }
                }
            }
            y += heading ? 15 : 13;
        }
        return y;
    }

    /**
     * Example: if only three characters of a seven-character token fit, end stops at start + 4, so
     * accepted is start + 3. When even one character is too wide, max forces a one-character part
     * so the loop always advances.
     */
    private List<String> splitToWidth(String token, int maxWidth,
            KoksMarkdownParser.Span span, boolean heading) {
        if (field_22793.method_27525(styledMarkdownText(token, span, heading)) <= maxWidth || token.isBlank()) {
            return List.of(token);
        }
        List<String> parts = new ArrayList<>();
        int start = 0;
        while (start < token.length()) {
            int end = start + 1;
            while (end <= token.length() && field_22793.method_27525(styledMarkdownText(
                    token.substring(start, end), span, heading)) <= maxWidth) {
                end++;
            }
            int accepted = Math.max(start + 1, end - 1);
            parts.add(token.substring(start, accepted));
            start = accepted;
        }
        return parts;
    }

    /**
     * Headings are always bold, whatever the span says; italic and link styles are added on top.
     */
    private static class_2561 styledMarkdownText(String value, KoksMarkdownParser.Span span, boolean heading) {
        class_5250 text = class_2561.method_43470(value);
        if (heading || span.bold()) {
            text.method_27692(class_124.field_1067);
        }
        if (span.italic()) {
            text.method_27692(class_124.field_1056);
        }
        if (span.link()) {
            text.method_27692(class_124.field_1073);
        }
        return text;
    }

    /**
     * Thumb position follows the scroll ratio: scroll 300 of 600 with 150 px of travel puts the
     * thumb 75 px down.
     */
    private void renderChangelogScrollbar(class_332 context, int x, int y, int width, int height) {
        int maxScroll = maxChangelogScroll(height);
        if (maxScroll <= 0) {
            return;
        }
        int trackX = x + width - 4;
        context.method_25294(trackX, y, trackX + 3, y + height, UiTheme.BORDER_SOFT);
        int thumbHeight = Math.max(24, height * height / Math.max(height, changelogContentHeight));
        int thumbTravel = height - thumbHeight;
        int thumbY = y + (int) Math.round(changelogScroll / maxScroll * thumbTravel);
        context.method_25294(trackX, thumbY, trackX + 3, thumbY + thumbHeight, UiTheme.ACCENT);
    }

    /**
     * Zero when the content fits, which hides the scrollbar and disables dragging.
     */
    private int maxChangelogScroll(int viewportHeight) {
        return Math.max(0, changelogContentHeight - viewportHeight);
    }

    private void clampChangelogScroll(int viewportHeight) {
        changelogScroll = Math.clamp(changelogScroll, 0D, maxChangelogScroll(viewportHeight));
    }

    /**
     * Setting width and revision to -1 makes the next ensureChangelogLayout rebuild, whatever the
     * language.
     */
    private void invalidateChangelogLayout() {
        changelogLayoutWidth = -1;
        changelogLayoutRevision = -1;
        changelogCards = List.of();
        changelogContentHeight = 0;
        changelogLinks = List.of();
    }

    /**
     * Draws only text and rules; the two buttons come from addGlobalSettingsWidgets at matching
     * offsets.
     */
    private void renderGlobalSettings(class_332 context) {
        int x = contentX + 14;
        int width = Math.max(180, contentWidth - 28);
        context.method_27535(field_22793, KoksLibClient.texts().text("screen.kokslib.settings.description"),
                x, contentY + 9, UiTheme.TEXT_MUTED);
        UiTheme.sectionRule(context, x, contentY + 32, width);
        context.method_27535(field_22793,
                KoksLibClient.texts().text("screen.kokslib.settings.language_description"),
                x, contentY + 82, UiTheme.TEXT_MUTED);
        UiTheme.sectionRule(context, x, contentY + 111, width);
        context.method_27535(field_22793,
                KoksLibClient.texts().text("screen.kokslib.settings.hud_description"),
                x, contentY + 121, UiTheme.TEXT_MUTED);
    }

    /**
     * Floors the result, so with a factor of 0.5 the value 101 maps to 202.
     */
    protected final int toVirtual(int coordinate) {
        return (int) Math.floor(coordinate / screenUiScale);
    }

    protected final double toVirtual(double coordinate) {
        return coordinate / screenUiScale;
    }

    /**
     * Order matters: host changelog handling, then the subclass hook on module pages, then the
     * base widgets, all with virtual coordinates.
     */
    @Override
    public final boolean method_25402(class_11909 click, boolean doubled) {
        class_11909 virtualClick = new class_11909(
                toVirtual(click.comp_4798()), toVirtual(click.comp_4799()), click.comp_4800());
        return handleHostMouseClicked(virtualClick.comp_4798(), virtualClick.comp_4799(), virtualClick.method_74245())
                || (globalPage == null && handleVirtualMouseClicked(
                virtualClick.comp_4798(), virtualClick.comp_4799(), virtualClick.method_74245()))
                || super.method_25402(virtualClick, doubled);
    }

    @Override
    public final boolean method_25406(class_11909 click) {
        // Reset on every release so that a drag never survives it, whichever page is shown.
        draggingChangelogScrollbar = false;
        return super.method_25406(new class_11909(
                toVirtual(click.comp_4798()), toVirtual(click.comp_4799()), click.comp_4800()));
    }

    @Override
    public final boolean method_25403(class_11909 click, double deltaX, double deltaY) {
        // A changelog scrollbar drag takes the event before the base handling.
        if (handleHostMouseDragged(toVirtual(click.comp_4799()))) {
            return true;
        }
        return super.method_25403(new class_11909(
                        toVirtual(click.comp_4798()), toVirtual(click.comp_4799()), click.comp_4800()),
                toVirtual(deltaX), toVirtual(deltaY));
    }

    @Override
    public final void method_16014(double mouseX, double mouseY) {
        super.method_16014(toVirtual(mouseX), toVirtual(mouseY));
    }

    @Override
    public final boolean method_25401(double mouseX, double mouseY,
            double horizontalAmount, double verticalAmount) {
        double virtualMouseX = toVirtual(mouseX);
        double virtualMouseY = toVirtual(mouseY);
        return handleHostMouseScrolled(virtualMouseX, virtualMouseY, verticalAmount)
                || (globalPage == null && handleVirtualMouseScrolled(
                virtualMouseX, virtualMouseY, horizontalAmount, verticalAmount))
                || super.method_25401(virtualMouseX, virtualMouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public final boolean method_25404(class_11908 input) {
        // A comp_4795 of 256 goes through method_25419 so that the same commit and save path runs.
        if (input.comp_4795() == 256) {
            method_25419();
            return true;
        }
        return super.method_25404(input);
    }

    /**
     * A failed save keeps the screen open and rebuilds it so the validation message is drawn;
     * afterHostClosed runs only after a successful save.
     */
    @Override
    public final void method_25419() {
        if (closingAfterSave) {
            return;
        }
        commitVisibleFields();
        if (!persistAll()) {
            rebuildSettingsWidgets(false);
            return;
        }
        closingAfterSave = true;
        afterHostClosed();
        super.method_25419();
    }

    /**
     * The module's working copy is saved first; the shared language is written only if that
     * succeeds, and an IllegalStateException from save becomes the footer message.
     */
    private boolean persistAll() {
        if (!persistWorkingCopy()) {
            return false;
        }
        try {
            KoksLibConfig shared = KoksLibClient.preferences().snapshot();
            shared.language = globalLanguage;
            KoksLibClient.preferences().save(shared);
            hostValidationMessage = "";
            return true;
        } catch (IllegalStateException exception) {
            hostValidationMessage = KoksLibClient.texts().text("screen.kokslib.save_failed").getString();
            return false;
        }
    }

    /**
     * Ends the language preview, so an unsaved choice does not outlast the screen.
     */
    @Override
    public void method_25432() {
        KoksLibClient.texts().clearPreview();
        super.method_25432();
    }

    @Override
    public final boolean method_25421() {
        return false;
    }

    /**
     * One positioned text run inside a card, relative to the card; url is null except for links.
     */
    @Environment(EnvType.CLIENT)
    private record RenderedPiece(
            class_2561 text,
            int x,
            int y,
            int width,
            boolean code,
            String url,
            int color
    ) {
    }

    @Environment(EnvType.CLIENT)
    private record ChangelogCard(int y, int height, List<RenderedPiece> pieces) {
    }

    @Environment(EnvType.CLIENT)
    private record LinkHitbox(int x, int y, int width, int height, String url) {
        /**
         * Edges are inclusive on all sides.
         */
        private boolean contains(double mouseX, double mouseY) {
            return mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;
        }
    }
}
