/*
 * Edits one work calendar period and derives its fields from the other periods and from its own
 * dates. Once the datasource becomes valid, it computes the sequence number, name and level from
 * the latest period in lastWorkCalendarDs. Later changes to the start date reset the end date to
 * six days on, and changes to the end date recompute the day count and the weekday captions.
 * Whether the dates and the closing checkbox are editable depends on whether the item is the
 * latest period or the very first one.
 */
package com.company.magerror.gui.workcalendar;

import com.company.magerror.entity.WorkCalendar;
import com.haulmont.cuba.gui.components.AbstractEditor;
import com.haulmont.cuba.gui.components.Action;
import com.haulmont.cuba.gui.components.CheckBox;
import com.haulmont.cuba.gui.components.Component;
import com.haulmont.cuba.gui.components.DateField;
import com.haulmont.cuba.gui.components.DialogAction;
import com.haulmont.cuba.gui.components.IFrame;
import com.haulmont.cuba.gui.data.CollectionDatasource;
import com.haulmont.cuba.gui.data.Datasource;
import com.haulmont.cuba.gui.data.impl.DsListenerAdapter;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.lang.BooleanUtils;

public class WorkCalendarEdit extends AbstractEditor<WorkCalendar> {
    @Inject
    private Datasource<WorkCalendar> workCalendarDs;

    @Inject
    private CollectionDatasource<WorkCalendar, UUID> lastWorkCalendarDs;

    @Named("fieldGroup.end_period_date")
    protected DateField endDateField;

    @Named("fieldGroup.start_period_date")
    protected DateField startDateField;

    @Named("fieldGroup.parent_clouser")
    protected CheckBox parentClouserCheckBox;


    @Override
    public void init(Map<String, Object> params) {
        workCalendarDs.addListener(new DsListenerAdapter<WorkCalendar>() {
            @Override
            public void stateChanged(Datasource<WorkCalendar> ds, Datasource.State prevState, Datasource.State state) {
                // Naming needs the item and its dates loaded, so only the VALID state triggers it.
                if (state != Datasource.State.VALID) {
                    return;
                }
                calculateName();
            }

            @Override
            public void valueChanged(WorkCalendar source, String property, Object prevValue, Object value) {
                // A new start date always produces a seven-day period and a name rebuilt from the
                // new dates.
                if ("start_period_date".equals(property)) {
                    calculateEndDate();
                    calculateName();
                }
                if ("end_period_date".equals(property)) {
                    Date date1 = getItem().getStart_period_date();
                    Date date2 = getItem().getEnd_period_date();
                    // An end date on or before the start date is not kept; it is replaced by the
                    // start date plus six days.
                    if (!date1.before(date2)) {
                        showNotification(MessageFormat.format("start date {0} must be before end date {1}", date1, date2), IFrame.NotificationType.TRAY);
                        calculateEndDate();
                    }
                    calculateCountDays();
                    calculateDayOfWeekly();
                }
                if ("number_period".equals(property)) {
                    // Only period number 4 unlocks the closing checkbox.
                    if (getItem().getNumber_period() == 4) {
                        parentClouserCheckBox.setEditable(true);
                        showNotification("You can close period", IFrame.NotificationType.HUMANIZED);
                    }
                }
            }
        });
    }


    private void answer() {
        showOptionDialog(getMessage("Close period?"), getMessage("Close period?"),
                IFrame.MessageType.CONFIRMATION, new Action[]{
                        new DialogAction(DialogAction.Type.YES) {
                            @Override
                            public void actionPerform(Component component) {
                                getItem().setParent_clouser(true);
                            }
                        },
                        new DialogAction(DialogAction.Type.NO)
                }
        );
    }

    // The new period starts the day after the last period ends
    private void calculateStartDate(UUID lastId) {
        // A latest period ending on day 7 gives the edited item a start date of day 8.
        Date lastDate;
        lastDate = lastWorkCalendarDs.getItemNN(lastId).getEnd_period_date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(lastDate);
        cal.add(Calendar.DAY_OF_MONTH, 1);
        getItem().setStart_period_date(cal.getTime());
    }

