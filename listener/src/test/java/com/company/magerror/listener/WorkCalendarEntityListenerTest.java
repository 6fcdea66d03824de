/*
 * Checks what storing, merging and removing level-0 WorkCalendar rows does to the single level-1
 * (month) and level-3 (year) rows the assertions expect above them. Each test starts from empty
 * tables. Every write runs in its own committed transaction through store or remove, and level and
 * only read back what those transactions committed.
 */
package com.company.magerror.listener;

import com.company.magerror.entity.WorkCalendar;
import com.haulmont.cuba.core.Persistence;
import com.haulmont.cuba.core.global.AppBeans;

import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.List;
import java.util.TimeZone;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class WorkCalendarEntityListenerTest {
    static {
        // Set before any Date is made, so that Date.valueOf here and the %tF formatting in
        // assertRow use one fixed zone and give the same calendar days on any machine.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
    }

    private final Persistence persistence = AppBeans.get(Persistence.class);

    @BeforeEach
    void emptyTable() throws SQLException {
        try (Connection connection = DriverManager.getConnection("jdbc:hsqldb:mem:magerror", "sa", "")) {
            // Empties every table of the in-memory schema before each test; NO CHECK skips foreign
            // key checks, so parent and child rows are cleared whatever their order.
            connection.createStatement().execute("truncate schema public and commit no check");
        }
    }

    @Test
    void insertCreatesThenExtendsMonthAndYear() {
        WorkCalendar first = store("2026-03-02", "2026-03-08", 1);
        WorkCalendar month = only(1);
        WorkCalendar year = only(3);
        // 2026-03-02 to 2026-03-08 counted inclusively is 7 days; the month row carries number 3
        // for March and the year row number 0.
        assertRow(month, "2026-03-02", "2026-03-08", 7, 3);
        assertRow(year, "2026-03-02", "2026-03-08", 7, 0);
        assertEquals("2026 \ufffd.", year.getName());
        assertEquals(month.getId(), first.getParent_period().getId());
        assertEquals(year.getId(), month.getParent_period().getId());

        WorkCalendar second = store("2026-03-09", "2026-03-15", 2);
        assertRow(only(1), "2026-03-02", "2026-03-15", 14, 3);
        assertRow(only(3), "2026-03-02", "2026-03-15", 14, 0);
        // The child stored later is expected first in the month's child list.
        assertEquals(List.of(second.getName(), first.getName()),
                only(1).getChild_period().stream().map(WorkCalendar::getName).toList());
    }

    @Test
    void numberFiveTakesMonthAndMonthTwelveTakesYearFromStart() {
        // A week spanning the year change: with number 5 the month row is December, and its year
        // is the one named for 2026, the start's year.
        store("2026-12-28", "2027-01-03", 5);
        WorkCalendar december = only(1);
        assertEquals(12, december.getNumber_period());
        assertEquals("2026 \ufffd.", december.getParent_period().getName());

        // The same days with number 1 make a different name, so no duplicate, and a second level-1
        // row for January appears under 2027.
        store("2026-12-28", "2027-01-03", 1);
        // Uses level rather than only, since two month rows now exist.
        WorkCalendar january = level(1).stream().filter(month -> month.getNumber_period() == 1).findFirst().orElseThrow();
        assertEquals("2027 \ufffd.", january.getParent_period().getName());
    }

    @Test
    void updatePushesEndDateUpBothLevels() {
        WorkCalendar period = store("2026-03-02", "2026-03-08", 1);
        period.setEnd_period_date(Date.valueOf("2026-03-31"));
        persistence.callInTransaction(em -> em.merge(period));
        assertRow(only(1), "2026-03-02", "2026-03-31", 30, 3);
        assertRow(only(3), "2026-03-02", "2026-03-31", 30, 0);
    }

    @Test
    void deleteCutsParentsBackAndRemovesEmptyOnes() {
        WorkCalendar first = store("2026-03-02", "2026-03-08", 1);
        WorkCalendar second = store("2026-03-09", "2026-03-15", 2);
        remove(second);
        assertRow(only(1), "2026-03-02", "2026-03-08", 7, 3);
        assertRow(only(3), "2026-03-02", "2026-03-08", 7, 0);

        remove(first);
        // Removing the last level-0 row is expected to leave no row at all, so the emptied month
        // and year go too.
        assertTrue(persistence.callInTransaction(em -> em.createQuery(
                "select e from magerror$WorkCalendar e", WorkCalendar.class).getResultList()).isEmpty());
    }

    @Test
    void schemaRejectsDuplicateName() {
        store("2026-03-02", "2026-03-08", 1);
        // Same number and start give the same name as the first row; Transaction.end rolls the
        // failed commit back, so the month row keeps its 7 days.
        assertThrows(RuntimeException.class, () -> store("2026-03-02", "2026-03-10", 1));
        assertRow(only(1), "2026-03-02", "2026-03-08", 7, 3);
    }

    private WorkCalendar store(String start, String end, int number) {
        WorkCalendar period = new WorkCalendar();
        period.setName("Смена " + number + " " + start);
        period.setStart_period_date(Date.valueOf(start));
        period.setEnd_period_date(Date.valueOf(end));
        period.setCounter_day(7);
        period.setNumber_period(number);
        period.setLevel_work_calendar(0);
        // The instance comes back detached once this transaction ends, so remove later receives a
        // detached row.
        persistence.callInTransaction(em -> {
            em.persist(period);
            return null;
        });
        return period;
    }

    private void remove(WorkCalendar period) {
        persistence.callInTransaction(em -> {
            em.remove(period);
            return null;
        });
    }

    private List<WorkCalendar> level(int level) {
        return persistence.callInTransaction(em -> em.createQuery(
                "select e from magerror$WorkCalendar e where e.level_work_calendar = ?1", WorkCalendar.class)
                .setParameter(1, level).getResultList());
    }

    private WorkCalendar only(int level) {
        List<WorkCalendar> rows = level(level);
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    private static void assertRow(WorkCalendar row, String start, String end, int days, int number) {
        // Both sides are built as one string, so a failure shows all four values at once.
        assertEquals(start + ".." + end + " " + days + " days, number " + number,
                String.format("%tF..%tF %d days, number %d", row.getStart_period_date(), row.getEnd_period_date(),
                        row.getCounter_day(), row.getNumber_period()));
    }
}
