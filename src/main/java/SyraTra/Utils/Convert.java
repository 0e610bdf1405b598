/*
 * Null-tolerant conversions: each method maps null to a default (0, false or an empty string) and
 * otherwise parses value.toString() with the standard wrapper parsers. The numeric methods
 * therefore throw NumberFormatException on text they cannot parse.
 */
package SyraTra.Utils;

/**
 * 封装数据类型转换方法
 */
public class Convert {
    public static String toString(Object value) {
        if (value == null)
            return "";
        else
            return value.toString();
    }

    public static Integer toInt(Object value) {
        if (value == null)
            value = 0;
        // Parsing as a double first lets "2.7" convert; negating around the cast truncates toward
        // zero, so 2.7 gives 2 and -2.7 gives -2.
        int o = -(int) (0 - Double.parseDouble(value.toString()));
        return o;
    }

    public static Long toLong(Object value) {
        if (value == null) {
            value = 0;
        }
        long o = Long.parseLong(value.toString());
        return o;
    }

    public static Float toFloat(Object value) {
        if (value == null) {
            value = 0;
        }
        float o = Float.parseFloat(value.toString());
        return o;
    }

    public static Double toDouble(Object value) {
        if (value == null) {
            value = 0;
        }
        double o = Double.parseDouble(value.toString());
        return o;
    }

    public static Short toShort(Object value) {
        if (value == null) {
            value = 0;
        }
        Short o = Short.parseShort(value.toString());
        return o;
    }

    public static Boolean toBoolean(Object value) {
        if (value == null) {
            value = false;
        }
        // Any text other than "true" in any letter case gives false.
        boolean o = Boolean.parseBoolean(value.toString());
        return o;
    }

    public static Character toChar(Object value) {
        if (value == null) {
            value = "";
        }
        String s = value.toString();
        // An empty string yields the '\0' character.
        char o = s.length() > 0 ? s.charAt(0) : '\0';
        return o;
    }
}
