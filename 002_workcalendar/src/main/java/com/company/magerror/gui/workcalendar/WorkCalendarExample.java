/*
 * The start: plays a user of the work calendar on the CUBA stand-in. It opens the browse screen,
 * creates six periods through the create button and the editor, the first starting on the date
 * given as the argument (yyyy-MM-dd), selects the year and then the latest period, edits and
 * removes the latest, opens the browse screen again and prints the tree after each step.
 */
package com.company.magerror.gui.workcalendar;

import com.company.magerror.entity.WorkCalendar;
import com.haulmont.cuba.gui.WindowManager;
import com.haulmont.cuba.gui.components.Action;
import com.haulmont.cuba.gui.components.Button;
import com.haulmont.cuba.gui.components.DateField;
import com.haulmont.cuba.gui.components.TreeTable;
import com.haulmont.cuba.gui.data.HierarchicalDatasource;

import java.sql.Date;
import java.util.UUID;

public class WorkCalendarExample {
    private static final WindowManager WINDOWS = new WindowManager();

    public static void main(String[] args) {
        WorkCalendarBrowse browse = open();
        TreeTable tree = browse.getComponent("workCalendarsTreeTable");
        Action edit = browse.getComponent("workCalendarsTreeTable.edit");
        Action remove = browse.getComponent("workCalendarsTreeTable.remove");
        for (int i = 1; i <= 6; i++) {
            System.out.println("\n== Create period " + i);
            browse.<Button>getComponent("createBtn").click();
            WorkCalendarEdit editor = (WorkCalendarEdit) WINDOWS.getActiveWindow();
            DateField start = editor.getComponent("fieldGroup.start_period_date");
            if (start.isEditable()) {
                start.setValue(Date.valueOf(args[0]));
            }
            editor.<Button>getComponent("windowCommit").click();
            print(browse);
        }
        HierarchicalDatasource<WorkCalendar, UUID> rows = browse.getComponent("workCalendarsDs");
        System.out.println("\n== Select the year");
        tree.setSelected(rows.getChildren(null).get(0));
        System.out.println("edit enabled: " + edit.isEnabled() + ", remove enabled: " + remove.isEnabled());
        WorkCalendar latest = rows.getItems().stream().filter(row -> row.getLevel_work_calendar() == 0)
                .findFirst().orElseThrow();
        System.out.println("\n== Select the latest period " + latest.getName());
        tree.setSelected(latest);
        System.out.println("edit enabled: " + edit.isEnabled() + ", remove enabled: " + remove.isEnabled());

        System.out.println("\n== Edit it: end date two days later");
        edit.actionPerform(tree);
        WorkCalendarEdit editor = (WorkCalendarEdit) WINDOWS.getActiveWindow();
        DateField end = editor.getComponent("fieldGroup.end_period_date");
        end.setValue(Date.valueOf(new Date(((java.util.Date) end.getValue()).getTime()).toLocalDate().plusDays(2)));
        editor.<Button>getComponent("windowCommit").click();
        print(browse);

        System.out.println("\n== Remove it");
        remove.actionPerform(tree);
        print(browse);

        System.out.println("\n== Open the browse screen again");
        browse.close("close");
        open();
    }

    private static WorkCalendarBrowse open() {
        WorkCalendarBrowse browse = (WorkCalendarBrowse) WINDOWS.openWindow("magerror$WorkCalendar.browse",
                WindowManager.OpenType.THIS_TAB);
        print(browse);
        return browse;
    }

    private static void print(WorkCalendarBrowse browse) {
        print(browse.getComponent("workCalendarsDs"), browse.getComponent("workCalendarsTreeTable"), null, "");
    }

    private static void print(HierarchicalDatasource<WorkCalendar, UUID> rows, TreeTable tree, UUID parentId,
                              String indent) {
        for (WorkCalendar row : rows.getChildren(parentId)) {
            System.out.printf("%s%s %s  %tF..%tF  days %d  number %d  level %d  closing %s%n", indent,
                    tree.isExpanded(row.getId()) ? "[-]" : "[+]", row.getName(), row.getStart_period_date(),
                    row.getEnd_period_date(), row.getCounter_day(), row.getNumber_period(),
                    row.getLevel_work_calendar(), row.getParent_clouser());
            print(rows, tree, row.getId(), indent + "    ");
        }
    }
}
