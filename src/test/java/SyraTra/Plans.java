/*
 * Builds relaxed-JSON text for tasks and links and decodes it with JSON into the map Project.Load
 * takes. It also reads dates back as yyyy-MM-dd days, and schedule returns a loaded project
 * already ordered by start.
 */
package SyraTra;

import SyraTra.Data.Project;
import SyraTra.Utils.JSON;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** Builds projects for the tests from the relaxed JSON a client sends. */
public class Plans {
    public static String task(String uid, int duration, String extra) {
        // Each task starts on Jan 1 at midnight with Finish equal to Start, and its Name is T plus
        // the UID. extra is pasted in as-is, so it must begin with a comma.
        return "{UID:'" + uid + "',Name:'T" + uid + "',Duration:" + duration
                + ",Start:'2024-01-01T00:00:00',Finish:'2024-01-01T00:00:00'" + extra + "}";
    }

    public static String link(String uid, int type, int lag) {
        return ",PredecessorLink:[{PredecessorUID:'" + uid + "',Type:" + type + ",LinkLag:" + lag + "}]";
    }

    public static Map data(String tasks) {
        // The project runs Jan 1 to Jan 2, and the task text goes into the Tasks array as written,
        // so children are nested JSON.
        return (Map) JSON.Decode("{UID:'p',StartDate:'2024-01-01T00:00:00',FinishDate:'2024-01-02T00:00:00',Tasks:[" + tasks + "]}");
    }

    public static Project schedule(String tasks) {
        Project project = new Project();
        project.Logic = true;
        project.Load(data(tasks));
        project.OrderProjectByStart();
        return project;
    }

    public static Date date(String day) throws Exception {
        // Midnight of the day in the default time zone.
        return new SimpleDateFormat("yyyy-MM-dd").parse(day);
    }

    public static String day(Object date) {
        return new SimpleDateFormat("yyyy-MM-dd").format((Date) date);
    }

    public static List uids(List tasks) {
        List uids = new ArrayList();
        for (Object task : tasks)
            uids.add(((Map) task).get("UID"));
        return uids;
    }

    /** Start and finish day of a task, e.g. "2024-01-01/2024-01-02". */
    public static String span(Project project, String uid) {
        Map task = project.GetTaskByUID(uid);
        return day(task.get("Start")) + "/" + day(task.get("Finish"));
    }
}
