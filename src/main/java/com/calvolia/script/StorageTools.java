/*
 * Static helpers that the script layer calls for file access, XML documents, UI element lookup,
 * regex, event callbacks and calendar queries. Script paths go through resolvePath first.
 * "jsdata:" and "jscache" paths are placed under a root fetched from ScriptBridge.processor, and
 * "temp" paths under DisplayConfig.fontDir. Absolute and storage paths pass unchanged, and
 * anything else goes under another processor-supplied root. Reads use the file system for
 * "jsdata:" paths or when the current app's mode is 2, and packaged resources otherwise;
 * saveDocument, copyFile, moveFile and makeFolder write only to "jsdata:" paths. dispatchCommand
 * and callFunction route events into script objects and then ask for a repaint through
 * refreshIfNeeded.
 */
package com.calvolia.script;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.dhs.AdapterDHS_Tools;
import com.calvolia.adapter.db.FileUtil;
import com.calvolia.adapter.db.RecordStore;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.app.AppManager;
import com.calvolia.plugin.PluginLoader;
import com.calvolia.lcdui.ActiveItemHolder;
import com.calvolia.lcdui.BackgroundStyle;
import com.calvolia.lcdui.BinaryAttachmentPanel;
import com.calvolia.lcdui.ConnectionItem;
import com.calvolia.lcdui.ComponentBuilder;
import com.calvolia.lcdui.Element;
import com.calvolia.lcdui.Tree;
import com.calvolia.lcdui.GeoCoord;
import com.calvolia.lcdui.GridMenu;
import com.calvolia.lcdui.ItemGroup;
import com.calvolia.lcdui.LcdContainer;
import com.calvolia.lcdui.ListDisplay;
import com.calvolia.lcdui.Screen;
import com.calvolia.lcdui.SelectBox;
import com.calvolia.lcdui.SlideListContainer;
import com.calvolia.lcdui.TextInputItem;
import com.calvolia.lcdui.TreeItem;
import com.calvolia.lcdui.UiManager;
import com.calvolia.lcdui.ViewLock;
import com.calvolia.security.ByteCodec;
import com.calvolia.util.DomUtils;
import com.calvolia.util.StreamUtil;
import com.calvolia.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

/**
 * 存储与文件系统工具：缓存记录、日历查询、字符串工具等。
 */
public class StorageTools {
	/**
	 * Set once from DisplayConfig.cachePath when the class loads; resolvePath declares its own
	 * local rootPath, so that method never reads this field.
	 */
	static String rootPath = DisplayConfig.cachePath;
	private static String cachedPath = null;
	static int lastError = 0;
	static int retryCount = 0;
	private static Hashtable cache = null;
	/**
	 * Overwritten on each queryCalendarEvents call with the content URI chosen for the running SDK
	 * level.
	 */
	private static String calendarEventUrl = "";
	//document cache tools



