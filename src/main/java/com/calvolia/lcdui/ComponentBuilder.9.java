package com.calvolia.lcdui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.db.FileUtil;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.config2.Strings;
import com.calvolia.css.CssStyleDeclaration;
import com.calvolia.net2.Callback;
import com.calvolia.util.DomUtils;
import com.calvolia.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;

public class ComponentBuilder {

	public static byte state = 0;

	public static boolean initialized = false;


	/**
	 * Maps a tag name to a new component. For listcell, tab, tree and combotree, parent must be a
	 * Screen or the cast fails.
	 */
	public static Object createElement(Object parent, String tagName)
	{
		Object element = null;
		// Matching ignores case and surrounding spaces. A null tag name throws, and an
		// unrecognised tag returns null.
		tagName = tagName.toLowerCase().trim();
		byte padColor = 1;
		if (tagName.equals("listitem"))
		{
			element = new ItemBase(1,1, DisplayConfig.screenWidth);
			((ItemBase)element).setStyle(((ItemBase)element).defaultStyle);
			//对象的标签名定义
			((ItemBase)element).tagName = "listitem";
		}
		else if (tagName.equals("option"))
		{
			element = new MenuItem2();
			((MenuItem2)element).setMode(1);
			((MenuItem2)element).setLabel(Dimens.optionLabel().getValue());
			//对象的标签名定义
			((MenuItem2)element).tagName = "option";
		}
		else if(tagName.equals("checkbox"))
		{
			element = new ItemGroup("checkbox", padColor);
			ItemGroup tmpItemGroup = (ItemGroup)element;
			TextItem tmpTextItem = new TextItem();
			tmpTextItem.setText2("checkbox");
			tmpTextItem.setLayoutMode((byte)1);
			tmpItemGroup.tagName =  "checkbox";
			tmpItemGroup.attachBackground(GraphicsHelper.getDefaultFont(), tmpItemGroup.background);
			tmpItemGroup.items.add(tmpTextItem);
		}
		else if(tagName.equals("radio"))
		{
			element = new ItemGroup("checkbox", (byte)2);
			ItemGroup tmpItemGroup = (ItemGroup)element;
			TextItem tmpTextItem = new TextItem();
			tmpTextItem.setText2("radio");
			tmpTextItem.setLayoutMode((byte)2);
			tmpItemGroup.tagName =  "radio";
			tmpItemGroup.items.add(tmpTextItem);
		}
		else if (tagName.equals("span") || tagName.equals("div"))
		{
			//generate the span/div control here
			element = new Paragraph(DisplayConfig.screenWidth,124);
			//create the reference object
			if(parent instanceof CachedPage){
				Paragraph span = (Paragraph)element;
				span.pageRef.page = (CachedPage)parent;
				((Paragraph)element).pageRef.data = span.pageRef.page.pendingUrl;
			}
			((Paragraph)element).tagName =  "span";
		}
		else if(tagName.equals("marquee"))
		{
			// Marquee and iframe record "span" as their tag name, the same as span and div.
			element = new Marquee(DisplayConfig.screenWidth,124);
			if(parent instanceof CachedPage){
				Marquee marquee = (Marquee)element;
				marquee.pageRef.page = (CachedPage)parent;
			}
			((Marquee)element).tagName =  "span";
		}
		else if(tagName.equals("iframe"))
		{
			element = new SimplePanel(DisplayConfig.screenWidth,124);
			if(parent instanceof CachedPage){
				SimplePanel iframe = (SimplePanel)element;
				iframe.pageRef.page = (CachedPage)parent;
			}
			((SimplePanel)element).tagName =  "span";
		}
		else if(tagName.equals("listbox"))//单项列表控件代替实现
		{
			element = new LcdContainer(DisplayConfig.scale*30);
			((LcdContainer)element).tagName =  "listbox";
		}
		else if (tagName.equals("textarea"))
		{
			element = (new TextArea("","",50,false,DisplayConfig.screenWidth, false, null, true));
			((TextArea)element).rows = 3;
			((TextArea)element).tagName =  "textarea";
		}
		else if (tagName.equals("select"))
		{
			element = new SelectBox(0,0,DisplayConfig.scale*30,20);
			((SelectBox)element).createPopup();
			((SelectBox)element).tagName =  "select";
		}
		else if (tagName.equals("input"))
		{
			// Input fields record "text" as their tag name rather than "input".
			element = new EditField(DisplayConfig.scale*30);
			((EditField)element).tagName =  "text";
		}
		else if (tagName.equals("a"))
		{
			element = new ItemContainer();
			((ItemContainer)element).linkType = 1;
			((ItemContainer)element).tagName = "a";
			((ItemContainer)element).applyStyle(((ItemContainer)element).target, GraphicsHelper.getPaint());
			((ItemContainer)element).setHref("");
			((ItemContainer)element).setColor(ColorPalette.linkColor);
		}
		else if (tagName.equals("font"))
		{
			element = (new ListContainer());
			((ListContainer)element).tagName = "font";
		}
		else if (tagName.equals("strong"))
		{
			Object canvas = GraphicsHelper.getDefaultFont();
			Paint paint = GraphicsHelper.getPaint();
			int style = GraphicsHelper.getStyleFlags(canvas);
			Object font = GraphicsHelper.createFont(0, 1, style);
			element = (new ListContainer(font,paint));
			((ListContainer)element).tagName =  "strong";
		}
		else if (tagName.equals("i"))
		{
			Object canvas = GraphicsHelper.getDefaultFont();
			Paint paint = GraphicsHelper.getPaint();
			int style = GraphicsHelper.getStyleFlags(canvas);
			Object font = GraphicsHelper.createFont(0, 2, style);
			element = (new ListContainer(font,paint));
			((ListContainer)element).tagName =  "i";
		}
		else if(tagName.equals("u"))
		{
			Object canvas = GraphicsHelper.getDefaultFont();
			Paint paint = GraphicsHelper.getPaint();
			int style = GraphicsHelper.getStyleFlags(canvas);
			Object font = GraphicsHelper.createFont(0, 4, style);
			element = (new ListContainer(font,paint));
			((ListContainer)element).tagName =  "u";
		}
		else if(tagName.equals("d"))
		{
			Object canvas = GraphicsHelper.getDefaultFont();
			Paint paint = GraphicsHelper.getPaint();
			int style = GraphicsHelper.getStyleFlags(canvas);
			Object font = GraphicsHelper.createFont(0, 8, style);
			element = (new ListContainer(font,paint));
			((ListContainer)element).tagName =  "d";
		}
		else if (tagName.equals("img"))
		{
			element = new Spacer();
			((Spacer)element).tagName =  "img";
		}
		else if (tagName.equals("fileset"))
		{
			element = new BinaryAttachmentPanel( DisplayConfig.screenWidth );
			((BinaryAttachmentPanel)element).tagName =  "fileset";
		}
		else if (tagName.equals("fileitem"))
		{
			element = new ConnectionItem(1);
			((ConnectionItem)element).tagName =  "fileitem";
		}
		else if (tagName.equals("br"))
		{
			LineBreak breakline = new LineBreak();
			element = breakline;
			((LineBreak)element).tagName =  "br";
		}
		else if (tagName.equals("hr"))
		{
			Divider line = new Divider();
			element = line;
			((Divider)element).tagName =  "hr";
		}
		else if (tagName.equals("listcell"))
		{
			
			ExpandableItem cell = new ExpandableItem(0, 0);
			element = cell;
			// The cell is attached to its screen before its height and content are set.
			cell.attachToParent( (Screen)parent, 0 );
			cell.setHeightPx(DisplayConfig.scale*12);
			
			Paragraph container = new Paragraph(100, 100);
			((ExpandableItem) element).content = container;
			((ExpandableItem) element).layout();
			
			// a new cell starts collapsed
			cell.setDataValue((Object) "false");
			
			
			//对象的标签名定义
			((ExpandableItem)element).tagName =  "listcell";
		}
		else if (tagName.equals("tabitem"))
		{
			element = new TabItem(0, 0);
		}
		else if(tagName.equals("tab"))
		{
			Tab tab = new Tab(0, 0);
			element = tab;
			tab.attachToScreen((Screen)parent);
		}

		else if (tagName.equals("wheel"))
		{
			element = new ItemList(0, 0);
		}
		
		else if (tagName.equals("list"))
		{
			element = new SlideListContainer(0);
		}

		else if(tagName.equals("bgsound"))
		{
			int volume = PlatformUtil2.getVolumeDb();
			// The sound callback returns its argument unchanged.
			element = PlatformUtil2.createSound(new Callback(){
			@Override
			public Object call(Object o) {
				return o;
			}
			}, "", 1, volume, "");
		}
		else if(tagName.equals("tree"))
		{
			ListDisplay treeModel = createTreeModel((Screen)parent);
			element = new Tree(300,0,treeModel);
		}
		else if(tagName.equals("treeitem"))
		{
			element = createTreeItem();
		}
		else if(tagName.equals("combotree"))
		{
			element = createComboTree((Screen)parent);
		}

		else if(tagName.equals("item"))
		{
			element = new ItemBase(1, 2, DisplayConfig.screenWidth);
			((ItemBase)element).rowCount = 6;
			((ItemBase)element).setContent(null);
		}
		else if(tagName.equals("grid"))
		{
			element = new GridMenu(0,0);
			((GridMenu)element).setColumns("4");
		}
		else if(tagName.equals("date_time"))
		{
			element = new DateTimeItem((byte)0,(byte)-1);
			if(((DateTimeItem)element).getDateItem()!=null)
			{
				DateTimeField dateTime = ((DateTimeItem)element).getDateItem();
				dateTime.tagName = "datetime";
				dateTime.dialogTitle = "date";
				// Attributes are read once with null before initPanel, then again with the item's
				// dateValue after the panel exists.
				dateTime.readAttributes((Object) null);
				dateTime.initPanel();
				dateTime.readAttributes(((DateTimeItem)element).dateValue);
			}
		}
		else if(tagName.equals("contextmenu"))
		{
			element = new LayoutMetrics(LayoutMetrics.defaultWidth,LayoutMetrics.defaultHeight);
		}
		else if(tagName.equals("seekbar"))
		{
			SeekBarItem seekBar = new SeekBarItem(DisplayConfig.screenWidth, 0);
			seekBar.setBegin("0%");
			seekBar.setEnd("100%");
			seekBar.setValue("0%");
			seekBar.setInitialValue("0%");
			element = seekBar;
		}
		else if(tagName.equals("phonebook"))
		{
			element = new PhoneBook();
		}
		else if(tagName.equals("calendarview"))
		{
			element = new DateValueList();
		}
		else if(tagName.equals("dial"))
		{
			element = new ScrollLayout();
			applyBackgroundRepeat((BackgroundStyle)element, Strings.dialStyle);
		}
		else if(tagName.equals("pdr"))
		{
			element = new WebComponent(0,0);
		}

		return element;
	}

