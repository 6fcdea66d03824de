/*
 * The start: plays a user on the CUBA stand-in. It creates six periods through the browse screen's
 * create button and the editor, the first from the date given as the argument (yyyy-MM-dd),
 * selects the year and then the latest period, edits and removes the latest, opens the browse
 * screen again, and prints the tree after each step.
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

/**
 * Runs the scenario once and writes each step to standard output. All screens go through the one
 * static WindowManager. Each step that opens an editor, the create button or the edit action,
 * relies on that editor being the active window when its fields are read and its commit button
 * clicked. commit and open print the tree after the screen work, and print walks it depth-first
 * from the roots, marking each row by whether the tree table has expanded it.
 */
public class WorkCalendarExample {
    private static final WindowManager WINDOWS = new WindowManager();

    public static void main(String[] args) {
        WorkCalendarBrowse browse = open();
        TreeTable tree = browse.getComponent("workCalendarsTreeTable");
        HierarchicalDatasource<WorkCalendar, UUID> rows = browse.getComponent("workCalendarsDs");
        for (int i = 1; i <= 6; i++) {
            System.out.println("\n== Create period " + i);
            browse.<Button>getComponent("createBtn").click();
            // The create button has just opened the editor, so the active window is that editor
            // and not the browse screen.
            DateField start = WINDOWS.getActiveWindow().getComponent("fieldGroup.start_period_date");
            // args[0] is read only when the start field is editable, so a run with no argument
            // fails on the first period that lets a start be typed.
            if (start.isEditable()) {
                start.setValue(Date.valueOf(args[0]));
            }
            commit(browse);
        }
        // getChildren(null) gives the rows without a parent in query order; get(0) throws if
        // nothing was loaded.
        select(browse, rows.getChildren(null).get(0));
        select(browse, rows.getItems().stream().filter(row -> row.getLevel_work_calendar() == 0).findFirst().orElseThrow());

        System.out.println("\n== Edit it: end date two days later");
        browse.<Action>getComponent("workCalendarsTreeTable.edit").actionPerform(tree);
        DateField end = WINDOWS.getActiveWindow().getComponent("fieldGroup.end_period_date");
        // The end value is turned into a LocalDate through java.sql.Date, moved two days and
        // turned back, so an end of 2026-03-08 becomes 2026-03-10.
        end.setValue(Date.valueOf(new Date(((java.util.Date) end.getValue()).getTime()).toLocalDate().plusDays(2)));
        commit(browse);

        System.out.println("\n== Remove it");
        browse.<Action>getComponent("workCalendarsTreeTable.remove").actionPerform(tree);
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

    private static void select(WorkCalendarBrowse browse, WorkCalendar row) {
        System.out.println("\n== Select " + row.getName());
        browse.<TreeTable>getComponent("workCalendarsTreeTable").setSelected(row);
        System.out.println("edit enabled: " + browse.<Action>getComponent("workCalendarsTreeTable.edit").isEnabled()
                + ", remove enabled: " + browse.<Action>getComponent("workCalendarsTreeTable.remove").isEnabled());
    }

    /**
     * The active window must be the editor opened last; the browse tree is printed only after its
     * commit button has been clicked.
     */
    private static void commit(WorkCalendarBrowse browse) {
        WINDOWS.getActiveWindow().<Button>getComponent("windowCommit").click();
        print(browse);
    }

    private static void print(WorkCalendarBrowse browse) {
        print(browse.getComponent("workCalendarsDs"), browse.getComponent("workCalendarsTreeTable"), null, "");
    }

    /**
     * Each level of the tree is indented four more spaces: a root with "", its children with four
     * spaces, their children with eight. %tF prints a date as yyyy-MM-dd, and "[-]" marks a row
     * whose id the tree table has expanded.
     */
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