    /**
     * Sets the sequence number from the latest period. An item that is not the latest continues
     * that run, so a latest number of 2 gives 3, and reaching 5 marks the item as closing. If the
     * latest period was closed, numbering restarts at 1. The latest item keeps its own number.
     * With no periods at all, the count stays 1 and the start date is left for the user to enter.
     */
    private void calculateName() {
        List<String> listPeriods = Arrays.asList("Смена 1", "Смена 2", "Смена 3", "Смена 4", "Смена 5");
        int count = 1;
        lastWorkCalendarDs.refresh();
        UUID lastId;
        UUID currentId;
        List<UUID> arrayId = new ArrayList<>();
        boolean lastCloser;
        for (WorkCalendar period : lastWorkCalendarDs.getItems()) {
            arrayId.add(period.getId());
        }
        if (!arrayId.isEmpty()) {
            lastId = arrayId.get(0);
            currentId = getItem().getId();
            // A differing id means the edited item is not the latest period, so its start date is
            // moved to follow the latest one.
            if (!lastId.equals(currentId)) {
                calculateStartDate(lastId);
                lastCloser = BooleanUtils.isTrue(lastWorkCalendarDs.getItemNN(lastId).getParent_clouser());
                if (!lastCloser) {
                    count = lastWorkCalendarDs.getItemNN(lastId).getNumber_period() + 1;
                    if (count == 5) {
                        getItem().setParent_clouser(true);
                    }
                } else count=1;
            } else {
                endDateField.setEditable(true);
                count = getItem().getNumber_period();
                if (count == 4) {
                    parentClouserCheckBox.setEditable(true);
                    showNotification("You can open - close period", IFrame.NotificationType.TRAY);
                }
            }
        } else startDateField.setEditable(true);

        Date dateName = getItem().getStart_period_date();
        // Without a start date no name can be built, so the number, name and level are left
        // unchanged.
        if (dateName == null) return;
        // The first period of a run takes its month and year from its end date; later periods take
        // them from their start date.
        if (count==1) dateName = getItem().getEnd_period_date();
        calculateDayOfWeekly();
        getItem().setNumber_period(count);
        // The name is the listPeriods entry at count minus one, then a slash, then the two-digit
        // month and two-digit year separated by a dot. The count must stay between 1 and 5 for
        // this lookup.
        getItem().setName(String.format("%s /%tm.%ty", listPeriods.get(count-1), dateName, dateName));
        getItem().setLevel_work_calendar(0);
    }

    // Shows the weekday names of the start and end dates as field captions
    private void calculateDayOfWeekly() {
        List<String> listDays = Arrays.asList("Воскресенье", "Понедельник", "Вторник", "Среда", "Четверг", "Пятница", "Суббота");
        Calendar cal = Calendar.getInstance();
        Date date;
        String nameDays;
        date = getItem().getStart_period_date();
        cal.setTime(date);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes
        // listDays, which starts with Sunday. Monday gives 2, which is index 1.
        nameDays = listDays.get((cal.get(Calendar.DAY_OF_WEEK)) - 1);
        startDateField.setCaption(nameDays);
        date = getItem().getEnd_period_date();
        cal.setTime(date);
        nameDays = listDays.get(cal.get(Calendar.DAY_OF_WEEK) - 1);
        endDateField.setCaption(nameDays);
    }

    private void calculateCountDays() {
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        int count;
        Date date1 = getItem().getStart_period_date();
        Date date2 = getItem().getEnd_period_date();
        cal1.setTime(date1);
        cal2.setTime(date2);
        long diff = cal2.getTimeInMillis() - cal1.getTimeInMillis();
        // Counts whole days between the two dates plus one, so both ends count. A start on day 1
        // and an end on day 7 differ by six days and give 7. Rounding keeps a daylight-saving hour.
        count = (int) (Math.round(diff / 1000.0 / 60 / 60 / 24) + 1);
        getItem().setCounter_day(count);
    }

    private void calculateEndDate() {
        Calendar cal = Calendar.getInstance();
        Date date;
        date = getItem().getStart_period_date();
        cal.setTime(date);
        // Adding six days gives a seven-day period counting both ends. The field is set as well,
        // so the shown value matches the entity.
        cal.add(Calendar.DAY_OF_MONTH, 6);
        getItem().setEnd_period_date(cal.getTime());
        endDateField.setValue(cal.getTime());
    }
}
