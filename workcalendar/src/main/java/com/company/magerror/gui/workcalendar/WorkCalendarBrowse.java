/*
 * Shows work calendar periods as a tree, opens the editor for new periods, and refreshes the tree
 * after edits, removals and dialog closes. Whenever the selection changes, it reloads
 * lastWorkCalendarDs and enables the edit and remove actions only when the selected row is the
 * first item of that datasource. When the screen is ready, it expands the branch whose level 0
 * period covers the current moment.
 */
package com.company.magerror.gui.workcalendar;

import com.company.magerror.entity.WorkCalendar;
import com.haulmont.cuba.core.entity.Entity;
import com.haulmont.cuba.gui.WindowManager;
import com.haulmont.cuba.gui.components.AbstractLookup;
import com.haulmont.cuba.gui.components.IFrame;
import com.haulmont.cuba.gui.components.TreeTable;
import com.haulmont.cuba.gui.components.Window;
import com.haulmont.cuba.gui.components.actions.EditAction;
import com.haulmont.cuba.gui.components.actions.RemoveAction;
import com.haulmont.cuba.gui.data.CollectionDatasource;
import com.haulmont.cuba.gui.data.Datasource;
import com.haulmont.cuba.gui.data.HierarchicalDatasource;
import com.haulmont.cuba.gui.data.impl.CollectionDsListenerAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Named;

public class WorkCalendarBrowse extends AbstractLookup {
    @Inject
    private TreeTable workCalendarsTreeTable;

    @Inject
    private HierarchicalDatasource<WorkCalendar, UUID> workCalendarsDs;

    /**
     * Reloaded on each selection change; only the id of its first item is used, and it is compared
     * against the selected row.
     */
    @Inject
    private CollectionDatasource<WorkCalendar, UUID> lastWorkCalendarDs;

    @Named("workCalendarsTreeTable.edit")
    private EditAction workCalendarsTreeTableEdit;
    @Named("workCalendarsTreeTable.remove")
    private RemoveAction workCalendarsTreeTableRemove;


    @Override
    public void init(Map<String, Object> params) {
        // Refreshing after a commit or a removal makes the tree show the changed data.
        workCalendarsTreeTableEdit.setAfterCommitHandler(new EditAction.AfterCommitHandler() {
            @Override
            public void handle(Entity item) {
                workCalendarsTreeTable.refresh();
            }
        });

        workCalendarsTreeTableRemove.setAfterRemoveHandler(new RemoveAction.AfterRemoveHandler() {
            @Override
            public void handle(Set removedItems) {
                workCalendarsTreeTable.refresh();
            }
        });

        // Only the most recent period may be edited or removed
        workCalendarsDs.addListener(new CollectionDsListenerAdapter<WorkCalendar>() {
            @Override
            public void itemChanged(Datasource<WorkCalendar> ds, @Nullable WorkCalendar prevItem, @Nullable WorkCalendar item) {
                // Reloaded before every comparison, so a period added or removed since the last
                // selection is taken into account.
                lastWorkCalendarDs.refresh();
                List<UUID> arrayId = new ArrayList<>();
                for (WorkCalendar period : lastWorkCalendarDs.getItems()) {
                    arrayId.add(period.getId());
                }
                // With no periods or no selected row, both actions keep whatever enabled state
                // they already had.
                if(!arrayId.isEmpty()) {
                    UUID firstId = arrayId.get(0);
                    WorkCalendar workCalendar = (WorkCalendar) workCalendarsTreeTable.getSingleSelected();
                    if (workCalendar != null) {
                        UUID selectedId = workCalendar.getId();
                        if (firstId.equals(selectedId)) {
                            workCalendarsTreeTableEdit.setEnabled(true);
                            workCalendarsTreeTableRemove.setEnabled(true);
                        } else {
                            workCalendarsTreeTableEdit.setEnabled(false);
                            workCalendarsTreeTableRemove.setEnabled(false);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void ready() {
        Calendar cal = Calendar.getInstance();
        Date today=new Date();
        showNotification(String.valueOf(today), IFrame.NotificationType.TRAY);
        // Expand the tree down to the period containing today
        for (WorkCalendar period : workCalendarsDs.getItems()) {
            Date sdate = period.getStart_period_date();
            // A period matches when it is a level 0 entry that starts on or before the current
            // moment.
            if ((period.getLevel_work_calendar() == 0) &&
                    ((sdate.before(today)) || (sdate.equals(today)))) {
                Date edate = period.getEnd_period_date();
                cal.setTime(edate);
                // One day is added so the whole end day counts. An end date at midnight on day 7
                // becomes midnight on day 8, so at 15:00 on day 7 the period still matches.
                cal.add(Calendar.DAY_OF_MONTH, 1);
                edate = cal.getTime();
                if ((edate.equals(today)) || (edate.after(today))) {
                    // The grandparent, the parent and the period itself are expanded top-down,
                    // which opens the whole path from the root.
                    workCalendarsTreeTable.expand(period.getParent_period().getParent_period().getId());
                    workCalendarsTreeTable.expand(period.getParent_period().getId());
                    workCalendarsTreeTable.expand(period.getId());
                }
            }
        }
    }

    /**
     * Opens the editor as a dialog on a new, unsaved WorkCalendar and refreshes the tree once the
     * dialog closes, whichever button closed it.
     */
    public void onWorkCalendar() {
        WorkCalendar entity = new WorkCalendar();
        WorkCalendarEdit wnd = (WorkCalendarEdit) openEditor("magerror$WorkCalendar.edit", entity, WindowManager.OpenType.DIALOG);
        wnd.addListener(new Window.CloseListener() {
            @Override
            public void windowClosed(String actionId) {
                workCalendarsTreeTable.refresh();
            }
        });
    }

    public void onUserCalendar() {
    }


}
