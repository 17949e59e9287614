/*
 * Holds one holiday row as four strings (month, weekday, date and description), set once in the
 * constructor and read through getters; nothing is parsed or checked, so any value, null included,
 * is kept as given.
 */
package com.jalrovex.sandeep.PPSSector6;

public class Holidayclass {

    private String HolidayMonth, HolidayDay, HolidayDate, Description;

    public Holidayclass(String holidaymonth, String holidayday, String holidaydate, String description) {
        this.HolidayMonth = holidaymonth;
        this.HolidayDay = holidayday;
        this.HolidayDate = holidaydate;
        this.Description = description;
    }
    public String getHolidayMonth() {return HolidayMonth;}
    public String getHolidayDay() {return HolidayDay;}
    public String getHolidayDate() {return HolidayDate;}
    public String getDescription() {return Description;}
}
