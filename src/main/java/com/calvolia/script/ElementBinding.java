/*
 * Exposes one UI element to the script engine as an object whose property and method names resolve
 * to numeric ids through a static table. The engine calls evalNative with an id, the argument
 * array and the slot for a read result. Each case checks the element's concrete type before
 * acting, so a name that does not fit the element either leaves the slot as it was or writes a
 * fallback. Write cases may set a change code, which goes to notifyChange once the switch breaks.
 * Ids without a case here go to the superclass.
 */
package com.calvolia.script;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.db.FileUtil;
import com.calvolia.adapter.dhs.DHS_DataSet;
import com.calvolia.adapter.ui.MusicTask;
import com.calvolia.adapter.ui.androidLayout.BaseView;
import com.calvolia.adapter.ui.androidLayout.DHLayoutManager;
import com.calvolia.lcdui.ExpandableItem;
import com.calvolia.lcdui.WebPanel;
import com.calvolia.lcdui.CachedPage;
import com.calvolia.lcdui.ChoiceItem;
import com.calvolia.lcdui.ListItem;
import com.calvolia.lcdui.Component;
import com.calvolia.lcdui.ComponentBuilder;
import com.calvolia.lcdui.Container;
import com.calvolia.lcdui.EditField;
import com.calvolia.lcdui.DateTimeField;
import com.calvolia.lcdui.Element;
import com.calvolia.lcdui.BinaryAttachmentPanel;
import com.calvolia.lcdui.AnimationContainer;
import com.calvolia.lcdui.Tab;
import com.calvolia.lcdui.IconItem;
import com.calvolia.lcdui.MarkerLayer;
import com.calvolia.lcdui.MenuItem2;
import com.calvolia.lcdui.TextArea;
import com.calvolia.lcdui.WebComponent;
import com.calvolia.lcdui.Paragraph;
import com.calvolia.lcdui.SeekBarItem;
import com.calvolia.lcdui.Screen;
import com.calvolia.lcdui.HtmlContainer;
import com.calvolia.lcdui.SelectBox;
import com.calvolia.lcdui.ScrollLayout;
import com.calvolia.lcdui.TreeItem;
import com.calvolia.lcdui.TextInputItem;
import com.calvolia.lcdui.DateTimeItem;
import com.calvolia.lcdui.ItemList;
import com.calvolia.lcdui.Spacer;
import com.calvolia.lcdui.ViewLock;
import com.calvolia.net2.ModeHolder;
import com.calvolia.util.StreamUtil;
import com.calvolia.util.StringUtils;
import com.google.a.b.b_2;
import com.google.a.b.g;

import java.io.InputStream;

public class ElementBinding extends DhsUiElementBridge {
	/**
	 * Shared by every instance and passed to the superclass constructor. Several names share one
	 * id, so "add" acts as "appendChild", "rows" as "line" and "readOnly" as "readonly". Where a
	 * method reads arguments, they start at index + 2. For example, scrollTo, whose third value is
	 * 2, reads index + 2 and index + 3, and startglanima, with 3, reads index + 2 through index +
	 * 4.
	 */
	public static final g nativeMethods = new g(g.OBJECT_PROTOTYPE)
	.addNative("addEvent", 75144, 2)
	.addNative("onMonthChange", 75142, -1)
	.addNative("onClendarClick", 75140, -1)
	.addNative("onchange", 75001, -1)
	.addNative("onblur", 75003, -1)
	.addNative("onfocus", 75005, -1)
	.addNative("onclick", 75007, -1)
	.addNative("ondelete", 75009, -1)
	.addNative("onEnterClick", 75055, -1)
	.addNative("onLongClick", 75030, -1)
	.addNative("onkeydown", 75020, -1)
	.addNative("onkeyup", 75022, -1)
	.addNative("onkeypress", 75024, -1)
	.addNative("onPageChanged", 75049, -1)
	.addNative("ontouchmoveleft", 75119, -1)
	.addNative("ontransend", 75080, -1)
	.addNative("shouldShowAppFrame", 75127, -1)
	.addNative("appendChild", 70017, 1)
	.addNative("add", 70017, 1)
	.addNative("focus", 70101, 0)
	.addNative("getFocusItem", 70030, 0)
	.addNative("getItem", 75043, 1)
	.addNative("remove", 70090, 1)
	.addNative("clear", 70089, 0)
	.addNative("getContext", 70116, 1)
	.addNative("getCheckedCells", 70123, 0)
	.addNative("deleteMode", 70124, 1)
	.addNative("endpulltorefresh", 75017, 1)
	.addNative("endpushtorefresh", 75065, 1)
	.addNative("runpulltorefresh", 75084, 1)
	.addNative("runpushtorefresh", 75085, 1)
	.addNative("play", 75041, 0)
	.addNative("stop", 75042, 0)
	.addNative("scrollTo", 75044, 2)
	.addNative("pageUp", 75047, 0)
	.addNative("pageDown", 75048, 0)
	.addNative("refresh",	75071,   				0)
	.addNative("evalJs",	75073, 					1)
	.addNative("evalJsFile",75075, 					1)
	.addNative("select", 	75076, 					1)
	.addNative("datetime", 	75077, 					1)
	.addNative("startTrans",75078, 					0)
	.addNative("endTrans",75079, 					0)
	.addNative("setDisplayPage",75129, 				2)
	
	.addNative("align", 			70059, 					-1)
	.addNative("animation", 		70146, 					-1)
	.addNative("arrow", 			70126, 					-1)
	.addNative("alt", 				70202,   				-1)
	.addNative("background", 		70041, 					-1)
	.addNative("background_focus",   70108, 				-1)
	.addNative("background_down",   70110, 					-1)
	.addNative("backgroundalign",   70063,    				-1)
	.addNative("badgenumber",    	70136,    				-1)
	.addNative("bgcolor",    		70043,    				-1)
	.addNative("border",    		70112,    				-1)
	.addNative("bordercolor",    	70114,    				-1)
	.addNative("cache",    			75013,    				-1)
	.addNative("caption",    		70005,    				-1)
	.addNative("checked",    		70018,    				-1)
	.addNative("commonphrase",		70083,					-1)
	.addNative("color",    			70031,    				-1)
	.addNative("class",    			70144,    				-1)
	.addNative("clickX",    		70117,    				-1)
	.addNative("clickY",    		70118,    				-1)	
	.addNative("checkbox",    		70128,    				-1)
	.addNative("childNodes",        75018,    				-1)
	.addNative("cutline",    		70152,    				-1)
	.addNative("cutlineColor",    	75045,    				-1)
	.addNative("clientWidth",    	70172,    				-1)
	.addNative("clientHeight",    	70174,    				-1)
	.addNative("compress_rate", 	70186,    				-1)	
	