	public static TextInputItem createComboTree(Screen parent) {
		byte padColor = 6;
		TextInputItem combo = new TextInputItem("", padColor, DisplayConfig.screenWidth);
		ListDisplay model = createTreeModel(parent);
		// createTreeModel returns a hidden model, and the combo tree makes it visible.
		model.hidden = false;
		((TextInputItem)combo).tree = new Tree(DisplayConfig.screenWidth, 0, model);
		((TextInputItem)combo).treeRoot = ((TextInputItem)combo).tree.getRoot();
		return combo;
	}

	/**
	 * Builds a non-scrolling, non-wrapping model that starts hidden. Its root is a depth-0 item
	 * named "root".
	 */
	public static ListDisplay createTreeModel(Screen parent) {
		ListDisplay model;
		TreeItem root;
		root = new TreeItem();
		model = new ListDisplay( DisplayConfig.screenWidth, 0, parent);
		model.setScrollable(false);
		model.setWrapping(false);
		model.hidden = true;
		root.setDepth(0);
		root.attach(model);
		root.nodeName = "root";
		model.rootDepth = 2;
		model.setRoot(root);
		return model;
	}

	public static TreeItem createTreeItem() {
		TreeItem item = new TreeItem();
		item.setTitle(StringUtils.emptyIfNull(""));

		item.setDepth(1);
		item.layoutWidth(item.getWidth());
		item.setIconName(Dimens.treeItemIcon().getValue());
		// Centres the title vertically. For example, item height 40 and font height 16 give an
		// offset of 12.
		item.height_offset = (item.height - GraphicsHelper.measureHeight
				(GraphicsHelper.createFont(0, 0, 16)))/2;
		item.description = "";
		return item;
	}





