/* Stand-in for the CUBA Platform's Datasource: holds one item and tells its listeners when the
 * item or the state changes, and of each changed value that the item reports. */
package com.haulmont.cuba.gui.data;

import com.haulmont.cuba.core.entity.StandardEntity;
import com.haulmont.cuba.gui.data.impl.DsListenerAdapter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

public class Datasource<T extends StandardEntity> implements PropertyChangeListener {
    public enum State { NOT_INITIALIZED, INVALID, VALID }

    private final Class<T> entityClass;
    private final List<DsListenerAdapter<T>> listeners = new ArrayList<>();
    private State state = State.NOT_INITIALIZED;
    private T item;

    public Datasource(Class<T> entityClass) {
        this.entityClass = entityClass;
    }

    public Class<T> getEntityClass() {
        return entityClass;
    }

    public void addListener(DsListenerAdapter<T> listener) {
        listeners.add(listener);
    }

    public T getItem() {
        return item;
    }

    public void setItem(T item) {
        T prevItem = this.item;
        if (prevItem == item) {
            return;
        }
        if (prevItem != null) {
            prevItem.removePropertyChangeListener(this);
        }
        this.item = item;
        if (item != null) {
            item.addPropertyChangeListener(this);
        }
        if (state != State.VALID) {
            State prevState = state;
            state = State.VALID;
            listeners.forEach(listener -> listener.stateChanged(this, prevState, State.VALID));
        }
        listeners.forEach(listener -> listener.itemChanged(this, prevItem, item));
    }

    @Override
    @SuppressWarnings("unchecked")
    public void propertyChange(PropertyChangeEvent event) {
        listeners.forEach(listener -> listener.valueChanged((T) event.getSource(), event.getPropertyName(),
                event.getOldValue(), event.getNewValue()));
    }
}
