/*
 * Maps one row of MAGERROR_WORK_CALENDAR, a named date period with several required integer
 * columns. Periods form a tree through a self-reference: each row may point to a parent period,
 * and each parent's children come back as a list ordered newest first. The accessors are plain
 * getters and setters that hold no logic or checks.
 */
package com.company.magerror.entity;

import com.haulmont.chile.core.annotations.NamePattern;
import com.haulmont.cuba.core.entity.StandardEntity;
import com.haulmont.cuba.core.entity.annotation.Listeners;

import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Table(name = "MAGERROR_WORK_CALENDAR")
@Entity(name = "magerror$WorkCalendar")
@NamePattern("%s|name")
@Listeners("com.company.magerror.listener.WorkCalendarEntityListener")
public class WorkCalendar extends StandardEntity {
    /**
     * Fixed so that instances serialized earlier still deserialize after the class changes.
     */
    private static final long serialVersionUID = -1729146165100991859L;

    /**
     * Insert or update with a null or duplicate name is rejected by the schema constraints, not by
     * this class.
     */
    @Column(name = "NAME", nullable = false, unique = true)
    protected String name;

    /**
     * DATE temporal type keeps only the calendar date, so any time of day set on the Date is
     * dropped when stored.
     */
    @Column(name = "START_PERIOD_DATE", nullable = false)
    @Temporal(TemporalType.DATE)
    protected Date start_period_date;

    @Column(name = "END_PERIOD_DATE", nullable = false)
    @Temporal(TemporalType.DATE)
    protected Date end_period_date;

    @Column(name = "COUNTER_DAY", nullable = false)
    protected Integer counter_day;

    /**
     * The only nullable non-relation column, so the getter may return null rather than false.
     */
    @Column(name = "PARENT_CLOUSER")
    protected Boolean parent_clouser;

    @Column(name = "NUMBER_PERIOD", nullable = false)
    protected Integer number_period;

    @Column(name = "LEVEL_WORK_CALENDAR", nullable = false)
    protected Integer level_work_calendar;

    /**
     * LAZY fetch means the parent row is not loaded together with this one.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "PARENT_PERIOD_ID")
    protected WorkCalendar parent_period;

    /**
     * Inverse side owned by parent_period, so a child is linked only by setting its parent_period.
     */
    @OrderBy("start_period_date DESC")
    @OneToMany(mappedBy = "parent_period")
    protected List<WorkCalendar> child_period;

    /**
     * Writes only the owning side; the parent's already loaded child_period list is not updated.
     */
    public void setParent_period(WorkCalendar parent_period) {
        this.parent_period = parent_period;
    }

    public WorkCalendar getParent_period() {
        return parent_period;
    }

    /**
     * Replacing this list does not change any stored parent links.
     */
    public void setChild_period(List<WorkCalendar> child_period) {
        this.child_period = child_period;
    }

    public List<WorkCalendar> getChild_period() {
        return child_period;
    }

    public void setLevel_work_calendar(Integer level_work_calendar) {
        this.level_work_calendar = level_work_calendar;
    }

    public Integer getLevel_work_calendar() {
        return level_work_calendar;
    }

    public void setNumber_period(Integer number_period) {
        this.number_period = number_period;
    }

    public Integer getNumber_period() {
        return number_period;
    }

    public void setParent_clouser(Boolean parent_clouser) {
        this.parent_clouser = parent_clouser;
    }

    public Boolean getParent_clouser() {
        return parent_clouser;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setCounter_day(Integer counter_day) {
        this.counter_day = counter_day;
    }

    public Integer getCounter_day() {
        return counter_day;
    }

    public void setStart_period_date(Date start_period_date) {
        this.start_period_date = start_period_date;
    }

    public Date getStart_period_date() {
        return start_period_date;
    }

    public void setEnd_period_date(Date end_period_date) {
        this.end_period_date = end_period_date;
    }

    public Date getEnd_period_date() {
        return end_period_date;
    }


}
