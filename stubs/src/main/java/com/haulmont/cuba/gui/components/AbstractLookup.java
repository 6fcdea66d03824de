/* Stand-in for the CUBA Platform's AbstractLookup: a browse screen controller. */
package com.haulmont.cuba.gui.components;

public class AbstractLookup extends AbstractWindow {
}
