/* Stand-in for the CUBA Platform's DsListenerAdapter: a datasource listener that ignores what it
 * does not override. */
package com.haulmont.cuba.gui.data.impl;

import com.haulmont.cuba.core.entity.StandardEntity;
import com.haulmont.cuba.gui.data.Datasource;

public class DsListenerAdapter<T extends StandardEntity> {
    public void itemChanged(Datasource<T> ds, T prevItem, T item) {
    }

    public void stateChanged(Datasource<T> ds, Datasource.State prevState, Datasource.State state) {
    }

    public void valueChanged(T source, String property, Object prevValue, Object value) {
    }
}
