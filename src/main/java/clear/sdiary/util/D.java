/*
 * Converts between Date values, the "yyyy-MM-dd HH:mm:ss" text that items keep as time, and
 * display or key strings. The display patterns come from string resources and are applied in the
 * default locale, while the fixed patterns are used for storage and lookup keys. Every call builds
 * its own SimpleDateFormat, so no formatter instance is shared between calls. On a parse failure
 * the display methods print the stack trace and return "" or a fallback, and from_s returns the
 * current time.
 */
package clear.sdiary.util;

import android.content.Context;

import clear.sdiary.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class D {

  /**
   * Parses text as "yyyy-MM-dd HH:mm:ss" and reformats it with the resource pattern that includes
   * the weekday; it returns "" when text does not parse.
   */
  public static String to_timeYMDHM_WEEK_LOCALE(String text, Context context_) {
    Locale locale = Locale.getDefault();
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    SimpleDateFormat sdf4 = new SimpleDateFormat(context_.getString(R.string.locale_YYYYMMDDHHSS_week), locale);
    String s;
    try {
      s = sdf4.format(sdf.parse(text));
    } catch (ParseException e) {
      e.printStackTrace();
      s = "";
    }
    return s;
  }

  public static String to_timeYMDHM_WEEK_LOCALE(Date d, Context context_) {
    Locale locale = Locale.getDefault();
    SimpleDateFormat sdf4 = new SimpleDateFormat(context_.getString(R.string.locale_YYYYMMDDHHSS_week), locale);
    return sdf4.format(d);
  }

  /**
   * Works like the string form of to_timeYMDHM_WEEK_LOCALE, but uses the day, hour and minute
   * pattern from resources.
   */
  public static String to_timeDHM_WEEK_LOCALE(String text, Context context_) {
    Locale locale = Locale.getDefault();
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    SimpleDateFormat sdf4 = new SimpleDateFormat(context_.getString(R.string.locale_DDHHMM_week), locale);
    String s;
    try {
      s = sdf4.format(sdf.parse(text));
    } catch (ParseException e) {
      e.printStackTrace();
      s = "";
    }
    return s;
  }

  public static String to_timeDHM_WEEK_LOCALE(Date d, Context context_) {
    Locale locale = Locale.getDefault();
    SimpleDateFormat sdf4 = new SimpleDateFormat(context_.getString(R.string.locale_DDHHMM_week), locale);
    return sdf4.format(d);
  }

  /**
   * Expects "yyyy-MM". When parsing fails, the first five characters are dropped as the fallback,
   * so "abcd-07" yields "07".
   */
  public static String to_timeYM_LOCALE(String text, Context context_) {
    String s;
    Locale locale = Locale.getDefault();
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
    SimpleDateFormat sdf2 = new SimpleDateFormat(context_.getString(R.string.locale_YYYYMM), locale);
    try {
      s = sdf2.format(sdf.parse(text));
    } catch (ParseException e) {
      e.printStackTrace();
      s = text.substring("0000-".length());
    }
    return s;
  }

  /**
   * Returns the current month in the same "yyyy-MM" form that getYmList returns and findByYm
   * accepts.
   */
  public static String this_month() {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
    return sdf.format(new Date());
  }

  /**
   * All fields have fixed width, so sorting these strings as text matches time order. Two dates in
   * the same second give equal strings.
   */
  public static String to_guid(Date date) {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HHmmss");
    return sdf.format(date);
  }

  /**
   * Produces the "yyyy-MM-dd HH:mm:ss" form that from_s and the string-based formatters parse.
   */
  public static String to_s_d(Date date) {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    return sdf.format(date);
  }

  /**
   * Matches the output of SQLite date(time), which is how ItemService.count compares days.
   */
  public static String to_s_ymd(Date date) {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    return sdf.format(date);
  }

  /**
   * Uses no separators or spaces, giving a compact timestamp at second resolution.
   */
  public static String to_file(Date date) {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
    return sdf.format(date);
  }

  /**
   * Never returns null for text that fails to parse: unparsable text becomes the current time, so
   * callers cannot tell a bad value from now.
   */
  public static Date from_s(String date_str) {
    Date date;
    try {
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      date = sdf.parse(date_str);
    } catch (ParseException e) {
      e.printStackTrace();
      date = new Date();
    }
    return date;
  }

}
