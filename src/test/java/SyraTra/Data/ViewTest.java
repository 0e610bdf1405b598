/*
 * Checks the task lists Project gives a client. It covers GetDataView with and without summaries
 * and for a chosen subset, and GetCollapsedView's row windows, folded nodes, jumps to a task and
 * the LinkTasks added for links that cross the window. Every collapsed view is read back through
 * JSON, as a client would.
 */
package SyraTra.Data;

import static SyraTra.Plans.*;
import static org.junit.Assert.*;

import SyraTra.Utils.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ViewTest {

    private Project project() {
        // Summary s holds 1 and 2, and 3 sits at top level. The links run 1 to 3 to 2, so 2 comes
        // after 3 in time.
        return schedule("{UID:'s',Name:'S',children:[" + task("1", 1, "") + "," + task("2", 1, link("3", 1, 0)) + "]},"
                + task("3", 1, link("1", 1, 0)));
    }

    private Map collapsed(Project p, String view) {
        // Wraps the view in an options map with ShowSummary on, then decodes the JSON result.
        return (Map) JSON.Decode(p.GetCollapsedView((Map) JSON.Decode("{ShowSummary:true,CollapsedView:" + view + "}")));
    }

    @Test
    public void dataViews() {
        Project p = project();
        p.setShowSummary(false);
        // With summaries off, only leaf tasks come back, in outline order.
        assertEquals(Arrays.asList("1", "2", "3"), uids((List) p.GetDataView().get("Tasks")));
        p.setShowSummary(true);
        ArrayList two = new ArrayList(Arrays.asList(p.GetTaskByUID("2")));
        Map view = p.GetDataView(two);
        // A subset pulls in each task's ancestors, and StartDate is Jan 1.
        assertEquals("ancestors come in", Arrays.asList("s", "2"), uids((List) view.get("Tasks")));
        assertEquals("2024-01-01", day(view.get("StartDate")));
    }

    @Test
    public void collapsedViews() {
        Project p = project();
        assertEquals(Arrays.asList("s", "1", "2", "3"),
                uids((List) collapsed(p, "{StartRow:0,EndRow:9,ExpandedAll:true,Nodes:[]}").get("Tasks")));
        // Nodes lists UIDs whose state is the opposite of ExpandedAll. With all expanded, 's'
        // folds s, which hides 1 and 2 and sets expanded to 0; with none expanded and no Nodes,
        // only top rows show.
        Map hidden = collapsed(p, "{StartRow:0,EndRow:9,ExpandedAll:true,Nodes:['s']}");
        assertEquals(Arrays.asList("s", "3"), uids((List) hidden.get("Tasks")));
        assertEquals(0, ((Map) ((List) hidden.get("Tasks")).get(0)).get("expanded"));
        assertEquals(Arrays.asList("s", "3"),
                uids((List) collapsed(p, "{StartRow:0,EndRow:9,ExpandedAll:false,Nodes:[]}").get("Tasks")));
    }

    @Test
    public void jumpToATaskAndLinksAcrossTheWindow() {
        Project p = project();
        // StartTaskUID moves the window to that task and expands its hidden ancestors. 2 is row 2
        // after s and 1, and s joins Nodes.
        Map jump = collapsed(p, "{StartRow:0,EndRow:0,ExpandedAll:false,Nodes:[],StartTaskUID:'2'}");
        assertEquals(Arrays.asList("2"), uids((List) jump.get("Tasks")));
        assertEquals(2, ((Map) jump.get("CollapsedView")).get("StartRow"));
        assertEquals(Arrays.asList("s"), ((Map) jump.get("CollapsedView")).get("Nodes"));

        // Rows 0 to 1 show s and 1. Task 3 lies outside the window but links to 1, so it comes as
        // a LinkTask, and TaskCount is 4.
        Map window = collapsed(p, "{StartRow:0,EndRow:1,ExpandedAll:true,Nodes:[]}");
        assertEquals(Arrays.asList("s", "1"), uids((List) window.get("Tasks")));
        assertEquals(Arrays.asList("3"), uids((List) window.get("LinkTasks")));
        assertEquals(4, window.get("TaskCount"));
        // With s folded, row 1 is task 3. Its predecessor 1 is hidden, so it is not sent.
        Map folded = collapsed(p, "{StartRow:1,EndRow:1,ExpandedAll:true,Nodes:['s']}");
        assertEquals("hidden tasks stay out", Arrays.asList(), uids((List) folded.get("LinkTasks")));
    }
}