	/**
	 * 显示对话框。
	 * 
	 * @param fixedLayouter
	 *            布局组件。
	 * @param parentDoc
	 *            父对象
	 * @param anchor
	 *            Anchor的lcd id。
	 * @param closeable
	 *            可关闭。
	 */
	public synchronized static void showDialog(final LayoutMetrics fixedLayouter, final Object parentDoc, final String anchor, final Boolean closeable) {
		// The synchronized lock covers only posting the callback. Building and showing the dialog
		// happens inside call(), outside this lock.
		PlatformUtil2.postCallback(new Callback() {
			@Override
			public Object call(Object data) {
				// Centres the dialog on the screen. For example, a 480-wide screen with a 300-wide
				// layout gives x = 90. A layout wider than the screen gives a negative offset.
				int x = (DisplayConfig.screenWidth - fixedLayouter.width) >> 1;
				int y = (DisplayConfig.screenHeight - fixedLayouter.height) >> 1;

				DialogPanel dialog = new DialogPanel(null, x, y, fixedLayouter.width, fixedLayouter.height, "msc");
				dialog.layoutType = 3;
				// closeable is unboxed here, so passing null throws. A non-closeable dialog is
				// also made non-cancelable.
				if (closeable) {
					dialog.closeable = true;
				} else {
					dialog.closeable = false;
					dialog.cancelable = false;
				}
				dialog.modal = false;
				// Existing popups are cleared before this dialog is laid out and anchored.
				PopupManager.clearAllPopups();

				dialog.refreshLayout();

				fixedLayouter.setRootVisible(true);
				dialog.popupContainer = fixedLayouter;
				dialog.anchorTo(parentDoc, fixedLayouter.visible3, anchor);
				dialog.applyLayout(true, false);
				dialog.addContent(fixedLayouter);
				// With visible3 set, the dialog becomes the graphics dialog root instead of going
				// through DialogManager.
				if(fixedLayouter.visible3) {
					GraphicsHelper.resetDialogRoot();
					GraphicsHelper.setDialogRoot(dialog);
				} else {
					if(fixedLayouter.showLoading()) {
						DialogManager.closeTransientDialogs();
					}
					if(!fixedLayouter.isActive() && dialog.getContentPanel() != null) {
						dialog.getContentPanel().mode = 2;
					}
					DialogManager.showDialog(dialog);
					
				}
				return null;
			}
		}, null);

	}

