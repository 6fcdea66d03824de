/* Stand-in for the CUBA Platform's Window: a screen, and the listeners told of its closing. */
package com.haulmont.cuba.gui.components;

public interface Window extends IFrame {
    interface CloseListener {
        void windowClosed(String actionId);
    }
}
