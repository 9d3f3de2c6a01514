/*
 * Gives scripts an XML document: it keeps a DomUtils document and an XMLElement tree rooted at
 * root, which parse builds from the document's root element. Lookup ids search from root through
 * StorageTools. Creation, parsing and loading ids call StorageTools with this document. Arguments
 * are read from offset + 2 onward, and results are written at offset.
 */
package com.calvolia.script;

import com.calvolia.util.DomUtils;
import com.google.a.b.b_2;
import com.google.a.b.g;

public class XMLDocument extends g {
	//xml 元素
	protected XMLElement root;

	//xml dom 对象
	protected Object document = DomUtils.createDocument();

	public static final g PROTOTYPE = new g(
			g.OBJECT_PROTOTYPE)
			.addNative("documentElement", 80001, -1)
			.addNative("createElement", 80005, 1)
			.addNative("createCDATASection", 80009, 1)
			.addNative("loadXML", 80003, 1)
			.addNative("load", 80008, 1)
			.addNative("createDocument", 80004, 0)
			.addNative("getElementById", 80006, 1)
			.addNative("getElementsByTagName", 80007, 1)
			.addNative("getElementByTagName", 80010, 1)
			.addNative("getElementByName", 80011, 1);

	public XMLDocument() {
		super(PROTOTYPE);
	}

	public void evalNative(int id, b_2 retVal, int offset, int len) {

		switch (id) {
		case 80001:
			retVal.a(offset, root);
			break;

		case 80002:
			break;

		case 80003: {
			Object doc = StorageTools.parseXmlString(this,
					(String) retVal.e(offset + 2));
			retVal.a(offset, doc);
		}
			break;

		case 80004: {
			Object doc = StorageTools.newDocument();
			retVal.a(offset, doc);
		}
			break;

		case 80005: {
			String dName = (String) retVal.e(offset + 2);
			retVal.a(offset, StorageTools.wrapNode(this, dName));
		}
			break;

		case 80009: {
			String cData = (String) retVal.f(offset + 2);
			Node n = StorageTools.createDocumentNode(this, cData);
			retVal.a(offset, n);
		}
			break;

		case 80006: {
			String v = (String) retVal.f(offset + 2);
			Object doc = StorageTools.findNode(root, "id", v);
			retVal.a(offset, doc);
		}
			break;

		case 80011: {
			String v = (String) retVal.f(offset + 2);
			Object doc = StorageTools.findNode(root, "name", v);
			retVal.a(offset, doc);
		}
			break;

		case 80007: {
			String v = (String) retVal.f(offset + 2);

			b_2 nodeList = new b_2();
			StorageTools.collectNodes(root, v, nodeList);
			retVal.a(offset, nodeList);
		}
			break;

		case 80010: {
			String v = (String) retVal.f(offset + 2);

			Object doc = StorageTools.findNodeByName(root, v);
			retVal.a(offset, doc);
		}
			break;

		// Nothing is written at offset; the only effect is whatever loadXmlFile does with this
		// document.
		case 80008: {
			String v = (String) retVal.e(offset + 2);

			StorageTools.loadXmlFile(this, v);
		}
			break;

		default:
			super.evalNative(id, retVal, offset, len);
			break;
		}

	}

	/**
	 * When the new document has no root element, root keeps its earlier value.
	 */
	public XMLDocument parse(Object doc) {
		this.document = doc;
		Object rootEle = DomUtils.getRootElement(document);
		if (null != rootEle) {
			root = new XMLElement();
			// The root is its own owner and parent, and initialize builds its whole subtree from
			// the DOM.
			root.initialize(root, root, rootEle);
		}
		return this;
	}

	public String toString() {
		return "[object XMLDocument]";
	}

}