	.addNative("currentID", 		70188,    				-1)
	.addNative("comments1", 		70190,    				-1)
	.addNative("comments2", 		70192,    				-1)
	.addNative("comments3", 		70194,    				-1)
	.addNative("describe", 			70196,    				-1)
	.addNative("desp", 				75011,    				-1)
	.addNative("digest", 			70099,    				-1)
	.addNative("dock",				70065,					-1)
	.addNative("displayPage",		75032,					-1)
	.addNative("disabled", 			75051,    				-1)	
	.addNative("dataset", 			75082,    				-1)
	.addNative("enable_audio", 		70071,    				-1)
	.addNative("enable_download", 	70077,    				-1)
	.addNative("enable_open", 		70079,    				-1)
	.addNative("enable_photography",70069,    				-1)
	.addNative("enable_preview", 	70075,    				-1)
	.addNative("enable_video", 		70073,    				-1)
	.addNative("enable", 			70026,    				-1)
	.addNative("enableadd", 		70067,    				-1)
	.addNative("enabledel", 		70024,    				-1)
	.addNative("endyear", 			70162,    				-1)
	.addNative("ellipsis", 			75107,    				-1)
	.addNative("filetype",    		70020,    				-1)
	.addNative("format", 			70051,    				-1)
	.addNative("focusindex", 		75015,    				-1)
	.addNative("groupbarbgcolor",	75113,					-1)
	.addNative("height",    		70039,    				-1)
	.addNative("href",    			70011,    				-1)
	.addNative("hrefLocation",    	70022,    				-1)
	.addNative("offsetHeight",		75125,        			-1)
	.addNative("icon",             	70091,    				-1)
	.addNative("icon_down",		    75037,    				-1)
	.addNative("icon_focus",	    75039,    				-1)
	.addNative("id",    			70015,    				-1)
	.addNative("innerMSC",    		70035,    				-1)
	.addNative("items",    			70028,    				-1)
	.addNative("invert",    		70140,    				-1)	
	.addNative("verticalalign",		70154,   				-1)
	.addNative("input", 			75057,    				1)
	.addNative("indicatorsrc",  	75094,    				-1)
	.addNative("indexbarcolor",		75115,					-1)
	.addNative("lefticon",    		70134,    				-1)
	.addNative("lefticonsize",		75086,   				-1)
	.addNative("line", 				70081,    				-1)
	.addNative("rows", 				70081,    				-1)
	.addNative("listcells", 		70132,    				-1)
	.addNative("loop", 				70119,    				-1)
	.addNative("left", 				75066,    				-1)
	.addNative("lockMove", 			75130,    				-1)
	
	.addNative("mode", 				70085,    				-1)
	.addNative("minposition", 		75090,        			-1)
	.addNative("maxposition", 		75092,        			-1)
	
	.addNative("name", 				70047,    				-1)
	.addNative("namecolor", 		75121,    				-1)
	.addNative("options", 			70055,    				-1)
	
	.addNative("onpulltorefresh",	75026,					-1)
	.addNative("onpushtorefresh",	75061,					-1)
	.addNative("offsetHeight",		70164,            		-1)
	
	.addNative("offsetWidth",		70166,             		-1)
	.addNative("offsetLeft",		70168,              	-1)
	
	.addNative("offsetTop",			70170,               	-1)
	.addNative("ontouchmove",		75134,     				-1)
	.addNative("onTouchDown",		75136,     				-1)
	.addNative("onTouchUp",			75138,      			-1)
	
	.addNative("prefetch", 			70142,   				-1)
	.addNative("pulltorefresh",		75028,					-1)
	.addNative("pushtorefresh",		75063,					-1)
	.addNative("pageCount",     	75053,    				-1)
	.addNative("prompt_left",		70198,		        	-1)
	.addNative("prompt_right",		70200,		        	-1)
	.addNative("parameter",    	    75132,    	        	-1)
	
	.addNative("readonly",    		70049,    				-1)
	.addNative("readOnly",    		70049,    				-1)
	.addNative("righticon",    		70138,    				-1)
	.addNative("righticonsize",		75088,					-1)
	.addNative("rotatetime",    	75096,    				-1)
	.addNative("rotatemode",    	75098,    				-1)
	.addNative("rotateX",    		75100,    				-1)
	.addNative("rotateY",    		75102,    				-1)
	
	.addNative("selected", 			70057,    				-1)
	.addNative("selectedIndex", 	70087,    				-1)
	.addNative("selectedItems", 	70102,    				-1)
	.addNative("size", 				70033,    				-1)
	.addNative("sndcaption", 		70093,    				-1)
	.addNative("src", 				70013,    				-1)
	.addNative("src_focus", 		70104,    				-1)	
	.addNative("src_down", 			70106,    				-1)
	.addNative("style", 			70150,    				-1)
	.addNative("subcaption", 		70095,    				-1)
	.addNative("subcaptionwidth", 	70097,    				-1)
	.addNative("startyear", 		70160,    				-1)
	.addNative("scrollWidth", 		70176,    				-1)
	.addNative("scrollHeight", 		70178,    				-1)
	.addNative("scrollLeft", 		70180,    				-1)
	.addNative("scrollTop", 		70182,    				-1)
	.addNative("showpercentage",	70184,    				-1)
	.addNative("sequence",			75104,					-1)
	.addNative("startRotate",		75106,					0)
	.addNative("selectedcolor",		75111,					1)
	.addNative("selfadapt", 		75117,    				-1)
	.addNative("startglanima", 		70204,    				3)
	.addNative("stopglanima", 		70205,    				-1)
	.addNative("tabitems", 			70148,    				-1)	
	.addNative("target", 			70045,    				-1)
	.addNative("text",              70003,    				-1)
	.addNative("type",              70001, 				-1)
	.addNative("treeitems",			70156,					-1)
	.addNative("childurl",			70158,					-1)
	.addNative("top", 				75068,    				-1)
	.addNative("currentY",			75123,					-1)
	.addNative("url", 				75035,     				-1)
	.addNative("loadingbgcolor", 	75059,     				-1)
	.addNative("valign", 			70061,    				-1)
	.addNative("value", 			70007,    				-1)
	.addNative("visible", 			70009,    				-1)
	.addNative("volume",			70121,					-1)
	.addNative("width", 			70037,    				-1)
	.addNative("writeable", 		70053,    				-1)
	;



	/**
	 * The context supplies context.host, the page that several setters attach to, relayout against
	 * or ask for a priority. evalNative does nothing while element is null.
	 */
	public ElementBinding(MscDocument context) {
		super(nativeMethods);
		this.context = context;
	}

