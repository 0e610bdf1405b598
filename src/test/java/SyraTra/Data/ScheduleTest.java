/*
 * Schedules small plans through Plans.schedule, where every task starts dated Monday 2024-01-01.
 * It checks the dates OrderProjectByStart gives for the four link types with lag, the constraint
 * types, summary roll-up, fixed-date summaries, conflicts, forced rescheduling, batched changes
 * and the critical path.
 */
package SyraTra.Data;

import static SyraTra.Plans.*;
import static org.junit.Assert.*;

import java.util.Map;

import org.junit.Test;

public class ScheduleTest {

    @Test
    public void linkTypesWithLag() {
        // As the messages show, link Type 0 is finish-to-finish, 1 finish-to-start, 2
        // start-to-finish and 3 start-to-start. Lag counts in days.
        Project p = schedule(task("1", 2, "") + "," + task("2", 1, link("1", 1, 1)) + ","
                + task("3", 1, link("1", 0, 0)) + "," + task("4", 2, link("2", 3, 0)) + ","
                + task("5", 1, link("2", 2, 0)));
        assertEquals("2024-01-01/2024-01-02", span(p, "1"));
        // Task 1 ends Tuesday Jan 2. A lag of 1 skips Wednesday Jan 3, so task 2 starts Thursday
        // Jan 4.
        assertEquals("FS + 1 day", "2024-01-04/2024-01-04", span(p, "2"));
        assertEquals("FF", "2024-01-02/2024-01-02", span(p, "3"));
        // Task 4 starts with task 2 on Jan 4, and its two days end on Friday Jan 5.
        assertEquals("SS", "2024-01-04/2024-01-05", span(p, "4"));
        // Task 5 must finish when task 2 starts on Jan 4, so its one day is Jan 3.
        assertEquals("SF", "2024-01-03/2024-01-03", span(p, "5"));
    }

    @Test
    public void constraints() {
        // Constraint types 2 to 7 are dated Wednesday Jan 10 or Friday Dec 29, 2023, and each
        // message names its type.
        Project p = schedule(task("2", 1, ",ConstraintType:2,ConstraintDate:'2024-01-10T00:00:00'") + ","
                + task("3", 2, ",ConstraintType:3,ConstraintDate:'2024-01-10T00:00:00'") + ","
                + task("4", 1, ",ConstraintType:4,ConstraintDate:'2024-01-10T00:00:00'") + ","
                + task("5", 1, ",ConstraintType:5,ConstraintDate:'2023-12-29T00:00:00'") + ","
                + task("6", 2, ",ConstraintType:6,ConstraintDate:'2024-01-10T00:00:00'") + ","
                + task("7", 1, ",ConstraintType:7,ConstraintDate:'2023-12-29T00:00:00'") + ","
                + task("8", 1, ",ConstraintType:4,ConstraintDate:'2023-12-29T00:00:00'"));
        assertEquals("must start on", "2024-01-10/2024-01-10", span(p, "2"));
        // Finishing on Jan 10 after two days puts the start on Jan 9.
        assertEquals("must finish on", "2024-01-09/2024-01-10", span(p, "3"));
        assertEquals("start no earlier than", "2024-01-10/2024-01-10", span(p, "4"));
        // A latest-start date before the project start pulls the task back to Dec 29.
        assertEquals("start no later than", "2023-12-29/2023-12-29", span(p, "5"));
        assertEquals("finish no earlier than", "2024-01-09/2024-01-10", span(p, "6"));
        assertEquals("finish no later than", "2023-12-29/2023-12-29", span(p, "7"));
        // An earliest start that has already passed leaves the task on Jan 1.
        assertEquals("already later", "2024-01-01/2024-01-01", span(p, "8"));
    }

