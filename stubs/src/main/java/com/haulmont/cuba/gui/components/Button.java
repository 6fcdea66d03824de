/* Stand-in for the CUBA Platform's Button: a click invokes the controller's method that the
 * descriptor names. */
package com.haulmont.cuba.gui.components;

import java.lang.reflect.InvocationTargetException;

public class Button implements Component {
    private final Object controller;
    private final String invoke;

    public Button(Object controller, String invoke) {
        this.controller = controller;
        this.invoke = invoke;
    }

    public void click() {
        try {
            controller.getClass().getMethod(invoke).invoke(controller);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException cause ? cause : new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(invoke, e);
        }
    }
}
