/*
 * Drives the work-calendar browse and edit screens end to end. Each test opens screens through its
 * own WindowManager, types into editor fields, clicks the commit button or runs the table actions,
 * and then checks the edited item, the browse screen's tree datasource or the periods read back
 * with a JPQL query. Before each test the in-memory HSQLDB schema is emptied and System.out is
 * redirected into a buffer, so the notifications and messages the screens print can be searched
 * through printed(). Periods have to be created one after another, since each new one follows the
 * latest stored.
 */
package com.company.magerror.gui.workcalendar;

import com.company.magerror.entity.WorkCalendar;
import com.haulmont.cuba.core.Persistence;
import com.haulmont.cuba.core.global.AppBeans;
import com.haulmont.cuba.gui.WindowManager;
import com.haulmont.cuba.gui.components.AbstractWindow;
import com.haulmont.cuba.gui.components.Action;
import com.haulmont.cuba.gui.components.Button;
import com.haulmont.cuba.gui.components.Field;
import com.haulmont.cuba.gui.components.TreeTable;
import com.haulmont.cuba.gui.data.HierarchicalDatasource;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class WorkCalendarScreensTest {
    /**
     * JUnit makes a new instance for each test method, so every test starts with its own
     * WindowManager and output buffer.
     */
    private final WindowManager windows = new WindowManager();
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final PrintStream stdout = System.out;

    @BeforeEach
    void emptyTableAndCatchOutput() throws SQLException {
        // An HSQLDB mem: database is shared by name within the JVM, so this connection reaches the
        // data earlier tests stored; "no check" lets the truncation ignore the parent links
        // between rows.
        try (Connection connection = DriverManager.getConnection("jdbc:hsqldb:mem:magerror;hsqldb.tx=mvcc", "sa", "")) {
            connection.createStatement().execute("truncate schema public and commit no check");
        }
        // Autoflush is on and the encoding is UTF-8, the same one printed() decodes with, so the
        // Cyrillic text printed by the screens comes back intact.
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
    }

    @AfterEach
    void releaseOutput() {
        System.setOut(stdout);
    }

    @Test
    void firstPeriodTakesTheStartDateTypedAndIsStoredWithParents() {
        // With an empty table, the new item is the first period.
        WorkCalendarEdit editor = editor(new WorkCalendar());
        assertTrue(field(editor, "start_period_date").isEditable());
        assertFalse(field(editor, "end_period_date").isEditable() || field(editor, "parent_clouser").isEditable());
        assertNull(editor.getItem().getName());
        assertNull(editor.getItem().getNumber_period());

        // 2026-03-02 is a Monday, and the period runs to Sunday 2026-03-08, seven days counted
        // inclusively; the field captions hold the weekday of each date.
        field(editor, "start_period_date").setValue(Date.valueOf("2026-03-02"));
        assertItem(editor, "Смена 1 /03.26 2026-03-02..2026-03-08 7 days, number 1");
        assertEquals("Понедельник", field(editor, "start_period_date").getCaption());
        assertEquals("Воскресенье", field(editor, "end_period_date").getCaption());

        ok(editor);
        // The stored period's parent is at level 1 and its grandparent at level 3.
        WorkCalendar stored = periods().get(0);
        assertEquals(1, stored.getParent_period().getLevel_work_calendar());
        assertEquals(3, stored.getParent_period().getParent_period().getLevel_work_calendar());
    }

    @Test
    void newPeriodsFollowTheLatestAndTheFifthClosesTheRun() {
        // 2025-12-22 is a Monday; the second period starts on the day after the first ends and
        // spans the new year.
        create("2025-12-22", 1);
        WorkCalendarEdit second = editor(new WorkCalendar());
        assertItem(second, "Смена 2 /12.25 2025-12-29..2026-01-04 7 days, number 2");
        assertFalse(field(second, "start_period_date").isEditable());
        ok(second);
        // A null start is never parsed, because only the first period's start field is editable,
        // so Date.valueOf is not reached.
        create(null, 1);
        WorkCalendarEdit fourth = editor(new WorkCalendar());
        assertTrue(field(fourth, "parent_clouser").isEditable());
        assertTrue(printed().contains("HUMANIZED notification: You can close period"));
        ok(fourth);
        WorkCalendarEdit fifth = editor(new WorkCalendar());
        assertEquals(5, fifth.getItem().getNumber_period());
        assertTrue(fifth.getItem().getParent_clouser());
        ok(fifth);
        // Five periods run from 2025-12-22 to 2026-01-25; after the fifth closes the run, the next
        // starts 2026-01-26 with number 1 and 02.26 in its name.
        assertItem(editor(new WorkCalendar()), "Смена 1 /02.26 2026-01-26..2026-02-01 7 days, number 1");
    }

    @Test
    void latestPeriodHasItsEndDateEditableAndNeverBeforeItsStart() {
        // Four periods from 2026-03-02 leave the latest at 2026-03-23..2026-03-29, which periods()
        // lists first.
        create("2026-03-02", 4);
        WorkCalendarEdit editor = editor(periods().get(0));
        assertTrue(field(editor, "end_period_date").isEditable() && field(editor, "parent_clouser").isEditable());
        assertTrue(printed().contains("TRAY notification: You can open - close period"));

        // 2026-03-20 is before the start 2026-03-23, so a message is printed and the end stays
        // 2026-03-29.
        field(editor, "end_period_date").setValue(Date.valueOf("2026-03-20"));
        assertTrue(printed().contains("must be before end date"));
        assertItem(editor, "Смена 4 /03.26 2026-03-23..2026-03-29 7 days, number 4");
        // 2026-03-23 to 2026-03-31 counts nine days inclusively; the 31st is a Tuesday.
        field(editor, "end_period_date").setValue(Date.valueOf("2026-03-31"));
        assertItem(editor, "Смена 4 /03.26 2026-03-23..2026-03-31 9 days, number 4");
        assertEquals("Вторник", field(editor, "end_period_date").getCaption());
    }

    @Test
    void createOpensTheEditorAsDialogAndShowsTheNewTree() {
        WorkCalendarBrowse browse = browse();
        browse.<Button>getComponent("createBtn").click();
        assertTrue(printed().contains("Open magerror$WorkCalendar.edit as DIALOG"));
        // The create button left the new editor as the active window.
        field(windows.getActiveWindow(), "start_period_date").setValue(Date.valueOf("2026-03-02"));
        ok(windows.getActiveWindow());

        HierarchicalDatasource<WorkCalendar, UUID> rows = browse.getComponent("workCalendarsDs");
        WorkCalendar year = only(rows.getChildren(null));
        WorkCalendar month = only(rows.getChildren(year.getId()));
        // The tree has one root at level 3, one child at level 1 and one period at level 0 under
        // it.
        assertEquals(List.of(3, 1, 0), List.of(year.getLevel_work_calendar(), month.getLevel_work_calendar(),
                only(rows.getChildren(month.getId())).getLevel_work_calendar()));
    }

    @Test
    void onlyTheLatestPeriodCanBeEditedOrRemoved() {
        create("2026-03-02", 2);
        WorkCalendarBrowse browse = browse();
        TreeTable tree = browse.getComponent("workCalendarsTreeTable");
        Action edit = browse.getComponent("workCalendarsTreeTable.edit");
        Action remove = browse.getComponent("workCalendarsTreeTable.remove");
        tree.setSelected(periods().get(0));
        assertTrue(edit.isEnabled() && remove.isEnabled());
        tree.setSelected(periods().get(1));
        // Index 1 is the older of the two periods, so both actions are disabled for it.
        assertFalse(edit.isEnabled() || remove.isEnabled());
        // A disabled RemoveAction returns before deleting, so both periods stay stored.
        remove.actionPerform(tree);
        assertEquals(2, periods().size());
    }

    @Test
    void editOfTheLatestIsStoredAndShownInTheTree() {
        create("2026-03-02", 2);
        WorkCalendarBrowse browse = browse();
        TreeTable tree = browse.getComponent("workCalendarsTreeTable");
        WorkCalendar latest = periods().get(0);
        tree.setSelected(latest);
        browse.<Action>getComponent("workCalendarsTreeTable.edit").actionPerform(tree);
        // The edit action opened the editor on the selected period, which is now the active
        // window.
        assertEquals(latest.getId(), ((WorkCalendarEdit) windows.getActiveWindow()).getItem().getId());
        field(windows.getActiveWindow(), "end_period_date").setValue(Date.valueOf("2026-03-17"));
        ok(windows.getActiveWindow());

        HierarchicalDatasource<WorkCalendar, UUID> rows = browse.getComponent("workCalendarsDs");
        WorkCalendar shown = rows.getItemNN(latest.getId());
        // The datasource holds the reloaded row, and its level-1 parent takes the same new end
        // date.
        assertEquals("2026-03-17 2026-03-17", String.format("%tF %tF", shown.getEnd_period_date(),
                rows.getItemNN(shown.getParent_period().getId()).getEnd_period_date()));
    }

    @Test
    void removeOfTheLatestCutsTheTreeBack() {
        // Starting 2026-03-23 gives 2026-03-23..2026-03-29 and 2026-03-30..2026-04-05; removing
        // the later one cuts the year back to end on 2026-03-29, with one month holding one
        // period.
        create("2026-03-23", 2);
        WorkCalendarBrowse browse = browse();
        TreeTable tree = browse.getComponent("workCalendarsTreeTable");
        tree.setSelected(periods().get(0));
        browse.<Action>getComponent("workCalendarsTreeTable.remove").actionPerform(tree);

        HierarchicalDatasource<WorkCalendar, UUID> rows = browse.getComponent("workCalendarsDs");
        WorkCalendar year = only(rows.getChildren(null));
        WorkCalendar month = only(rows.getChildren(year.getId()));
        assertEquals(String.format("%tF", year.getEnd_period_date()), "2026-03-29");
        assertEquals(3, month.getNumber_period());
        assertEquals(1, rows.getChildren(month.getId()).size());
    }

    @Test
    void readyExpandsThePathToTodaysPeriod() {
        // Starting eight days back, the test takes the middle of three periods, index 1 in the
        // latest-first list, as the one holding today: with seven-day periods as in the other
        // tests it runs from yesterday to five days ahead.
        create(LocalDate.now().minusDays(8).toString(), 3);
        TreeTable tree = browse().getComponent("workCalendarsTreeTable");
        assertTrue(printed().contains("TRAY notification: "));
        List<WorkCalendar> periods = periods();
        WorkCalendar today = periods.get(1);
        // The path from the year down to today's period is expanded.
        assertTrue(tree.isExpanded(today.getId()) && tree.isExpanded(today.getParent_period().getId())
                && tree.isExpanded(today.getParent_period().getParent_period().getId()));
        // The periods before and after today's stay collapsed.
        assertFalse(tree.isExpanded(periods.get(0).getId()) || tree.isExpanded(periods.get(2).getId()));
    }

    private WorkCalendarBrowse browse() {
        return (WorkCalendarBrowse) windows.openWindow("magerror$WorkCalendar.browse", WindowManager.OpenType.THIS_TAB);
    }

    private WorkCalendarEdit editor(WorkCalendar item) {
        // Editors open as dialogs, while browse() opens the browse screen in the current tab.
        return (WorkCalendarEdit) windows.openEditor("magerror$WorkCalendar.edit", item, WindowManager.OpenType.DIALOG);
    }

    /** Creates periods through the editor; the first one starts on the date given. */
    private void create(String start, int count) {
        for (int i = 0; i < count; i++) {
            WorkCalendarEdit editor = editor(new WorkCalendar());
            // Only the first period on an empty table takes a typed start, so start is used just
            // for that one and may be null when periods already exist.
            if (field(editor, "start_period_date").isEditable()) {
                field(editor, "start_period_date").setValue(Date.valueOf(start));
            }
            ok(editor);
        }
    }

    private static void ok(AbstractWindow editor) {
        // Clicking the editor's commit button is the only way these tests store an item.
        editor.<Button>getComponent("windowCommit").click();
    }

    private static Field field(AbstractWindow editor, String property) {
        // Editor fields are reached by their property name under the field group's id.
        return editor.getComponent("fieldGroup." + property);
    }

    private static void assertItem(WorkCalendarEdit editor, String expected) {
        WorkCalendar item = editor.getItem();
        assertEquals(expected, String.format("%s %tF..%tF %d days, number %d", item.getName(),
                item.getStart_period_date(), item.getEnd_period_date(), item.getCounter_day(), item.getNumber_period()));
        // Every item an editor works on here is a period at level 0.
        assertEquals(0, item.getLevel_work_calendar());
    }

    private static <T> T only(List<T> items) {
        assertEquals(1, items.size());
        return items.get(0);
    }

    /** The stored level-0 periods, the latest first. */
    private static List<WorkCalendar> periods() {
        // The positional parameter ?1 is bound to 0, so only periods are read, ordered by start
        // date descending.
        return AppBeans.get(Persistence.class).callInTransaction(em -> em.createQuery("select e from "
                + "magerror$WorkCalendar e where e.level_work_calendar = ?1 order by e.start_period_date desc",
                WorkCalendar.class).setParameter(1, 0).getResultList());
    }

    private String printed() {
        // Decodes with the charset the capturing stream was built with.
        return printed.toString(StandardCharsets.UTF_8);
    }
}
