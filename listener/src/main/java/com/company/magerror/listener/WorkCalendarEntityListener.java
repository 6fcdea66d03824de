/*
 * Keeps monthly and yearly summary rows of WorkCalendar in step with the level-0 periods they
 * group, running before each insert, update or delete of a calendar row. On insert, a monthly
 * parent is looked up by a generated name or created, and a yearly parent is then handled the same
 * way; on update, the new end date is pushed up both levels; on delete, both parents are cut back
 * to end the day before the removed period. Every path recounts days through CountDays, and update
 * and delete rely on the entity already having a parent that itself has a parent.
 */
package com.company.magerror.listener;

import com.company.magerror.entity.WorkCalendar;
import com.haulmont.cuba.core.EntityManager;
import com.haulmont.cuba.core.Persistence;
import com.haulmont.cuba.core.Transaction;
import com.haulmont.cuba.core.TypedQuery;
import com.haulmont.cuba.core.global.AppBeans;
import com.haulmont.cuba.core.listener.BeforeDeleteEntityListener;
import com.haulmont.cuba.core.listener.BeforeInsertEntityListener;
import com.haulmont.cuba.core.listener.BeforeUpdateEntityListener;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class WorkCalendarEntityListener  implements BeforeDeleteEntityListener<WorkCalendar>,
        BeforeInsertEntityListener<WorkCalendar>, BeforeUpdateEntityListener<WorkCalendar> {

    /**
     * Looked up once when the listener is built and shared by every method to open transactions
     * and get entity managers.
     */
    private Persistence persistence = AppBeans.get(Persistence.class);


    @Override
    public void onBeforeInsert(final WorkCalendar entity) {
        // Only level-0 rows drive the hierarchy, so the level-1 and level-3 parents this listener
        // persists do not re-enter these methods.
        if (entity.getLevel_work_calendar() == 0){
            createParentMonth(entity);
        }
    }

    @Override
    public void onBeforeUpdate(final WorkCalendar entity) {
        if (entity.getLevel_work_calendar() == 0){
            updateParentMonth(entity);
        }
    }

    @Override
    public void onBeforeDelete(final WorkCalendar entity) {
        if (entity.getLevel_work_calendar() == 0){
            deleteParent(entity);
        }
    }

    /**
     * Изменяет дату конца и число дней родительских периодов. Если у родительского периода
     * не остается дней, то он удаляется.
     * @param entity удаляемый период
     */
    private void deleteParent(WorkCalendar entity) {
        // No transaction is opened here; the method works through the entity manager of the
        // transaction already in progress.
        final EntityManager em = persistence.getEntityManager();

        UUID id = entity.getParent_period().getId();
        WorkCalendar workCalendar = em.find(WorkCalendar.class, id);
        assert workCalendar != null;

        // Example: if the removed period starts on 10 March, the calendar below steps back one day
        // and both parents are set to end on 9 March.
        Date lastDate = entity.getStart_period_date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(lastDate);
        cal.add(Calendar.DAY_OF_MONTH, -1);
        workCalendar.setEnd_period_date(cal.getTime());
        CountDays(workCalendar);

        id = workCalendar.getParent_period().getId();
        WorkCalendar parentWorkCalendar = em.find(WorkCalendar.class, id);
        assert parentWorkCalendar != null;
        parentWorkCalendar.setEnd_period_date(cal.getTime());
        CountDays(parentWorkCalendar);
        // Removal is checked only after both parents are recounted, so a monthly parent that ends
        // before it starts gets a count of 0 (one day before gives -1 + 1) and is dropped.
        if (workCalendar.getCounter_day() == 0){
            em.remove(workCalendar);
        }
        if (parentWorkCalendar.getCounter_day() == 0) {
            em.remove(parentWorkCalendar);
        }
    }

    /**
     * Обновляет дату конца и число дней родительских периодов (ежемесячного и ежегодного)
     * по дате конца обновляемого периода.
     * @param entity  обновляемый период
     */
    private void updateParentMonth(WorkCalendar entity) {
        // The finally block ends the transaction whether or not commit was reached.
        Transaction tx = persistence.getTransaction();
        try {
            final EntityManager em = persistence.getEntityManager();

            UUID id = entity.getParent_period().getId();
            WorkCalendar workCalendar = em.find(WorkCalendar.class, id);
            assert workCalendar != null;
            // Only the end date moves up the chain; the parents' start dates are left as they are.
            workCalendar.setEnd_period_date(entity.getEnd_period_date());
            CountDays(workCalendar);
            em.persist(workCalendar);

            id = workCalendar.getParent_period().getId();
            WorkCalendar parentWorkCalendar = em.find(WorkCalendar.class, id);
            assert parentWorkCalendar != null;
            parentWorkCalendar.setEnd_period_date(workCalendar.getEnd_period_date());
            CountDays(parentWorkCalendar);
            em.persist(parentWorkCalendar);
            tx.commit();

        } finally {
            tx.end();
        }

    }

    /**
     * Считает число дней для вставляемых или изменяемых записей.
     * @param parentWorkCalendar  период, для которого считается число дней.
     */
    private void CountDays(WorkCalendar parentWorkCalendar) {
        // Counts days inclusively from the start date to the end date using millisecond
        // difference, rounded so a daylight-saving hour is not lost. Example: 1 March to 31 March
        // is 30 days of milliseconds, giving 30 + 1 = 31.
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        Date date1 = parentWorkCalendar.getStart_period_date();
        Date date2 = parentWorkCalendar.getEnd_period_date();
        cal1.setTime(date1);
        cal2.setTime(date2);
        long diff = cal2.getTimeInMillis() - cal1.getTimeInMillis();
        int count = (int) (Math.round(diff / 1000.0 / 60 / 60 / 24) + 1);
        parentWorkCalendar.setCounter_day(count);
    }

    /**
     * Ищет по имени родительский ежемесячный период. Если такой период не существует, то создает новый
     * родительский период, иначе изменяет дату конца и число дней существующего. Затем вызывает
     * метод(createParentYear) для родительского ежегодного периода.
     * @param entity добавляемый период.
     */
    private void createParentMonth(WorkCalendar entity)
    {

        Transaction tx = persistence.getTransaction();
        try {
            final EntityManager em = persistence.getEntityManager();
            // Twelve names, indexed by the zero-based Calendar.MONTH value, used as the prefix of
            // a monthly parent's name.
            List<String> listPeriods = Arrays.asList("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd",
                    "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", "\ufffd\ufffd\ufffd\ufffd",
                    "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", "\ufffd\ufffd\ufffd", "\ufffd\ufffd\ufffd\ufffd",
                    "\ufffd\ufffd\ufffd\ufffd", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd",
                    "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd",
                    "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
            Date parentDate;
            // A period numbered 5 takes its month from its start date; every other period takes it
            // from its end date.
            if (entity.getNumber_period() == 5) {
                parentDate = entity.getStart_period_date();
            } else parentDate = entity.getEnd_period_date();
            Calendar cal = Calendar.getInstance();
            cal.setTime(parentDate);
            // Zero-based, so for March this gives 2, which picks the third name and later sets the
            // new parent's number_period to 3.
            int month = cal.get(Calendar.MONTH);
            // The name combines the month name, a two-digit year from %ty (2024 gives "24") and a
            // fixed suffix; the query below matches parents only on this exact name.
            String parentName = String.format("%s %ty \ufffd.", listPeriods.get(month), parentDate);
            TypedQuery<WorkCalendar> query = em
                    .createQuery("select e from magerror$WorkCalendar e where e.name = ?1", WorkCalendar.class);
            query.setParameter(1, parentName);
            List<WorkCalendar> list = query.getResultList();
            // If several rows share the name, only the first result is extended and the others are
            // ignored.
            if (!list.isEmpty()) {
                WorkCalendar parentWorkCalendar = list.get(0);
                parentWorkCalendar.setEnd_period_date(entity.getEnd_period_date());
                CountDays(parentWorkCalendar);
                em.persist(parentWorkCalendar);
                // The link is set on the entity before its insert completes, so the row is stored
                // already pointing at its monthly parent.
                entity.setParent_period(parentWorkCalendar);
                createParentYear(parentWorkCalendar);

            } else {
                // A new monthly parent starts as a copy of the inserted period's dates and day
                // count, at level 1.
                WorkCalendar workCalendar = new WorkCalendar();
                workCalendar.setName(parentName);
                workCalendar.setStart_period_date(entity.getStart_period_date());
                workCalendar.setEnd_period_date(entity.getEnd_period_date());
                workCalendar.setLevel_work_calendar(1);
                workCalendar.setCounter_day(entity.getCounter_day());
                workCalendar.setNumber_period(month+1);
                em.persist(workCalendar);
                entity.setParent_period(workCalendar);
                // Both branches pass the monthly parent on, so the yearly level is always handled
                // after the monthly one.
                createParentYear(workCalendar);
            }
            tx.commit();

        } finally {
            tx.end();
        }

    }

    /**
     * Вызывается методом createParentMonth, для создания ежегодного периода. Если ежегодного периода нет, то создается,
     * запись внесенная в базу добавляется к ежегодному периоду. Если существует, то запись добавляется к родительскому периоду и
     * изменяет его число дней и дату конца. Не возвращает ничего. Нужно только для внесения изменений в базу.
     * @param workCalendar  ежемесечный родительский период
     */
    private void createParentYear(WorkCalendar workCalendar){
        // Called while createParentMonth's transaction is still open, and joins it with
        // getTransaction.
        Transaction tx = persistence.getTransaction();
        try {
            final EntityManager em = persistence.getEntityManager();
            Date parentDate;
            // A monthly parent numbered 12 takes its year from its start date; every other one
            // takes it from its end date.
            if (workCalendar.getNumber_period() == 12){
                parentDate = workCalendar.getStart_period_date();
            } else parentDate = workCalendar.getEnd_period_date();

            // The yearly name uses the four-digit year from %tY (2024 gives "2024") plus a fixed
            // suffix.
            String parentName = String.format("%tY \ufffd.", parentDate);
            TypedQuery<WorkCalendar> query = em
                    .createQuery("select e from magerror$WorkCalendar e where e.name = ?1", WorkCalendar.class);
            query.setParameter(1, parentName);
            List<WorkCalendar> list = query.getResultList();

            if (!list.isEmpty()) {
                WorkCalendar parentWorkCalendar = list.get(0);
                // An existing yearly parent is only extended to the month's end date; its start
                // date stays as first created.
                parentWorkCalendar.setEnd_period_date(workCalendar.getEnd_period_date());
                CountDays(parentWorkCalendar);
                em.persist(parentWorkCalendar);
                workCalendar.setParent_period(parentWorkCalendar);
            }
            else {
                WorkCalendar parentWorkCalendar = new WorkCalendar();
                parentWorkCalendar.setName(parentName);
                parentWorkCalendar.setStart_period_date(workCalendar.getStart_period_date());
                parentWorkCalendar.setEnd_period_date(workCalendar.getEnd_period_date());
                // Yearly parents are stored at level 3 with number_period 0.
                parentWorkCalendar.setLevel_work_calendar(3);
                parentWorkCalendar.setCounter_day(workCalendar.getCounter_day());
                parentWorkCalendar.setNumber_period(0);
                em.persist(parentWorkCalendar);
                workCalendar.setParent_period(parentWorkCalendar);
            }

            tx.commit();

        } finally {
            tx.end();
        }

    }

}
