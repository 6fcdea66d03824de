/* Stand-in for the CUBA Platform's RemoveAction: deletes the table's selected item through the
 * middleware, then calls the after-remove handler. */
package com.haulmont.cuba.gui.components.actions;

import com.haulmont.cuba.core.Persistence;
import com.haulmont.cuba.core.entity.StandardEntity;
import com.haulmont.cuba.core.global.AppBeans;
import com.haulmont.cuba.gui.components.Action;
import com.haulmont.cuba.gui.components.Component;
import com.haulmont.cuba.gui.components.TreeTable;

import java.util.Set;

public class RemoveAction extends Action {
    public interface AfterRemoveHandler {
        void handle(Set<?> removedItems);
    }

    private final TreeTable target;
    private AfterRemoveHandler afterRemoveHandler;

    public RemoveAction(TreeTable target) {
        this.target = target;
    }

    public void setAfterRemoveHandler(AfterRemoveHandler afterRemoveHandler) {
        this.afterRemoveHandler = afterRemoveHandler;
    }

    @Override
    public void actionPerform(Component component) {
        StandardEntity item = target.getSingleSelected();
        if (!isEnabled() || item == null) {
            return;
        }
        // This stub deletes at once, unlike CUBA, whose RemoveAction asks the user to confirm
        // first by default.
        AppBeans.get(Persistence.class).callInTransaction(em -> {
            em.remove(item);
            return null;
        });
        if (afterRemoveHandler != null) {
            afterRemoveHandler.handle(Set.of(item));
        }
    }
}
