package com.calvolia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;

import org.junit.Test;

/** An app's global.xml is read through DomUtils as MscApplication.initApp does. */
public class DomUtilsTest {
    @Test
    public void readsAndWritesAConfigDocument() throws Exception {
        Object root = DomUtils.parse(new ByteArrayInputStream(("<msc appid=\"demo\" appname=\"Demo\">"
                + "<home href=\"home.xml\"/><support tel=\"1\">Help text</support></msc>").getBytes("UTF-8")));
        assertEquals("msc", DomUtils.getTagName(root));
        assertEquals("demo", DomUtils.getAttribute(root, "appid"));
        assertEquals("x", DomUtils.getAttribute(root, "missing", "x"));
        assertEquals("home.xml", DomUtils.getChildAttribute(root, "home", "href"));
        assertEquals("Help text", DomUtils.getText(DomUtils.findChild(root, "support")));
        assertNull(DomUtils.findChild(root, "login"));
        Object login = DomUtils.createElement(root, "login");
        DomUtils.setAttribute(login, "href", "login.xml");
        DomUtils.addChild(root, login, 2);
        Object again = DomUtils.parse(new ByteArrayInputStream(DomUtils.toBytes(root)));
        assertEquals("login.xml", DomUtils.getChildAttribute(again, "login", "href"));
    }
}
