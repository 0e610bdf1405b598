/*
 * Connects a fixed SimpleDateFormat pattern to flexjson in both directions: transform writes a
 * Date as a quoted formatted string, and instantiate parses such text back into a Date.
 */
package SyraTra.Utils;

import flexjson.ObjectBinder;
import flexjson.ObjectFactory;
import flexjson.transformer.AbstractTransformer;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class DateTransformer extends AbstractTransformer implements ObjectFactory {
    private SimpleDateFormat formatter;
    public DateTransformer(String pattern) {
        this.formatter = new SimpleDateFormat(pattern);
    }
    public void transform(Object object) {
        getContext().writeQuoted(formatter.format(object));
    }
    public Object instantiate(ObjectBinder objectBinder, Object o, Type type, Class aClass) {
        try {
            return formatter.parse(o.toString());
        } catch (ParseException e) {
            // Text that does not match the pattern is returned unchanged.
            return o;
        }
    }
}