	/**
	 * Only properties present in the declaration are applied, and a null target does nothing.
	 */
	public static void applyFontStyle(CssStyleDeclaration cssStyleDeclaration, TextStyle target) {
		if(target == null) {
			return;
		}
		String fontSize = cssStyleDeclaration.getValue("font-size");
		if(fontSize != null) {
			target.setFontSize(fontSize);
		}
		String color = cssStyleDeclaration.getValue("color");
		if(color != null) {
			target.setColor(StringUtils.parseColor(color));
		}
		String fontFamily = cssStyleDeclaration.getValue("font-family");
		if(fontFamily != null) {
			target.setFontFamily(fontFamily);
		}
		String lineHeight = cssStyleDeclaration.getValue("line-height");
		if(lineHeight != null) {
			target.setLineHeight(lineHeight);

		}
	}

	/**
	 * Keyword sizes set a size level and mark the font as custom-sized. A "px" value sets pixels,
	 * for example "14PX" becomes "14". Any other value sets pixels without the custom flag. The
	 * current pixel size is the fallback if parsing fails.
	 */
	public static void setFontSize(Object font, String fontSize) {
		if(fontSize!=null && font!=null){
			fontSize = fontSize.toLowerCase();
			if(fontSize.endsWith("px")){
				GraphicsHelper.setPixelSize(font,StringUtils.parseDimension(fontSize.substring(0, fontSize.length()-2), GraphicsHelper.getPixelSize(font)));
				GraphicsHelper.setCustomSize(font,true);
			}else if(fontSize.equals("l")){
				GraphicsHelper.setSizeLevel(font,16);
				GraphicsHelper.setCustomSize(font,true);
			}else if(fontSize.equals("m")){
				GraphicsHelper.setSizeLevel(font,0);
				GraphicsHelper.setCustomSize(font,true);
			}else if(fontSize.equals("s")){
				GraphicsHelper.setSizeLevel(font,8);
				GraphicsHelper.setCustomSize(font,true);
			}else if(fontSize.equals("xl")){
				GraphicsHelper.setSizeLevel(font,20);
				GraphicsHelper.setCustomSize(font,true);
			}else if(fontSize.equals("xxl")){
				GraphicsHelper.setSizeLevel(font,32);
				GraphicsHelper.setCustomSize(font,true);
			}else if(fontSize.equals("xxxl")){
				GraphicsHelper.setSizeLevel(font,40);
				GraphicsHelper.setCustomSize(font,true);
			}else if(fontSize.equals("xs")){
				GraphicsHelper.setSizeLevel(font,4);
				GraphicsHelper.setCustomSize(font,true);
			}else{
				GraphicsHelper.setPixelSize(font,StringUtils.parseDimension(fontSize, GraphicsHelper.getPixelSize(font)));
			}
		}
	}

