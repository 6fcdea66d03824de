/* Stand-in for the CUBA Platform's Component: a part of a screen. */
package com.haulmont.cuba.gui.components;

public interface Component {
}
