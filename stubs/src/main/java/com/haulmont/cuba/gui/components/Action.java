/* Stand-in for the CUBA Platform's Action: performed by a component; a disabled one does nothing. */
package com.haulmont.cuba.gui.components;

public abstract class Action {
    private boolean enabled = true;

    public abstract void actionPerform(Component component);

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
