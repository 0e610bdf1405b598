/*
 * Runs one import, schedule and export pass. PlusProject.Read turns the XML into a map, and
 * Project loads and orders it by start. GetCollapsedView prints rows 0 to 2 with every summary
 * expanded, and GetData goes back out through PlusProject.Write.
 */
import SyraTra.Data.Project;
import SyraTra.Utils.PlusProject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A caller's part: imports example/plan.xml, prints the first rows of the collapsed view as
 * JSON and writes the project back to target/plan-out.xml.
 */
public class Example {
    public static void main(String[] args) {
        try {
            HashMap data = PlusProject.Read("example/plan.xml");
            Project project = new Project();
            // Logic is set before Load and OrderProjectByStart, the same order Plans.schedule
            // uses.
            project.Logic = true;
            project.Load(data);
            project.OrderProjectByStart();

            HashMap view = new HashMap();
            // Rows 0 through 2 of the visible list. With ExpandedAll true, the empty Nodes list
            // folds nothing, as ViewTest.collapsedViews shows.
            view.put("StartRow", 0);
            view.put("EndRow", 2);
            view.put("ExpandedAll", true);
            view.put("Nodes", new ArrayList());
            HashMap opt = new HashMap();
            opt.put("ShowSummary", true);
            opt.put("CollapsedView", view);
            System.out.println(project.GetCollapsedView(opt));

            PlusProject.Write("target/plan-out.xml", project.GetData());
            System.out.println("wrote target/plan-out.xml");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
