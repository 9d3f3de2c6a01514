package com.calvolia.util;

import com.calvolia.adapter.db.FileUtil;
import com.calvolia.app.AppManager;
import com.calvolia.plugin.PluginLoader;
import com.calvolia.security.ByteCodec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

/**
 * Static helpers over kXML2's kdom tree. Nodes are passed as Object: an Element, a Document, or a
 * String for a text child. Child types are kdom's (2 element, 4 text, 5 CDATA).
 */
public class DomUtils {

	/**
	 * Parses a whole document and returns its root element, or null when the stream cannot be
	 * read or is not well-formed XML.
	 */
	public static Element parse(InputStream in) {
		KXmlParser parser = new KXmlParser();
		Document doc = new Document();
		try {
			parser.setInput(in, null);
			doc.parse(parser);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return (Element) getRootElement(doc);
	}

	public static Object createDocument() {
		return new Document();
	}

	/**
	 * The root element of a Document (null if it has none yet); any other node is returned as it
	 * is, since parse already hands out root elements.
	 */
	public static Object getRootElement(Object doc) {
		if (doc instanceof Document) {
			Document d = (Document) doc;
			for (int i = 0; i < d.getChildCount(); i++) {
				if (d.getType(i) == Node.ELEMENT)
					return d.getChild(i);
			}
			return null;
		}
		return doc;
	}

	/** The node written as UTF-8 XML. */
	public static byte[] toBytes(Object node) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			KXmlSerializer serializer = new KXmlSerializer();
			serializer.setOutput(out, "UTF-8");
			((Node) node).write(serializer);
			serializer.flush();
		} catch (IOException e) {
			throw new IllegalStateException(e.toString());
		}
		return out.toByteArray();
	}

	/**
	 * Writes the node to an open file handle. encrypted applies the app-key codec, the inverse of
	 * StorageTools.loadDocument's decoding.
	 */
	public static void writeXml(Object node, Object file, boolean encrypted) throws IOException {
		byte[] data = toBytes(node);
		if (encrypted)
			data = ByteCodec.encode((byte[]) PluginLoader.callDefault("ENCODE", new Object[]{data, AppManager.buildKey(AppManager.currentApp.appId).getBytes()}));
		OutputStream out = FileUtil.openOutputStream(file);
		try {
			out.write(data);
			out.flush();
		} finally {
			out.close();
		}
	}

	/** The attribute's value, or null when node is no element or lacks it. */
	public static String getAttribute(Object node, String name) {
		return node instanceof Element ? ((Element) node).getAttributeValue(null, name) : null;
	}

	public static String getAttribute(Object node, String name, String def) {
		String value = getAttribute(node, name);
		return value == null ? def : value;
	}

	/** The attribute as a decimal int; def when it is missing or not a number. */
	public static int getIntAttribute(Object node, String name, int def) {
		String value = getAttribute(node, name);
		try {
			return value == null ? def : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** Attribute attr of the first child element named child, or null. */
	public static String getChildAttribute(Object node, String child, String attr) {
		return getAttribute(findChild(node, child), attr);
	}

	/** The attributes as String[]{namespace, name, value}; null for a non-element. */
	public static ArrayList getAttributes(Object node) {
		if (!(node instanceof Element))
			return null;
		Element e = (Element) node;
		ArrayList list = new ArrayList();
		for (int i = 0; i < e.getAttributeCount(); i++)
			list.add(new String[]{e.getAttributeNamespace(i), e.getAttributeName(i), e.getAttributeValue(i)});
		return list;
	}

	public static void setAttribute(Object node, String name, String value) {
		((Element) node).setAttribute(null, name, value);
	}

	/** Removes attribute name (setting an attribute to null removes it in kdom). */
	public static void setValue(Object node, String name) {
		if (node instanceof Element && name != null)
			((Element) node).setAttribute(null, name, null);
	}

	/** Number of children; 0 for a text or null node. */
	public static int getChildCount(Object node) {
		return node instanceof Node ? ((Node) node).getChildCount() : 0;
	}

	public static Object getChild(Object node, int i) {
		return ((Node) node).getChild(i);
	}

	/** kdom type of child i: 2 element, 4 text, 5 CDATA... */
	public static int getChildType(Object node, int i) {
		return ((Node) node).getType(i);
	}

	/** First child element with this tag name, or null. */
	public static Element findChild(Object node, String name) {
		if (!(node instanceof Node))
			return null;
		Node n = (Node) node;
		int i = n.indexOf(null, name, 0);
		return i < 0 ? null : n.getElement(i);
	}

	/** The child element whose attribute attr equals the node's own attr (e.g. the current fileindex). */
	public static Object getChildByIndexAttribute(Object node, String attr) {
		String value = getAttribute(node, attr);
		for (int i = 0, c = getChildCount(node); value != null && i < c; i++) {
			Object child = getChild(node, i);
			if (value.equals(getAttribute(child, attr)))
				return child;
		}
		return null;
	}

	/** Tag name of an element; null for other nodes. */
	public static String getTagName(Object node) {
		return node instanceof Element ? ((Element) node).getName() : null;
	}

	public static void setNodeName(Object node, String name) {
		((Element) node).setName(name);
	}

	/** A text child itself, or the joined text children of an element ("" if none). */
	public static String getText(Object node) {
		if (node instanceof String)
			return (String) node;
		if (!(node instanceof Node))
			return null;
		Node n = (Node) node;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < n.getChildCount(); i++) {
			if (n.isText(i))
				sb.append(n.getText(i));
		}
		return sb.toString();
	}

	/** Replaces an element's text children by one text child. */
	public static void setText(Object node, String text) {
		if (!(node instanceof Element))
			return;
		Element e = (Element) node;
		for (int i = e.getChildCount() - 1; i >= 0; i--) {
			if (e.isText(i))
				e.removeChild(i);
		}
		if (text != null)
			e.addChild(Node.TEXT, text);
	}

	public static boolean isElement(Object node) {
		return node instanceof Element;
	}

	public static boolean isText(Object node) {
		return node instanceof String;
	}

	/** A new element named name, not yet added to parent (parent may be null). */
	public static Element createElement(Object parent, String name) {
		return (parent instanceof Node ? (Node) parent : new Node()).createElement(null, name);
	}

	/** Appends child (an Element for type 2, a String for text types) to parent. */
	public static void addChild(Object parent, Object child, int type) {
		((Node) parent).addChild(type, child);
	}

	/** Appends src's children of the given type to parent. */
	public static void appendChildren(Object parent, Object src, int type) {
		for (int i = 0, c = getChildCount(src); i < c; i++) {
			if (getChildType(src, i) == type)
				addChild(parent, getChild(src, i), type);
		}
	}

	public static void removeChild(Object parent, Object child) {
		for (int i = getChildCount(parent) - 1; i >= 0; i--) {
			if (getChild(parent, i) == child) {
				removeChildAt(parent, i);
				return;
			}
		}
	}

	public static void removeChildAt(Object node, int i) {
		((Node) node).removeChild(i);
	}
}
