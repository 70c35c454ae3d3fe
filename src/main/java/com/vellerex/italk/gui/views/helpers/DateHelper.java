/*
 * Turns dates and countdown durations into display strings for the views. Date text comes from
 * pattern skeletons: getDateStringBySkeleton asks getBestDateTimePattern for a locale-fitting
 * pattern, which comes from the platform on API 18 and later and from string resources before
 * that, then formats the date with Android's DateFormat. getDisplayDate compares year and
 * day-of-year with the current calendar to pick a Today or Yesterday label or a skeleton.
 * getDifferentBetweenTimeAndNow passes a millisecond difference to getMillisecondsOnTimeFormat.
 */
package com.vellerex.italk.gui.views.helpers;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.format.DateFormat;

import com.vellerex.italk.R;
import com.vellerex.italk.iTalkApp;
import com.pelberen.sdk.common.Logger;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateHelper {

    private static final String LOG_TAG = DateHelper.class.getSimpleName();
    /**
     * Overwritten by getDisplayDate on every call with showDate true and read only within that
     * call; it falls back to the default locale when the configuration has none.
     */
    private static Locale myLocale;

    /**
     * Each skeleton is also a case label in the pre-API-18 switch below, so a new skeleton needs a
     * matching string resource and case, or older devices throw UnsupportedOperationException.
     */
    private static final String SKELETON_DDMMMYYYY = "ddMMMyyyy";
    private static final String SKELETON_CURRENT_YEAR_HEADER_FORMAT = "MMMM d";
    private static final String SKELETON_DATE_WITH_YEAR_HEADER_FORMAT = "dMMMMyyyy";
    private static final String SKELETON_SIMPLE_DATE_FORMAT = "dd/MM/yy";
    private static final String SKELETON_TIME_24_HOURS = "HH:mm";
    private static final String SKELETON_TIME_12_HOURS = "h:mm a";
    private static final String SKELETON_DDMMM = "ddMMM";

    /**
     * Returns the raw TIME_12_24 system setting; when the setting is missing it logs and returns
     * 0, which getDisplayDate treats as 24-hour because only the value 12 selects 12-hour time.
     */
    private static int getDeviceDateFormat(Context context) {

        int format = 0;

        try {
            format = Settings.System.getInt(context.getContentResolver(), Settings.System.TIME_12_24);
        } catch (Settings.SettingNotFoundException e) {
            Logger.warn(LOG_TAG, "getDeviceDateFormat(): Error:", e);
        }

        return format;
    }

    private static String getBestDateTimePattern(Context context, Locale locale, String skeleton) {
        String result;
        // From API 18 the locale decides field order and separators for the skeleton, so one
        // skeleton can yield different patterns per locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            result = DateFormat.getBestDateTimePattern(locale, skeleton);
        } else {
            // Prior to API level 18, DateFormat.getBestDateTimePattern(...) does not exist, so behavior must
            // be duplicated

            switch (skeleton) {
                case SKELETON_CURRENT_YEAR_HEADER_FORMAT: return context.getString(R.string.datetime_current_year_header_format);
                case SKELETON_DATE_WITH_YEAR_HEADER_FORMAT: return context.getString(R.string.datetime_date_with_year_header_format);
                case SKELETON_SIMPLE_DATE_FORMAT: return context.getString(R.string.datetime_simple_data_format);
                case SKELETON_TIME_24_HOURS: return context.getString(R.string.datetime_time_24_hours_format);
                case SKELETON_TIME_12_HOURS: return context.getString(R.string.datetime_time_12_hours_format);
                case SKELETON_DDMMMYYYY: return context.getString(R.string.datetime_ddmmmyyyy);
                case SKELETON_DDMMM: return context.getString(R.string.datetime_ddmmm);
                // Reached for any skeleton outside the constants above, and only on devices below
                // API 18.
                default: throw new UnsupportedOperationException();
            }
        }

        return result;
    }

    private static String getDateStringBySkeleton(Context context, Locale myLocale, String skeleton, Date date) {

        String str = DateFormat.format(getBestDateTimePattern(context, myLocale, skeleton), date).toString();
        return str;
    }

    /**
     * Both calendars use the default time zone, so "today" means the same calendar day there, not
     * within 24 hours.
     */
    public static boolean isToday(Date date) {

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        Calendar calNow = Calendar.getInstance();
        return calNow.get(Calendar.YEAR) == cal.get(Calendar.YEAR)
                && calNow.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Today's dates show only the time, using the 12/24-hour format of the app context rather than
     * the passed context; other dates in the current year use ddMMM and older dates ddMMMyyyy, all
     * in the default locale.
     */
    public static String getContactEventDisplayDate(Context context, Date date) {

        Date nowDate = new Date();

        if (isTheSameDayAndYear(date, nowDate)) {
            java.text.DateFormat dateFormat = DateFormat.getTimeFormat(iTalkApp.getContext());
            return dateFormat.format(date);
        }

        String skeleton;

        if (isTheSameYear(date, nowDate)) {
            skeleton = SKELETON_DDMMM;
        } else {
            skeleton = SKELETON_DDMMMYYYY;
        }

        return getDateStringBySkeleton(context, Locale.getDefault(), skeleton, date);
    }

    /**
     * Passes showOnlyTimeForToday as false, so a date from today shows the localized "today"
     * string.
     */
    public static String getDisplayDate(Date date, Boolean showDate, boolean dateDayMonth,
                            Context context) {
        return getDisplayDate(date, showDate, dateDayMonth,false, context);
    }


    /**
     * With showDate false only the system time format is applied; otherwise the date is classed as
     * today, yesterday, earlier this year or another year, and each class gets a label or
     * skeleton.
     */
    public static String getDisplayDate(Date date, Boolean showDate, boolean dateDayMonth,
                            boolean showOnlyTimeForToday, Context context) {

        java.text.DateFormat dateFormat = DateFormat.getTimeFormat(context);
        String dateString;

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int format = getDeviceDateFormat(context);
        // A setting of 0 (missing) or 24 both give 24-hour output.
        boolean isOn24Hourformat = format != 12;

        if (showDate) {
            Calendar calNow = Calendar.getInstance();
            myLocale = context.getResources().getConfiguration().locale;
            if(myLocale == null)
                myLocale = Locale.getDefault();
            if (calNow.get(Calendar.YEAR) == cal.get(Calendar.YEAR)) {
                if (calNow.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR)) {


                    if (showOnlyTimeForToday) {
                        dateString = getDateStringBySkeleton(context, myLocale, (isOn24Hourformat) ? SKELETON_TIME_24_HOURS
                                : SKELETON_TIME_12_HOURS, date);
                    } else {
                        dateString = context.getString(R.string.today);
                    }

                } else if (calNow.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR) + 1) {
                    // Same year and the current day-of-year is one greater, e.g. date on day 59
                    // and now on day 60.
                    dateString = context.getString(R.string.yesterday);
                }
                else {
                    // dateDayMonth selects the numeric dd/MM/yy skeleton; otherwise the month name
                    // and day are shown without a year.
                    dateString = dateDayMonth?
                            getDateStringBySkeleton(context, myLocale, SKELETON_SIMPLE_DATE_FORMAT, date):
                            getDateStringBySkeleton(context, myLocale, SKELETON_CURRENT_YEAR_HEADER_FORMAT, date);
                }
            } else if (calNow.get(Calendar.DAY_OF_YEAR) == 1
                    && cal.get(Calendar.YEAR) == calNow.get(Calendar.YEAR) - 1
                    && cal.get(Calendar.DAY_OF_YEAR) == cal.getActualMaximum(Calendar.DAY_OF_YEAR)) {
                // Handles yesterday across a year boundary: now is 1 January and the date is the
                // last day of the previous year, whose day number comes from getActualMaximum
                // (365, or 366 in a leap year).
                dateString = context.getString(R.string.yesterday);
            } else {
                // Dates from any other year include the year, either numerically or with the full
                // month name.
                dateString = dateDayMonth?
                        getDateStringBySkeleton(context, myLocale, SKELETON_SIMPLE_DATE_FORMAT, date):
                        getDateStringBySkeleton(context, myLocale, SKELETON_DATE_WITH_YEAR_HEADER_FORMAT, date);
            }
        }

        else
            dateString = dateFormat.format(date);

        return dateString;
    }

    public static Boolean isTheSameDayAndYear(Date date1, Date date2) {

        Calendar date1Cal = Calendar.getInstance();
        Calendar date2Cal = Calendar.getInstance();

        date1Cal.setTime(date1);
        date2Cal.setTime(date2);
        // Returns a boxed Boolean; getContactEventDisplayDate unboxes it in its if test.
        if ((date1Cal.get(Calendar.YEAR) == date2Cal.get(Calendar.YEAR))
                && (date1Cal.get(Calendar.DAY_OF_YEAR) == date2Cal.get(Calendar.DAY_OF_YEAR)))
            return true;
        else
            return false;
    }

    public static boolean isTheSameYear(Date date1, Date date2) {

        Calendar date1Cal = Calendar.getInstance();
        Calendar date2Cal = Calendar.getInstance();

        date1Cal.setTime(date1);
        date2Cal.setTime(date2);
        return (date1Cal.get(Calendar.YEAR) == date2Cal.get(Calendar.YEAR));
    }


    /**
     * Get the time left from now until the given date
     * @param date The target date
     * @return The remaining time formatted as HH:mm:ss, or null if the date is null or not in the future
     */
    public static String getDifferentBetweenTimeAndNow(Date date)
    {
        if(date == null)
            return null;
        Date now = new Date();
        // A past or current date gives zero or a negative value, for which the formatter returns
        // null.
        long diff = date.getTime()-now.getTime(); // time returned with milliseconds
        return getMillisecondsOnTimeFormat(diff);

    }

    public static String getMillisecondsOnTimeFormat(long milliSeconds)
    {
        // Zero and negative durations give null rather than "00:00:00".
        if(milliSeconds > 0)
        {
            // Whole days are dropped by the modulo 24: 90061000 ms is 25 h 1 min 1 s and formats
            // as "01:01:01".
            int seconds = (int) (milliSeconds / 1000) % 60 ;
            int minutes = (int) ((milliSeconds / (1000*60)) % 60);
            int hours   = (int) ((milliSeconds / (1000*60*60)) % 24);
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        }
        else
            return null;
    }
}
