/*
 * Keeps a software clock in the static field now, in milliseconds, which a background thread
 * advances every second once setSysTime seeds it. getSysTime and the date helpers read whichever
 * is later, the device clock or this counter. changeDate shifts a date by calendar fields.
 */
package com.brimevo.comm;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeHelper {
  private static Thread time_thd = null;
  private static long now = 0;

  public static void setSysTime(long time) {
    try {
      // A time more than 3600 behind the held value is ignored: with now 10000 and time 5000 the
      // difference is 5000, so it returns, while any later time is accepted.
      long times = now - time;
      if (times > 3600) return;

      now = time;
      if (time_thd == null) {
        //+1的进程，更新系统时间
        time_thd = new Thread() {
          public void run() {
            try {
              // time_thd is only cleared in the finally block, so the loop runs until sleep or the
              // loop body throws.
              while (time_thd != null) {
                Thread.sleep(1000);
                now += 1000;
              }
            } catch (Exception e) {
              LogUnit.printStackTrace(e);
            } finally {
              // Clearing the field first lets the setSysTime call below create a new ticking
              // thread; the last value is saved as "autime" in the Status section before that
              // call.
              time_thd = null;
              IniHelper.setConfig("autime", String.valueOf(now), "Status");
              setSysTime(now);
            }
          }
        };
        time_thd.start();
      } else if (!time_thd.isAlive()) {
        time_thd.start();
      }
    } catch (Exception e) {
      LogUnit.printStackTrace(e);
    }
  }

  public static long getSysTime() {
    long new_date = new Date().getTime();
    // A counter that is ahead of the device clock wins.
    if (new_date <= now) new_date = now;
    return new_date;
  }

  public static Date getSysDate() {
    return new Date(getSysTime());
  }

  public static String getSysDate(String format) {
    if (format == null) format = "yyyy-MM-dd HH:mm:ss";
    DateFormat formatter = new SimpleDateFormat(format);
    return formatter.format(getSysDate()).toString();
  }

  public static String getFormat(String format, Date date) {
    DateFormat formatter = new SimpleDateFormat(format);
    if (date == null) date = getSysDate();
    return formatter.format(date).toString();
  }

  public static Date changeMinute(int minutes, Date date) {
    return changeDate(0, 0, 0, 0, minutes, 0, date);
  }

  public static Date changeDay(int days, Date date) {
    return changeDate(0, 0, days, 0, 0, 0, date);
  }

  public static Date changeWeek(Date date) {
    return changeDate(0, 0, -7, 0, 0, 0, date);
  }

  public static Date changeMonth(int months, Date date) {
    return changeDate(0, months, 0, 0, 0, 0, date);
  }

  public static Date changeDate(int years, int months, int days, int hours, int minutes, int seconds, Date date) {
    if (date == null) date = getSysDate();
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);

    if (years != 0) calendar.add(Calendar.YEAR, years);
    if (months != 0) calendar.add(Calendar.MONTH, months);
    if (days != 0) calendar.add(Calendar.DATE, days);
    if (hours != 0) calendar.add(Calendar.HOUR, hours);
    if (minutes != 0) calendar.add(Calendar.MINUTE, minutes);
    if (seconds != 0) calendar.add(Calendar.SECOND, seconds);
    return calendar.getTime();
  }
}
