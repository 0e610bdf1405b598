/*
 * Covers the small utilities: Comparer and IDCompare ordering, and Tree conversion between
 * parent-keyed rows and nested children. It also covers the text, number, list and date helpers,
 * and the ProjectFilter, ProjectGroup and ProjectSortOrder holders, whose methods only set a flag
 * or return the list given.
 */
package SyraTra.Utils;

import static SyraTra.Plans.*;
import static org.junit.Assert.*;

import SyraTra.Data.ProjectFilter;
import SyraTra.Data.ProjectGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class HelpersTest {

    /**
     * A table row whose ID may be a number or a string; UID is always its string form.
     */
    private static HashMap row(Object id, Object parent) {
        HashMap row = new HashMap();
        row.put("ID", id);
        row.put("UID", id.toString());
        row.put("ParentTaskUID", parent);
        return row;
    }

    @Test
    public void compare() throws Exception {
        // true sorts after false.
        assertEquals(1, Comparer.CompareTo(true, false));
        assertEquals(-1, Comparer.CompareTo(false, true));
        assertTrue(Comparer.CompareTo(2L, 10L) < 0);
        assertTrue(Comparer.CompareTo((short) 7, (short) 3) > 0);
        // Mixed number types compare by value, so 3 comes after 2.5.
        assertTrue(Comparer.CompareTo(3, 2.5) > 0);
        assertTrue(Comparer.CompareTo("a", "b") < 0);
        assertTrue(Comparer.CompareTo(date("2024-01-02"), date("2024-01-01")) > 0);
        // An empty string sorts before text, and null equals an empty string.
        assertEquals(-1, Comparer.CompareTo("", "a"));
        assertEquals(0, Comparer.CompareTo(null, ""));

        List rows = new ArrayList(Arrays.asList(row(3, null), row("1", null), row(2, null)));
        // IDCompare orders by ID even when IDs mix the string "1" with the numbers 3 and 2.
        Collections.sort(rows, new IDCompare());
        assertEquals(Arrays.asList("1", "2", "3"), uids(rows));
    }

    @Test
    public void treeRoundTrip() {
        List table = Arrays.asList(row(1, "-1"), row(2, "1"), row(3, "2"), row(4, "9"));
        // Rows point to a parent through ParentTaskUID. Row 4's parent 9 is not in the table, so 4
        // stays at the root beside 1.
        ArrayList tree = Tree.ToTree(table, "children", "UID", "ParentTaskUID");
        assertEquals("orphans stay at the root", 2, tree.size());
        Map one = (Map) tree.get(0);
        assertEquals("2", ((Map) ((List) one.get("children")).get(0)).get("UID"));
        // ToTable flattens depth-first under root UID "-1" and rewrites ParentTaskUID, so 3 keeps
        // "2" and the orphan 4 gets "-1".
        ArrayList back = Tree.ToTable(tree, "-1", "children", "UID", "ParentTaskUID");
        assertEquals(Arrays.asList("1", "2", "3", "4"), uids(back));
        assertEquals("2", ((Map) back.get(2)).get("ParentTaskUID"));
        assertEquals("-1", ((Map) back.get(3)).get("ParentTaskUID"));
    }

    @Test
    public void textNumbersListsAndDates() throws Exception {
        // toInt reads the leading digits, so "12abc" gives 12 and "3.0" gives 3.
        assertEquals(12, StringUtil.toInt("12abc"));
        assertEquals(3, StringUtil.toInt("3.0"));
        assertFalse(StringUtil.isInteger("1x"));
        assertEquals("a,b", StringUtil.join(Arrays.asList("a", "b"), ","));
        assertEquals("null", StringUtil.toString(null));
        // Convert.toInt drops the fraction toward zero, so -2.7 gives -2; "yes" is not true for
        // toBoolean.
        assertEquals(Integer.valueOf(-2), Convert.toInt("-2.7"));
        assertFalse(Convert.toBoolean("yes"));
        assertEquals(Character.valueOf('a'), Convert.toChar("a"));

        List list = new ArrayList(Arrays.asList(1, 2, 3, 4));
        // GetRange and RemoveRange take a start index and a count. From [1,2,3,4], index 1 with
        // count 2 is [2,3]; removing it leaves [1,4], adding 5 and reversing gives [5,4,1].
        assertEquals(Arrays.asList(2, 3), ArrayUtil.GetRange(list, 1, 2));
        ArrayUtil.RemoveRange(list, 1, 2);
        ArrayUtil.AddRange(list, Arrays.asList(5));
        ArrayUtil.Reverse(list);
        assertEquals(Arrays.asList(5, 4, 1), list);

        // addDate carries days over a month end.
        assertEquals("2024-02-01", day(DateUtil.addDate(date("2024-01-31"), 1)));
        // Wednesday Jan 3 gives 4, so days are counted from Sunday as 1.
        assertEquals(4, DateUtil.getDay(date("2024-01-03")));
        // clearTime drops both the hour and the 500 milliseconds added.
        assertEquals(date("2024-01-03"), DateUtil.clearTime(new Date(date("2024-01-03").getTime() + 3600500)));
        // setHour takes fractional hours, so 8.5 is 8:30, and format writes fields without zero
        // padding.
        assertEquals("2024-1-3 8:30:0", DateUtil.format(DateUtil.setHour(date("2024-01-03"), 8.5)));
    }

    @Test
    public void holdersOnlyFlagAndReturnTheList() {
        ArrayList list = new ArrayList();
        ProjectFilter filter = new ProjectFilter();
        ProjectGroup group = new ProjectGroup();
        ProjectSortOrder sort = new ProjectSortOrder();
        filter.Apply();
        group.Apply();
        sort.Apply();
        assertTrue(filter.getApplied() && group.getApplied() && sort.getApplied());
        sort.ClearApply();
        assertFalse(sort.getApplied());
        // Each method hands back the same list it was given.
        assertSame(list, filter.Filter(list));
        assertSame(list, group.GroupBy(list));
        assertSame(list, sort.Sort(list));
    }
}
