/*
 * Converts between dates and the string patterns used for storage, display and timestamps. Strings
 * written by getDateString use the same pattern that getCalendarObject and isValidDate read, so
 * they round trip. Each method builds its own formatter, so no formatter state is shared between
 * callers.
 */
package ie.ul.ultemat.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DateUtils {
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String DATE_FORMAT_ALT = "dd-MM-yyyy HH:mm:ss";
    private static final String DATE_FORMAT_HOUR_MIN = "HH:mm";
    private static final String DATE_FORMAT_DAY_MONTH = "d MMM";
    private static final String DATE_FORMAT_DAY_MONTH_YR = "d MMM yyyy";
    private static final String DATE_FORMAT_INBOXMSG = "EEE dd/MM/yyyy HH:mm";
    private static final String DATE_FORMAT_TS = "yyyy-MM-dd HH:mm:ss:SSS";

    public static String getDateString(Calendar cal) {
        return getDateString(cal.getTime());
    }

    public static String getDateString(Date date){
        DateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
        return sdf.format(date);
    }

    public static boolean isValidDate(String input){
        DateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
        try{
            // parse(String) may stop before the end of the text and the formatter is lenient, so a
            // string passes when its start fits the pattern.
            sdf.parse(input);
            return true;
        } catch (ParseException pe){
            return false;
        }
    }

    public static String getShortDateString(Calendar cal) {
        SimpleDateFormat dateFormat;
        Calendar today = Calendar.getInstance();

        // Today needs a matching year and day of year; a cal from another year falls through to
        // the format that includes the year.
        if (today.get(Calendar.YEAR) == cal.get(Calendar.YEAR)
                && today.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR))
            // the calendar instance is from today, show hours and minutes
            dateFormat = new SimpleDateFormat(DATE_FORMAT_HOUR_MIN, Locale.getDefault());
        else if (today.get(Calendar.YEAR) == cal.get(Calendar.YEAR)) {
            // the calendar instance is from this year show day and month
            dateFormat = new SimpleDateFormat(DATE_FORMAT_DAY_MONTH, Locale.getDefault());
        }
        else {
            // if not today and not this year show day month and year
            dateFormat = new SimpleDateFormat(DATE_FORMAT_DAY_MONTH_YR);
        }

        // DateFormat.format accepts a Number and reads it as epoch milliseconds.
        return dateFormat.format(cal.getTimeInMillis());
    }

    public static String getInboxMsgDateString(Calendar cal) {
        DateFormat sdf = new SimpleDateFormat(DATE_FORMAT_INBOXMSG, Locale.getDefault());

        return sdf.format(cal.getTimeInMillis());
    }

    public static Calendar getCalendarObject(String input){
        Calendar result = Calendar.getInstance();

        DateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());

        // getInstance starts at the current time; without this reset a failed parse would return
        // now rather than the epoch.
        result.setTimeInMillis(0);
        try {
            result.setTime(sdf.parse(input));
        } catch (ParseException e) {
            // unparseable input leaves the epoch
        }

        return result;
    }

    /**
     * Unlike getCalendarObject, a parse failure here is thrown to the caller.
     */
    public static Calendar getAltCalObj(String dateString) throws ParseException {
        Calendar result = Calendar.getInstance();
        result.setTime(new SimpleDateFormat(DATE_FORMAT_ALT, Locale.getDefault()).parse(dateString));
        return result;
    }

    public static String getSqlTime(Date date) {
        // A throwaway in-memory database is opened only to run SQLite's datetime function;
        // milliseconds are divided by 1000 and truncated, so 1999 ms becomes second 1, and the
        // result is in local time.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        Cursor cursor = db.rawQuery("select datetime(?, 'unixepoch', 'localtime');",
                new String[]{"" + date.getTime()/1000 });

        cursor.moveToFirst();

        String result = cursor.getString(0);

        cursor.close();
        db.close();

        return result;
    }

    public static String getSqlTime(Calendar date) {
        return getSqlTime(date.getTime());
    }

    /**
     * Values must be mutually Comparable or sorting throws ClassCastException; comparing o2 to o1
     * gives descending order, the stable sort keeps equal values in input order, and the
     * LinkedHashMap preserves the sorted order.
     */
    public static Map sortByTime(final Map timeMap) {
        // sort entries by value, latest first
        List list = new LinkedList(timeMap.entrySet());

        Collections.sort(list, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return ((Comparable)((Map.Entry)(o2)).getValue()).compareTo(((Map.Entry)(o1)).getValue());
            }
        });

        Map result = new LinkedHashMap();

        for(Object it : list) {
            result.put(((Map.Entry)it).getKey(), ((Map.Entry)it).getValue());
        }

        return result;
    }

    public static String getCurrentTimeStamp(){
        // Milliseconds follow a colon rather than a dot, so these stamps do not parse with
        // DATE_FORMAT.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                DATE_FORMAT_TS, Locale.getDefault());

        String strDate = dateFormat.format(new Date());

        return strDate;
    }

    public static String getTimeStamp(Calendar cal){
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                DATE_FORMAT_TS, Locale.getDefault());

        String strDate = dateFormat.format(cal.getTime());

        return strDate;
    }
}
