/*
 * Imports example/plan.xml through PlusProject.Read, loads it and checks the tree, dates,
 * durations, critical flags, calendars, resources and assignments. It then writes the data with
 * PlusProject.Write and reads the written file again, which must give the same schedule.
 */
package SyraTra.Utils;

import static SyraTra.Plans.*;
import static org.junit.Assert.*;

import SyraTra.Data.Project;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PlusProjectTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** Checks example/plan.xml as PlusProject.Read gives it, scheduled and loaded again. */
    private Project checkImport(HashMap data, String survey) {
        Project p = new Project();
        p.Load(data);
        // Read nests the tasks: the top level is 1, 4 and 5, with 2 and 3 under 1.
        assertEquals(Arrays.asList("1", "4", "5"), uids((List) data.get("Tasks")));
        assertEquals(Arrays.asList("2", "3"), uids(p.GetTaskNodes("1")));
        assertEquals(survey, p.GetTaskByUID("2").get("Name"));
        assertEquals("2024-01-01/2024-01-08", span(p, "1"));
        assertEquals("2024-01-01/2024-01-02", span(p, "2"));
        // Three working days from Jan 3 to Jan 8 mean one weekday between them is off, as well as
        // the weekend.
        assertEquals("over the holiday", "2024-01-03/2024-01-08", span(p, "3"));
        // Five working days from Jan 9 reach Jan 15 across the weekend.
        assertEquals("2024-01-09/2024-01-15", span(p, "4"));
        assertEquals("SS + 1 day", "2024-01-02/2024-01-02", span(p, "5"));
        // Expected Duration and Critical for UIDs 1 to 5, in order.
        int[] durations = {5, 2, 3, 5, 1}, critical = {0, 1, 1, 1, 0};
        for (int i = 0; i < 5; i++) {
            assertEquals(durations[i], p.GetTaskByUID("" + (i + 1)).get("Duration"));
            assertEquals(critical[i], p.GetTaskByUID("" + (i + 1)).get("Critical"));
        }
        return p;
    }

    @Test
    public void importMsProjectXml() throws Exception {
        HashMap data = PlusProject.Read("example/plan.xml");
        Project p = checkImport(data, "Survey");
        List calendars = (List) data.get("Calendars");
        // Only one calendar comes back, with seven week days and one exception.
        assertEquals("base calendars only", 1, calendars.size());
        assertEquals(7, ((List) ((Map) calendars.get(0)).get("WeekDays")).size());
        assertEquals(1, ((List) ((Map) calendars.get(0)).get("Exceptions")).size());
        // MaxUnits come as whole numbers, 50 and 100.
        assertEquals(50, p.GetResourceByUID("1").get("MaxUnits"));
        assertEquals(100, p.GetResourceByUID("2").get("MaxUnits"));
        Map assignment = (Map) ((List) p.GetTaskByUID("2").get("Assignments")).get(0);
        assertEquals(50, assignment.get("Units"));
        assertEquals(1, ((List) p.GetTaskByUID("4").get("Assignments")).size());
        // Assignments are found on their tasks, and the project-level Assignments key is null.
        assertNull(data.get("Assignments"));
    }

    @Test
    public void exportAndImportAgain() throws Exception {
        HashMap data = PlusProject.Read("example/plan.xml");
        Project p = new Project();
        p.Load(data);
        p.GetTaskByUID("2").put("Name", "Survey & measure");
        p.GetTaskByUID("2").put("Notes", "x < y");
        String path = dir.getRoot() + "/out.xml";
        // data is written, not p, because edits made through GetTaskByUID change the loaded map
        // itself.
        PlusProject.Write(path, data);
        // Text holding & is written as CDATA, and an assignment's element starts with its UID.
        assertTrue(File.read(path).contains("<Name><![CDATA[Survey & measure]]></Name>"));
        assertTrue(File.read(path).contains("<Assignment><UID>2</UID>"));
        // Reading the written file gives the same schedule and keeps the < in Notes.
        assertEquals("x < y", checkImport(PlusProject.Read(path), "Survey & measure").GetTaskByUID("2").get("Notes"));
    }
}
