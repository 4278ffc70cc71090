package com.fenribex.view.fragments;

import java.util.Calendar;
import java.util.Date;

/** The start of a calendar month, at midnight of its first day, which steps a month at a time. */
class MonthStartTime {
    private final Calendar calendar;

    /** The start of the current month. */
    MonthStartTime() {
        calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    private MonthStartTime(Calendar calendar) {
        this.calendar = (Calendar) calendar.clone();
    }

    Date getDate() {
        return calendar.getTime();
    }

    MonthStartTime copy() {
        return new MonthStartTime(calendar);
    }

    MonthStartTime nextMonth() {
        calendar.add(Calendar.MONTH, 1);
        return this;
    }

    MonthStartTime previousMonth() {
        calendar.add(Calendar.MONTH, -1);
        return this;
    }
}
