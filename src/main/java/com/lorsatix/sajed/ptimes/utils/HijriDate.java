/*
 * Converts the device's current date, optionally moved by whole days, into a Hijri date and
 * formats it with names from the Context's string resources. kuwaiticalendar does all the
 * arithmetic: it turns the Calendar's Gregorian date into a day number, rebuilds Gregorian fields
 * from it, and derives Hijri fields through 30-year cycles, returning them in an eight-slot int
 * array. Every other public method calls it afresh and picks slots from that array, using the
 * zero-based month and weekday slots as indices into resource string arrays.
 */
package com.lorsatix.sajed.ptimes.utils;

import android.content.Context;

import com.lorsatix.sajed.ptimes.R;

import java.util.Calendar;
import java.util.Locale;

public class HijriDate {

    private Context context;
    public HijriDate(Context context){
        this.context = context;
    }

    /**
     * Slots returned: 0 Gregorian day, 1 Gregorian month from 0, 2 Gregorian year, 3 day number
     * minus one, 4 weekday index, 5 Hijri day, 6 Hijri month from 0, 7 Hijri year; mod_hijri moves
     * the date that many days, negative going back.
     */
    public int[] kuwaiticalendar(int mod_hijri){
        Calendar cal = Calendar.getInstance();   // creates calendar
        if(mod_hijri != 0){
            // The long cast keeps days times 86,400,000 ms from overflowing int, which would
            // happen from 25 days on.
            cal.setTimeInMillis(cal.getTimeInMillis() + ( (long) mod_hijri * 24 * 60 * 60 * 1000 )  );
        }

        int day   = cal.get(Calendar.DAY_OF_MONTH);
        int month = cal.get(Calendar.MONTH) + 1;
        int year  = cal.get(Calendar.YEAR)  ;

        // January and February count as months 13 and 14 of the year before, e.g. February 2024
        // becomes month 14 of 2023, so any leap day ends the counted year.
        if (month < 3) {
            year  -= 1;
            month += 12;
        }

        // Gregorian calendar correction
        double century = Math.floor(year / 100.0);
        // For 2024 the century is 20, so off = 2 - 20 + floor(5) = -13.
        double off = 2 - century + Math.floor(century / 4.0);

        if (year    < 1583){ off = 0;}
        if (year   == 1582) {
            if (month > 10) off = -10;
            if (month==10){
                off = day > 4 ? - 10:0;
            }
        }

        // Julian day number
        double cjdn = Math.floor((year + 4716) * 365.25) + Math.floor((month + 1) * 30.6001)
                + day + off - 1524;
        // Traced for 1 March 2024: floor(6740 * 365.25) + floor(4 * 30.6001) + 1 - 13 - 1524 =
        // 2461785 + 122 + 1 - 13 - 1524 = 2460371; beta then applies the century correction again
        // when rebuilding Gregorian fields.
        double beta;
        if (cjdn > 2299160) {
            double cyc = Math.floor((cjdn - 1867216.25) / 36524.25);
            beta = cyc + 1 - Math.floor(cyc / 4.0);
        } else {
            beta = 0;
        }
        double zm = beta + cjdn + 1524;
        double zy = Math.floor((zm - 122.1) / 365.25);
        double dayOfYear = zm - Math.floor(zy * 365.25);
        double monthIndex = Math.floor(dayOfYear / 30.6001);
        int gday = (int) (dayOfYear - Math.floor(monthIndex * 30.6001));
        int gmonth = (int) (monthIndex - 1);
        // A monthIndex above 13 marks January or February, which belong to the next counted year.
        if (monthIndex > 13){
            zy = zy + 1;
            gmonth = (int) (monthIndex - 13);
        }
        int gyear = (int) (zy - 4716);

        // gmod keeps the remainder in 0..6, so dayOfWeek is 1..7.
        double dayOfWeek = gmod(cjdn + 1, 7) + 1;

        // Hijri date from the Julian day number (30-year cycles of 10631 days)
        double daysSinceEpoch = cjdn - 1948084;
        double cycles = Math.floor(daysSinceEpoch / 10631.0);
        double dayInCycle = daysSinceEpoch - 10631.0 * cycles;
        double yearInCycle = Math.floor((dayInCycle - 0.1335) / 354.3666666666667);
        double hyear = cycles * 30.0 + yearInCycle;
        double dayInYear = dayInCycle - Math.floor(yearInCycle * 354.3666666666667 + 0.1335);
        double hmonth = Math.floor((28.5001 + dayInYear) / 29.5);
        // The last day of a 355-day year gives floor(383.5001 / 29.5) = 13; clamping keeps it in
        // month 12, where hday = 355 - floor(325.0012) = 30.
        if (hmonth == 13){ hmonth = 12;}
        double hday = dayInYear - Math.floor(29.5001 * hmonth - 29);

        int[] result = new int[8];
        result[0]=gday;
        result[1]=gmonth-1;
        result[2]=gyear;
        result[3]=(int) cjdn -  1;
        int weekDay = (int) dayOfWeek - 1;
        // The day shift applied at the start is taken back out, so slot 4 holds the weekday of the
        // unshifted day; e.g. weekDay 1 with mod_hijri 2 gives -1, which becomes 1 + (7 - 2) = 6.
        int ix = weekDay - mod_hijri;
        if(ix > 6){
            ix = ix - 7;
        }else if(ix < 0){
            ix = weekDay + (7-mod_hijri);
        }
        result[4]=ix;
        result[5]=(int) hday;
        result[6]=(int) hmonth-1;
        result[7]=(int) hyear;

        return result;
    }

