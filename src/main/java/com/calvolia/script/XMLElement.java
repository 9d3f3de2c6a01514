/*
 * Wraps a DOM element held in handle and mirrors its children in children as XMLElement, TextNode
 * and CDataSection objects. initialize binds to an existing DOM element or creates one from a tag
 * name, then loadChildren wraps each DOM child by type (2 element, 4 text, 5 CDATA), which
 * recurses through initialize for sub-elements. appendChild updates the DOM and children together,
 * while lookups, removal and attribute lists go through StorageTools.
 */
package com.calvolia.script;

import com.calvolia.util.DomUtils;
import com.google.a.b.b_2;
import com.google.a.b.g;

public class XMLElement extends Node {

	public static final g PROTOTYPE = new g(nodePrototype)
			.addNative("appendChild", 90001, 1)
			.addNative("removeChild", 90002, 1)
			.addNative("setAttribute", 90003, 2)
			.addNative("getAttribute", 90004, 1)
			.addNative("removeAttribute", 90018, 1)
			.addNative("getElementById", 90016, 1)
			.addNative("getElementsByTagName", 90017, 1)
			.addNative("getElementByTagName", 90021, 1)
			.addNative("tagName", 90010, -1)
			.addNative("childNodes", 90006, -1)
			.addNative("lastChild", 90014, -1)
			.addNative("firstChild", 90013, -1)
			.addNative("attributes", 90015, -1)
			.addNative("id", 90019, -1)
			.addNative("getElementByName", 90022, 1);

	/**
	 * Replaced on every initialize, so re-initialising drops the old wrappers before reloading
	 * from the DOM.
	 */
	protected b_2 children = new b_2();

	protected String tagName;

	protected TextNode nameInfo;

	public XMLElement() {
		super(PROTOTYPE);
	}

	/**
	 * Stores whatever child.setOwner(this) returns at index children.a().
	 */
	protected void addChild(Node child) {
		int len = children.a();
		children.a(len, child.setOwner(this));
	}

