/*
 * Tests the widget registry. A factory registered under a type name builds widgets, and the
 * manager keeps them by id and by type, renders only visible ones and reports failures through its
 * diagnostics. The test supplies its own factory whose widgets record their id in a shared list
 * when rendered, so the test can check which widgets were rendered. Ids carry a "widgettest-"
 * prefix and tests destroy what they create, because the manager and container are shared across
 * tests.
 */
package com.mivetix.core.widget;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.jupiter.api.Assertions.*;

class WidgetManagerTest {

    /**
     * Collects widget ids in the order render() is called; cleared before the render check so that
     * earlier renders do not count.
     */
    private static final List<String> rendered = new CopyOnWriteArrayList<>();

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    /** A label widget whose visibility comes from the "visible" property. */
    private static final WidgetFactory LABELS = new WidgetFactory() {
        public Widget createWidget(String type, String id, Map<String, Object> props) {
            // Any value other than Boolean.FALSE, including a missing key, makes the widget
            // visible.
            boolean visible = !Boolean.FALSE.equals(props.get("visible"));
            return new Widget() {
                public String getId() { return id; }
                public String getType() { return type; }
                public boolean isVisible() { return visible; }
                public void render() { rendered.add(id); }
            };
        }
        public String getType() { return "widgettest-label"; }
        public String getDescription() { return "label"; }
        public Map<String, Object> getDefaultProperties() { return Map.of(); }
        // Accepts any properties, so creation never fails validation in these tests.
        public boolean validateProperties(Map<String, Object> properties) { return true; }
    };

    @Test
    void createsRendersVisibleWidgetsAndRefusesUnknownType() {
        WidgetManager wm = Hero.services().resolve(WidgetManager.class);
        // The first registration returns true; the second test registers the same factory again
        // without checking the result.
        assertTrue(wm.registerWidget("widgettest-label", LABELS));
        Widget shown = wm.createWidget("widgettest-label", "widgettest-1", Map.of());
        wm.createWidget("widgettest-label", "widgettest-2", Map.of("visible", false));
        assertSame(shown, wm.getWidget("widgettest-1"));
        // Both widgets are counted by type, hidden or not.
        assertEquals(2, wm.getWidgetsByType("widgettest-label").size());
        assertTrue(wm.getActiveWidgets().contains(shown));
        rendered.clear();
        wm.renderWidgets();
        // Only widgettest-1 renders, because the hidden widget is skipped.
        assertEquals(List.of("widgettest-1"), rendered);

        long errors = wm.getDiagnostics().errorCount();
        // An unregistered type yields null, one more error and a report message naming the type.
        assertNull(wm.createWidget("widgettest-nope", "w", Map.of()));
        assertEquals(errors + 1, wm.getDiagnostics().errorCount());
        assertTrue(wm.getDiagnostics().generateReport().errors().contains("[WidgetManager] No factory for type: widgettest-nope"));
        wm.destroyWidget("widgettest-1");
        wm.destroyWidget("widgettest-2");
        assertNull(wm.getWidget("widgettest-1"));
    }

    @Test
    void activeCountMatchesWidgetsHeldWhenAnIdIsReused() {
        WidgetManager wm = Hero.services().resolve(WidgetManager.class);
        wm.registerWidget("widgettest-label", LABELS);
        long active = wm.getDiagnostics().activeWidgets();
        wm.createWidget("widgettest-label", "widgettest-same", Map.of());
        // A second create with the same id must not add a widget, so the active count rises by
        // only 1.
        wm.createWidget("widgettest-label", "widgettest-same", Map.of());
        assertEquals(active + 1, wm.getDiagnostics().activeWidgets());
        wm.destroyWidget("widgettest-same");
        // The repeated destroy of the same id must not push the count below its starting value.
        wm.destroyWidget("widgettest-same");
        assertEquals(active, wm.getDiagnostics().activeWidgets());
    }

    @Test
    void containerHoldsChildrenById() {
        WidgetContainer box = Hero.services().resolve(WidgetContainer.class);
        // Built straight from the factory, not through the manager, so the container is tested on
        // its own.
        Widget a = LABELS.createWidget("widgettest-label", "widgettest-a", Map.of());
        int before = box.childCount();
        box.addChild(a);
        box.addChild(LABELS.createWidget("widgettest-label", "widgettest-b", Map.of()));
        // A null child is ignored, which the count of before + 2 confirms.
        box.addChild(null);
        assertEquals(before + 2, box.childCount());
        assertSame(a, box.getChild("widgettest-a"));
        // Removal by id returns true once and false after the id is gone.
        assertTrue(box.removeChild("widgettest-a"));
        assertFalse(box.removeChild("widgettest-a"));
        assertTrue(box.removeChild("widgettest-b"));
        assertEquals(before, box.childCount());
    }
}
