/*
 * Stand-in for the CUBA Platform's StandardEntity: a UUID id set at creation, and the reports of
 * changed values that the setters of the built entity classes send (see EntityEnhancer).
 */
package com.haulmont.cuba.core.entity;

import java.beans.IntrospectionException;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Objects;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

@MappedSuperclass
public abstract class StandardEntity implements Entity<UUID> {
    @Id
    @Column(name = "ID")
    protected UUID id = UUID.randomUUID();

    private final transient PropertyChangeSupport changes = new PropertyChangeSupport(this);

    @Override
    public UUID getId() {
        return id;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changes.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changes.removePropertyChangeListener(listener);
    }

    /** Called by an enhanced setter after it ran; reports the value only when it changed. */
    public void propertyChanged(String property, Object prevValue, Object value) {
        if (!Objects.equals(prevValue, value)) {
            changes.firePropertyChange(property, prevValue, value);
        }
    }

    public Object getValue(String property) {
        return invoke(accessor(property).getReadMethod());
    }

    /** Goes through the setter, so that the change is reported. */
    public void setValue(String property, Object value) {
        invoke(accessor(property).getWriteMethod(), value);
    }

    private PropertyDescriptor accessor(String property) {
        try {
            return new PropertyDescriptor(property, getClass());
        } catch (IntrospectionException e) {
            throw new IllegalArgumentException(property, e);
        }
    }

    private Object invoke(Method method, Object... args) {
        try {
            return method.invoke(this, args);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new IllegalStateException(method.getName(), e);
        }
    }
}