	protected static Object loadDocument(String filePath, boolean bzipped){
		// Loads an XML file into a new XMLDocument. Returns null when the path does not end in
		// ".xml", the file is missing, parsing yields null, or any step throws.
		Object doc = null;
		try {
			if(filePath != null && !filePath.endsWith(".xml")){
				return doc;
			}
			Object fileConnection = null;
			InputStream stream = null;
			// The file system is used for "jsdata:" paths or in app mode 2; otherwise the path is
			// read as a packaged resource under "/apps/<id>/".
			if (isJsData(filePath) || isNetworkMode()) {
				fileConnection = FileUtil.open(resolvePath(filePath));
				if (!FileUtil.exists(fileConnection))
					return doc;
				stream = FileUtil.openInputStream(fileConnection);
			} else {
				stream = PlatformUtil2.getResourceAsStream2(getAppPath() + filePath);
			}
			// The whole stream is read and run through ByteCodec.decode, then passed with the
			// bytes of AppManager.buildKey for the current app's id to the plugin's "DECODE" call;
			// the returned bytes replace the stream that DomUtils.parse reads.
			if (bzipped) {
				byte[] buff = (byte[]) PluginLoader.callDefault("DECODE", new Object[]{ByteCodec.decode(FileUtil.readAll(stream)), AppManager.buildKey(AppManager.currentApp.appId).getBytes()});
				stream = new ByteArrayInputStream(buff);
			}
			Object o = DomUtils.parse(stream);
			stream.close();
			// fileConnection is only set on the file-system branch, so packaged resources have
			// nothing to close here.
			if (fileConnection != null)
				FileUtil.close(fileConnection);
			if (o != null) {
				doc = new XMLDocument().parse(o);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return doc;
	}



	/**
	 * Writes doc only to a "jsdata:" path and returns false for a null document or any other path.
	 * An existing file is first renamed to "temp" in the same folder and kept as a backup until
	 * the write is known to succeed.
	 */
	protected static boolean saveDocument(XMLDocument doc, String filePath, boolean bzipped){
		boolean result = false;
		String previousPath = "";
		if (doc == null || doc.document ==null ||!isJsData(filePath)) { return false; }
		try {
			filePath = resolvePath(filePath);
			Object fileConnection = FileUtil.open(filePath);
			if (FileUtil.exists(fileConnection)){
				MscLogger.logMessage("writeXMLDocument backup " + filePath);
				// previousPath equal to filePath means a backup exists and the write has not
				// finished; if create or writeXml fails after this point, the finally block sees
				// that equality and restores the backup.
				FileUtil.rename(filePath, "temp");//备份
				previousPath = filePath;
				if(FileUtil.create(fileConnection) == -1){
					return false;
				}
			}else if (FileUtil.create(fileConnection) == -1) {
				return false;
			}
			DomUtils.writeXml(doc.document, fileConnection, bzipped);
			// 写入成功后 previousPath 指向备份文件，finally 中将其删除
			previousPath = filePath.substring(0, filePath.lastIndexOf('/') + 1) + "temp";
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				// With no existing file and a failed create, previousPath is still empty and
				// nothing happens. Success deletes the temp file. A failure after the backup
				// deletes the partial file and renames temp back to the original name.
				if(!previousPath.equals(filePath)){//previousPath 与 filePath 不同：写入成功或之前没有备份
					if(!StringUtils.isEmpty(previousPath)){
						MscLogger.logMessage("writeXMLDocument success ;delete backup "  + previousPath);
						FileUtil.delete(previousPath);
					}
				}else{
					FileUtil.delete( previousPath);
					String folder=previousPath.substring(0, previousPath.lastIndexOf('/') + 1);
					String filename=previousPath.substring(previousPath.lastIndexOf('/') + 1);
					MscLogger.logMessage("writeXMLDocument failed ; restore " + filename + " from backup");
					FileUtil.rename(folder+ "temp",filename);//恢复
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}



	/**
	 * Copies bytes only when both paths start with "jsdata:", creating the destination first.
	 * Returns false for an unreadable source or any exception; each read fills at most the
	 * 51200-byte buffer.
	 */
	protected static boolean copyFile(String from, String to) {
		boolean result = false;
		try {
			if (isJsData(from) && isJsData(to)) {
				String fromFilePath = resolvePath(from);
				String toFilePath = resolvePath(to);
				Object fileConnection = FileUtil.open(fromFilePath);
				if (FileUtil.canRead(fileConnection)) {
					Object dstFileConnection = FileUtil.open(toFilePath);
					FileUtil.create(dstFileConnection);
					OutputStream out = FileUtil.openOutputStream(dstFileConnection, false, 0L);
					InputStream inStream = FileUtil.openInputStream(fileConnection);
					byte[] buff = new byte[51200];
					int len = -1;
					// The loop stops on -1 at end of stream, and also on any read that returns 0.
					while ((len = inStream.read(buff)) > 0) {
						out.write(buff, 0, len);
					}
					out.close();
					inStream.close();
					FileUtil.close(dstFileConnection);
					FileUtil.close(fileConnection);
					result = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns true when the resolved path exists and FileUtil.delete does not return -1; both
	 * values of bDir make the same call.
	 */
	protected static boolean deleteFile(String filePath, boolean bDir){
		boolean result = false;
		try{
			filePath = resolvePath(filePath);
			if (FileUtil.exists(filePath)) {
				if (bDir) {
					if (FileUtil.delete(filePath) != -1) {
						result = true;
					}
				} else {
					if (FileUtil.delete(filePath) != -1) {
						result = true;
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return result;

	}

	/**
	 * Gives -1 for a missing path; if getFileSize itself fails it reports 0, which passes through
	 * here as the length.
	 */
	protected static long getFileLength(String filePath){
		long result = -1;
		try{
			filePath = resolvePath(filePath);
			if (FileUtil.exists(filePath)) {
				long l = getFileSize(filePath);
				if(l != -1) result = l;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Collects a folder's entries into a b_2, passing each entry with its position i to a(i, ...).
	 * A trailing "/" is added before listing. A missing file-system folder is created instead, and
	 * the result then has no entries.
	 */
	protected static Object listFiles(String folderPath, int filter) {
		com.google.a.b.b_2 list = new com.google.a.b.b_2();
		try {
			Object[] array = null;
			boolean isDataDir = isJsData(folderPath);
			folderPath = resolvePath(folderPath);
			if (folderPath != null && !folderPath.endsWith("/")) {
				folderPath += "/";
			}
			if (isNetworkMode() || isDataDir) {
				Object fileConnection = FileUtil.open(folderPath);
				if (FileUtil.exists(fileConnection)) {
					array = FileUtil.list(fileConnection);
					FileUtil.close(fileConnection);
				}else{
					FileUtil.create(fileConnection);
				}
			}else{
				array = PlatformUtil2.listResources(folderPath);
			}
			if (array != null) {
				// 110001 and 110002 pass true and false to PlatformUtil2.filterEntries; any other
				// filter keeps every entry.
				if (filter == 110001) {
					array = PlatformUtil2.filterEntries(array, true);
				}else if(filter == 110002){
					array = PlatformUtil2.filterEntries(array, false);
				}
				for (int i = 0; i < array.length; i++) {
					list.a(i, array[i]);
				}
			}
		} catch (IOException e) {
			MscLogger.logExceptionAtLevel("DHS_Tools.listFiles", e, "E");
		}
		return list;
	}

	/**
	 * Looks up an element by id. A GeoCoord is wrapped in a new PositionObject, and any other
	 * Element gives its script object. Anything else, or no match, gives null.
	 */
	protected static Object findController(Object valueNode, String nodeName,MscDocument bridge) {
		Object element = UiManager.getInstance().findElement(valueNode, nodeName);
		if(element == null){
			MscLogger.logMessage("Not find the Controler that id is \"" + nodeName+"\".");
			return null;
		}

		Object wrapper=null;
		if(element instanceof GeoCoord){
			return new PositionObject(element);
		}else if(element instanceof Element){
			wrapper = ((Element)element).getScriptObject(bridge);
		}
		return wrapper;
	}

	/**
	 * With useTagName set, returns a b_2 holding the script object of every match; otherwise it
	 * returns only the first match's script object. No match always yields an empty b_2, even when
	 * useTagName is false.
	 */
	protected static Object findControlers(Object findNode, String nodeName,
			MscDocument bridge, boolean useTagName, boolean formValue) {
		Object[] elementArray = UiManager.getInstance().findElements(findNode, nodeName, formValue);
		if (elementArray != null && elementArray.length > 0) {
			if(useTagName){
				com.google.a.b.b_2 wrapperList = new com.google.a.b.b_2();
				for (int i = 0; i < elementArray.length; i++) {
					wrapperList.a(i, ((Element)elementArray[i]).getScriptObject(bridge));
				}
				return wrapperList;
			}else{
				return ((Element)elementArray[0]).getScriptObject(bridge);
			}
		}else{
			com.google.a.b.b_2 emptyList = new com.google.a.b.b_2();
			System.out.println("Not find the Controler that name is \"" + nodeName+"\".");
			return emptyList;
		}

	}

	/**
	 * Only an ActiveItemHolder yields a value, the script object of its content; any other input
	 * gives null.
	 */
	protected static Object getBoundValue(Object boundValueId, MscDocument bridge) {
		if(boundValueId instanceof ActiveItemHolder)
			return ((ActiveItemHolder)boundValueId).content.getScriptObject(bridge);
		return null;
	}



	/**
	 * Returns an ObjectWrapper around control, filled with the script objects of its children. The
	 * instanceof tests run in order and the first match picks where the children come from.
	 * SlideListContainer and LcdContainer are tested before the general BackgroundStyle branch,
	 * although both are passed on as BackgroundStyle. A control that matches no branch gives a
	 * wrapper with nothing appended.
	 */
	protected static com.google.a.b.b_2 buildChildNodes(MscDocument bridge, Object control) {
		List nodeList = null;
		ObjectWrapper defaultNode = new ObjectWrapper(control);
		if (control instanceof BinaryAttachmentPanel) {
			nodeList = UiManager.listChildren((BinaryAttachmentPanel) control);
		} else if (control instanceof SelectBox) {
			nodeList = UiManager.toItemList(((SelectBox)control).dropdownContainer.content);
		} else if (control instanceof SlideListContainer) {
			nodeList = UiManager.toItemList((BackgroundStyle) (SlideListContainer) control);
		} else if (control instanceof LcdContainer) {
			nodeList = UiManager.toItemList((BackgroundStyle) (LcdContainer) control);
		} else if (control instanceof ListDisplay) {
			nodeList = ((ListDisplay) control).getItems();
		}else if (control instanceof TextInputItem || control instanceof Tree){
			List t = UiManager.getFrameItems(control);
			nodeList = new ArrayList();
			for (int i = 0; i < t.size(); i++) {
				nodeList.add(t.get(i));
			}
		}else if(control instanceof TreeItem){
			List t = (List) UiManager.getChildItems((TreeItem)control);
			nodeList = new ArrayList();
			// An empty list from getChildItems, as judged by StringUtils.isEmpty, leaves nodeList
			// as an empty ArrayList rather than null.
			if(!StringUtils.isEmpty(t)){
				for (int i = 0; i < t.size(); i++) {
					nodeList.add(t.get(i));
				}
			}
		}else if (control instanceof GridMenu) {
			nodeList = UiManager.toItemList((GridMenu)control);
		} else if(control instanceof BackgroundStyle){
			nodeList = UiManager.toItemList((BackgroundStyle) control);
		}else if(control instanceof ItemGroup){
			nodeList = ((ItemGroup)control).cells;
		}
		appendNodes(bridge, nodeList, defaultNode);
		return defaultNode;
	}

	/**
	 * Only a SlideListContainer contributes entries, taken from getDataItems; any other control
	 * gives an empty wrapper.
	 */
	protected static com.google.a.b.b_2 buildDataNodes(MscDocument bridge, Object control) {
		ObjectWrapper defaultNode = new ObjectWrapper(control);
		if(control instanceof SlideListContainer){
			List nodeList = ((SlideListContainer) control).getDataItems();
			appendNodes(bridge, nodeList, defaultNode);
		}
		return defaultNode;
	}

	/**
	 * Each entry must be an Element; its script object is added with defaultNode.a() as the
	 * position. A null or empty list adds nothing.
	 */
	private static void appendNodes(MscDocument bridge, List nodeList, ObjectWrapper defaultNode) {
		if(defaultNode != null && nodeList != null && nodeList.size() > 0){
			for (int i = 0; nodeList != null && i < nodeList.size(); i++) {
				Element element = (Element)nodeList.get(i);
				Object wrapper = element.getScriptObject(bridge);
				defaultNode.a(defaultNode.a(), wrapper);
			}
		}
	}


	/**
	 * element must be a Screen, or the cast throws ClassCastException.
	 */
	protected static void bindEvent(Object element,BinaryAttachmentPanel bs, ConnectionItem eventHandler) {
		bs.addFileItem(eventHandler, (Screen)element);
	}

	/**
	 * The element argument is not read. The repaint goes through processCmd with command 73, and
	 * only while ViewLock.isPaintAllowed() is true.
	 */
	public static void refreshIfNeeded(Object element){
		if (ViewLock.isPaintAllowed()) {
			ScriptBridge.processor.processCmd(null, (byte) 73, null);
		}
	}

	/**
	 * Depth-first search for the first element whose attribute named id equals keyValue, checking
	 * node before its children in order. Not found is signalled by com.google.a.b.i.b, and the
	 * recursion compares each child's result against that same value. A null keyValue never
	 * matches, but the walk still visits every element.
	 */
	protected static Object findNode(XMLElement node, String id, String keyValue) {
		if (keyValue != null){
			String nodeKeyValue = DomUtils.getAttribute(node.handle, id);
			if( keyValue.equals(nodeKeyValue) ){
				return node;
			}
		}
		// 有子元素，递归检查子元素
		int count = node.children.a();
		Object ret = null;
		if(count > 0) {
			for (int i=0; i<count; i++) {
				Object child = node.children.e(i);
				if (child instanceof XMLElement) {
					ret = findNode((XMLElement) child, id, keyValue);
					if (ret != com.google.a.b.i.b) {
						return ret;
					}
				}
			}
		}
		return com.google.a.b.i.b;
	}

	/**
	 * Pre-order walk that appends collectFrom and every descendant XMLElement whose tag name
	 * equals local, so foundNodes ends up in document order. Children that are not elements are
	 * skipped.
	 */
	protected static void collectNodes(XMLElement collectFrom, String local, com.google.a.b.b_2 foundNodes) {
		if(local != null && StringUtils.isEqual(local, DomUtils.getTagName(collectFrom.handle))){
			foundNodes.a(foundNodes.a(), collectFrom);
		}
		int count = collectFrom.children.a();
		if (count>0) {
			for (int i=0; i<count; i++) {
				Object child = collectFrom.children.e(i);
				if (child instanceof XMLElement) {
					collectNodes((XMLElement)child,local, foundNodes);
				}
			}
		}
	}

	/**
	 * Returns the first element in pre-order whose tag name equals local, or null when none does;
	 * unlike findNode, null is the not-found value here.
	 */
	protected static Object findNodeByName(XMLElement searchFrom, String local) {
		if(local == null) return null;
		if(StringUtils.isEqual(local, DomUtils.getTagName(searchFrom.handle))){
			return searchFrom;
		}
		int count = searchFrom.children.a();
		Object result = null;
		if(count > 0) {
			for (int i=0; i<count; i++) {
				Object child = searchFrom.children.e(i);
				if (child instanceof XMLElement) {
					result = findNodeByName((XMLElement)child, local);
					if (result != null) {
						return result;
					}
				}
			}
		}
		return result;
	}

	protected static Object getFirstChild(XMLElement node) {
		if (node.children.a()>0) {
			return node.children.e(0);
		}
		return null;
	}

	/**
	 * With no children this returns com.google.a.b.i.b, whereas getFirstChild returns null, so
	 * callers must test for the matching value.
	 */
	protected static Object getLastChild(XMLElement node) {
		if (node.children.a()>0) {
			return node.children.e(node.children.a()-1);
		}
		return com.google.a.b.i.b;
	}

	/**
	 * Each attribute from DomUtils.getAttributes arrives as a String[] whose first three entries
	 * go to XMLAttribute.setValues in order; a null attribute list gives an empty b_2.
	 */
	protected static Object getNodeAttributes(XMLElement src) {
		com.google.a.b.b_2 array = new com.google.a.b.b_2();
		ArrayList attrArray = DomUtils.getAttributes(src.handle);
		int a = 0;
		if(attrArray != null){
			a = attrArray.size();
		}
		if (a > 0) {
			for (int i=0; i<attrArray.size(); i++) {
				String node[] = (String[]) attrArray.get(i);
				XMLAttribute attr = new XMLAttribute().setValues(node[0], node[1], node[2]);
				array.a(array.a(), attr);
			}
		}
		return array;
	}

	/**
	 * Rebuilds src.children without the entries equal to child, removing each match from the DOM
	 * as well; the remaining children keep their order. Always returns null.
	 */
	protected static Object removeChild(XMLElement src, Node child) {
		int c = src.children.a();
		if(c >0){
			com.google.a.b.b_2 tmp = new com.google.a.b.b_2();
			for (int i = 0; i < c; i++) {
				Node node = (Node)src.children.e(i);
				if(node instanceof XMLElement ){
					if(child.equals(node)){
						// An element match is removed from src's DOM node at its position i in the
						// wrapper list.
						DomUtils.removeChildAt(src.handle, i);
						continue;
					}
				}else if(node instanceof TextNode ){
					if(child.equals(node)){
						// A text-node match is removed as child 0 of the DOM node held in that
						// text node's parent field.
						DomUtils.removeChildAt(((TextNode)node).parent, 0);
						continue;
					}
				}
				tmp.a(tmp.a(), node);
			}
			src.children = null;
			src.children = tmp;
		}
		return null;
	}

	protected static void clearValue(Object id, String v) {
		DomUtils.setValue(id, v);
	}

	protected static XMLDocument newDocument() {
		return new XMLDocument();
	}

	/**
	 * The new XMLElement receives doc.root as both of its first two initialize arguments and wraps
	 * the raw DOM node.
	 */
	protected static XMLElement wrapNode(XMLDocument doc, Object node) {
		XMLElement ele = new XMLElement();
		ele.initialize(doc.root, doc.root, node);
		return ele;
	}

	/**
	 * A lookup result that is not an Element, including no match, gives null.
	 */
	protected static Object findControllerValue(Object elementInstance, String id,MscDocument bridge){
		Object o = UiManager.findElement(elementInstance, id);
		Object v = null;
		if(o instanceof Element){
			v = ((Element)o).getScriptObject(bridge);
		}
		return v;
	}

	/** A new element of the tag (ComponentBuilder.createElement), as its script object. */
	protected static Object createElement(Object host, String tagName, MscDocument bridge){
		Object o = ComponentBuilder.createElement(host, tagName);
		return o instanceof Element ? ((Element)o).getScriptObject(bridge) : null;
	}

	/**
	 * Works like loadDocument but skips the ".xml" check and any decoding; the parsed DOM goes
	 * into ret.parse. Returns null when the file is missing or any step throws, and the finally
	 * block closes the stream on every path, including the early return.
	 */
	protected static XMLDocument loadXmlFile(XMLDocument ret, String name ) {
		XMLDocument loaded = null;
		MscLogger.logMessage("xml load file:" + name);
		InputStream inStream = null;
		Object fileConnection = null;
		boolean isDatadir = isJsData(name);
		try {
			if (isNetworkMode() || isDatadir) {
				fileConnection = FileUtil.open(resolvePath(name));
				if(! FileUtil.exists(fileConnection))
					return loaded;
				inStream = FileUtil.openInputStream(fileConnection);
			}else{
				inStream = PlatformUtil2.getResourceAsStream2(getAppPath() + name);
			}
			Object o = DomUtils.parse(inStream);
			if (fileConnection != null) {
				FileUtil.close(fileConnection);
			}
			loaded = ret.parse(o);
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			StreamUtil.closeQuietly(inStream);
		}

		return loaded;
	}

	/**
	 * Parses the string's UTF-8 bytes. A null DOM or any exception returns null without calling
	 * ret.parse.
	 */
	protected static XMLDocument parseXmlString(XMLDocument ret, String str){
		XMLDocument parsed = null;
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(str.getBytes("utf-8"));
			Object o = DomUtils.parse(bais);
			if(o != null){
				parsed = ret.parse(o);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return parsed;
	}

	/**
	 * The plugin's "test" result is compared with the string "true", so only that exact string
	 * counts as a match.
	 */
	public static boolean regexTest(Object regex, String input){
		Object result = PluginLoader.callNamed("test", new Object[]{regex, input});
		return result.equals("true");
	}
	/**
	 * A String regex is searched for literally with indexOf. A RegExpObject goes to the plugin's
	 * "search" call in its compiled form. Any other type gives null.
	 */
	public static Integer regexIndexOf(Object regex, String input){
		Integer result = null;
		if(regex instanceof String){
			result = input.indexOf((String)regex);
		}else if(regex instanceof RegExpObject){
			Object searchRE = ((RegExpObject)regex).compiled;
			result = (Integer)PluginLoader.callNamed("search", new Object[]{searchRE, input});
		}
		return result;
	}
	protected static Object initRegex(String str,String reg) {
		return PluginLoader.callNamed("initRE", new String[]{str, reg});
	}

	/**
	 * regex must be a RegExpObject, since it is cast to read its compiled form.
	 */
	public static String regexReplace(Object regex, String pattern, String input){
		String result = (String)PluginLoader.callNamed("replace", new Object[]{((RegExpObject)regex).compiled, pattern, input});
		return result;
	}

	/**
	 * regex must be a RegExpObject here as well; the plugin's "match" result is cast to b_2.
	 */
	public static com.google.a.b.b_2 regexMatch(Object regex, String input){
		com.google.a.b.b_2 result = (com.google.a.b.b_2)PluginLoader.callNamed("match", new Object[]{((RegExpObject)regex).compiled, input});
		return result;
	}

	/**
	 * Routes an event to the script object in frameParam according to commandId, then asks for a
	 * repaint. Each case acts only when frameParam has the expected type, and otherwise only
	 * repaints. Only the cases for 13, 15 and 16 and the default branch set the returned value;
	 * every other id returns null.
	 */
	protected static Object dispatchCommand(Object frame, Object frameParam, int commandId, Object commandParam) {
		boolean needPaint = false;
		Object o = null;
		switch (commandId) {
		case 3:
			if (frameParam instanceof XMLHttpRequest) {
				XMLHttpRequest xhr = (XMLHttpRequest)frameParam;
				xhr.fireReadyStateChange();
			}
			needPaint = true;
			break;
		case 4:
			if (frameParam instanceof JsLogin) {
				JsLogin jl = (JsLogin)frameParam;
				jl.notifyResult();
			}
			needPaint = true;
			break;
		case 13:
			if (frameParam instanceof Window2) {
				Window2 window = (Window2)frameParam;
				o = window.onUnload();
			}
			needPaint = true;
			break;
		case 15:
			if (frameParam instanceof Window2) {
				Window2 w = (Window2)frameParam;
				o = w.onreset();
			}
			needPaint = true;
			break;
		case 16:
			if (frameParam instanceof Window2) {
				Window2 window2 = (Window2)frameParam;
				o = window2.onSubmit();
			}
			needPaint = true;
			break;
		case 5:
			if (frameParam instanceof Window2) {
				Window2 w2 = (Window2)frameParam;
				w2.onclose();
				refreshIfNeeded(w2.parent);
			}
			needPaint = true;
			break;
		case 12:
			if (frameParam instanceof Window2) {
				Window2 w3 = (Window2)frameParam;
				w3.onload();
			}
			needPaint = true;
			break;

		case 14:
			if (frameParam instanceof Window2) {
				Window2 w4 = (Window2)frameParam;
				w4.onresize();
			}
			needPaint = true;
			break;
		case 6:
			if (frameParam instanceof GpsObject) {
				((GpsObject)frameParam).notifyCallback();
			}
			needPaint = true;
			break;
		case 7:
			if (frameParam instanceof Downloader) {
				((Downloader)frameParam).notifyListener(commandParam);
			}
			needPaint = true;
			break;
		case 8:
			if (frameParam instanceof Camera2) {
				((Camera2)frameParam).notifyCallback(commandParam);
			}
			needPaint = true;
			break;
		case 11:
			if (frameParam instanceof RecorderObject) {
				((RecorderObject)frameParam).fireRecordingEnd(commandParam);
			}
			needPaint = true;
			break;
		case 9:
			if (frameParam instanceof CallManager) {
				((CallManager)frameParam).notifyStateChange();
			}
			needPaint = true;
			break;
		case 10:
			if (frameParam instanceof SUSManager) {
				((SUSManager)frameParam).fireCallback();
			}
			needPaint = true;
			break;
		case 17:
			if (frameParam instanceof Uploader) {
				((Uploader)frameParam).invokeCallback(commandParam);
			}
			needPaint = true;
			break;
		case 31:
			if (frameParam instanceof Window2) {
				Window2 w5= (Window2)frameParam;
				w5.ontouchmove(commandParam);
			}
			needPaint = true;
			break;
		case 20:
			if (frameParam instanceof MapElement) {
				MapElement me = (MapElement)frameParam;
				me.dispatchPoint(commandParam);
			}
			needPaint = true;
			break;
		case 32:
			if (frameParam instanceof MscModule) {
				// A commandParam whose string form is not numeric is replaced with "-1" before it
				// reaches fireCallback. For example, "abc" becomes "-1", while "12" passes
				// unchanged.
				Object callbackValue = !PlatformUtil2.isNumber("" + commandParam) ? "-1" : commandParam;
				((MscModule)frameParam).fireCallback(callbackValue);
			}
			needPaint = true;
			break;
		case 18:
			if (frameParam instanceof SearchBridge) {
				SearchBridge queryBridge = (SearchBridge)frameParam;
				queryBridge.fireCallback();
			}
		case 24:
			if (frameParam instanceof PositionObject) {
				PositionObject locationInstance = (PositionObject)frameParam;
				locationInstance.fireCallback();
			}
		case 28:
			if (frameParam instanceof Window2) {
				Window2 on_resume_window2 = (Window2) frameParam;
				on_resume_window2.onResume();
			}
			if (frameParam instanceof Application) {
				Application resume_application = (Application)frameParam;
				resume_application.fireResume();
			}
			needPaint = true;
			break;
		case 34:
			if (frameParam instanceof Application) {
				Application suspend_application = (Application)frameParam;
				suspend_application.fireSuspend();
			}
			needPaint = true;
			break;
		// These two cases ignore frameParam and use the SmsHandler singleton; case 2 requires
		// commandParam to be a String.
		case 1:
			SmsHandler.getInstance().notifyReceived(commandParam);
			needPaint = true;
			break;
		case 2:
			SmsHandler.getInstance().notifySent((String)commandParam);
			needPaint = true;
			break;
		case 38:
			System.out.println("glanimation start");
			needPaint = true;
			break;
		case 30:{
			// 仅当目标不是 Window2 时才刷新
			if (frameParam instanceof Window2) {
				// A Window2 target gets onLayoutend without a repaint; any other target only
				// repaints.
				Window2 w6 = (Window2)frameParam;
				w6.onLayoutend();
			} else {
				needPaint = true;
			}
			break;
		}
		case 36:{
			if (frameParam instanceof Window2) {
				Window2 w7= (Window2)frameParam;
				w7.onKeyboardShow();
			}
			needPaint = true;
			break;
		}
		case 37:{
			if (frameParam instanceof Window2) {
				Window2 w8= (Window2)frameParam;
				w8.onKeyboardHide();
			}
			needPaint = true;
			break;
		}
		case 29:
			// commandParam must be an Object[] of at least two entries, and the second is turned
			// into text with String.valueOf.
			if (frameParam instanceof PhoneBook) {
				Object[] params = (Object[]) commandParam;
				PhoneBook pb = (PhoneBook) frameParam;
				pb.fireItem(params[0], String.valueOf(params[1]));
			}
			needPaint = true;
			break;
		case 33:
			if (frameParam instanceof PlusWebview) {
				PlusWebview webview = (PlusWebview)frameParam;
				webview.fireFinish();
			}
			needPaint = true;
			break;
		default://any bridge's function
			// Any id not listed above is passed with all four arguments to
			// AdapterDHS_Tools.executeFunction, whose result is returned.
			o = AdapterDHS_Tools.executeFunction(frame,frameParam, commandId, commandParam);
			needPaint = true;
			break;
		}
		if(needPaint){
			refreshIfNeeded(frame);
		}
		return o;
	}

	/**
	 * Calls a script function with arg1 as its window and arg2 as its arguments. Returns null
	 * unless func is a com.google.a.b.f and arg1 a Window2. Positions 0 to 2 are filled first and
	 * arguments start at 3: an Object[] {x, y} lands at 3 and 4 with argSize 2, a single object at
	 * 3 with argSize 1, and null gives argSize 0.
	 */
	public static Object callFunction(Object func, Object arg1, Object arg2) {
		if(!(func instanceof com.google.a.b.f)){
			return null;
		}
		if(!(arg1 instanceof Window2)){
			return null;
		}
		Object result = null;
		com.google.a.b.b_2 params = new com.google.a.b.b_2();
		params.a(0, arg1);//functionObj
		params.a(1, arg1);//ctx
		params.a(2, func);//js's function
		int argSize = 0;
		if(arg2 != null){
			if(arg2 instanceof Object[]){
				Object[] paramArray = (Object[]) arg2;
				argSize = paramArray.length;
				for(int i = 0; i < argSize; i ++){
					params.a(i+3, paramArray[i]);
				}
			}else if(arg2 instanceof Object){
				argSize = 1;
				params.a(3, arg2);
			}
		}
		((com.google.a.b.f)func).a(params, 1, argSize);
		// The value at position 1 is read back after the call; it started out as arg1.
		result = params.e(1);
		refreshIfNeeded(arg1);
		return result;
	}

	/**
	 * Builds "/apps/<id>/" from the id that processSrc returns for code 43; packaged-resource
	 * reads put this before the script path.
	 */
	private static String getAppPath() {
		Object appId = ScriptBridge.processor.processSrc((byte) 43, null, null, null, null);
		return  "/apps/" + appId + "/";
	}

	/**
	 * Resolves the path, then checks the file system for "jsdata:" paths or in app mode 2, and
	 * packaged assets otherwise. An IOException gives false.
	 */
	protected static boolean exists(String fileName) {
		boolean isDataDir = isJsData(fileName);
		boolean result = false;
		fileName = resolvePath(fileName);
		if (isDataDir || isNetworkMode()) {
			try {
				result = FileUtil.exists(fileName);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else{
			result = PlatformUtil2.isAssetExists(fileName);
		}
		return result;
	}

	private static boolean isJsData(String bucketName) {
		return StringUtils.startsWith(bucketName, "jsdata:");
	}

	private static boolean isSdcardPair(String filePath, String bucketName) {
		return StringUtils.startsWith(filePath, "/sdcard") && StringUtils.startsWith(bucketName, "/sdcard");
	}

	/**
	 * Maps a script path to a real one. For "jsdata:", a slash right after the prefix is dropped.
	 * Then, unless the path already starts with the processor's root, ':' becomes '/' and the part
	 * after the prefix is normalised, so "jsdata:/a/./b.xml" becomes root + "jsdata/a/b.xml".
	 * "temp" alone maps to DisplayConfig.fontDir, and "temp/a/../b" maps to fontDir + "b".
	 */
	public static String resolvePath(String filePath) {
		String rootPath = "";
		int prefixLength = -1;
		if (StringUtils.startsWith(filePath, "jsdata:")) {
			String path = filePath.substring("jsdata:".length());
			if (path.startsWith("/")) {
				filePath = "jsdata:" + filePath.substring("jsdata:".length() + 1);
			}
			prefixLength = "jsdata:".length();
			rootPath = (String)ScriptBridge.processor.processSrc((byte) 35, null, null, null, null);
		} else if (StringUtils.startsWith(filePath, "jscache")) {
			String path = filePath.substring("jscache".length());
			if (path.startsWith("/")) {
				filePath =  "jscache" + filePath.substring("jscache".length() + 1);
			}
			prefixLength = "jscache".length();
			rootPath = (String)ScriptBridge.processor.processSrc((byte) 35, null, null, null, null);
		} else if (StringUtils.startsWith(filePath, "temp")) {
			String path = filePath.substring("temp".length());
			if (StringUtils.isEqual(filePath, "temp")) {
				filePath = DisplayConfig.fontDir;
			} else {
				filePath = DisplayConfig.fontDir + normalizeSegments(path.substring(1));
			}
			return filePath;
		} else if (StringUtils.isAbsolutePath(filePath) || isStoragePath(filePath)) {// 绝对路径
			return filePath;
		}else {
			// Other relative paths use the root that processSrc returns for code 44; they get no
			// segment normalisation, since prefixLength stays -1.
			rootPath = (String)ScriptBridge.processor.processSrc((byte) 44, null, null, null, null);
		}
		if (StringUtils.startsWith(filePath, "file://")) {
			filePath = filePath.substring("file://".length());
		} else if (!StringUtils.startsWith(filePath, rootPath)) {
			String relative = filePath.replace(':', '/');
			if (prefixLength >= 0) {
				relative = relative.substring(0, prefixLength) + normalizeSegments(relative.substring(prefixLength));
			}
			filePath =  rootPath + relative;
		}
		return filePath;
	}

	/**
	 * Resolves "." and ".." segments, so "a/./b/../c" gives "a/c". A ".." with nothing kept is
	 * dropped, so "../x" gives "x". Empty segments survive because split uses -1, so "a//b" and a
	 * trailing "/" stay as they are.
	 */
	private static String normalizeSegments(String path) {
		String[] parts = path.split("/", -1);
		List kept = new ArrayList();
		for (int i = 0; i < parts.length; i++) {
			if (parts[i].equals("..")) {
				if (!kept.isEmpty()) {
					kept.remove(kept.size() - 1);
				}
			} else if (!parts[i].equals(".")) {
				kept.add(parts[i]);
			}
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < kept.size(); i++) {
			if (i > 0) {
				sb.append('/');
			}
			sb.append((String) kept.get(i));
		}
		return sb.toString();
	}

	/**
	 * True for paths under "/storage/", "/system/" or either PlatformInfo disk root; resolvePath
	 * returns such paths unchanged.
	 */
	public static boolean isStoragePath(String filePath) {
		return StringUtils.startsWith(filePath, "/storage/") || StringUtils.startsWith(filePath, PlatformInfo.sysStorageDisk)
				|| StringUtils.startsWith(filePath, PlatformInfo.rootDisk) || StringUtils.startsWith(filePath, "/system/");
	}

	/**
	 * Any exception while opening or sizing the file is logged and reported as 0, not -1.
	 */
	public static long getFileSize(String filePath) {
		long size;
		try {
			size = FileUtil.fileSize(FileUtil.open(filePath));
		} catch (Exception e) {
			MscLogger.logException(e);
			size = 0L;
		}
		return size;
	}

	/**
	 * Accepts only a "jsdata:" destination and a non-empty source. When the app mode is not 2, the
	 * source is not "jsdata:", and the resolved paths are not both under "/sdcard", the source is
	 * copied as a packaged resource. Otherwise the file is renamed, which succeeds unless
	 * renameFile returns -1.
	 */
	public static boolean moveFile(String from, String to) {
		boolean result = false;
		if (isJsData(to) && !StringUtils.isEmpty(from)) {
			boolean isDataDir = isJsData(from);
			String fromFilePath = resolvePath(from);
			String toFilePath = resolvePath(to);
			boolean onSdcard = isSdcardPair(fromFilePath, toFilePath);
			if (!isNetworkMode() && !isDataDir && !onSdcard) {
				result = PlatformUtil2.copyResourceToFile(fromFilePath, toFilePath);
			} else {
				try {
					if (FileUtil.renameFile(fromFilePath, toFilePath) != -1) {
						result = true;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * Only "jsdata:" folders are created. A trailing "/" is added to the resolved path before
	 * FileUtil.create, and a -1 from create or an IOException gives false.
	 */
	public static boolean makeFolder(String folderPath) {
		boolean result = false;
		if (!StringUtils.isEmpty(folderPath) && isJsData(folderPath)) {
			String path = resolvePath(folderPath);
			try {
				if (FileUtil.create(!path.endsWith("/") ? (Object) (path + "/") : (Object) path) != -1) {
					result = true;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * True when the current app's getAppMode() is 2; this decides between the file system and
	 * packaged resources throughout the class.
	 */
	private static boolean isNetworkMode() {
		return AppManager.currentApp.getAppMode() == 2;
	}

	/**
	 * The resolved path gets a trailing "/" and is then checked as a packaged asset, unless it is
	 * a "jsdata:" path or the app is in mode 2; an IOException gives false.
	 */
	public static boolean folderExists(String folderPath) {
		boolean isDataDir = isJsData(folderPath);
		String path = resolvePath(folderPath);
		if (!path.endsWith("/")) {
			path = path + "/";
		}
		boolean result;
		if (!isNetworkMode() && !isDataDir) {
			result = PlatformUtil2.isAssetExists(path);
		} else {
			try {
				result = FileUtil.exists(path);
			} catch (IOException e) {
				e.printStackTrace();
				result = false;
			}
		}
		return result;
	}

	public static void setWindowId(Object window, String windowId) {
		if (window instanceof Window2) {
			((Window2) window).windowId = windowId;
		}
	}

	/**
	 * The CDATA node is linked to doc.root through setParentText with the given text.
	 */
	public static CDataSection createDocumentNode(XMLDocument doc, String text) {
		CDataSection node = new CDataSection();
		node.setParentText(doc.root, text);
		return node;
	}

	/**
	 * Trims the script and drops one leading "script:", so "  script:run()" becomes "run()". Null
	 * and "" come back unchanged.
	 */
	protected static String stripScriptPrefix(String script) {
		if (script != null && !script.equals("")) {
			script = script.trim();
			if (script.startsWith("script:")) {
				script = script.substring("script:".length());
			}
		}
		return script;
	}

	/**
	 * For a node whose type attribute is "servermsg", returns the text of the first child tagged
	 * name, or null if there is none. Any other node gives the string "1".
	 */
	protected static String findServerMsgValue(Object msgNode, String name) {
		if (StringUtils.isEqual("servermsg", DomUtils.getAttribute(msgNode, "type"))) {
			int count = DomUtils.getChildCount(msgNode);
			for (int i = 0; i < count; i++) {
				Object child = DomUtils.getChild(msgNode, i);
				if (StringUtils.isEqual(DomUtils.getTagName(child), name)) {
					return DomUtils.getText(child);
				}
			}
			return null;
		}
		return "1";
	}

	/**
	 * Resolves the path and appends "/". Returns true once FileUtil.delete finishes without
	 * IOException, whatever it returns; a null or missing folder gives false.
	 */
	public static boolean deleteFolder(String folderPath) {
		if (folderPath != null) {
			String path = resolvePath(folderPath);
			if (!path.endsWith("/")) {
				path = path + "/";
			}
			if (FileUtil.exists((Object) path)) {
				try {
					FileUtil.delete(path);
					return true;
				} catch (IOException e) {
					MscLogger.logMessage("deleteFolder exception");
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * Lists the folder whose path comes from processSrc with code 49 and keeps the String entries,
	 * passed by filterEntries(..., true), that end in ".dat". Returns null when the folder is
	 * missing, filtering yields null or nothing, or an IOException occurs. If entries exist but
	 * none end in ".dat", the returned list is empty.
	 */
	public static Object listDataFiles() {
		try {
			Object folder = FileUtil.open((String) ScriptBridge.processor.processSrc((byte) 49, null, null, null, null));
			if (FileUtil.exists(folder)) {
				Object[] entries = PlatformUtil2.filterEntries(FileUtil.list(folder), true);
				if (entries != null) {
					if (entries.length == 0) {
						return null;
					}
					com.google.a.b.b_2 list = new com.google.a.b.b_2();
					int length = entries.length;
					for (int i = 0; i < length; i++) {
						if (entries[i] instanceof String && ((String) entries[i]).endsWith(".dat")) {
							list.a(list.a(), (String) entries[i]);
						}
					}
					return list;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Visits record ids from getRecordCount down to 1 and deletes each record whose text ends with
	 * suffix.
	 */
	protected static void removeCacheEntries(String storeName, String suffix) {
		Object store = RecordStore.openRecord(storeName, false);
		for (int recordId = RecordStore.getRecordCount(store); recordId > 0; recordId--) {
			String record = RecordStore.getRecord(store, recordId);
			if (record != null && record.endsWith(suffix)) {
				RecordStore.deleteRecord(store, recordId);
			}
		}
	}

	/**
	 * Scans the same way and returns the first match from the highest id, cut before its last '_':
	 * "page_1.dat" with suffix ".dat" gives "page". A matching record must contain '_', since
	 * otherwise substring would receive -1.
	 */
	protected static String findCacheEntry(String storeName, String suffix) {
		Object store = RecordStore.openRecord(storeName, false);
		for (int recordId = RecordStore.getRecordCount(store); recordId > 0; recordId--) {
			String record = RecordStore.getRecord(store, recordId);
			if (record != null && record.endsWith(suffix)) {
				return record.substring(0, record.lastIndexOf('_'));
			}
		}
		return null;
	}

	public static void setArray(Application application, String[] values) {
		application.addArgs(values);
	}

	/**
	 * Acts only when element is an Element and value a DhsUiElementBridge; any other combination
	 * is ignored.
	 */
	public static void setPropertyValue(Object element, int index, Object value) {
		if (element instanceof Element && value instanceof DhsUiElementBridge) {
			// 已挂在容器上的元素先复制一份
			Object item = ((DhsUiElementBridge) value).element.owner != null ? ((DhsUiElementBridge) value).element.clone() : ((DhsUiElementBridge) value).element;
			((Element) element).setItem(index, item);
		}
	}

	/**
	 * Removes the item at index from an Element; any other object is ignored.
	 */
	public static void invokeInt(Object element, int index) {
		if (element instanceof Element) {
			((Element) element).removeItemAt(index);
		}
	}

	/**
	 * Splits through the plugin's "split" call with the compiled regex and the boxed limit, then
	 * copies the returned String[] through toArray.
	 */
	public static Object splitString(RegExpObject regex, String input, int limit) {
		return toArray((String[]) PluginLoader.callNamed("split", new Object[]{regex.compiled, input, Integer.valueOf(limit)}));
	}

	/**
	 * Each value is passed to a(i, ...) with its index. Null input returns null rather than an
	 * empty b_2.
	 */
	public static com.google.a.b.b_2 toArray(String[] values) {
		com.google.a.b.b_2 array = null;
		if (values != null) {
			int length = values.length;
			array = new com.google.a.b.b_2();
			for (int i = 0; i < length; i++) {
				array.a(i, values[i]);
			}
		}
		return array;
	}

	/**
	 * Queries calendar events whose start lies strictly between the end of the day before str and
	 * the start of the day after it, so str in yyyyMMdd selects one day in the default time zone.
	 * Each row becomes a b_2 holding title, dtstart and dtend, with times formatted by
	 * formatChineseDate. Rows are stored at consecutive positions in start order.
	 */
	public static Object queryCalendarEvents(String str,  Context ctx){
		com.google.a.b.b_2 result = null;
		// SDK level 8 and above uses the com.android.calendar authority; lower levels use the
		// calendar authority.
		if (Integer.parseInt(Build.VERSION.SDK) >= 8) {
			calendarEventUrl = "content://com.android.calendar/events";
		}else{
			calendarEventUrl = "content://calendar/events";
		}
		// Both bounds become millisecond strings through toTimestamp, matching the millisecond
		// values in the dtstart column.
		String timeBefore = getPreviousDay(str)+"235959";
		timeBefore = toTimestamp(timeBefore);
		String timeAfter = getNextDay(str)+"000000";
		timeAfter = toTimestamp(timeAfter);
		String time1 = getPreviousDay(str);
		String time2 = getNextDay(str);

		Cursor eventCursor = ctx.getContentResolver().query(Uri.parse(calendarEventUrl), null, "dtstart > ? AND dtstart < ?",
				new String[]{timeBefore, timeAfter},
				"dtstart ASC");
		int length = eventCursor.getCount();
		result = new com.google.a.b.b_2();
		String[][] suminfo = new String[eventCursor.getCount()][3];
		int i = 0;
		while (eventCursor.moveToNext()) {
			String title = eventCursor.getString(eventCursor.getColumnIndex("title"));
			String description = eventCursor.getString(eventCursor.getColumnIndex("description"));
			String eventlocation = eventCursor.getString(eventCursor.getColumnIndex("eventLocation"));
			String dtstart = eventCursor.getString(eventCursor.getColumnIndex("dtstart"));
			String dtend = eventCursor.getString(eventCursor.getColumnIndex("dtend"));
			com.google.a.b.b_2 temp = new com.google.a.b.b_2();
			// For a 13-digit millisecond value, the first ten digits are whole seconds, which
			// formatChineseDate multiplies back by 1000.
			dtstart = dtstart.substring(0, 10);
			dtstart = formatChineseDate(dtstart);
			if (dtend != null) {// a recurring event has no end, only a duration
				dtend =dtend.substring(0, 10);
				dtend = formatChineseDate(dtend);
			}
			temp.addVar("title", title);
			temp.addVar("dtstart", dtstart);
			temp.addVar("dtend", dtend);
			result.a(i, temp);
			++i;
		}
		eventCursor.close();
		return result;
	}

	/**
	 * Parses yyyyMMdd, subtracts one day through a lenient Calendar set, and formats the result
	 * back; day 1 of a month rolls into the last day of the month before.
	 */
	public static String getPreviousDay(String str){
		Calendar calendar = Calendar.getInstance();
		Date date = null;

		try {
			date = new SimpleDateFormat("yyyyMMdd").parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		calendar.setTime(date);

		//把日期往前减少一天
		calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - 1);

		date = calendar.getTime();

		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String dateString = sdf.format(date);
		return dateString;
	}

	/**
	 * Parses yyyyMMdd, adds one day through a lenient Calendar set, and formats the result back;
	 * the last day of a month rolls into day 1 of the next.
	 */
	public static String getNextDay(String str){
		Calendar calendar = Calendar.getInstance();
		Date date = null;

		try {
			date = new SimpleDateFormat("yyyyMMdd").parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		calendar.setTime(date);

		//把日期往后推一天
		calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 1);

		date = calendar.getTime();

		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String dateString = sdf.format(date);
		return dateString;
	}

	/**
	 * Parses yyyyMMddHHmmss in the default time zone, keeps the first ten digits of the
	 * millisecond value and appends "000", so a 13-digit value loses its milliseconds. A parse
	 * failure leaves date null and returns "null000".
	 */
	public static String toTimestamp(String time){
		String date = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		try {
			date=String.valueOf(sdf.parse(time).getTime());
			date = date.substring(0, 10);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date+"000";
	}

	/**
	 * Takes whole seconds since the epoch as text and multiplies by 1000 for Date. It formats with
	 * year, month, day, hour, minute and second markers in the default time zone; non-numeric
	 * input throws NumberFormatException.
	 */
	public static String formatChineseDate(String s) {
		String timestamp = "";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒");
		timestamp = sdf.format(new Date(Long.valueOf(s) * 1000));
		return timestamp;
	}
}
