/*
 * Stand-in for the CUBA Platform's AbstractWindow: a screen controller. Its parts (datasources,
 * components, and actions as "component.action") are given by the WindowManager that opens it.
 * Notifications and dialogs are printed as lines.
 */
package com.haulmont.cuba.gui.components;

import com.haulmont.cuba.core.entity.StandardEntity;
import com.haulmont.cuba.gui.WindowManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AbstractWindow implements Window {
    private final List<CloseListener> closeListeners = new ArrayList<>();
    private WindowManager windowManager;
    private Map<String, Object> parts;

    /** Called by the WindowManager that opens this screen. */
    public void setup(WindowManager windowManager, Map<String, Object> parts) {
        this.windowManager = windowManager;
        this.parts = parts;
    }

    public void init(Map<String, Object> params) {
    }

    public void ready() {
    }

    @SuppressWarnings("unchecked")
    public <T> T getComponent(String id) {
        return (T) parts.get(id);
    }

    public void showNotification(String caption, NotificationType type) {
        System.out.println(type + " notification: " + caption);
    }

    public void showOptionDialog(String title, String message, MessageType type, Action[] actions) {
        System.out.println(type + " dialog: " + title + ": " + message);
    }

    public String getMessage(String key) {
        return key;
    }

    public AbstractWindow openEditor(String screenId, StandardEntity item, WindowManager.OpenType openType) {
        return windowManager.openEditor(screenId, item, openType);
    }

    public void addListener(CloseListener listener) {
        closeListeners.add(listener);
    }

    public void close(String actionId) {
        windowManager.close(this, actionId);
        for (CloseListener listener : closeListeners) {
            listener.windowClosed(actionId);
        }
    }
}
