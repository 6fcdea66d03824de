/*
 * Stand-in for the CUBA Platform's AbstractEditor: a screen editing one item of its datasource.
 * OK stores the item in one transaction, persisted when new and merged when not, and closes the
 * screen with "commit"; Cancel closes it with "close".
 */
package com.haulmont.cuba.gui.components;

import com.haulmont.cuba.core.Persistence;
import com.haulmont.cuba.core.entity.StandardEntity;
import com.haulmont.cuba.core.global.AppBeans;
import com.haulmont.cuba.gui.data.Datasource;

public class AbstractEditor<T extends StandardEntity> extends AbstractWindow {
    private Datasource<T> datasource;
    private boolean newItem;

    /** Called by the WindowManager: the datasource gets the stored instance, or the new item. */
    @SuppressWarnings("unchecked")
    public void setItem(Datasource<T> datasource, T item) {
        T stored = (T) AppBeans.get(Persistence.class).callInTransaction(em -> em.find(item.getClass(), item.getId()));
        newItem = stored == null;
        this.datasource = datasource;
        datasource.setItem(newItem ? item : stored);
    }

    public T getItem() {
        return datasource.getItem();
    }

    public void commitAndClose() {
        AppBeans.get(Persistence.class).callInTransaction(em -> {
            if (newItem) {
                em.persist(getItem());
            } else {
                em.merge(getItem());
            }
            return null;
        });
        close("commit");
    }

    public void cancel() {
        close("close");
    }
}