	public void evalNative(int id, b_2 retVal, int offset, int len) {
		switch (id) {
		// Ids 92001 and 92002 are not registered in PROTOTYPE. 92002 takes a TextNode or a String,
		// renames the DOM node, then re-runs initialize on the same handle, which rebuilds
		// children and resets nameInfo and tagName.
		case 92001: {
			retVal.a(offset, DomUtils.getTagName(handle));
		}
			break;

		case 92002: {
			Object o = retVal.e(offset);
			if (o instanceof TextNode) {
				nameInfo = (TextNode) o;
			} else if (o instanceof String) {
				nameInfo = new TextNode().setParentText(this, (String) o);
			}
			DomUtils.setNodeName(handle, nameInfo.text);

			if (handle != null) {
				initialize(owner, parent, handle);
			}
		}
			break;

		case 90001: {
			Object o = retVal.e(offset + 2);
			// Non-Node arguments are ignored. A Node of another class is added to children with no
			// DOM change. The first matching test sets the DOM type, and CDataSection is tested
			// before TextNode.
			if (o instanceof Node) {
				Node child = (Node) o;
				if (child instanceof XMLElement) {
					// 是元素节点
					DomUtils.addChild(handle, ((XMLElement) child).handle,
							2);
				} else if (child instanceof CDataSection) {
					DomUtils.addChild(handle, (Object) ((CDataSection) child).text,
							5);
				} else if (child instanceof TextNode) {
					DomUtils.addChild(handle, (Object) ((TextNode) child).text,
							4);
				}
				addChild(child);
			}
		}
			break;

		case 90002: {
			Node child = (Node) retVal.e(offset + 2);
			retVal.a(offset, StorageTools.removeChild(this, child));
		}
			break;

		case 90003: {
			String key = (String) retVal.f(offset + 2);
			String value = (String) retVal.f(offset + 3);
			DomUtils.setAttribute(handle, key, value);
		}
			break;

		case 90004: {
			String key = (String) retVal.f(offset + 2);
			String value = DomUtils.getAttribute(handle, key);
			retVal.a(offset, value);
		}
			break;

		case 90016: {
			String v = (String) retVal.f(offset + 2);

			Object doc = StorageTools.findNode(this, "id", v);

			retVal.a(offset, doc);
		}
			break;

		case 90022: {
			String v = (String) retVal.f(offset + 2);

			Object doc = StorageTools.findNode(this, "name", v);

			retVal.a(offset, doc);
		}
			break;

		case 90015: {
			Object v = StorageTools.getNodeAttributes(this);
			retVal.a(offset, v);
		}
			break;

		case 90006: {
			retVal.a(offset, children);
		}
			break;

		case 90013:
			Object n = StorageTools.getFirstChild(this);
			retVal.a(offset, n);
			break;

		case 90014:
			retVal.a(offset, StorageTools.getLastChild(this));
			break;

		// Not registered by name; reads the wrapper at the given index in children.
		case 90012: {
			int index = retVal.b(offset + 2);
			retVal.a(offset, children.f(index));
		}
			break;

		case 90007:
			break;

		case 90019: {
			// 获取元素属性的id
			retVal.a(offset, DomUtils.getAttribute(handle, "id", ""));
		}
			break;

		case 90020: {
			// 设置元素属性的id
			String id1 = retVal.f(offset);
			DomUtils.setAttribute(handle, "id", id1);
		}
			break;

		case 90010: {
			// 获取元素的tag name
			String tag = DomUtils.getTagName(handle);

			retVal.a(offset, tag);
		}
			break;

		case 90021: {
			String tName = retVal.f(offset + 2);

			Object doc = StorageTools.findNodeByName(this, tName);

			retVal.a(offset, doc);
		}
			break;

		case 90017: {
			String tName = retVal.f(offset + 2);

			b_2 nodeList = new b_2();
			StorageTools.collectNodes(this, tName, nodeList);
			retVal.a(offset, nodeList);
		}
			break;

		case 90018: {
			String key = (String) retVal.f(offset + 2);
			// 移除属性
			StorageTools.clearValue(handle, key);
		}
			break;

		// Exceptions from Node's handling are printed and not passed on.
		default:
			try {
				super.evalNative(id, retVal, offset, len);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected void loadChildren() {
		// The DOM child count is read again on each pass. Child types other than 2, 4 and 5 are
		// skipped.
		for (int i = 0; i < DomUtils.getChildCount(handle); i++) {
			Object child = DomUtils.getChild(handle, i);
			int type = DomUtils.getChildType(handle, i);
			if (type == 2) {
				XMLElement subElement = new XMLElement();
				// Sub-elements receive this element's owner, with this element as their parent.
				subElement.initialize(owner, this, child);
				addChild(subElement);
			} else if (type == 4) {
				TextNode tNode = new TextNode().setParentText(this,
						DomUtils.getText(child));
				addChild(tNode);
			} else if (type == 5) {
				addChild((CDataSection) new CDataSection().setParentText(this,
						DomUtils.getText(child)));
			}
		}
	}

	private void initChildren() {
		if (handle != null) {
			loadChildren();
		}
	}

	/**
	 * t is either a DOM element to wrap or a tag name for a new element created under the parent's
	 * handle. In that second case parent must be an XMLElement or null, and tagName and nameInfo
	 * are not set.
	 */
	protected XMLElement initialize(XMLElement z, Node p, Object t) {
		children = new b_2();

		this.owner = z;
		this.parent = p;
		if (DomUtils.isElement(t)) {
			// elementNode
			this.handle = t;
			// The name text is parented to the parent node, not to this element.
			this.nameInfo = new TextNode().setParentText(parent, DomUtils
					.getTagName(handle));
			this.tagName = DomUtils.getTagName(handle);
		} else {
			this.handle = DomUtils.createElement(
					parent != null ? (((XMLElement) parent).handle) : null,
					(String) t);
		}

		initChildren();

		return this;
	}

	public String toString() {
		return "[object XMLElement]";
	}
}
