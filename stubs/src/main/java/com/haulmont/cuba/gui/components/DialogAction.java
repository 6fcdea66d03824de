/* Stand-in for the CUBA Platform's DialogAction: an answer of an option dialog. */
package com.haulmont.cuba.gui.components;

public class DialogAction extends Action {
    public enum Type { YES, NO }

    public DialogAction(Type type) {
    }

    @Override
    public void actionPerform(Component component) {
    }
}
