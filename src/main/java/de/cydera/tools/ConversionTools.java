/*
 * Formats epoch-millisecond timestamps as strings: year-first digit patterns whose text order
 * matches time order, German medium-style date and time, and an hh:mm:ss span between two
 * instants. Every method is static and builds a new formatter per call, so nothing is shared
 * between calls. The date-pattern methods use the default time zone.
 */
package de.cydera.tools;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class ConversionTools {

  public static String sortableDateWithDots (long millis)
  {
        // Each field is zero-padded and ordered from year down to day, so that comparing the
        // strings as text sorts them by date.
        String formattedDate = new SimpleDateFormat("yyyy.MM.dd").format (new Date (millis));
        return (formattedDate);
  }

  public static String sortableDate (long millis)
  {
        String formattedDate = new SimpleDateFormat("yyyyMMdd").format (new Date (millis));
        return (formattedDate);
  }

  public static String sortableDateAndTime (long millis)
  {
        // The hyphen separates the date from the 24-hour time; for example, 09:05:07 on a given
        // day ends in -090507.
        String formattedDate = new SimpleDateFormat("yyyyMMdd-HHmmss").format (new Date (millis));
        return (formattedDate);
  }

  public static String getPrettyDate (long millis)
  {
    // This placeholder is returned if formatting throws.
    String prettyTime       = "--.--.----";
    try {
      prettyTime            = DateFormat.getDateInstance (DateFormat.MEDIUM, Locale.GERMAN).format (new Date(millis));
    } catch (Exception e) {
      prettyTime            = "--.--.----";
    }
    return (prettyTime);
  }

  public static String getPrettyTime (long millis)
  {
    String prettyTime       = "--.--.----";
    try {
      prettyTime            = DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.GERMAN).format (new Date (millis));
    } catch (Exception e) {
      prettyTime            = "--.--.----";
    }
    return (prettyTime);
  }

  public static String getPrettyTimeInterval (long from, long to)
  {
    // This placeholder is returned if the calculation throws.
    String prettyTime       = "-:--:--";
    long millis             = to - from;
    try {
      // hours are taken modulo 24, full days are not shown
      int hours             = (int) TimeUnit.MILLISECONDS.toHours (millis) % 24;
      int minutes           = (int) TimeUnit.MILLISECONDS.toMinutes (millis) % 60;
      // Each unit is counted from the whole span and reduced by the next larger unit; for example,
      // 3723000 ms gives 1 h, 62 min % 60 = 2 and 3723 s % 60 = 3, which prints as 01:02:03.
      int seconds           = (int) TimeUnit.MILLISECONDS.toSeconds (millis) % 60;
      prettyTime            = String.format("%02d:%02d:%02d", hours, minutes, seconds);
    } catch (Exception e) {
      prettyTime            = "-:--:--";
    }
    return (prettyTime);
  }
}
