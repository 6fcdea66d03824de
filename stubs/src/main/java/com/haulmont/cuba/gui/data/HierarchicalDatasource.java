/* Stand-in for the CUBA Platform's HierarchicalDatasource: its items form a tree through the
 * hierarchy property, which holds an item's parent. */
package com.haulmont.cuba.gui.data;

import com.haulmont.cuba.core.entity.StandardEntity;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class HierarchicalDatasource<T extends StandardEntity, K> extends CollectionDatasource<T, K> {
    private final String hierarchyProperty;

    public HierarchicalDatasource(Class<T> entityClass, String query, String hierarchyProperty) {
        super(entityClass, query);
        this.hierarchyProperty = hierarchyProperty;
    }

    /** The items whose parent has this id, in the query's order; with null, the roots. */
    public List<T> getChildren(K parentId) {
        return getItems().stream().filter(item -> {
            StandardEntity parent = (StandardEntity) item.getValue(hierarchyProperty);
            return Objects.equals(parentId, parent == null ? null : parent.getId());
        }).collect(Collectors.toList());
    }
}
