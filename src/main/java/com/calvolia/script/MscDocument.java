/*
 * Provides the document object for scripts: lookups, element creation and the body value are
 * delegated to StorageTools together with host and this document. XML loading works on an
 * XMLDocument taken from args, and the title is read and written on the current frame's title bar.
 * Ids not handled here go to the superclass.
 */
package com.calvolia.script;

import com.calvolia.adapter.MscLogger;
import com.calvolia.lcdui.UiManager;
import com.google.a.b.b_2;
import com.google.a.b.f;
import com.google.a.b.g;

public class MscDocument extends g {
	/**
	 * Given as the first argument to each StorageTools lookup, body and createElement call; the
	 * XML loaders don't use it.
	 */
	public Object host = null;

	protected final static int ID_WRITE = 40000 + 1;
	protected final static int ID_GETELEMENTBYID = 40000 + 2;
	protected final static int ID_GETELEMENTSBYNAME = 40000 + 3;
	protected final static int ID_GETTITLE = 40000 + 4;
	protected final static int ID_SETTITLE = 40000 + 5;
	protected final static int ID_CREATEELEMENT = 40000 + 6;
	protected final static int ID_CREATEDOCUMENT = 40000 + 7;
	protected final static int ID_LOAD = 40000 + 8;
	protected final static int ID_LOADXML = 40000 + 9;
	protected final static int ID_GETELEMENTBYNAME = 40000 + 11;
	protected final static int ID_BODY = 40000 + 12;
	protected final static int ID_GETELEMENTSBYTAGNAME = 40000 + 13;

	public static final g documentPrototype = new g(
			g.OBJECT_PROTOTYPE)
			.addNative("write", ID_WRITE, 1)
			.addNative("load", ID_LOAD, 1)
			.addNative("loadXML", ID_LOADXML, 1)
			.addNative("getElementById", ID_GETELEMENTBYID, 1)
			.addNative("getElementByName", ID_GETELEMENTBYNAME, 1)
			.addNative("getElementsByName", ID_GETELEMENTSBYNAME, 1)
			.addNative("getElementsByTagName", ID_GETELEMENTSBYTAGNAME, 1)
			.addNative("createElement", ID_CREATEELEMENT, 1)
			.addNative("createDocument", ID_CREATEDOCUMENT, 0)
			.addVar("implementation", new ImplementationObject())
			.addNative("body", ID_BODY, -1);

	public MscDocument(Object host) {
		super(documentPrototype);
		this.host = host;
		// title is added per instance as a native with id ID_GETTITLE rather than on the shared
		// prototype.
		addVar("title", new f(ID_GETTITLE, -1));
	}


	public void evalNative(int id, b_2 args, int start, int numArgs) {

		switch (id) {
		case ID_WRITE: {
			// The text from start + 2 is printed and logged; nothing is written back.
			System.out.println(args.f(start + 2));
			MscLogger.logMessage(args.f(start + 2));
			break;
		}
		case ID_GETELEMENTBYNAME: {
			String elemName = args.f(start + 2);
			// The three name lookups differ only in their flags: getElementByName passes false for
			// multiple, getElementsByName passes true, and getElementsByTagName also sets the last
			// flag to true.
			boolean isMultiple = false;
			args.a(start, StorageTools.findControlers(host, elemName, this, isMultiple,
					false));
			break;
		}
		case ID_GETELEMENTSBYNAME: {
			String elemName = args.f(start + 2);
			boolean isMultiple = true;
			args.a(start, StorageTools.findControlers(host, elemName, this, isMultiple,
					false));
			break;
		}
		case ID_CREATEDOCUMENT:
			args.a(start, new XMLDocument());
			break;
		case ID_LOAD:
			// The target XMLDocument is cast from args at start, the same position the result then
			// overwrites; a non-XMLDocument there throws ClassCastException.
			args.a(start,
					StorageTools.loadXmlFile((XMLDocument) args.e(start),
							args.f(start + 2)));
			break;
		case ID_LOADXML:
			args.a(start,
					StorageTools.parseXmlString((XMLDocument) args.e(start),
							args.f(start + 2)));
			break;
		case ID_GETELEMENTSBYTAGNAME: {
			String string = args.f(start + 2);
			boolean isMultiple = true;
			args.a(start, StorageTools.findControlers(host, string, this, isMultiple, true));
			break;

		}
		case ID_BODY: {
			args.a(start, StorageTools.getBoundValue(host, this));
			break;
		}
		case ID_GETTITLE:
			// Both title cases use whichever frame is current at call time.
			args.a(start, UiManager.getCurrentFrame().titleBar.getTitle());
			break;
		case ID_SETTITLE:
			UiManager.getCurrentFrame().titleBar.setTitle(args.f(start));
			break;
		case ID_GETELEMENTBYID: {
			String elemName = args.f(start + 2);
			args.a(start, StorageTools.findController(host, elemName, this));
			break;
		}
		case ID_CREATEELEMENT: {
			String elemName = args.f(start + 2);
			args.a(start, StorageTools.createElement(host, elemName, this));
			break;
		}
		default:
			super.evalNative(id, args, start, numArgs);
		}
	}

	public String toString() {
		return "[object MSCDocument]";
	}
}