	/**
	 * A read writes its value into args at slot index. A write takes the new value from that same
	 * slot as a string, int, boolean or object. code starts at -1 and keeps it in cases that set
	 * nothing. It reaches notifyChange only after a break: the null-element check, the default
	 * branch and the empty-argument exits of evalJs and evalJsFile return without notifying.
	 */
	@Override
	public void evalNative(int methodId, b_2 args, int index, int argLength) {
		Object ret = null;
		String value = null;
		InputStream is = null;
		byte code = -1;
		if (element == null) {
			return;
		}
		// For a property the id given to addNative reads the value and the id after it writes it.
		switch (methodId) {
		// The same property maps to allowDelete on a BinaryAttachmentPanel and to enabled on a ChoiceItem.
		// Other elements read false.
		case 70079: {
			int opt = 0;
			if (element instanceof BinaryAttachmentPanel) {
				opt = ((BinaryAttachmentPanel)element).allowDelete ? 1 : 0;
			} else if(element instanceof ChoiceItem) {
				opt = ((ChoiceItem)element).enabled ? 1 : 0;
			}
			args.a(index, opt != 0);
			break;
		}
		// A ChoiceItem is marked dirty along with the new flag, while the panel relayouts at once.
		// Neither path sets code, so the change is notified with -1.
		case 70080: {
			boolean bEnable = args.a(index);
			if (element instanceof BinaryAttachmentPanel) {
				BinaryAttachmentPanel panel = (BinaryAttachmentPanel) element;
				panel.allowDelete = bEnable;
				panel.updateLayout(); 
			} else if(element instanceof ChoiceItem) {
				ChoiceItem item = (ChoiceItem)element;
				item.dirty = true;
				item.enabled = bEnable;
			}
			break;
		}
		// The same name reads a number on a TextArea and the text string on a Paragraph.
		case 70081:
			if (element instanceof TextArea) {
				args.a(index, ((TextArea)element).rows);
			} else if (element instanceof Paragraph) {
				Paragraph mscStringItem = (Paragraph)element;
				String textValue = mscStringItem.getText();
				args.a(index, textValue);
			}
			break;		
		case 70082: {
			String str = args.f(index);
			// A row count that does not parse falls back to 3. Paragraph ignores the number and
			// replaces its text only when the old text is non-null and differs from the new text.
			int rows = StringUtils.parseInt(str, 3);
			if (element instanceof TextArea) {
				// The return of setRows becomes the code passed to notifyChange.
				code = ((TextArea)element).setRows(rows);
			} else if (element instanceof Paragraph) {
				
				Paragraph mscStringItem = (Paragraph)element;
				String oldValue = mscStringItem.getText();
				if (oldValue != null && !oldValue.equals(str)) {
					mscStringItem.setText(str);					
					code = 1;
				}
			}
			break;
		}
		// ret is never reassigned, so elements of another type read null here and in every later
		// read that falls back to ret.
		case 70083:
			args.a(index, element instanceof TextArea ? ((TextArea) element).commonPhrase : ret);
			break;
		// A non-empty phrase turns custom input on in the editor, and null or "" turns it off,
		// before the phrase is stored. Only a TextArea reports code 1.
		case 70084:{
			String commonPhrase = args.f(index);
			if (element instanceof TextArea) {
				TextArea textField = (TextArea)element;
				if (commonPhrase != null && !commonPhrase.equals("")) {
					textField.getEditor().setCustomInputEnabled(true);
				} else {
					textField.getEditor().setCustomInputEnabled(false);
				}
				textField.setCommonPhrase(commonPhrase);
				code = 1;
			}
			break;
		}
		case 70085:
			args.a(index, element instanceof ModeHolder ? ((ModeHolder)element).getMode() : ret);
			break;
		// setMode returns the code, so a ModeHolder decides whether the change is reported.
		case 70086:
			value = args.f(index);
			if (element instanceof ModeHolder) {
				code = ((ModeHolder)element).setMode(value);				
			}			
			break;
		case 70087:
			// SelectBox positions start at 1 and script indexes at 0, so script index 0 is
			// position 1. Elements that are not a SelectBox read 0.
			args.a(index, element instanceof SelectBox ? ((SelectBox)element).getSelectedPosition() - 1 : 0);
			break;
		case 70088: {
			// For example, script index 2 selects position 3.
			int selectedIndex = args.b(index);
			if (element instanceof SelectBox) {
				((SelectBox)element).setSelectedPosition(selectedIndex + 1);
			}
			break;
		}
		// Falls back to className when the inline style is null or empty, and to "" when both are
		// null, so this read never yields null.
		case 70150: {
			String style = element.style;
			if (StringUtils.isEmpty(style)) {
				style = element.className;
			}
			args.a(index, style == null ? "" : style);
			break;
		}
		case 70151:
			value = args.f(index);
			// A DateTimeItem breaks with code still -1.
			if (element instanceof DateTimeItem) {
				((DateTimeItem) element).setTheme(value);
				break;
			}
			if(element instanceof com.calvolia.lcdui.PhoneBook){
				((com.calvolia.lcdui.PhoneBook)element).setTheme(value);
				code = 1;
				break;
			}
			// Auto-wrapping Paragraph also locks the view to the host and notifies with 0. Other
			// elements notify with 1.
			if (element instanceof Paragraph && ((Paragraph)element).getWrap()) {
				
				element.style = value;
				element.applyClassStyle((Screen)context.host, null);
				ViewLock.relayout(context.host, element);
				code = 0;
				break;
			}
			
			element.style = value;
			
			element.applyClassStyle((Screen)context.host, null);
			
			code = 1;
			break;
		// Builds a new child-node list from the element on each read, with the same helper that
		// childNodes (75018) uses.
		case 70156:
			args.a(index, StorageTools.buildChildNodes(context, element));
			break;
		// A TextInputItem first adds the host page to its model and then adds each tree item in
		// array order. A TreeItem attaches to the host as a list display and gains each entry as a
		// child. Every entry must wrap an ElementBinding whose element is a TreeItem, or the casts
		// throw. code is 0 for every element type.
		case 70157: {
			b_2 arr = (b_2)args.e(index);
			if (element instanceof TextInputItem){
				TextInputItem tree = (TextInputItem)element;
				tree.pageLayout.getModel().addItem((Component) context.host);
				
				TreeItem[] node = new TreeItem[arr.a()];	
				
				for (int i = 0; i < arr.a(); i++) {
					node[i] = (TreeItem)((ElementBinding) (arr.e(i))).element;
					tree.pageLayout.getModel().addItem(node[i]);
				}

			} else if(element instanceof TreeItem){
				TreeItem treeitem = (TreeItem)element;
				treeitem.attach((com.calvolia.lcdui.ListDisplay) context.host);
				TreeItem[] node = new TreeItem[arr.a()];
				for (int i = 0; i < arr.a(); i++) {
					node[i] = (TreeItem)((ElementBinding) (arr.e(i))).element;
					treeitem.addChild(node[i]);					
				}					

			}
			code = 0;
			break;
		}
		// Reads the TreeItem description; a null description or a non-tree element gives "".
		case 70158: {
			String url = "";
			if(element instanceof TreeItem){
			url = ((TreeItem)element).description;
			}
			args.a(index, url == null ? "" : url);
			break;
		}
		// Existing children are cleared before the new description is stored, and the manager is
		// refreshed only when one is set. code stays -1.
		case 70159: {
			value = args.f(index);
			if(element instanceof TreeItem){
				TreeItem treeItem = (TreeItem)element;
				if (treeItem.getChildren() != null) {
					treeItem.getChildren().clear();
				}
				treeItem.description = value;
				
				if(treeItem.getManager() != null)treeItem.getManager().refresh();
			}
			break;
		}
		// Non-Component elements leave the slot untouched, as in the other size and position reads
		// below.
		case 70164:
			if(element instanceof Component){				
				args.a(index, Integer.valueOf(((Component)element).getHeight()));
			}
			break;
		case 70166:	
			if(element instanceof Component){				
				args.a(index, Integer.valueOf(((Component)element).getWidth()));
			}
			break;
		case 70168:
			if(element instanceof Component){
				Component component=(Component)element;
				// Priority 7 is the value attachTo is given by the left and top setters. Such
				// text reports its stored script position instead of the measured offset.
				if (component.priority==7 && component instanceof Paragraph){
					args.a(index, Integer.valueOf(((Paragraph)component).leftValue));
				}else {
					args.a(index, Integer.valueOf(((Component)element).getPositionX()));
				}
			}
			break;
		case 70170:
			if(element instanceof Component){
				Component component=(Component)element;
				if (component.priority==7 && component instanceof Paragraph){
					args.a(index, Integer.valueOf(((Paragraph)component).topValue));
				}else {
					args.a(index, Integer.valueOf(component.getPositionY()));
				}
			}
			break;
		// clientWidth and clientHeight use getInnerWidth and getInnerHeight, where offsetWidth and
		// offsetHeight use getWidth and getHeight.
		case 70172:
			if(element instanceof Component){				
				args.a(index, Integer.valueOf(((Component)element).getInnerWidth()));
			}
			break;
		case 70174:
			if(element instanceof Component){				
				args.a(index, Integer.valueOf(((Component)element).getInnerHeight()));
			}
			break;
		// Only Paragraph and HtmlContainer report a content size; every other element reads 0.
		case 70176: {
			int scroll = 0;
			if (element instanceof Paragraph) {
				scroll = ((Paragraph)element).getTotalWidth();
			} else if (element instanceof HtmlContainer) {
				scroll = ((HtmlContainer)element).getTotalWidth();
			}
			args.a(index, Integer.valueOf(scroll));
			break;
		}
		case 70178: {
			int scroll = 0;
			if (element instanceof Paragraph) {
				scroll = ((Paragraph)element).getTotalHeight();
			} else if (element instanceof HtmlContainer) {
				scroll = ((HtmlContainer)element).getTotalHeight();
			}
			args.a(index, Integer.valueOf(scroll));
			break;
		}
		// The offset is reported only when overflow is enabled on that axis. Otherwise, and for
		// other types, 0 is written.
		case 70180: {
			int scroll = 0;
			if (element instanceof Paragraph) { 
				Paragraph scrollable = (Paragraph)element;
				if (scrollable.overflowXEnabled) {
					scroll = scrollable.getLayoutScrollX();
				}
			} else if (element instanceof HtmlContainer) {
				HtmlContainer scrollable = (HtmlContainer)element;
				if (scrollable.overflowXEnabled) {
					scroll = scrollable.getLayoutScrollX();
				}
			}
			args.a(index, Integer.valueOf(scroll));
			break;
		}
		case 70182: {
			int scroll = 0;
			if (element instanceof Paragraph) { 
				Paragraph scrollable = (Paragraph)element;
				if (scrollable.overflowYEnabled) {
					scroll = scrollable.getLayoutScrollY();
				}
			} else if (element instanceof HtmlContainer) {
				HtmlContainer scrollable = (HtmlContainer)element;
				if (scrollable.overflowYEnabled) {
					scroll = scrollable.getLayoutScrollY();
				}
			}
			args.a(index, Integer.valueOf(scroll));
			break;
		}
		case 70184:
			args.a(index, element instanceof SeekBarItem ? ((SeekBarItem)element).getShowPercentage() : ret);
			break;
		// setShowPercentage returns the code, like the prompt setters below.
		case 70185:
			value = args.f(index);
			if (element instanceof SeekBarItem) {
				code = ((SeekBarItem)element).setShowPercentage(value);				
			}
			break;
		case 70186:
			if (element instanceof Spacer) {
				Spacer boxImage = (Spacer) element;
				args.a(index, Integer.valueOf(boxImage.getCompressRate()));
			}
			break;
		// Only values ending in "%" are taken: "80%" sets 80 and "abc%" parses to the fallback 0.
		// A lone "%" (length 1) or a value without the sign is ignored. code stays -1 in every
		// case.
		case 70187: {
			String strValue = args.f(index);
			if (element instanceof Spacer && !StringUtils.isEmpty(strValue) && StringUtils.endsWith(strValue, "%")) {
				int len = strValue.length();
				
				if (len > 1) {
					String strInt = strValue.substring(0, len - 1);
					int intValue = StringUtils.parseInt(strInt, 0);
					((Spacer)element).setCompressRate(intValue);						
				}
			}
			break;
		}
		// currentID is the selected value of an ItemList; other elements leave the slot unchanged.
		case 70188:
			if (element instanceof ItemList) {
				args.a(index, ((ItemList)element).getSelectedValue());
			} 
			break;
		// comments1, comments2, comments3 and describe map to the tooltip, icon, extra and value
		// of a ListItem. Their setters set no code, so they notify with -1.
		case 70190:
			if (element instanceof ListItem) {
				args.a(index, ((ListItem)element).getTooltip());
			} 
			break;
		case 70191:
			value = args.f(index);
			if (element instanceof ListItem) {
				((ListItem)element).setTooltip(value);
			} 
			break;
		case 70192:
			if (element instanceof ListItem) {
				args.a(index, ((ListItem)element).getIcon());
			} 
			break;
		case 70193:
			value = args.f(index);
			if (element instanceof ListItem) {
				((ListItem)element).setIcon(value);
			} 
			break;
		case 70194:
			if (element instanceof ListItem) {
				args.a(index, ((ListItem)element).getExtra());
			} 
			break;
		case 70195:
			value = args.f(index);
			if (element instanceof ListItem) {
				((ListItem)element).setExtra(value);
			} 
			break;
		case 70196:
			if (element instanceof ListItem) {
				args.a(index, ((ListItem)element).getValue());
			} 
			break;
		case 70197:
			value = args.f(index);
			if (element instanceof ListItem) {
				((ListItem)element).setValue(value);
			} 
			break;
		case 70198:
			args.a(index, element instanceof SeekBarItem ? ((SeekBarItem)element).getPromptLeft() : ret);
			break;
		case 70199:
			value = args.f(index);
			if (element instanceof SeekBarItem) {
				code = ((SeekBarItem)element).setPromptLeft(value);				
			}
			break;
		case 70200:
			args.a(index, element instanceof SeekBarItem ? ((SeekBarItem)element).getPromptRight() : ret);
			break;
		case 70201:
			value = args.f(index);
			if (element instanceof SeekBarItem) {
				code = ((SeekBarItem)element).setPromptRight(value);
			}
			break;
		// Reads three string arguments from index + 2 through index + 4 and hands them to
		// startAnimation in that order.
		case 70204:
			if (element instanceof AnimationContainer) {
				((AnimationContainer)element).startAnimation(args.f(index + 2), args.f(index + 3), args.f(index + 4));
			}
			break;
		case 70205:
			if (element instanceof AnimationContainer) {
				((AnimationContainer)element).stopAnimation();
			}
			break;
		case 75011:
			args.a(index, element instanceof IconItem ? ((IconItem)element).getDesp() : ret);
			break;
		// The IconItem setters for desp, icon_down and icon_focus each return the code passed to
		// notifyChange.
		case 75012:
			value = args.f(index);
			if (element instanceof IconItem) {
				code = ((IconItem)element).setDesp(value);
			}
			break;
		case 75013:
			// Elements that are not a Component read "".
			args.a(index, element instanceof Component ? ((Component)element).getCacheValue() : "");
			break;
		case 75014:
			value = args.f(index);
			if (element instanceof Component) {
				((Component)element).setCache(value);
			}
			break;
		case 75015:
			// Elements that are not a Tab read -1.
			args.a(index, element instanceof Tab ? ((Tab)element).getFocusIndex() : -1);
			break;
		case 75016: {
			int focusIndex = args.b(index);
			if (element instanceof Tab) {
				code = ((Tab)element).setFocusIndex(focusIndex);
			}
			break;
		}
		// Only a Container is passed to the command processor, with command 90. Other elements do
		// nothing, and code stays -1 either way.
		case 75017:
			if (element instanceof Container){
				ScriptBridge.processor.processCmd(null, (byte) 90, element);
			}
			break;
		case 75018:
			args.a(index, StorageTools.buildChildNodes(context, element));	
			break;
		// A Paragraph clears its children only when the host is a Screen, then links each entry.
		// An ExpandableItem first attaches itself to a CachedPage host at its own index. code is 1
		// even when the element is neither type.
		case 75019: {
			b_2 arr = (b_2)args.e(index);
			if (element instanceof Paragraph) {
				Paragraph parent = (Paragraph)element;
				Screen screen;
				if (context.host instanceof Screen) {
					screen = (Screen) context.host;
					
					parent.clearChildren();
				}
				// Elements already owned by a page are cloned before linking, so the original
				// is never moved. Every array entry must wrap an ElementBinding, or the
				// cast throws.
				for (int i = 0; i < arr.a(); i++) {
					
					Element ele = ((ElementBinding) (arr.e(i))).element;
					if(ele.owner != null) {
					  Element cele = (Element)ele.clone();
					  parent.linkChildren(cele, parent);
					}
					else{
						parent.linkChildren(ele, parent); 
					}
				}
			} else if(element instanceof ExpandableItem) {
				ExpandableItem host = (ExpandableItem)element;
				if (context.host instanceof CachedPage) {
					host.attachToParent((CachedPage) context.host, host.index);
				}
				
				for (int i = 0; i < arr.a(); i++) {					
					Element ele = ((ElementBinding) (arr.e(i))).element;
					if(ele.owner != null) {
					  Element cele = (Element)ele.clone();
					  host.addChild(context.host, cele);
					}
					else{
						host.addChild(context.host, ele);
					}
				}
			}
			code = 1;
			break;
		}
		// Key handlers are held as script strings, while the pull, push, page-change and touch
		// handlers below are stored as arbitrary objects.
		case 75020:
			if (element instanceof HtmlContainer) {
				args.a(index, ((HtmlContainer)element).onKeyDownScript);
			}
			break;
		case 75021:
			if (element instanceof HtmlContainer) {
				((HtmlContainer)element).onKeyDownScript = args.f(index);
			}
			break;
		case 75022:
			if (element instanceof HtmlContainer) {
				args.a(index, ((HtmlContainer)element).onKeyUpScript);
			}
			break;
		case 75023:
			if (element instanceof HtmlContainer) {
				((HtmlContainer)element).onKeyUpScript = args.f(index);
			}
			break;
		case 75024:
			if (element instanceof HtmlContainer) {
				args.a(index, ((HtmlContainer)element).onKeyPressScript);
			}
			break;
		case 75025:
			if (element instanceof HtmlContainer) {
				((HtmlContainer)element).onKeyPressScript = args.f(index);
			}
			break;
		case 75026:
			if (element instanceof Container) {
				args.a(index, ((Container)element).onPullRefresh);
			}
			break;
		case 75027:
			if (element instanceof Container) {
				((Container)element).onPullRefresh = args.e(index);
			}
			break;
		case 75028:
			if (element instanceof Container) {
				args.a(index, ((Container)element).getPullRefresh());
			}
			break;
		// setPullToRefresh and setPullPush return the code passed to notifyChange.
		case 75029:
			if (element instanceof Container) {
				code = ((Container)element).setPullToRefresh(args.a(index));
			}
			break;
		// Stores the long-click handler object on every element except MenuItem2 and ChoiceItem,
		// which ignore the write.
		case 75031:
			if (!(element instanceof MenuItem2) && !(element instanceof ChoiceItem)) {
				element.longClickHandler = args.e(index);
			}
			break;
		case 75032:
			if (element instanceof Container) {
				args.a(index, ((Container)element).getDisplayPage());
			}
			break;
		// Moves to the given page with the flag true, the same call pageUp and pageDown make. code
		// is 0 even when the element is not a Container.
		case 75033:
			if (element instanceof Container) {
				((Container)element).setDisplayPage(args.b(index), true);
			}
			code = 0;
			break;
		// Read with getAttribute, so any element type answers.
		case 75035:
			args.a(index, element.getAttribute("url"));	
			break;
		case 75036: {			
			element.setAttribute("url", args.f(index));
			// A host that is not a MarkerLayer yields priority -1. A WebComponent breaks before the
			// assignment, so it notifies with -1 after loading the new source.
			byte priority = context.host instanceof MarkerLayer ? ((MarkerLayer)context.host).getPriority((Object) element) : (byte) -1;
			if(element instanceof WebComponent){
				((WebComponent)element).loadSource(args.f(index));
				break;
			}
			code = priority;
			break;
		}
		case 75037:
			args.a(index, element instanceof IconItem ? ((IconItem)element).getIconDown() : ret);
			break;
		case 75038:
			value = args.f(index);
			if (element instanceof IconItem) {
				code = ((IconItem)element).setIconDown(value);
			}
			break;
		case 75039:
			args.a(index, element instanceof IconItem ? ((IconItem)element).getIconFocus() : ret);
			break;
		case 75040:
			value = args.f(index);
			if (element instanceof IconItem) {
				code = ((IconItem)element).setIconFocus(value);
			}
			break;
		// dispose runs before start, so a task that is already running is torn down before it
		// starts again. Both play and stop write null as their result.
		case 75041:
			if(element instanceof MusicTask){
				((MusicTask)element).dispose();
				((MusicTask)element).start();
			}
			args.a(index, null);
			break;
		case 75042:
			if(element instanceof MusicTask){
				((MusicTask)element).dispose();
			}
			args.a(index, null);
			break;
		// The key comes from index + 2 as a string, and the matching item returns its script
		// object built for this context. Other elements read null.
		case 75043:
			args.a(index, element instanceof SelectBox ? ((SelectBox)element).getItem(args.f(index + 2)).getScriptObject(context) : ret);
			break;	
		// x and y fall back to -1 when they do not parse, so scrollTo("a", "5") sends x = -1 and y
		// = 5 to command 36 with the element. Any exception is printed and swallowed, and code
		// stays -1.
		case 75044: {
			int x, y;	
			int xParam = index + 2;
			try {
				x = StringUtils.parseInt(args.f(xParam), -1); 
				y = StringUtils.parseInt(args.f(index + 3), -1);
				ScriptBridge.processor.processCmd(null, (byte) 36, new Object[]{element, x, y});					
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			break;
		}
		// For example, "ff" becomes "#0000ff" and "abc" becomes "#000abc", while six or more
		// characters get no padding.
		case 75045:
			if(element instanceof Tab){
				value = ((Tab)element).getCutlineColor();
				int len = value.length();
				// pad to six hex digits behind '#'
				args.a(index, "#" + (len == 1 ? "00000" : len ==2 ? "0000" : 
					len == 3? "000" : len == 4 ? "00" : len == 5 ? "0" :  len == 6 ? "" :  "") + value);
			}	
			break;
		// code is 0 whatever the element type.
		case 75046:
			value = args.f(index);
			if(element instanceof Tab){
				((Tab)element).setCutlineColor(value);
			}	
			code = 0;
			break;
		// For example, page 2 becomes 1 for pageUp and 3 for pageDown.
		case 75047:
			if (element instanceof Container) {
				((Container)element).setDisplayPage(((Container)element).displayPage - 1, true);				
			}
			break;
		case 75048:
			if (element instanceof Container) {
				((Container)element).setDisplayPage(((Container)element).displayPage + 1, true);
			}
			break;
		case 75049:
			if (element instanceof Container) {
				args.a(index, ((Container)element).onPageChanged);
			}
			break;
		case 75050:
			if (element instanceof Container) {
				((Container)element).onPageChanged = args.e(index);
			}
			break;
		// disabled is the inverse of isEnabled: writing true calls setEnabled(false). The write
		// always notifies with 0.
		case 75051:
			args.a(index, !element.isEnabled());
			break;
		case 75052: {
			boolean disabled = args.a(index);
			element.setEnabled(!disabled);
			code = 0;
			break;
		}
		case 75053:
			if (element instanceof Container) {
				args.a(index, ((Container)element).pageCount);
			}
			// An element that is both Container and Tab ends with the Tab page count, because
			// this write comes last.
			if(element instanceof Tab){
				args.a(index, ((Tab)element).getPageCount());
			}
			break;
		case 75054: {
			// A value that does not parse falls back to 5 before reaching setPageIndex, whose
			// return becomes the code.
			int pageIndex = StringUtils.parseInt(args.f(index), 5);
			if(element instanceof Tab){
				Tab grid = (Tab)element;
				code = grid.setPageIndex(pageIndex);
			}
			break;
		}
		// Reads "" when no enter script is set; non-EditField elements leave the slot unchanged.
		case 75055:
			if(element instanceof EditField){
				String clickEnterScript = element.onEnterClick;
				if(!StringUtils.isEmpty(clickEnterScript)){
					args.a(index, clickEnterScript);
				}else{
					args.a(index, "");
				}
			}
			break;
		// Clears the string form of the enter handler and stores the given object in
		// enterClickTarget instead.
		case 75056:
			if(element instanceof EditField){
				element.onEnterClick = null;				
				((EditField)element).enterClickTarget = args.e(index);
			}
			break;
		// The flag comes from index + 2. When true, the UI show is posted only if the layout
		// manager and its edit text both exist, and then the editor opens. When false, the show is
		// posted unconditionally. Other elements ignore the call.
		case 75057: {
			Boolean popupShow = args.a(index + 2);					
			if (element instanceof EditField) {
				if(popupShow){
					if(DHLayoutManager.getInstance() != null && DHLayoutManager.getInstance().editText != null){
						PlatformUtil2.postShowUi();
					}
					((EditField)element).openEditor();
				}else{
					PlatformUtil2.postShowUi();
				}				
			}			
			break;
		}
		// Both ids are accepted without effect and still notify with -1.
		case 75058:
		case 75082:
			break;
		case 75059:
			value = element.getAttribute("loadingbgcolor");		
			args.a(index, value);
			break;
		// The value is stored as an attribute on any element. code is the host's priority when the
		// host is a MarkerLayer, and -1 otherwise.
		case 75060:
			value = args.f(index);
			element.setAttribute("loadingbgcolor", value);
			
			if(context.host instanceof MarkerLayer){
				code = ((MarkerLayer)context.host).getPriority((Object) element);
			}			
			break;
		case 75061:
			if (element instanceof Container) {
				args.a(index, ((Container)element).onPushRefresh);
			}
			break;
		case 75062:
			if (element instanceof Container) {
				((Container)element).onPushRefresh = args.e(index);
			}
			break;
		case 75063:
			if (element instanceof Container) {
				args.a(index, ((Container)element).getPushRefresh());
			}
			break;
		case 75064:
			if (element instanceof Container) {
				code = ((Container)element).setPullPush(args.a(index));
			}
			break;
		case 75065:
			if (element instanceof Container){
				ScriptBridge.processor.processCmd(null, (byte) 99, element);
			}
			break;
		// Nothing is written until left has been set, so the slot keeps its prior contents; top
		// behaves the same way.
		case 75066:
			if (element instanceof Paragraph) {
				Paragraph parent = (Paragraph)element;
				if (parent.hasLeft) {
					args.a(index, Integer.valueOf(parent.leftValue));
				}
			} 			
			break;
		case 75067:
			value = args.f(index);
			
			if (element instanceof Paragraph) {
				Paragraph parent = (Paragraph)element;
				if(value != null && !value.trim().equals("")){
					parent.hasLeft = true;
					ComponentBuilder.setLeft(parent, value);

					// The position is applied only once both left and top have been given. Setting
					// left alone only records it. Blank or whitespace values are ignored and
					// hasLeft stays as it was.
					if (parent.hasTop && parent.hasLeft) {
						code = ((Paragraph)element).attachTo(context.host, (byte) 7);
					}
				}
			} 
			break;
		case 75068:
			if (element instanceof Paragraph) {
				Paragraph parent = (Paragraph)element;
				if (parent.hasTop) {
					args.a(index, Integer.valueOf(parent.topValue));
				}
			} 
			break;
		// Mirrors the left setter: a non-blank top attaches with priority 7 only once left has
		// also been given.
		case 75069:
			value = args.f(index);
			
			if (element instanceof Paragraph) {
				Paragraph parent = (Paragraph)element;
				if(value != null && !value.trim().equals("")){
					parent.hasTop = true;
					ComponentBuilder.setTop(parent, value);

					if (parent.hasTop && parent.hasLeft) {
						code = ((Paragraph)element).attachTo(context.host, (byte) 7);
					}
				}
			} 
			break;	
		case 75071:
			// A fullscreen WebPanel is not reloaded.
			if (element instanceof WebPanel && !((WebPanel)element).isFullscreen()) {
				((WebPanel)element).reload();					
			}
			break;
		// The script comes from index + 2 and is logged before use. An empty script returns
		// without notifying. Otherwise the case breaks and notifies with -1, even after a printed
		// exception.
		case 75073:{
			String script = args.f(index + 2);
			MscLogger.logMessage("DHS ID_EVALJS _script ="+script);
			if (!StringUtils.isEmpty(script)) {				
				try {			
					// A fullscreen WebPanel ignores the script. Only a WebComponent writes a result
					// back.
					if (element instanceof WebPanel && !((WebPanel)element).isFullscreen()) {
						((WebPanel)element).showMessage(script);						
					} else if(element instanceof WebComponent){						
						Object result = ((WebComponent)element).callScript(script);	
						MscLogger.logMessage("DHS PDR EVALJS ret ="+result);
						args.a(index, result);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			return;
		}
		// The path comes from index + 2. An empty path or one starting with "?" returns without
		// notifying. For a non-fullscreen WebPanel the path is resolved against the panel's URL
		// and read as text without a BOM, and a non-empty result goes to showMessage. The stream
		// is closed in finally on both outcomes.
		case 75075: {
			String filePath = args.f(index + 2);
			
			if (!StringUtils.isEmpty(filePath) && !filePath.startsWith("?")) {
				try {
					if (element instanceof WebPanel && !((WebPanel)element).isFullscreen()) {
						WebPanel browser = (WebPanel)element;
						String absPath = StringUtils.resolveUrl(browser.getUrl(), filePath);
						is = FileUtil.openInputStream(FileUtil.open(absPath));
						String script = ComponentBuilder.readTextWithoutBom(is);
						if (null != browser && !StringUtils.isEmpty(script)) {
							browser.showMessage(script);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					MscLogger.logMessage("DHS_WebView ID_EVALJSFILE error");
				} finally {
					StreamUtil.closeQuietly(is);
				}
				break;
			}
			return;
		}
		// Only when the flag at index + 2 is true does a SelectBox receive a click on itself at
		// 0,0 with code 11.
		case 75076: {
			boolean showSelect = args.a(index + 2);
			
			if (element instanceof SelectBox && showSelect) {
				((SelectBox)element).componentClick((SelectBox)element, 0, 0, 11);
			}
			break;
		}
		// The date field gets the click when it exists, is enabled and is not read-only. Only
		// otherwise does the time field get it, under the same three tests. If neither passes,
		// nothing happens.
		case 75077: {
			boolean showDatetime = args.a(index + 2);
			if (element instanceof DateTimeItem && showDatetime) {				
				DateTimeField tmpField = ((DateTimeItem)element).getDateItem();
				DateTimeField tmpField2 = ((DateTimeItem)element).getTimeItem();
				if (tmpField != null && tmpField.isEnabled() && !tmpField.isReadOnly()) {
					tmpField.componentClick(tmpField, 0, 0, 11);
				}else if(tmpField2 != null && tmpField2.isEnabled() && !tmpField2.isReadOnly()){
					tmpField2.componentClick(tmpField2, 0, 0, 11);
				}
			}
			break;
		}
		// startTrans shows a spinner on a Paragraph, and endTrans clears its animation. Other
		// elements ignore both.
		case 75078:{
			if(element instanceof Paragraph){
				((Paragraph)element).showSpinner();
			}
			break;
		}			
		case 75079:{
			if(element instanceof Paragraph){
				((Paragraph)element).clearAnimation2();
			}
			break;
		}
		case 75080:{
			if(element instanceof Paragraph){
				args.a(index, ((Paragraph)element).animEndData);
			}
			break;
		}
		// animEndScript follows animEndData only for Strings. A non-String object clears it, and null
		// leaves the previous script in place.
		case 75081:{
			if(element instanceof Paragraph){
				((Paragraph)element).animEndData = args.e(index);
				if(args.e(index) instanceof String){
					((Paragraph)element).animEndScript = (String)args.e( index);
				}else if(args.e( index) != null){
					((Paragraph)element).animEndScript = null;
				}
			}
			break;
		}
		// Only a PhoneBook given a DHS_DataSet takes the data set and notifies with 1; any other
		// pairing notifies with -1.
		case 75083:{
			Object obj = args.e(index);
			if(element instanceof com.calvolia.lcdui.PhoneBook && obj instanceof DHS_DataSet ){ 
				DHS_DataSet ds = (DHS_DataSet)obj;
				((com.calvolia.lcdui.PhoneBook)element).setDataSet(ds);
				code = 1;
			}			
			break;
		}
		// runpulltorefresh and runpushtorefresh send commands 106 and 107. They also set
		// ViewLock.locked, a static flag shared by all elements, and notify with 1.
		case 75084:
			if (element instanceof Container){
				ScriptBridge.processor.processCmd(null, (byte) 106, element);
				ViewLock.locked = true;
				code = 1;
			}
			break;
		case 75085:
			if (element instanceof Container){
				ScriptBridge.processor.processCmd(null, (byte) 107, element);
				ViewLock.locked = true;
				code = 1;
			}
			break; 
		// Non-ExpandableItem elements read "" for both icon sizes; the setters return the code.
		case 75086:
			args.a(index, element instanceof ExpandableItem ? ((ExpandableItem)element).getLeftIconSize() : "");
			break;
		case 75087:
			value = args.f(index);
			if (element instanceof ExpandableItem) {
				code = ((ExpandableItem)element).setLeftIconSize(value);
			}			
			break;
		case 75088:
			args.a(index, element instanceof ExpandableItem ? ((ExpandableItem)element).getRightIconSize() : "");
			break;
		case 75089:
			value = args.f(index);
			if (element instanceof ExpandableItem) {
				code = ((ExpandableItem)element).setRightIconSize(value);
			}			
			break;
		// minposition and maxposition map to the ScrollLayout start and end angles, and other
		// elements read 0. Their setters set no code.
		case 75090:
			args.a(index, element instanceof ScrollLayout ? ((ScrollLayout)element).getStartAngle() : 0);
			break;		
		case 75091: {
			int minPostion = args.b(index);
			if (element instanceof ScrollLayout) {
				((ScrollLayout)element).setStartAngle(minPostion);
			}			
			break;
		}
		case 75092:
			args.a(index, element instanceof ScrollLayout ? ((ScrollLayout)element).getEndAngle() : 0);
			break;		
		case 75093: {
			int maxPostion = args.b(index);
			if (element instanceof ScrollLayout) {
				((ScrollLayout)element).setEndAngle(maxPostion);
			}			
			break;
		}
		// On a ScrollLayout, indicatorsrc maps to the source, rotatetime to the duration (set
		// through layoutCounter), rotatemode to the easing, rotateX and rotateY to the height and
		// second texts, and sequence to the align. Only setSource and setAlign return a code.
		case 75094:
			args.a(index, element instanceof ScrollLayout ? ((ScrollLayout)element).getSourceName() : "");
			break;
		case 75095:
			value = args.f(index);
			if (element instanceof ScrollLayout) {
				code = ((ScrollLayout)element).setSource(value);
			}
			break;
		case 75096:
			args.a(index, element instanceof ScrollLayout ? ((ScrollLayout)element).getDuration() : 0);
			break;		
		case 75097: {
			int rotateTime = args.b(index);
			if (element instanceof ScrollLayout) {
				((ScrollLayout)element).layoutCounter(rotateTime);
			}			
			break;
		}
		case 75098:
			args.a(index, element instanceof ScrollLayout ? ((ScrollLayout)element).getEasing() : "");
			break;
		case 75099:
			value = args.f(index);
			if (element instanceof ScrollLayout) {
				((ScrollLayout)element).setEasing(value);
			}			
			break;
		case 75100:
			args.a(index, element instanceof ScrollLayout ? ((ScrollLayout)element).getHeightText() : "");
			break;
		case 75101:
			value = args.f(index);
			if (element instanceof ScrollLayout) {
				((ScrollLayout)element).setHeightText(value);
			}			
			break;
		case 75102:
			args.a(index, element instanceof ScrollLayout ? ((ScrollLayout)element).getSecondText() : "");
			break;
		case 75103:
			value = args.f(index);
			if (element instanceof ScrollLayout) {
				((ScrollLayout)element).setSecond(value);
			}			
			break;
		case 75104:
			args.a(index, element instanceof ScrollLayout ? ((ScrollLayout)element).getAlign() : "");
			break;
		case 75105:
			value = args.f(index);
			if (element instanceof ScrollLayout) {
				code = ((ScrollLayout)element).setAlign(value);
			}			
			break;
		// startRotate only refreshes the ScrollLayout source.
		case 75106:
			if (element instanceof ScrollLayout) {
				((ScrollLayout)element).refreshSource();		
			} 
			break;
		case 75107:
			if (element instanceof Paragraph){
				args.a(index, Boolean.valueOf(((Paragraph)element).isLineBreak()));
			}
			break;
		// The current flag is compared as a string. A Paragraph set to true that receives "true"
		// gets -1 and no change. "yes" parses as false, so true turns to false with code 1. A
		// Paragraph already false also gets setLineBreak(false) and code 1 from "yes", because
		// "false" differs from "yes".
		case 75108:
			if (element instanceof Paragraph){
				value = args.f(index);
				if (!String.valueOf(((Paragraph)element).isLineBreak()).equals(value)) {
					((Paragraph)element).setLineBreak(Boolean.valueOf(value).booleanValue());
					code = 1;
				} else {
					code = -1;
				}
			}
			break;
		case 75111:
			if (element instanceof ItemList) {
				args.a(index, ((ItemList)element).getSeedB());
			}
			break;
		// An empty value is ignored. A value parseColor cannot read keeps the current color, which
		// is passed as its fallback.
		case 75112:
			value = args.f(index);
			if (element instanceof ItemList && !StringUtils.isEmpty(value)) {
				ItemList table = (ItemList)element;
				table.setSeedB(StringUtils.parseColor(value, table.getSeedB()));
			}
			break;
		case 75113:
			if(element instanceof com.calvolia.lcdui.PhoneBook){
				args.a(index, ((com.calvolia.lcdui.PhoneBook)element).getDividerColor());
			}	
			break;
		// A parseColor result of -1 is rejected with code -1; a valid color is stored with code 1.
		// The letter color (75116) uses the same test but sets no code.
		case 75114:
			value = args.f(index);
			if(element instanceof com.calvolia.lcdui.PhoneBook){
				if(StringUtils.parseColor(value) != -1){
					((com.calvolia.lcdui.PhoneBook)element).setDividerColor(value);
					code = 1;
				} else {
					code = -1;
				}
			}		
			break;
		case 75115:
			if(element instanceof com.calvolia.lcdui.PhoneBook){
				args.a(index, ((com.calvolia.lcdui.PhoneBook)element).getLetterColor());
			}
			break;
		case 75116:
			value = args.f(index);
			if(element instanceof com.calvolia.lcdui.PhoneBook && StringUtils.parseColor(value) != -1){
				((com.calvolia.lcdui.PhoneBook)element).setLetterColor(value);
			}
			break;
		case 75117:
			if(element instanceof Spacer){
				args.a(index, Boolean.valueOf(((Spacer)element).isSelfAdapt()));
			} 
			break;
		// code is 1 only when the flag changes, and -1 when it already matches.
		case 75118:{
			if(element instanceof Spacer){
				boolean selfadapt = args.a(index);
				
				if(selfadapt != ((Spacer)element).isSelfAdapt()){
					((Spacer)element).setSelfAdapt(args.a(index));
					code = 1;
				}else{
					code = -1;
				}
				
			}			
			break;
		}
		case 75119:
			if (element instanceof Container){
				args.a(index, ((Container)element).onTouchMoveLeft);
			}
			break;
		case 75120:
			if(element instanceof Container){
				((Container)element).onTouchMoveLeft=args.e(index);
			} 
			break;
		case 75121:
			if(element instanceof com.calvolia.lcdui.PhoneBook){
				args.a(index, ((com.calvolia.lcdui.PhoneBook)element).getHeaderColor());
			}
			break;
		case 75122:
			value = args.f(index);
			if(element instanceof com.calvolia.lcdui.PhoneBook){
				if(StringUtils.parseColor(value) != -1){
					((com.calvolia.lcdui.PhoneBook)element).setHeaderColor(value);
					code = 1;
				} else {
					code = -1;
				}
			}			
			break;
		// currentY reads the top of the Paragraph's layout view; nothing is written when there is
		// no layout.
		case 75123:
			if (element instanceof Paragraph) {
				Paragraph item = (Paragraph)element;
				if (item.getLayout() != null) {
					args.a(index, Integer.valueOf(((BaseView)item.getLayout()).getTop()));
				}
			}
			break;
		// "NaN" is ignored. Any other value that does not parse reaches setCurrentY as -1.
		case 75124:
			value = args.f(index);
			if (element instanceof Paragraph) {
				Paragraph item = (Paragraph)element;
				if (item.getLayout() != null && !"NaN".equals(value)) {
					((BaseView)item.getLayout()).setCurrentY((int) ComponentBuilder.parseNumber(value, -1));
				}
			}
			break;
		case 75125:
			if(element instanceof Component){
				args.a(index, ((Component)element).getHeight());
			}
			break;
		// shouldShowAppFrame reads and writes the WebComponent url field directly, without the
		// loadSource call that the url setter makes.
		case 75127:
			if (element instanceof WebComponent) {
				args.a(index, ((WebComponent)element).url);
			}
			break;
		case 75128:
			if (element instanceof WebComponent) {
				((WebComponent)element).url = args.f(index);
			}
			break;
		// The page comes from index + 2, falling back to -1. The flag from index + 3 is true only
		// for the exact string "true", so "TRUE" or "1" gives false. code is 0 for every element.
		case 75129: {
			String strParam = args.f(index + 2);
			int pageIndex = StringUtils.parseInt(strParam, -1);
			
			strParam = args.f(index + 3);
			boolean b = "true".equals(strParam);
			if (element instanceof Container) {
				Container self = (Container)element;
				self.setDisplayPage(pageIndex, b);
			}
			code = 0;
			break;
		}
		// lockMove reads and writes the Paragraph move lock; other elements ignore it.
		case 75130:
			if (element instanceof Paragraph) {
				args.a(index, Boolean.valueOf(((Paragraph)element).isMoveLocked()));
			}
			break;
		case 75131:
			if (element instanceof Paragraph) {
				((Paragraph)element).setMoveLocked(args.a(index));
			}
			break;
		// parameter maps to the WebPanel loading text. Writes ignore empty values, and other
		// elements read null.
		case 75132:
			args.a(index, element instanceof WebPanel ? ((WebPanel)element).getLoadingText() : ret);
			break;
		case 75133:
			value = args.f(index);
			if (element instanceof WebPanel && !StringUtils.isEmpty(value)) {
				((WebPanel)element).setLoadingText(value);
			}
			break;
		// An ExpandableItem ignores String values and keeps its previous object, while a Paragraph
		// stores whatever it is given, including null.
		case 75135:
			if (element instanceof ExpandableItem) {
				if (!(args.e(index) instanceof String)) {
					((ExpandableItem)element).storedValue = args.e(index);
				}
			} else if (element instanceof Paragraph) {
				Paragraph mscStringItem = (Paragraph) element;
				mscStringItem.swipeScript = args.e(index);
			}
			// the setter falls through and writes the current value back into the result slot
		case 75134:
			if (element instanceof ExpandableItem) {
				args.a(index, ((ExpandableItem)element).storedValue);
			} else if (element instanceof Paragraph) {
				args.a(index, ((Paragraph)element).swipeScript);
			}
			break;
		// Touch-down and touch-up data are stored as plain objects on a Paragraph and returned
		// unchanged.
		case 75136:
			if (element instanceof Paragraph) {
				args.a(index, ((Paragraph)element).touchStartData);
			}
			break;
		case 75137:
			if (element instanceof Paragraph) {
				((Paragraph)element).touchStartData = args.e(index);
			}
			break;
		case 75138:
			if (element instanceof Paragraph) {
				args.a(index, ((Paragraph)element).touchEndData);
			}
			break;
		case 75139:
			if (element instanceof Paragraph) {
				((Paragraph)element).touchEndData = args.e(index);
			}
			break;
		// Returns so that this method never calls notifyChange for ids the superclass handles.
		default:
			super.evalNative(methodId, args, index, argLength);
			return;
		}

		// Reached by every case that breaks, with -1 for cases that never set code.
		notifyChange(code);
	}

	/**
	 * Every instance gives the same fixed tag, whatever element it wraps.
	 */
	@Override
	public String toString() {
		return "[object UIElement]";
	}
}
