/*
 * Tracks open dialogs by generated id. showDialog records the dialog and at once returns a result
 * that picks the first button, without waiting for input. dismiss removes a dialog, and isShowing
 * reports whether any are still recorded.
 */
package com.mivetix.core.crossplatformui;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class DialogFramework {
    private static final Logger log = LoggerFactory.getLogger(DialogFramework.class);

    public record DialogResult(String id, String selectedButton, boolean dismissed) {}
    public record UIActiveDialog(String id, String type, String title, String message) {}

    private final Map<String, UIActiveDialog> activeDialogs = new ConcurrentHashMap<>();
    private final AtomicInteger idCounter = new AtomicInteger();

    public DialogResult showDialog(String type, String title, String message, List<String> buttons) {
        // A null type or title yields a dismissed result with an empty id and button and records
        // nothing.
        if (type == null || title == null) {
            log.warn("Attempted to show dialog with null arguments");
            return new DialogResult("", "", true);
        }
        // incrementAndGet runs before use, so ids start at dialog_1.
        String id = "dialog_" + idCounter.incrementAndGet();
        // With null or empty buttons the result selects "OK"; given ["Save", "Cancel"] it selects
        // "Save". The button list itself is not stored.
        List<String> btns = (buttons == null || buttons.isEmpty()) ? List.of("OK") : buttons;
        activeDialogs.put(id, new UIActiveDialog(id, type, title, message));
        log.info("Showing dialog: {} ({}) - {}", id, type, title);
        return new DialogResult(id, btns.get(0), false);
    }

    public void dismiss(String dialogId) {
        if (dialogId == null) return;
        // Unknown ids are ignored by the map but still logged.
        activeDialogs.remove(dialogId);
        log.info("Dismissed dialog: {}", dialogId);
    }

    public List<UIActiveDialog> getActiveDialogs() {
        return List.copyOf(activeDialogs.values());
    }

    public boolean isShowing() {
        return !activeDialogs.isEmpty();
    }
}
