package org.xmlpull.v1;

import org.kxml2.io.KXmlParser;

/**
 * kXML2's pull parser with the namespace-free attribute lookups the config readers use. Event
 * codes are XmlPullParser's (END_DOCUMENT 1, START_TAG 2, END_TAG 3, TEXT 4).
 */
public class DhXmlPullParser extends KXmlParser {

	/** Value of the attribute name on the current start tag, or null. */
	public String getAttributeValue(String name) {
		return getAttributeValue(null, name);
	}

	/** Value of the attribute name on the current start tag, or def when it is missing. */
	public String getAttributeValue2(String name, String def) {
		String value = getAttributeValue(null, name);
		return value == null ? def : value;
	}
}
