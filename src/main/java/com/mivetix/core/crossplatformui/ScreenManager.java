package com.mivetix.core.crossplatformui;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Manages screen navigation and history.
 *
 * <p>Thread-safe implementation with screen history tracking.</p>
 */
public class ScreenManager {
    private static final Logger log = LoggerFactory.getLogger(ScreenManager.class);

    private final Map<String, Object> screens = new ConcurrentHashMap<>();
    private final CopyOnWriteArrayList<String> history = new CopyOnWriteArrayList<>();
    private volatile String currentScreen;

    /**
     * Registers a screen under the given name.
     *
     * @param name the unique identifier for the screen (non-null)
     * @param screen the screen object/handle to store
     */
    public void registerScreen(String name, Object screen) {
        screens.put(name, screen);
        log.info("Screen registered: {}", name);
    }

    /**
     * Navigates to the screen with the specified name, appending the previous
     * screen to the navigation history.
     *
     * @param name the screen name to navigate to
     * @return true if navigation succeeded, false if the screen was not found
     */
    public boolean navigateTo(String name) {
        if (!screens.containsKey(name)) {
            log.warn("Screen not found: {}", name);
            return false;
        }
        if (currentScreen != null) {
            history.add(currentScreen);
        }
        currentScreen = name;
        log.info("Navigated to screen: {}", name);
        return true;
    }

    /**
     * Navigates back to the previous screen in history.
     *
     * @return true if navigation succeeded, false if history is empty
     */
    public boolean goBack() {
        if (history.isEmpty()) {
            log.warn("Cannot go back: history is empty");
            return false;
        }
        currentScreen = history.remove(history.size() - 1);
        log.info("Navigated back to: {}", currentScreen);
        return true;
    }

    /**
     * Gets the currently active screen name.
     *
     * @return current screen name, or null if no screen is active
     */
    public String getCurrentScreen() {
        return currentScreen;
    }

    /**
     * Returns a snapshot of the navigation history.
     *
     * @return a list of screen names from the navigation history
     */
    public List<String> getScreenHistory() {
        return List.copyOf(history);
    }

    /**
     * Clears the navigation history and resets the current screen.
     */
    public void clearHistory() {
        history.clear();
        currentScreen = null;
        log.info("Screen history cleared");
    }
}
