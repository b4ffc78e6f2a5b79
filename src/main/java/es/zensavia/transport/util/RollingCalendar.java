package es.zensavia.transport.util;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Calendar of DailyRollingFileAppender: gives the start of the period that follows a given
 * time, for the check period {@link #type} (one of DailyRollingFileAppender's TOP_OF_* values).
 */
class RollingCalendar extends GregorianCalendar {

    private static final long serialVersionUID = 1L;

    int type = DailyRollingFileAppender.TOP_OF_TROUBLE;

    RollingCalendar() {
        super();
    }

    RollingCalendar(TimeZone tz, Locale locale) {
        super(tz, locale);
    }

    long getNextCheckMillis(Date now) {
        return getNextCheckDate(now).getTime();
    }

    Date getNextCheckDate(Date now) {
        setTime(now);
        switch (type) {
            case DailyRollingFileAppender.TOP_OF_MINUTE:
                set(Calendar.SECOND, 0);
                set(Calendar.MILLISECOND, 0);
                add(Calendar.MINUTE, 1);
                break;
            case DailyRollingFileAppender.TOP_OF_HOUR:
                set(Calendar.MINUTE, 0);
                set(Calendar.SECOND, 0);
                set(Calendar.MILLISECOND, 0);
                add(Calendar.HOUR_OF_DAY, 1);
                break;
            case DailyRollingFileAppender.HALF_DAY:
                set(Calendar.MINUTE, 0);
                set(Calendar.SECOND, 0);
                set(Calendar.MILLISECOND, 0);
                if (get(Calendar.HOUR_OF_DAY) < 12) {
                    set(Calendar.HOUR_OF_DAY, 12);
                } else {
                    set(Calendar.HOUR_OF_DAY, 0);
                    add(Calendar.DAY_OF_MONTH, 1);
                }
                break;
            case DailyRollingFileAppender.TOP_OF_DAY:
                set(Calendar.HOUR_OF_DAY, 0);
                set(Calendar.MINUTE, 0);
                set(Calendar.SECOND, 0);
                set(Calendar.MILLISECOND, 0);
                add(Calendar.DATE, 1);
                break;
            case DailyRollingFileAppender.TOP_OF_WEEK:
                set(Calendar.DAY_OF_WEEK, getFirstDayOfWeek());
                set(Calendar.HOUR_OF_DAY, 0);
                set(Calendar.MINUTE, 0);
                set(Calendar.SECOND, 0);
                set(Calendar.MILLISECOND, 0);
                add(Calendar.WEEK_OF_YEAR, 1);
                break;
            case DailyRollingFileAppender.TOP_OF_MONTH:
                set(Calendar.DATE, 1);
                set(Calendar.HOUR_OF_DAY, 0);
                set(Calendar.MINUTE, 0);
                set(Calendar.SECOND, 0);
                set(Calendar.MILLISECOND, 0);
                add(Calendar.MONTH, 1);
                break;
            default:
                throw new IllegalStateException("Unknown periodicity type: " + type);
        }
        return getTime();
    }
}