    @Test
    public void summaryRollUpAndFixedDates() {
        // Summary s holds 1 (2 days, Work 16) and, linked finish-to-start after it, 2 (3 days,
        // Work 24). Summary f has FixedDate 1 and spans Jan 8 to 12; it holds 3, a 9-day task 4,
        // and a 6-day task 5 that must start Jan 4.
        Project p = schedule("{UID:'s',Name:'S',children:[" + task("1", 2, ",Work:16") + ","
                + task("2", 3, ",Work:24" + link("1", 1, 0)) + "]},"
                + "{UID:'f',Name:'F',FixedDate:1,Duration:5,Start:'2024-01-08T00:00:00',Finish:'2024-01-12T23:23:59',children:["
                + task("3", 2, "") + "," + task("4", 9, "") + ","
                + task("5", 6, ",ConstraintType:2,ConstraintDate:'2024-01-04T00:00:00'") + "]}");
        Map s = p.GetTaskByUID("s");
        // s runs from 1's start on Jan 1 to 2's finish on Friday Jan 5, which is 5 working days,
        // and its Work is 16 + 24 = 40.
        assertEquals("2024-01-01/2024-01-05", span(p, "s"));
        assertEquals(5, s.get("Duration"));
        assertEquals(40, s.get("Work"));
        assertEquals("2024-01-08/2024-01-12", span(p, "f"));
        // A child of a fixed summary starts at the summary's start, Monday Jan 8.
        assertEquals("child starts in its fixed summary", "2024-01-08/2024-01-09", span(p, "3"));
        assertEquals("cut to the summary's end", "2024-01-08/2024-01-12", span(p, "4"));
        // The 9 days are cut at Friday Jan 12, which leaves a Duration of 5.
        assertEquals(5, p.GetTaskByUID("4").get("Duration"));
        assertEquals("raised to the summary's start, then cut", "2024-01-08/2024-01-12", span(p, "5"));
    }

    @Test
    public void conflictWhenAConstraintBeatsALink() {
        // Task 2 must start Jan 2 although its predecessor runs Jan 1 to 3. The constraint wins
        // and Conflict is set, while task 3, with only the link, gets no conflict.
        Project p = schedule(task("1", 3, "") + ","
                + task("2", 1, ",ConstraintType:2,ConstraintDate:'2024-01-02T00:00:00'" + link("1", 1, 0)) + ","
                + task("3", 1, link("1", 1, 0)));
        assertEquals("2024-01-02/2024-01-02", span(p, "2"));
        assertEquals(1, p.GetTaskByUID("2").get("Conflict"));
        assertEquals(0, p.GetTaskByUID("3").get("Conflict"));
    }

    @Test
    public void forcedRescheduleClearsConstraintsAndPlacesUndatedTasks() {
        // Task 2 has a Duration but no Start or Finish, so plain scheduling leaves it undated.
        Project p = schedule(task("1", 1, ",ConstraintType:2,ConstraintDate:'2024-01-10T00:00:00'") + ","
                + "{UID:'2',Name:'B',Duration:2}");
        assertNull(p.GetTaskByUID("2").get("Start"));
        // The forced pass resets ConstraintType to 0 and dates task 2 from the project start, Jan
        // 1 to Jan 2.
        p.OrderProjectByStart(null, true);
        assertEquals("2024-01-01/2024-01-01", span(p, "1"));
        assertEquals(0, p.GetTaskByUID("1").get("ConstraintType"));
        assertEquals("2024-01-01/2024-01-02", span(p, "2"));
    }

    @Test
    public void batchedChangesWaitForEndChang() {
        Project p = schedule(task("1", 1, "") + "," + task("2", 1, link("1", 1, 0)));
        // Between BeginChang and EndChang, OrderProjectByStart leaves dates alone. EndChang then
        // schedules once and moves 2 past 1's new three days to Thursday Jan 4.
        p.BeginChang();
        p.GetTaskByUID("1").put("Duration", 3);
        p.OrderProjectByStart();
        assertEquals("2024-01-02/2024-01-02", span(p, "2"));
        p.EndChang();
        assertEquals("2024-01-04/2024-01-04", span(p, "2"));
    }

    @Test
    public void criticalPathOnTwoChains() {
        // Chains through 1 (3 days) and through 2 (1 day) both feed 3, and the longer chain is the
        // critical one.
        Project p = schedule(task("1", 3, "") + "," + task("2", 1, "") + ","
                + task("3", 2, ",PredecessorLink:[{PredecessorUID:'1',Type:1,LinkLag:0},{PredecessorUID:'2',Type:1,LinkLag:0}]"));
        assertEquals(1, p.GetTaskByUID("3").get("Critical"));
        assertEquals(1, p.GetTaskByUID("1").get("Critical"));
        assertEquals(0, p.GetTaskByUID("2").get("Critical"));
        Map two = p.GetTaskByUID("2");
        // Task 2 has two days of slack: it may start Jan 1 and at the latest Wednesday Jan 3,
        // finishing then, before 3 starts on Jan 4.
        assertEquals("2024-01-01", day(two.get("EarlyStart")));
        assertEquals("2024-01-03", day(two.get("LateStart")));
        assertEquals("2024-01-03", day(two.get("LateFinish")));
    }
}
