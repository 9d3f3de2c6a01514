package com.calvolia.css;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;

import org.junit.Test;

public class CssParserTest {
    @Test
    public void aStyleSheetBecomesSelectorsWithTheirDeclarations() {
        Object sheet = CssUtils.createParser(null, null, null);
        // Groups list element names ("h1, p"); class and id rules are registered under the bare
        // name, and a name with no rule finds an empty selector.
        CssUtils.parseInto(sheet, "div { color: red; width: 50% } h1, p { font-size: 12px; color: blue } .note { color: blue }");
        assertEquals("red", CssUtils.findSelector(sheet, "div").getValue("color"));
        assertEquals("50%", CssUtils.findSelector(sheet, "div").getValue("width"));
        assertEquals("12px", CssUtils.findSelector(sheet, "h1").getValue("font-size"));
        assertEquals("blue", CssUtils.findSelector(sheet, "p").getValue("color"));
        assertNull(CssUtils.findSelector(sheet, "span").getValue("color"));
        // A div element of class note gets both rules, the class rule winning on colour.
        CssStyleDeclaration style = CssUtils.getStyleFor(sheet, element("div", null, "note"));
        assertEquals("blue", style.getValue("color"));
        assertEquals("50%", style.getValue("width"));
        // Of two attribute rules on one element name, each input gets the one whose condition it meets.
        CssUtils.parseInto(sheet, "input[type=\"text\"] { width: 5px } input[type=\"password\"] { color: red }");
        style = CssUtils.getStyleFor(sheet, element("input", null, null, "type", "text"));
        CssStyleDeclaration password = CssUtils.getStyleFor(sheet, element("input", null, null, "type", "password"));
        assertEquals("5px null null red", style.getValue("width") + " " + style.getValue("color") + " " + password.getValue("width") + " " + password.getValue("color"));
    }

    @Test
    public void anInlineStyleIsParsedAndMergedUnderTheSheetsRule() {
        CssStyleDeclaration inline = CssUtils.parseDeclarations("color: green; border: 1px solid #000");
        assertEquals("green", inline.getValue("color"));
        assertEquals("fallback", inline.getValueOrDefault("margin", "fallback"));
        Object sheet = CssUtils.createParser(null, null, null);
        CssUtils.parseInto(sheet, "p { color: red; margin: 2px }");
        CssStyleDeclaration merged = CssUtils.mergeStyles(CssUtils.findSelector(sheet, "p"), inline);
        assertEquals("2px", merged.getValue("margin"));
    }

    private static Element element(final String name, final String id, final String cls, final String... attribute) {
        return new Element() {
            public String getName() { return name; }
            public String getId() { return id; }
            public String getClassName() { return cls; }
            public Element getParent() { return null; }
            public ArrayList getAttributes() {
                ArrayList list = new ArrayList();
                if (attribute.length > 0) list.add(new String[] {null, attribute[0], attribute[1]});
                return list;
            }
        };
    }
}
