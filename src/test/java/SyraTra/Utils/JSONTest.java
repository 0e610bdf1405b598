/*
 * Round-trips relaxed JSON and XML. JSON.Decode accepts unquoted keys and single quotes and turns
 * date strings into Dates. XML.encode and decode map attributes to "@" keys, text beside
 * attributes to "#text", repeated elements to lists and CDATA to plain text, and decode skips
 * elements listed in XML.noXML.
 */
package SyraTra.Utils;

import static SyraTra.Plans.*;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class JSONTest {

    @Test
    public void relaxedJsonRoundTripWithDates() {
        Map m = (Map) JSON.Decode("{name:'x',n:1,f:1.5,ok:true,when:'2024-01-02T03:04:05',list:[1,{b:null}]}");
        assertEquals("x", m.get("name"));
        // Whole numbers decode as Integer and decimals as Double.
        assertEquals(1, m.get("n"));
        assertEquals(1.5, m.get("f"));
        assertEquals(true, m.get("ok"));
        assertTrue(m.get("when") instanceof Date);
        assertEquals(m, JSON.Decode(JSON.Encode(m)));
        // Encode writes the Date back in the same pattern, which keeps the round trip equal.
        assertTrue(JSON.Encode(m).contains("\"when\":\"2024-01-02T03:04:05\""));
    }

    @Test
    public void xmlRoundTrip() throws Exception {
        HashMap project = new HashMap();
        project.put("@id", "5");
        // Name and @by hold <, & and quotes, and the equal round trip shows both text and
        // attributes are escaped.
        project.put("Name", "a < b & c");
        project.put("@by", "Ann & \"Bob\"");
        project.put("Note", new HashMap(Collections.singletonMap("@k", "v")));
        ((Map) project.get("Note")).put("#text", "x");
        // A list value becomes repeated Task elements.
        project.put("Task", new ArrayList(Arrays.asList("x", "y")));
        HashMap doc = new HashMap(Collections.singletonMap("Project", project));
        String xml = XML.encode(doc);
        assertTrue(xml, xml.contains("id=\"5\""));
        assertEquals(doc, XML.decode(xml));
    }

    @Test
    public void xmlDecodeKeepsCDataAsTextAndSkipsNoXML() throws Exception {
        // An empty element decodes to a null value under its key.
        Map a = (Map) ((Map) XML.decode("<a><b><![CDATA[Survey & measure]]></b><e/><skip><c>1</c></skip></a>")).get("a");
        assertEquals("Survey & measure", a.get("b"));
        assertTrue(a.containsKey("e"));
        assertNull(a.get("e"));
        assertNotNull(a.get("skip"));
        Map r = (Map) ((Map) XML.decode("<a><r/><r x='1'/><r>t</r><s k='v'>x</s></a>")).get("a");
        // Three r elements give a list in document order: null for the empty one, a map for the
        // one with only an attribute and text for the one with only text.
        assertEquals(Arrays.asList(null, Collections.singletonMap("@x", "1"), "t"), r.get("r"));
        assertEquals("v", ((Map) r.get("s")).get("@k"));
        assertEquals("x", ((Map) r.get("s")).get("#text"));
        // noXML is a shared static map, so the key is removed in finally and other tests see it
        // unchanged.
        XML.noXML.put("skip", 1);
        try {
            assertFalse(((Map) ((Map) XML.decode("<a><skip><c>1</c></skip></a>")).get("a")).containsKey("skip"));
        } finally {
            XML.noXML.remove("skip");
        }
    }
}
