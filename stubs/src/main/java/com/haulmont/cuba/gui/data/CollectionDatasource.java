/* Stand-in for the CUBA Platform's CollectionDatasource: the items that its JPQL query loads
 * through the middleware. After a refresh the item is the reloaded one with the same id, if any. */
package com.haulmont.cuba.gui.data;

import com.haulmont.cuba.core.Persistence;
import com.haulmont.cuba.core.entity.StandardEntity;
import com.haulmont.cuba.core.global.AppBeans;

import java.util.Collection;
import java.util.List;

public class CollectionDatasource<T extends StandardEntity, K> extends Datasource<T> {
    private final String query;
    private List<T> items = List.of();

    public CollectionDatasource(Class<T> entityClass, String query) {
        super(entityClass);
        this.query = query;
    }

    public void refresh() {
        items = AppBeans.get(Persistence.class).callInTransaction(em ->
                em.createQuery(query, getEntityClass()).getResultList());
        if (getItem() != null) {
            setItem(find(getItem().getId()));
        }
    }

    public Collection<T> getItems() {
        return items;
    }

    public T getItemNN(K id) {
        T item = find(id);
        if (item == null) {
            throw new IllegalArgumentException("No item " + id);
        }
        return item;
    }

    private T find(Object id) {
        return items.stream().filter(item -> item.getId().equals(id)).findFirst().orElse(null);
    }
}
