/*
 * Orders two arbitrary values and chooses the comparison from the runtime class of the first
 * value.
 */
package SyraTra.Utils;

import java.sql.Timestamp;
import java.util.Date;

public class Comparer {

    /**
     * 数据比较方法
     */
    public static int CompareTo(Object value1, Object value2) {
        // Empty values, as StringUtil.isNullOrEmpty reports them, sort before non-empty ones:
        // CompareTo(null, 5) returns -1, and two empty values are equal.
        Boolean empty1 = false, empty2 = false;
        empty1 = StringUtil.isNullOrEmpty(value1);
        empty2 = StringUtil.isNullOrEmpty(value2);
        if (empty1 && empty2) return 0;
        if (empty1 == false && empty2 == true) return 1;
        if (empty1 && empty2 == false) return -1;
        Class c = value1.getClass();
        if (c == boolean.class || c == Boolean.class) {
            return ((Boolean) value1).compareTo((Boolean) value2);
        } else if (c == char.class || c == Character.class || c == String.class) {
            return value1.toString().compareTo(value2.toString());
        } else if (c == Date.class || c == Timestamp.class) {
            // Timestamp is a Date subclass, so both compare through Date.compareTo.
            return ((Date) value1).compareTo((Date) value2);
        } else if (c == int.class || c == long.class || c == short.class || c == float.class || c == double.class ||
                c == Integer.class || c == Long.class || c == Short.class || c == Double.class || c == Float.class) {
            // Numbers compare as doubles, so Integer 3 against Double 2.5 gives 1; classes not
            // listed compare as equal.
            return Double.valueOf(Convert.toDouble(value1)).compareTo(Convert.toDouble(value2));
        } else {
            return 0;
        }
    }
}
