/* Stand-in for the CUBA Platform's TreeTable: the rows of a hierarchical datasource, whose item
 * is the selected row, and the ids of the rows expanded. */
package com.haulmont.cuba.gui.components;

import com.haulmont.cuba.core.entity.StandardEntity;
import com.haulmont.cuba.gui.data.HierarchicalDatasource;

import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"rawtypes", "unchecked"})
public class TreeTable implements Component {
    private final HierarchicalDatasource datasource;
    private final Set<Object> expanded = new HashSet<>();

    public TreeTable(HierarchicalDatasource datasource) {
        this.datasource = datasource;
    }

    public void refresh() {
        datasource.refresh();
    }

    public StandardEntity getSingleSelected() {
        return datasource.getItem();
    }

    public void setSelected(StandardEntity item) {
        datasource.setItem(item);
    }

    public void expand(Object itemId) {
        expanded.add(itemId);
    }

    public boolean isExpanded(Object itemId) {
        return expanded.contains(itemId);
    }
}
