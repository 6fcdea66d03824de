/* Stand-in for the CUBA Platform's DialogAction: an answer of an option dialog. */
package com.haulmont.cuba.gui.components;

public class DialogAction extends Action {
    public enum Type { YES, NO }

    private final Type type;

    public DialogAction(Type type) {
        this.type = type;
    }

    @Override
    public void actionPerform(Component component) {
    }

    @Override
    public String toString() {
        return type.name();
    }
}
