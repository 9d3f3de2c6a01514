package org.xmlpull.v1;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** AppLauncher reads data/config/control.xml through this parser. */
public class DhXmlPullParserTest {
    @Test
    public void readsTheConfigAttributesAndTexts() throws Exception {
        DhXmlPullParser parser = new DhXmlPullParser();
        parser.setInput(new StringReader("<msc version=\"3.1\"><screen fullscreen=\"true\"/>"
                + "<string name=\"AutoRunApplication\">demo</string><root path=\"MSC3\"/></msc>"));
        List<String> seen = new ArrayList<String>();
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if ("screen".equals(name)) seen.add("fullscreen=" + parser.getAttributeValue("fullscreen") + "," + parser.getAttributeValue2("capture", "false"));
                if ("string".equals(name)) seen.add(parser.getAttributeValue("name") + "=" + parser.nextText());
                if ("root".equals(name)) seen.add("root=" + parser.getAttributeValue2("path", "x"));
            }
        }
        assertEquals("[fullscreen=true,false, AutoRunApplication=demo, root=MSC3]", seen.toString());
    }
}
