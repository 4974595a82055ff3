/*
 * Checks the cross-platform UI services, each looked up in the service registry through the
 * generic get helper after bootstrap. UIManager is expected to be initialized already and provides
 * the screen, layout, component and render parts. The other services are looked up one by one.
 * Several services start with seeded data or keep data from earlier tests, so those tests read a
 * baseline first and assert changes against it. The last test checks that navigation, search and
 * command execution all add to the counters of the UIDiagnostics instance from the registry.
 */
package com.mivetix.core.crossplatformui;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class CrossPlatformUITest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    /**
     * The type parameter ties the return type to the class token, so callers need no cast.
     */
    private static <T> T get(Class<T> type) { return Hero.services().resolve(type); }

    @Test
    void screensNavigateAndGoBack() {
        UIManager ui = get(UIManager.class);
        assertTrue(ui.isInitialized());
        ScreenManager screens = ui.getScreenManager();
        // Any Object can be registered as a screen. navigateTo returns false for an unregistered
        // name and leaves the current screen unchanged.
        screens.registerScreen("cpu-home", new Object());
        screens.registerScreen("cpu-settings", new Object());
        assertTrue(screens.navigateTo("cpu-home"));
        assertTrue(screens.navigateTo("cpu-settings"));
        assertFalse(screens.navigateTo("cpu-missing"));
        assertEquals("cpu-settings", screens.getCurrentScreen());
        // goBack returns to the previous screen. After clearHistory there is nothing to go back
        // to, so it returns false.
        assertTrue(screens.goBack());
        assertEquals("cpu-home", screens.getCurrentScreen());
        screens.clearHistory();
        assertFalse(screens.goBack());
    }

    @Test
    void layoutComponentsRenderPassesAndRegistry() {
        UIManager ui = get(UIManager.class);
        LayoutEngine layout = ui.getLayoutEngine();
        layout.addComponent("cpu-btn", Map.of("text", "OK"));
        layout.addComponent("cpu-lbl", Map.of());
        List<String> laid = layout.layout("root");
        // layout lists components in the order they were added, so the button comes before the
        // label.
        assertTrue(laid.indexOf("cpu-btn") < laid.indexOf("cpu-lbl"));
        assertTrue(layout.removeComponent("cpu-btn"));
        assertFalse(layout.getComponents().contains("cpu-btn"));
        String current = layout.getLayout();
        // An unknown mode such as "diagonal" is ignored and the current layout is kept, while
        // "grid" is accepted.
        layout.setLayout("diagonal");
        assertEquals(current, layout.getLayout());
        layout.setLayout("grid");
        assertEquals("grid", layout.getLayout());
        // Leaves the engine in vertical mode when the test ends.
        layout.setLayout("vertical");

        Object button = new Object();
        ui.getComponentLibrary().registerComponent("cpu-button", button);
        // The library returns the same instance that was registered.
        assertSame(button, ui.getComponentLibrary().getComponent("cpu-button"));
        assertTrue(ui.getComponentLibrary().getComponentNames().contains("cpu-button"));

        RenderPipeline pipeline = ui.getRenderPipeline();
        // The pipeline starts with the transform, decorate and composite passes. addPass appends a
        // pass, and removePass returns true only once for it.
        assertEquals(List.of("transform", "decorate", "composite"), pipeline.getPasses().subList(0, 3));
        pipeline.addPass("cpu-bloom");
        assertTrue(pipeline.render("f1"));
        assertTrue(pipeline.removePass("cpu-bloom"));
        assertFalse(pipeline.removePass("cpu-bloom"));
    }

    @Test
    void cloudSyncPanelTracksChangesAndConflicts() {
        CloudSyncStatusUI panel = get(CloudSyncStatusUI.class);
        // Snapshot taken first because the panel may already hold changes and conflicts.
        CloudSyncStatusUI.UISyncStatus before = panel.getSyncStatus();
        panel.recordChange("settings", "fov=90");
        panel.addConflict("saves", "a", "b");
        panel.requestSync();
        CloudSyncStatusUI.UISyncStatus status = panel.getSyncStatus();
        assertEquals("syncing", status.status());
        assertEquals(before.pendingChanges() + 1, status.pendingChanges());
        assertEquals(before.conflicts() + 1, status.conflicts());
        // The conflict is picked by its "saves" data type because the panel may hold other
        // conflicts too.
        String conflictId = panel.getConflicts().stream().filter(c -> c.dataType().equals("saves")).findFirst().orElseThrow().id();
        int events = panel.getHistory().size();
        // A null id is ignored and adds no history event. A real resolution removes the conflict
        // and appends "conflict_resolved" at index events, which was the history size before.
        panel.resolveConflict(null, "local");
        assertEquals(events, panel.getHistory().size());
        panel.resolveConflict(conflictId, "local");
        assertEquals(before.conflicts(), panel.getSyncStatus().conflicts());
        assertEquals("conflict_resolved", panel.getHistory().get(events).eventType());
        assertEquals("fov=90", panel.getLatestChanges().get(panel.getLatestChanges().size() - 1).change());
    }

    @Test
    void commandPaletteRegistersSearchesAndExecutes() {
        CommandPalette palette = get(CommandPalette.class);
        palette.registerCommand("cpu.open.settings", "Open Qsettings", "ui", "Ctrl+,");
        // A null id is not registered, as isRegistered(null) shows at the end.
        palette.registerCommand(null, "Nameless", "ui", "");
        assertTrue(palette.executeCommand("cpu.open.settings"));
        assertFalse(palette.executeCommand("cpu.unknown"));
        // Title search ignores case: "QSETT" matches "Open Qsettings". A blank query returns an
        // empty list, and history records only successful executions.
        assertEquals(1, palette.searchCommands("QSETT").size());
        assertEquals(List.of(), palette.searchCommands(" "));
        assertTrue(palette.getCommandHistory().contains("cpu.open.settings"));
        assertFalse(palette.getCommandHistory().contains("cpu.unknown"));
        assertFalse(palette.isRegistered(null));
    }

    @Test
    void dialogsShowAndDismiss() {
        DialogFramework dialogs = get(DialogFramework.class);
        // With buttons, the first one is selected. With an empty list, the result is "OK". Ids
        // start with "dialog_".
        DialogFramework.DialogResult result = dialogs.showDialog("confirm", "Delete?", "Sure?", List.of("Yes", "No"));
        assertEquals("Yes", result.selectedButton());
        assertFalse(result.dismissed());
        assertTrue(result.id().startsWith("dialog_"));
        assertEquals("OK", dialogs.showDialog("info", "Hi", "x", List.of()).selectedButton());
        assertTrue(dialogs.isShowing());
        dialogs.dismiss(result.id());
        assertTrue(dialogs.getActiveDialogs().stream().noneMatch(d -> d.id().equals(result.id())));
        // A null type with null buttons returns an empty, dismissed result rather than throwing.
        assertEquals(new DialogFramework.DialogResult("", "", true), dialogs.showDialog(null, "t", "m", null));
    }

    @Test
    void navigationShellMovesBackAndForward() {
        NavigationShell shell = get(NavigationShell.class);
        // History is cleared first because the shell is shared with the diagnostics test below.
        shell.clearHistory();
        shell.navigate("cpu-home", Map.of());
        shell.navigate("cpu-store", Map.of("tab", "new"));
        shell.goBack();
        assertEquals("cpu-home", shell.getCurrentRoute());
        assertTrue(shell.canGoForward());
        shell.goForward();
        assertEquals("cpu-store", shell.getCurrentRoute());
        // A new navigation discards the forward history.
        shell.navigate("cpu-cart", Map.of());
        assertFalse(shell.canGoForward());
        shell.clearHistory();
        // clearHistory keeps the current route, so goBack has nowhere to go and the shell stays on
        // "cpu-cart".
        shell.goBack();
        assertEquals("cpu-cart", shell.getCurrentRoute());
    }

    @Test
    void notificationCentreCountsUnread() {
        NotificationCenterUI centre = get(NotificationCenterUI.class);
        // The centre is seeded with a "Welcome" notification, so markAllRead sets the baseline of
        // zero unread.
        assertTrue(centre.getNotifications().stream().anyMatch(n -> n.title().equals("Welcome")));
        centre.markAllRead();
        assertEquals(0, centre.unreadCount());
        centre.sendNotification("cpu-t", "m", "info");
        assertEquals(1, centre.unreadCount());
        String id = centre.getNotifications().get(centre.getNotifications().size() - 1).id();
        // markRead(null) is ignored. Marking the new notification read brings the unread count
        // back to 0.
        centre.markRead(null);
        centre.markRead(id);
        assertEquals(0, centre.unreadCount());
        int size = centre.getNotifications().size();
        centre.deleteNotification(id);
        assertEquals(size - 1, centre.getNotifications().size());
    }

    @Test
    void projectExplorerListsSearchesAndOrdersByRecency() {
        ProjectExplorerUI explorer = get(ProjectExplorerUI.class);
        List<ProjectExplorerUI.UIProject> recent = explorer.getRecentProjects();
        // The seeded ids count from zero and the names from one, so "proj_5" is "Project 6". The
        // five most recent come back in id order.
        assertEquals(List.of("proj_0", "proj_1", "proj_2", "proj_3", "proj_4"), recent.stream().map(ProjectExplorerUI.UIProject::id).toList());
        assertEquals(1, explorer.searchProjects("map").size());
        assertEquals(List.of(), explorer.searchProjects(" "));
        assertEquals("Project 6", explorer.getProject("proj_5").name());
        assertEquals(5, explorer.getProjectTypes().size());
    }

    @Test
    void searchUsesProvidersAndSuggestsRecentQueries() {
        SearchComponents search = get(SearchComponents.class);
        // With no category, the default provider returns two fixed titles. A provider set for a
        // category replaces the results for that category.
        assertEquals(List.of("Result for creeper", "Another result"),
            search.search("creeper", null).stream().map(SearchComponents.SearchResult::title).toList());
        SearchComponents.SearchResult hit = new SearchComponents.SearchResult("x", "Cpu hit", "", "cpu-cat", 1.0);
        search.setSearchProvider("cpu-cat", q -> List.of(hit));
        assertEquals(List.of(hit), search.search("zombie", "cpu-cat"));
        assertEquals(List.of(), search.search(" ", null));
        // suggest matches recent queries ignoring case. "zombie" is recorded even though the
        // custom provider answered it.
        assertTrue(search.suggest("CREEP").contains("creeper"));
        assertTrue(search.getRecentSearches().contains("zombie"));
    }

    @Test
    void settingsPagesRenderSections() {
        SettingsPageRenderer settings = get(SettingsPageRenderer.class);
        settings.registerPage("cpu-video", "Video", "display");
        SettingsPageRenderer.PageLayout page = settings.renderPage("cpu-video");
        // Both sections are built from the page title. Pages are listed as "id: Title", and an
        // unknown page renders as null.
        assertEquals(Map.of("general", "General settings for Video", "advanced", "Advanced settings for Video"), page.sections());
        assertTrue(settings.getAvailablePages().contains("cpu-video: Video"));
        assertNull(settings.renderPage("cpu-unknown"));
        settings.setSetting("cpu-vsync", "on");
        assertEquals("on", settings.getSetting("cpu-vsync"));
    }

    @Test
    void themeTokensResolveThroughEngineAndHierarchy() {
        ThemeEngine engine = get(ThemeEngine.class);
        // A known token resolves to its value, a value starting with "#" passes through unchanged,
        // and an unknown or null key gives "#000000".
        assertEquals("#e94560", engine.resolveColor("accent.primary"));
        assertEquals("#abc", engine.resolveColor("#abc"));
        assertEquals("#000000", engine.resolveColor("foo"));
        assertEquals("#000000", engine.resolveColor(null));
        engine.setToken("cpu.accent", "#123456");
        assertEquals("#123456", engine.resolveColor("cpu.accent"));

        ThemeHierarchy themes = get(ThemeHierarchy.class);
        themes.registerTheme("cpu-base", Map.of("fg", "#fff", "bg", "#000"));
        themes.registerTheme("cpu-dark2", Map.of("bg", "#111"));
        themes.setParentTheme("cpu-dark2", "cpu-base");
        // The parent is unregistered, so this link is ignored and the chain stops at cpu-base.
        themes.setParentTheme("cpu-base", "cpu-unregistered");
        assertEquals("#fff", themes.resolveToken("cpu-dark2", "fg"));
        assertEquals(List.of("cpu-dark2", "cpu-base"), themes.getThemeChain("cpu-dark2"));
        // A child token overrides its parent's token (bg becomes #111), and a missing token is
        // inherited (fg stays #fff).
        assertEquals(Map.of("fg", "#fff", "bg", "#111"), themes.getInheritedTokens("cpu-dark2"));
        assertNull(themes.getParentTheme("cpu-base"));
    }

    @Test
    void typographyStylesFallBackToBody() {
        TypographySystem type = get(TypographySystem.class);
        assertEquals(Map.of("fontFamily", "Roboto", "fontSize", 24, "fontWeight", "bold", "lineHeight", 32), type.getTextStyle("heading"));
        // An unknown style falls back to the body style: Inter, 14, normal, 20.
        assertEquals(Map.of("fontFamily", "Inter", "fontSize", 14, "fontWeight", "normal", "lineHeight", 20), type.getTextStyle("cpu-unknown"));
        // setFontSize works on a style name that had no entry before.
        type.setFontSize("cpu-caption", 10);
        assertEquals(10, type.getTextStyle("cpu-caption").get("fontSize"));
    }

    @Test
    void uiDiagnosticsCountEvents() {
        UIDiagnostics diagnostics = get(UIDiagnostics.class);
        UIDiagnostics.UIReport before = diagnostics.generateReport();
        diagnostics.recordNavigation("cpu-diag-home");
        diagnostics.recordNavigation("cpu-diag-home");
        diagnostics.recordCommand("x");
        UIDiagnostics.UIReport after = diagnostics.generateReport();
        assertEquals(before.navigations() + 2, after.navigations());
        assertEquals(before.commands() + 1, after.commands());
        // Two visits to the same screen are counted as the Long value 2 in mostVisited.
        assertEquals(2L, after.mostVisited().get("cpu-diag-home"));
    }

    @Test
    void navigationSearchAndCommandsAreCounted() {
        UIDiagnostics diagnostics = get(UIDiagnostics.class);
        CommandPalette palette = get(CommandPalette.class);
        // The command is registered before the baseline is read, so registering it cannot shift
        // the counts compared below.
        palette.registerCommand("cpu-count.cmd", "Count", "ui", "");
        UIDiagnostics.UIReport before = diagnostics.generateReport();
        get(NavigationShell.class).navigate("cpu-count-a", Map.of());
        get(NavigationShell.class).navigate("cpu-count-b", Map.of());
        get(SearchComponents.class).search("cpu-count-query", null);
        palette.executeCommand("cpu-count.cmd");
        UIDiagnostics.UIReport after = diagnostics.generateReport();
        assertEquals(before.navigations() + 2, after.navigations());
        assertEquals(before.searches() + 1, after.searches());
        assertEquals(before.commands() + 1, after.commands());
    }
}