    private String[] getWeekDays(){
        String[] myResArray;
        myResArray = new String[]{
                context.getString(R.string.week_3),
                context.getString(R.string.week_4),
                context.getString(R.string.week_5),
                context.getString(R.string.week_6),
                context.getString(R.string.week_7),
                context.getString(R.string.week_1),
                context.getString(R.string.week_2)
        };
        return myResArray;
    }

    private String[] getHijriMonths(){
        String[] myResArray;
        myResArray = context.getResources().getStringArray(R.array.hijri_month_names);
        return myResArray;
    }

    public String getCurrentHijriMonth(int months){
        return getHijriMonths()[months];
    }

    public String writeIslamicMonth(){

        String[] months_ar;
        months_ar = context.getResources().getStringArray(R.array.hijri_month_names);
        return months_ar[this.kuwaiticalendar(0)[6]];
    }

    public int writeIslamicDay(int day_offset){
        return kuwaiticalendar(day_offset)[5];
    }

    /**
     * Scans format one character at a time: D gives the weekday name, d the Hijri day, M the month
     * name, m the month number from 1, Y the year, and any other character is copied as is, so
     * "d/m/Y" yields numbers joined by slashes.
     */
    public String writeIslamicDate(int day_offset, String format ){
        String[] days_ar = context.getResources().getStringArray(R.array.hijri_week_days);
        String[] months_ar = context.getResources().getStringArray(R.array.hijri_month_names);
        int[] calendar = kuwaiticalendar(day_offset);
        String tok = "";
        String D = days_ar[calendar[4]];

        String d = String.format(Locale.getDefault(), "%d", calendar[5]);

        String M = months_ar[calendar[6]];
        String m = String.format(Locale.getDefault(), "%d", calendar[6]+1);

        String Y = String.format(Locale.getDefault(), "%d", calendar[7]);
        int i = 0;
        while(i < format.length() ){
            switch (format.charAt(i)){
                case 'D':
                    tok +=D;
                    break;
                case 'm':
                    tok +=m;
                    break;
                case 'd':
                    tok +=d;
                    break;
                case 'M':
                    tok +=M;
                    break;
                case 'Y':
                    tok +=Y;
                    break;
                default:
                    tok += format.charAt(i);
            }
            i++;
        }

        return tok;
    }

    /**
     * Returns the Gregorian day-month-year of day 1 of the Hijri month: shifting by 1 - hday, e.g.
     * -9 when the Hijri day is 10, lands on the month's first day.
     */
    public String islamicMonthStart(int day_offset){
        int[] calendar;
        int day = writeIslamicDay(day_offset);
        day = 1 - day;
        calendar = kuwaiticalendar(day);
        return calendar[0]+"-"+(calendar[1]+1)+"-"+calendar[2];
    }

    /**
     * Remainder that is never negative for a positive m, e.g. gmod(-3, 7) = ((-3 % 7) + 7) % 7 =
     * 4.
     */
    public double gmod(double n, double m)  {
        return ((n % m) + m) % m;
    }

}