	/**
	 * A null component counts as in bounds.
	 */
	public static boolean isInBounds(Object target, Component component) {
		if (component != null) {
			return GraphicsHelper.contains(target, component.getAbsoluteX(), component.getAbsoluteY(), component.getWidth(), component.getHeight());
		}
		return true;
	}

  public static SeekBarItem createSeekBar(Object container, int width, Screen screen, Element element) {
	    String width_string = DomUtils.getAttr(container, "width", "");
	    SeekBarItem seekBarItem = new SeekBarItem(width, 20);
	    seekBarItem.element = element;
	    parseWidth(width_string, seekBarItem);
	    
	    String enable = DomUtils.getAttr(container,"enable","true");
	    // A blank enable attribute is treated as "true".
	    if(enable.trim().equals(""))
	      enable = "true";
	    seekBarItem.setEnabled(PlatformUtil2.parseFlag(enable,true));
	    
	    String fixheight = DomUtils.getAttr(container,"fixheight","false");
	    seekBarItem.setFixedHeight(Boolean.parseBoolean(fixheight));
	    

	    String showpercentage = DomUtils.getAttr(container,"showpercentage","none");
	    seekBarItem.setShowPercentage(showpercentage);
	    
	    String promptLeft = DomUtils.getAttr(container, "prompt_left");
	    seekBarItem.setPromptLeft(promptLeft);
	    
	    String promptRight = DomUtils.getAttr(container, "prompt_right");
	    seekBarItem.setPromptRight(promptRight);
	    
	    String minValue = DomUtils.getAttr(container,"minvalue","0%");
	    String maxValue = DomUtils.getAttr(container,"maxvalue","100%");
	    String begin = DomUtils.getAttr(container,"begin","0%");
	    String end = DomUtils.getAttr(container,"end","100%");
	    // The value defaults to the minvalue attribute, not to the begin position.
	    String value = DomUtils.getAttr(container,"value",minValue);
	    seekBarItem.setBegin(begin);
	    seekBarItem.setEnd(end);
	    seekBarItem.setValue(value);
	    seekBarItem.setName(DomUtils.getAttr(container,"name"));
	    
	    
	    // The minimum and maximum are parsed only when they end in "%". For example, "10%" gives
	    // 10, while a non-integer such as "5.5%" throws.
	    if(minValue.endsWith("%")){
	      minValue = minValue.substring(0,minValue.length()-1);
	      int percent = Integer.parseInt(minValue);
	      seekBarItem.setMinPercent(percent);
	    }
	    
	    if(maxValue.endsWith("%")){
	      maxValue = maxValue.substring(0,maxValue.length()-1);
	      int percent = Integer.parseInt(maxValue);
	      seekBarItem.setMaxPercent(percent);
	    }
	    seekBarItem.bindContainer(container, screen);
    
	    applyCommonAttributes(seekBarItem, container);
	    return seekBarItem;
  }

	public static String readTextWithoutBom(InputStream fTmpFile) {
		byte[] bytes = null;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] partial = new byte[1024*10];
			int r;
			// The loop stops on any read result of 0 or less, not only on -1. The input stream is
			// never closed here.
			while((r=fTmpFile.read(partial))>0){
				out.write(partial, 0, r);
			}
			bytes = out.toByteArray();
			out.close();

