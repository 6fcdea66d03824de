/* Stand-in for the CUBA Platform's EditAction: opens the editor on the table's selected item and,
 * once the editor commits, calls the after-commit handler. */
package com.haulmont.cuba.gui.components.actions;

import com.haulmont.cuba.core.entity.Entity;
import com.haulmont.cuba.core.entity.StandardEntity;
import com.haulmont.cuba.gui.WindowManager;
import com.haulmont.cuba.gui.components.AbstractEditor;
import com.haulmont.cuba.gui.components.AbstractWindow;
import com.haulmont.cuba.gui.components.Action;
import com.haulmont.cuba.gui.components.Component;
import com.haulmont.cuba.gui.components.TreeTable;

public class EditAction extends Action {
    public interface AfterCommitHandler {
        void handle(Entity<?> item);
    }

    private final TreeTable target;
    private final AbstractWindow frame;
    private AfterCommitHandler afterCommitHandler;

    public EditAction(TreeTable target, AbstractWindow frame) {
        this.target = target;
        this.frame = frame;
    }

    public void setAfterCommitHandler(AfterCommitHandler afterCommitHandler) {
        this.afterCommitHandler = afterCommitHandler;
    }

    @Override
    public void actionPerform(Component component) {
        StandardEntity item = target.getSingleSelected();
        if (!isEnabled() || item == null) {
            return;
        }
        String screenId = item.getClass().getAnnotation(javax.persistence.Entity.class).name() + ".edit";
        AbstractEditor<?> editor = (AbstractEditor<?>) frame.openEditor(screenId, item, WindowManager.OpenType.THIS_TAB);
        // This stub only calls the handler after a commit, unlike CUBA, whose EditAction also
        // updates the table's datasource with the committed item.
        editor.addListener(actionId -> {
            if ("commit".equals(actionId) && afterCommitHandler != null) {
                afterCommitHandler.handle(editor.getItem());
            }
        });
    }
}
