/*
 * Encode and Decode each build a fresh flexjson serializer or deserializer, so calls share no
 * state. MSProject.convert parses imported dates with the same DateFormat pattern.
 */
package SyraTra.Utils;

import flexjson.JSONDeserializer;
import flexjson.JSONSerializer;

import java.util.Date;

/**
 * JSON text to maps and lists and back, on flexjson. Dates are written as yyyy-MM-ddTHH:mm:ss,
 * and strings of that form come back as Dates.
 */
public class JSON {
    static final String DateFormat = "yyyy-MM-dd'T'HH:mm:ss";

    public static String Encode(Object obj) {
        return new JSONSerializer().transform(new DateTransformer(DateFormat), Date.class).deepSerialize(obj);
    }

    public static Object Decode(String json) {
        return new JSONDeserializer().use(String.class, new DateTransformer(DateFormat)).deserialize(json);
    }
}
