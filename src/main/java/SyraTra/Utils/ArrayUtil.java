/*
 * Index-based range helpers on raw Lists: copy a slice into a new list, remove a slice, append one
 * list to another, and reverse in place.
 */
package SyraTra.Utils;

import java.util.ArrayList;
import java.util.List;

public class ArrayUtil {
    /**
     * Copies elements index..index+length-1 into a new ArrayList and leaves the source unchanged.
     */
    public static List GetRange(List list, int index, int length) {
        List result = new ArrayList();
        int max = index + length;
        for (int i = index; i < max; i++) {
            result.add(list.get(i));
        }
        return result;
    }

    public static void RemoveRange(List list, int index, int length) {
        // Removes from the highest index down, so removals do not shift the positions still to go:
        // index 2 with length 3 removes 4, 3, then 2.
        for (int i = (index + length - 1); i >= index; i--) {
            list.remove(i);
        }
    }
    public static void AddRange(List list1,List list2){
        int c = list2.size();
        for (int i=0;i<c;i++){
            list1.add(list2.get(i));
        }
    }
    public static void Reverse(List list) {
        int start = 0;
        int end = list.size() - 1;
        while (start < end) {
            Object temp = list.get(start);
            list.set(start, list.get(end));
            list.set(end, temp);
            start++;
            end--;
        }
    }
}
