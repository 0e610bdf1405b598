/*
 * Exercises Project.Load on data built with Plans. It covers how Load numbers the outline, marks
 * summaries and prunes links, and which inputs it refuses with which message. It also covers the
 * lookup methods over the loaded tree and Project.Encode's packed form for large projects.
 */
package SyraTra.Data;

import static SyraTra.Plans.*;
import static org.junit.Assert.*;

import SyraTra.Utils.JSON;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ProjectTest {

    @Test
    public void loadNumbersTheTreeAndDropsBadLinks() {
        Project p = new Project();
        // s is a summary holding 1 and 2, and 3 follows at top level. 1 links to the unknown 99, 2
        // links to its own parent s, s links to 3, and 3 links to 1 with Type given as the string
        // '1'.
        p.Load(data("{UID:'s',Name:'S',PredecessorLink:[{PredecessorUID:'3',Type:1}],children:["
                + task("1", 1, link("99", 1, 0)) + "," + task("2", 1, link("s", 1, 0)) + "]},"
                + task("3", 1, ",PredecessorLink:[{PredecessorUID:'1',Type:'1'}]")));
        Map one = p.GetTaskByUID("1"), three = p.GetTaskByUID("3");
        // Outline numbers are dotted and top tasks are level 1, so the first child of s is 1.1 at
        // level 2.
        assertEquals("1.1", one.get("OutlineNumber"));
        assertEquals(2, one.get("OutlineLevel"));
        // IDs follow the flattened order s, 1, 2, 3, so 3 gets ID 4.
        assertEquals(4, three.get("ID"));
        assertEquals(1, p.GetTaskByUID("s").get("Summary"));
        assertEquals(0, one.get("Summary"));
        // Load empties links held by a summary, links to an unknown UID and links to a summary.
        // Only 3's link is kept, and its Type string becomes the number 1.
        assertTrue("links of a summary", ((List) p.GetTaskByUID("s").get("PredecessorLink")).isEmpty());
        assertTrue("link to an unknown task", ((List) one.get("PredecessorLink")).isEmpty());
        assertTrue("link to a summary", ((List) p.GetTaskByUID("2").get("PredecessorLink")).isEmpty());
        assertEquals(1, ((Map) ((List) three.get("PredecessorLink")).get(0)).get("Type"));
    }

    /**
     * Returns Load's exception message, or "loaded" when it succeeds.
     */
    static String loadError(Map data) {
        try {
            new Project().Load(data);
        } catch (Exception e) {
            return e.getMessage();
        }
        return "loaded";
    }

    @Test
    public void loadRefusesBadProjects() {
        assertEquals("没有找到项目", loadError(null));
        assertEquals("前置任务不能有回环引用关系",
                loadError(data(task("1", 1, link("2", 1, 0)) + "," + task("2", 1, link("1", 1, 0)))));
        assertEquals("任务UID必须唯一", loadError(data(task("1", 1, "") + "," + task("1", 1, ""))));
        assertEquals("duplicate numeric UIDs", "任务UID必须唯一", loadError(data("{UID:1,Name:'a'},{UID:1,Name:'b'}")));
        assertEquals("根节点UID被使用", loadError(data(task("-1", 1, ""))));
        // A ConstraintType of 2 without a ConstraintDate is refused, and the message names the
        // task by its Name, T1.
        assertEquals("任务 T1有强制限制类型, 必须设置限制日期", loadError(data(task("1", 1, ",ConstraintType:2"))));
        Map resources = data(task("1", 1, ""));
        resources.put("Resources", JSON.Decode("[{UID:1},{UID:'1'}]"));
        // A number 1 and a string '1' count as the same resource UID.
        assertEquals("资源UID必须唯一", loadError(resources));
        Map calendar = data(task("1", 1, ""));
        // A calendar with an empty WeekDays list is refused once CalendarUID points at it.
        calendar.put("Calendars", JSON.Decode("[{UID:1,WeekDays:[]}]"));
        calendar.put("CalendarUID", 1);
        assertEquals("工作周数据错误", loadError(calendar));
    }

    @Test
    public void navigateTheTree() {
        // s holds a and b, and b holds c. t2 to t9 follow at top level with t2 linked to a, then
        // t10 holds x.
        StringBuilder tasks = new StringBuilder("{UID:'s',Name:'S',children:[" + task("a", 1, "")
                + ",{UID:'b',Name:'B',children:[" + task("c", 1, "") + "]}]}");
        for (int i = 2; i <= 9; i++)
            tasks.append(",").append(task("t" + i, 1, i == 2 ? link("a", 1, 0) : ""));
        tasks.append(",{UID:'t10',Name:'T10',children:[" + task("x", 1, "") + "]}");
        Map data = data(tasks.toString());
        data.put("Resources", JSON.Decode("[{UID:'r1',Name:'Ann'}]"));
        Project p = new Project();
        p.Load(data);

        // GetTaskAllNodes returns all descendants depth-first, while GetTaskNodes below returns
        // only direct children.
        assertEquals(Arrays.asList("a", "b", "c"), uids(p.GetTaskAllNodes("s")));
        // Depth-first IDs give s=1, a=2 and b=3.
        assertEquals("b", p.GetTaskByID(3).get("UID"));
        assertEquals("b", p.GetParentTask("c").get("UID"));
        assertEquals(Arrays.asList("c"), uids(p.GetTaskNodes("b")));
        assertEquals("b", p.GetTaskAt("s", 1).get("UID"));
        // IndexOfTask is the position among siblings: b is second under s, and t2 is second at top
        // level, after s.
        assertEquals(1, p.IndexOfTask("b"));
        assertEquals(1, p.IndexOfTask("t2"));
        // Ancestors are listed from the root down, without the task itself.
        assertEquals(Arrays.asList("s", "b"), uids(p.GetAncestors("c")));
        assertTrue(p.IsAncestor("s", "c"));
        assertFalse(p.IsAncestor("a", "c"));
        assertNotNull(p.GetPredecessorLink("t2", "a"));
        assertNull(p.GetPredecessorLink("t2", "c"));
        assertEquals("Ann", p.GetResourceByUID("r1").get("Name"));
        assertNotNull(p.GetCalendarByUID("1"));
        // The flat list has 14 tasks (s, a, b, c, t2 to t9, t10, x), but the tree has 10 top nodes
        // (s, t2 to t9, t10).
        assertEquals(14, p.GetTaskList().size());
        assertEquals(10, p.GetTaskTree().size());
        // GetData returns the very map that was loaded.
        assertSame(data, p.GetData());
    }

    @Test
    public void encodeUsesTaskMapAboveAThousandTasks() {
        Map small = data(task("1", 1, ""));
        // Without a TaskCount above 1000, tasks stay maps keyed by field name.
        Map plain = (Map) JSON.Decode(Project.Encode(small));
        assertNull(plain.get("TASKMAP"));
        assertEquals("1", ((Map) ((List) plain.get("Tasks")).get(0)).get("UID"));

        Map large = data("{UID:'a',children:[{UID:'b',children:[{UID:'c'}]}]}");
        // TaskCount 1001 switches Encode to the packed form. TASKMAP gives each field's index, and
        // every task, nested children included, becomes a list read through those indexes.
        large.put("TaskCount", 1001);
        Map packed = (Map) JSON.Decode(Project.Encode(large));
        int uid = (Integer) ((Map) packed.get("TASKMAP")).get("UID");
        int children = (Integer) ((Map) packed.get("TASKMAP")).get("children");
        List a = (List) ((List) packed.get("Tasks")).get(0);
        List b = (List) ((List) a.get(children)).get(0);
        List c = (List) ((List) b.get(children)).get(0);
        assertEquals(Arrays.asList("a", "b", "c"), Arrays.asList(a.get(uid), b.get(uid), c.get(uid)));
    }
}
