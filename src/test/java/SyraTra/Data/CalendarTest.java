/*
 * Checks ProjectCalendar against the default calendar of a fresh Project, with its Exceptions
 * replaced. It covers which dates are working, counting working days forward and back, and the
 * constructor's refusal of calendars it cannot schedule on. Dates are plain days from Plans.date.
 */
package SyraTra.Data;

import static SyraTra.Plans.*;
import static org.junit.Assert.*;

import SyraTra.Utils.JSON;

import java.util.Map;

import org.junit.Test;

public class CalendarTest {

    private static Map week(String exceptions) {
        // The calendar a new Project carries is changed in place. The assertions rely on its
        // Monday-to-Friday week, since Saturday Jan 6 is not a working date.
        Map calendar = new Project().GetCalendarByUID("1");
        calendar.put("Exceptions", JSON.Decode(exceptions));
        return calendar;
    }

    @Test
    public void workingDaysAroundExceptions() throws Exception {
        // Friday Jan 5 is a non-working exception; Saturday Jan 13 and Sunday Jan 14 are working.
        ProjectCalendar c = new ProjectCalendar(week("[{DayWorking:0,TimePeriod:{FromDate:'2024-01-05T00:00:00',ToDate:'2024-01-05T23:59:00'}},"
                + "{DayWorking:1,TimePeriod:{FromDate:'2024-01-13T00:00:00',ToDate:'2024-01-14T23:59:00'}}]"));
        assertTrue(c.IsWorkingDate(date("2024-01-04")));
        assertFalse("holiday", c.IsWorkingDate(date("2024-01-05")));
        assertFalse(c.IsWorkingDate(date("2024-01-06")));
        assertTrue("working Saturday", c.IsWorkingDate(date("2024-01-13")));
        assertTrue("working Sunday", c.IsWorkingDate(date("2024-01-14")));

        // Two working days from Thursday Jan 4 are Jan 4 and Monday Jan 8, skipping the exception
        // Friday and the weekend. GetStart walks the same span backwards.
        assertEquals("2024-01-08", day(c.GetFinish(date("2024-01-04"), 2)));
        assertEquals("2024-01-04", day(c.GetStart(date("2024-01-08"), 2)));
        // Jan 1 to Jan 8 counts Jan 1, 2, 3, 4 and 8, which is 5: both ends are included and Jan 5
        // is skipped.
        assertEquals(5, c.GetWorkingDays(date("2024-01-01"), date("2024-01-08")));
        // From the non-working Jan 5, true moves to the next working day and false to the previous
        // one.
        assertEquals("2024-01-08", day(c.GetWorkingDate(date("2024-01-05"), true)));
        assertEquals("2024-01-04", day(c.GetWorkingDate(date("2024-01-05"), false)));
        assertEquals("2024-01-08", day(c.GetWorkingStartDate(date("2024-01-04"), 1)));
        assertEquals("2024-01-04", day(c.GetWorkingStartDate(date("2024-01-08"), -1)));
    }

    @Test
    public void refusesCalendarsItCannotCountOn() {
        Map idle = week("[]");
        // Every DayType from 1 to 7 is non-working, so the week has no working day.
        idle.put("WeekDays", JSON.Decode("[{DayType:1,DayWorking:0},{DayType:2,DayWorking:0},{DayType:3,DayWorking:0},"
                + "{DayType:4,DayWorking:0},{DayType:5,DayWorking:0},{DayType:6,DayWorking:0},{DayType:7,DayWorking:0}]"));
        assertEquals("工作周必须至少有一天是工作日", refusal(idle));
        // An exception with DayWorking but no TimePeriod is refused.
        assertEquals("例外日期数据错误", refusal(week("[{DayWorking:1}]")));
    }

    /**
     * Returns the constructor's exception message, or "accepted" when nothing is thrown.
     */
    private static String refusal(Map calendar) {
        try {
            new ProjectCalendar(calendar);
        } catch (Exception e) {
            return e.getMessage();
        }
        return "accepted";
    }
}