			// strip a leading UTF-8 byte order mark
			if (bytes != null && bytes.length >= 3) {
				// This only strips the three-byte UTF-8 mark EF BB BF. Any other leading bytes are
				// kept and decoded as UTF-8.
				if (bytes[0] == (byte)0xef && bytes[1] == (byte)0xbb && bytes[2] == (byte)0xbf){
					byte[] bytes2 = new byte[bytes.length-3];
					System.arraycopy(bytes, 3, bytes2, 0, bytes2.length);
					bytes = bytes2;
					bytes2 = null;
				}
			}
			return new String(bytes, "utf-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Returns null only when reading fails with an IOException.
		return null;
	}
	
	public static boolean isFormControl(Element elem)
	{
		return elem instanceof DateTimeItem
		||elem instanceof ItemBase
		||elem instanceof SelectBox
		||elem instanceof MenuItem2
		|| elem instanceof FormField
		|| elem instanceof EditField
		|| elem instanceof TextArea
		|| elem instanceof TextElement
		|| elem instanceof SeekBarItem
		|| elem instanceof TreeItem
		|| elem instanceof ItemGroup;
	}



	public static boolean setFlag(boolean flag){
		// Returns the value just assigned.
		return ComponentBuilder.initialized=flag;
	}

	public  static  Bitmap loadScaledBitmap(int size, int sizee, String path){
		Bitmap mPath=null;
		try {
			if (StringUtils.isNullOrEmpty(path)) {
				return null;
			}
			if(!FileUtil.isFile(path)){
				return  null;
			}
			File file=new File(path);
			long len = file.length();
			// len / 1024 is integer division done before the float conversion, so the limit below
			// is on whole kilobytes. For example, 1,049,600 bytes gives 1025 and returns null,
			// while 1,049,599 bytes gives 1024 and is still decoded.
			float cacheSize = len/1024;
			// A non-positive size skips the 1 MB limit and decodes the file at full resolution.
			if(size<=0){
				mPath= BitmapFactory.decodeFile(path);
				return mPath;
			}
			// files above 1 MB are not scaled
			if(cacheSize>1024){
				return null;
			}

			//获取到这个图片的原始宽度和高度
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path,options);
			float picWidth = options.outWidth;
			float picHeight = options.outHeight;

			double sampleNum=1;
			//计算出取样率
			if(picWidth>picHeight){
				// The sample ratio follows the longer side: width against size when landscape,
				// height against sizee otherwise. For example, 1600x1200 with size 200 gives 8.0,
				// which rounds to 8 and becomes inSampleSize 9. BitmapFactory then reduces that to
				// a power of two.
				sampleNum = (double) picWidth/size;
			}else{
				sampleNum = (double) picHeight/sizee;
			}
			BigDecimal   millionths   =   new   BigDecimal(sampleNum);
			double aa = millionths.setScale(0,   BigDecimal.ROUND_HALF_UP).doubleValue();
			//生成缩略图
			BitmapFactory.Options options11 = new BitmapFactory.Options();
			options11.inJustDecodeBounds=false;//读取图片内容

			options11.inSampleSize=(int)(aa+1);
			options11.outHeight=sizee;
			options11.outWidth=size;
			mPath= BitmapFactory.decodeFile(path,options11);
			if (mPath != null) {
				mPath= compressBitmap(mPath);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mPath;
	}



	public  static Bitmap compressBitmap(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		//设置压缩率，100代表不压缩
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);

		// Sizes are compared in whole kilobytes, so recompression starts only at 62,464 bytes or
		// more. The loop tries quality 100, 90, down to 0, then stops even if the result is still
		// over 60 KB.
		if( baos.toByteArray().length/1024>60 ){
			//当图片大于60K时逐步降低质量
			int nQuality =100;
			while( baos.toByteArray().length/1024>60 && nQuality>=0 ) {
				//循环判断如果压缩后图片是否大于60Kb,大于继续压缩
				baos.reset();//重置baos即清空baos
				image.compress(Bitmap.CompressFormat.JPEG,nQuality, baos);
				//这里压缩nQuality%,然后把压缩后的数据存放到baos中
				nQuality-=10;
				//每次都减少10
			}
		}
		// The result is always a new bitmap decoded from the JPEG bytes, even when no
		// recompression was needed. The input bitmap is left as it is.
		ByteArrayInputStream mByteArrayInputStream = new ByteArrayInputStream(baos.toByteArray());
		Bitmap bitmap11= BitmapFactory.decodeStream(mByteArrayInputStream, null, null);
		return bitmap11;
	}

}
