package com.calvolia.lcdui;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.adapter.ui.PicEditActivity;
import com.calvolia.adapter.ui.PicViewActivity;
import com.calvolia.app.AppManager;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.util.DomUtils;
import com.calvolia.util.StringUtils;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;
import org.a.b.b_2;

// Builders that read picture-viewer and picture-editor pages and that create
// value fields, layouts, containers and web-style components.
public class ComponentBuilder {
	public static byte state = 0;
	public static boolean flag = false;

	// ------------------------------------------------------------------------
	// picture viewer / editor builders
	// ------------------------------------------------------------------------

	public static void openPicViewer(Object paramObject) {
		ArrayList paramArrayList1 = new ArrayList();
		ArrayList paramArrayList2 = new ArrayList();
		ArrayList paramArrayList3 = new ArrayList();
		ArrayList orientationValues = new ArrayList();
		Vector sizeResolvedFlags = new Vector();
		boolean showMenuVal;
		boolean autoNavigatorVal;
		// Only the root node's orientation is recorded, so this list holds a single entry however
		// many slides there are.
		addOrientation(paramObject, orientationValues);
		int childCount = DomUtils.getChildCount(paramObject);
		for (int idx = 0; idx < childCount; idx++) {
			Object childNode = DomUtils.getChild(paramObject, idx);
			if (!DomUtils.isElement(childNode))
				continue;

			// read <head><title> of this page
			if (DomUtils.getTagName(childNode).equals("head")) {
				b_2 titleOfSlide = DomUtils.findChild(childNode, "title");
				if (titleOfSlide != null) {
					PicViewActivity.pageTitle = DomUtils.getText(titleOfSlide);
				}
			}
			// read the slide's src

			String mediaSrc = DomUtils.getAttribute(childNode, "src");
			// Children without src, including head, add nothing. This keeps the three size lists
			// and the flag vector parallel to the source list, one entry per slide.
			if (mediaSrc == null) {
				continue;
			}

			paramArrayList1.add(mediaSrc);

			// Width rules: "50%" on a 480-pixel screen gives 240, and integer division means "33%"
			// gives 158. An unparsable percent gives the full screen width with the flag off. A
			// missing width stays -1 with the flag off. An unparsable plain number falls back to
			// the screen width.
			String tmpWidth = DomUtils.getAttributeOrDefault(childNode, "width", String.valueOf(-1));
			int tmpWidthVal;
			boolean tmpFlgVal = true;

			if (tmpWidth.endsWith("%")) {
				tmpWidth = tmpWidth.substring(0, tmpWidth.length() - 1);
				tmpWidthVal = StringUtils.parseInt(tmpWidth, -1);
				// A literal "-1%" looks the same as a parse failure here, so it also yields the
				// full width.
				if (tmpWidthVal == -1) {
					tmpFlgVal = false;
					tmpWidthVal = DisplayConfig.screenWidth;
				} else {
					tmpWidthVal = tmpWidthVal * DisplayConfig.screenWidth / 100;
				}
			} else if (tmpWidth.equals("-1")) {
				tmpFlgVal = false;
				tmpWidthVal = -1;
			} else {
				tmpWidthVal = StringUtils.parseInt(tmpWidth, DisplayConfig.screenWidth);
			}

			paramArrayList2.add(String.valueOf(tmpWidthVal));

			String tmpHeight = DomUtils.getAttributeOrDefault(childNode, "height", String.valueOf(-1));
			int tmpHeightVal;

			if (tmpHeight.endsWith("%")) {
				tmpHeight = tmpHeight.substring(0, tmpHeight.length() - 1);
				tmpHeightVal = StringUtils.parseInt(tmpHeight, -1);
				if (tmpHeightVal == -1) {
					tmpHeightVal = DisplayConfig.canvasHeight;
				} else {
					// Height can turn the flag back on. A valid percent or any explicit height
					// marks the size as resolved even when the width did not, so the flag ends
					// false only when neither dimension was usable. For example, a missing width
					// with height "200" still yields true.
					tmpFlgVal = true;
					tmpHeightVal = tmpHeightVal * DisplayConfig.canvasHeight / 100;
				}
			} else if (tmpHeight.equals("-1")) {
				tmpHeightVal = -1;
			} else {
				tmpFlgVal = true;
				tmpHeightVal = StringUtils.parseInt(tmpHeight, DisplayConfig.canvasHeight);
			}

			paramArrayList3.add(String.valueOf(tmpHeightVal));

			sizeResolvedFlags.addElement(Boolean.valueOf(tmpFlgVal));
		}

		//解析能否保存屏幕截图
		String tmpVal = DomUtils.getAttribute(paramObject, "enableSave");
		// This method only ever clears the flag and never sets it back to true, so a page that
		// disables saving leaves it off for later viewers.
		if (StringUtils.equalsIgnoreCase(tmpVal, "false"))
			PicViewActivity.enableSave = false;


		// A missing attribute or any value other than "false" keeps automatic navigation on.
		// showMenu below follows the same rule.
		autoNavigatorVal = !StringUtils.isEqual((Object) "false", (Object) DomUtils.getAttribute(paramObject, "autonavigater"));

		tmpVal = DomUtils.getAttribute(paramObject, "showMenu");
		showMenuVal = !StringUtils.isEqual((Object) "false", (Object) tmpVal);

		// Copied in slide order, so index i still matches the i-th source.
		boolean arr[] = new boolean[sizeResolvedFlags.size()];
		for (int arrIdx = 0; arrIdx < arr.length; arrIdx++)
		{
			arr[arrIdx] = ((Boolean)sizeResolvedFlags.elementAt(arrIdx)).booleanValue();
		}

		tmpVal = DomUtils.getAttribute(paramObject, "full");
		PlatformUtil2.showPicViewer(paramArrayList1, paramArrayList2, paramArrayList3, orientationValues, null, autoNavigatorVal, arr, showMenuVal, tmpVal);
		return;
	}


	// appends the node's normalized orientation
	public static void addOrientation(Object xmlNode, ArrayList<String> orientationValues) {
		String orientationAttr = DomUtils.getAttributeOrDefault(xmlNode, "orientation", "inherit");
		orientationValues.add(normalizeOrientation(orientationAttr));
	}

	public static String normalizeOrientation(String orientationAttr) {
		String normalized;
		if (orientationAttr != null)
		{
			if (AppManager.currentApp != null)
			{
				// Recognized names are matched without regard to case and returned in one fixed
				// spelling.
				if (orientationAttr.equalsIgnoreCase("auto"))
				{
					normalized = "auto";
				}
				else
				if (orientationAttr.equalsIgnoreCase("normal"))
				{
					normalized = "normal";
				}
				else
				if (orientationAttr.equalsIgnoreCase("rotate270"))
				{
					normalized = "rotate270";
				}
				else
				if (orientationAttr.equalsIgnoreCase("rotateHorizon"))
				{
					normalized = "rotateHorizon";
				}
				else
				{
					// Any other value, including the default "inherit", takes the running app's
					// orientation.
					normalized = AppManager.currentApp.orientation;
				}
			}
			else
			{
				// Without a current app, only an exact "inherit" is mapped; every other value
				// passes through unchanged. A null attribute yields null.
				if ("inherit".equals(orientationAttr))
				{
					normalized = "auto";
				}
				else
				{
					normalized = orientationAttr;
				}
			}
		}
		else
		{
			normalized = null;
		}
		return normalized;
	}

	public static void clearCache(Object element) {
		ArrayList srcs = new ArrayList();
		ArrayList heights = new ArrayList();
		ArrayList widths = new ArrayList();
		ArrayList actions = new ArrayList();

		// Without a target attribute the editor target is "_self", normalized before any image is
		// read.
		String chTarget = DomUtils.getAttributeOrDefault(element, "target", "_self");
		PicEditActivity.target = UiManager.normalizeTarget(chTarget);

		//1.总图片数
		int childCount = DomUtils.getChildCount(element);
		for (int i = 0; i < childCount; i++)
		{
			Object childElement = DomUtils.getChild(element, i);
			if  (DomUtils.isElement(childElement))
			{
				String src = DomUtils.getAttribute(childElement, "src");

				if (src != null)
				{
					srcs.add(src);
					// The action is read from the parent element, so the actions list either holds
					// one copy per image or is empty when the parent has no action.
					String action = DomUtils.getAttribute(element, "action");
					if (action != null) {
						actions.add(action);
					}

					// Unlike the viewer, a missing size defaults to the full screen or canvas size
					// rather than -1.
					String width = DomUtils.getAttributeOrDefault(childElement, "width", String.valueOf(DisplayConfig.screenWidth));

					int tmpWidth;

					if (width.endsWith("%"))
					{
						width = width.substring(0, width.length() - 1);
						tmpWidth = StringUtils.parseInt(width, -1);
						if (tmpWidth == -1)
						{
							tmpWidth = DisplayConfig.screenWidth;
						}
						else
						{
							tmpWidth = tmpWidth * DisplayConfig.screenWidth / 100;
						}
					}
					else
					{
						tmpWidth = StringUtils.parseInt(width, DisplayConfig.screenWidth);
					}
					widths.add(String.valueOf(tmpWidth));

					String height = DomUtils.getAttributeOrDefault(childElement, "height", String.valueOf(DisplayConfig.canvasHeight));
					int tmpHeight;

					if (height.endsWith("%"))
					{
						height = height.substring(0, height.length() - 1);
						tmpHeight = StringUtils.parseInt(height, -1);
						if (tmpHeight == -1)
						{
							tmpHeight = DisplayConfig.canvasHeight;
						}
						else
						{
							tmpHeight = tmpHeight * DisplayConfig.canvasHeight / 100;
						}
					}
					else
					{
						tmpHeight = StringUtils.parseInt(height, DisplayConfig.canvasHeight);
					}
					heights.add(String.valueOf(tmpHeight));
				}

				String tag = DomUtils.getTagName(childElement);

				if (tag.toLowerCase().equals("input"))
				{
					String type = DomUtils.getAttributeOrDefault(childElement, "type", "");
					if (type.toLowerCase().equals("hidden"))
					{
					}
				}
			}
		}
		boolean handled = PlatformInfo.handlePicedit(srcs, widths, heights, actions);

		if (!handled)
		{
		}

		// The lists are emptied only after handlePicedit has returned.
		PlatformUtil2.clearList(srcs);
		PlatformUtil2.clearList(widths);
		PlatformUtil2.clearList(heights);
		PlatformUtil2.clearList(actions);
	}

	public static LcdContainer createValueItem(Object xml, int width, byte valueMode, ItemClickHandler handler, Object fontConfig, Screen parent, Element containerParent) {
		// Parent insets are added around the requested width: insets of 4 and 6 with width 100
		// give 110.
		int finalWidth = containerParent != null ? containerParent.getLeftInset() + width + containerParent.getRightInset() : width;
		LcdContainer lcdContainer = new LcdContainer(finalWidth);

		parseList(xml, lcdContainer, fontConfig, parent, containerParent);
		String raw = DomUtils.getAttributeOrDefault(xml, "value", "");
		// Text and value both come from the value attribute, and both are empty when it is absent.
		lcdContainer.setText(raw);
		lcdContainer.setValue((Object) raw);
		lcdContainer.valueMode = valueMode;
		lcdContainer.setClickHandler(handler);

		return lcdContainer;
	}

	public static LcdContainer createValueBox(Object xml, int width, byte valueMode, ItemClickHandler handler, Object fontConfig, Screen parent, Element containerParent) {
		int finalWidth = containerParent != null ? containerParent.getLeftInset() + width + containerParent.getRightInset() : width;
		SlideListContainer slideListContainer = new SlideListContainer(finalWidth);

		slideListContainer.parent = containerParent;
		slideListContainer.readAttributes(xml, parent);
		parseListCells(xml, slideListContainer, fontConfig, parent);
		String raw = DomUtils.getAttributeOrDefault(xml, "value", "");
		slideListContainer.setText(raw);
		slideListContainer.setValue((Object) raw);
		slideListContainer.valueMode = valueMode;
		slideListContainer.setClickHandler(handler);

		return slideListContainer;
	}

	public static LoadListener createBlank(int height) {
		return new LoadListener(height);
	}

	public static Paragraph createAreaLayout(Object paramObject1, int paramInt1, int paramInt2, byte paramByte, Hashtable<String, StyleEntry> paramHashtable, Screen paramScreen, Element paramElement) {
		Paragraph areaLayout = new Paragraph(paramInt1, paramInt2);
		areaLayout.parent = paramElement;
		if (paramElement instanceof FontStyledElement) {
			FontStyledElement styledElement = (FontStyledElement) paramElement;

			// Font settings and the graphics context are inherited from a styled parent before the
			// node's own attributes are applied.
			areaLayout.setFontStyle(styledElement.getFontStyle());
			areaLayout.setTypeface(styledElement.getTypeface());
			areaLayout.setFontVariant(styledElement.getFontVariant());
			areaLayout.setFontName(styledElement.getFontName());

			GraphicsHelper.applyContext(areaLayout.getContext(), GraphicsHelper.unwrapContext(styledElement.getContext()));
		}
		applyCommonAttributes(paramObject1, paramInt1, paramByte, paramHashtable, paramScreen, paramElement, areaLayout);
		return areaLayout;
	}

	public static AnimationContainer createContainer(Object paramObject1, int animationId, int paramInt2, byte paramByte, Hashtable<String, StyleEntry> paramHashtable, Screen paramScreen, Element paramElement) {
		AnimationContainer animation = new AnimationContainer(0, 0);
		applyCommonAttributes(paramObject1, animationId, paramByte, paramHashtable, paramScreen, paramElement, animation);
		return  animation;
	}

	public static WebPanel createWebView(Object paramObject1, int animationId, int paramInt2, byte paramByte, Hashtable<String, StyleEntry> paramHashtable, Screen paramScreen, Element paramElement) {
		WebPanel webBrowser = new WebPanel();
		applyCommonAttributes(paramObject1, animationId, paramByte, paramHashtable, paramScreen, paramElement, webBrowser);
		String bodyColor;
		String widthAttr;
		// Only an exact "false" hides the header; missing or other values keep it. The scroll
		// attribute controls the footer the same way.
		String sRet = DomUtils.getAttributeOrDefault(paramObject1, "focusable", "true");
		if ("false".equals(sRet)) {
			webBrowser.setShowHeader(false);
		} else{
			webBrowser.setShowHeader(true);
		}
		sRet = DomUtils.getAttributeOrDefault(paramObject1, "scroll", "true");
		if ("false".equals(sRet)) {
			webBrowser.setShowFooter(false);
		} else {
			webBrowser.setShowFooter(true);
		}
		widthAttr = DomUtils.getAttributeOrDefault(paramObject1, "url", "");
		webBrowser.trimForEllipsis(widthAttr);
		// "-1" marks an absent color and is replaced with the palette default as hex digits
		// without a leading '#'. For example, 0xFF336699 becomes "ff336699".
		bodyColor = DomUtils.getAttributeOrDefault(paramObject1, "loadingbgcolor", "-1");
		if (bodyColor != null) {
			if (bodyColor.equals("-1")){
				webBrowser.setLoadingBgColor(Integer.toHexString(ColorPalette.defaultColor));
			}else{
				webBrowser.setLoadingBgColor(bodyColor);
			}
		}
		widthAttr = DomUtils.getAttributeOrDefault(paramObject1, "request", "");
		// Any case of "post" turns this on; a missing attribute leaves it off.
		webBrowser.setTransparent(StringUtils.equalsIgnoreCase(widthAttr, "post"));
		widthAttr = DomUtils.getAttributeOrDefault(paramObject1, "parameter", "");
		webBrowser.setLoadingText(widthAttr);
		// Fullscreen and the progress setting apply only inside a MarkerLayer screen with an
		// HtmlContainer parent.
		if (webBrowser != null && (paramScreen instanceof MarkerLayer) && (paramElement instanceof HtmlContainer)) {
			webBrowser.setFullscreen(true);
			widthAttr = DomUtils.getAttributeOrDefault(paramObject1, "shownavigater", "true");
			webBrowser.setShowProgress(!StringUtils.equalsIgnoreCase(widthAttr, "false"));
		}
		// A size already marked as a percent is kept; any other dimension is forced to fill 100%.
		if (!webBrowser.heightIsPercent)
			parseLength("100%", webBrowser);
		if (!webBrowser.widthIsPercent)
			parseWidth("100%", webBrowser);
		return  webBrowser;
	}

	public static ScrollLayout createSliderBar(Object localObject, int animationId, int paramInt2, byte paramByte, Hashtable<String, StyleEntry> paramHashtable, Screen paramScreen, Element paramElement) {
		ScrollLayout scrollLayout = new ScrollLayout();
		applyCommonAttributes(localObject, animationId, paramByte, paramHashtable, paramScreen, paramElement, scrollLayout);
		scrollLayout.setValue(DomUtils.getAttributeOrDefault(localObject, "value", ""));
		String minPosition = DomUtils.getAttributeOrDefault(localObject, "minposition", "");
		// Bounds are applied only when present and numeric. The fallbacks 0 and 270 here, and 3000
		// below, only matter if the conversion still fails.
		if (!(StringUtils.isEmpty((Object) minPosition)) && (StringUtils.isNumeric(minPosition)))
			scrollLayout.setMinPosition(StringUtils.toInt(minPosition, 0));
		String maxPosition = DomUtils.getAttributeOrDefault(localObject, "maxposition", "");
		if (!(StringUtils.isEmpty((Object) maxPosition)) && (StringUtils.isNumeric(maxPosition)))
			scrollLayout.setMaxPosition(StringUtils.toInt(maxPosition, 270));
		int childCount=DomUtils.getChildCount(localObject);
		for(int i=0;i<childCount;i++){
			Object child=DomUtils.getChild(localObject,i);
			if(DomUtils.isElement(child)){
				// Only indicator children are read; if there are several, the last one's settings
				// win.
				if(StringUtils.equalsIgnoreCase(DomUtils.getTagName(child),"indicator")){
					scrollLayout.setIndicatorSrc(DomUtils.getAttributeOrDefault(child, "indicatorsrc", ""));
					String rotateTime =DomUtils.getAttributeOrDefault(child, "rotatetime", "");
					if (!(StringUtils.isEmpty((Object) rotateTime)) && StringUtils.isNumeric(rotateTime)) {
						scrollLayout.setRotateTime(StringUtils.toInt(rotateTime, 3000));
					}
					scrollLayout.setRotateMode(DomUtils.getAttributeOrDefault(child, "rotatemode", ""));
					scrollLayout.setRotateX(DomUtils.getAttributeOrDefault(child, "rotateX", ""));
					scrollLayout.setRotateY(DomUtils.getAttributeOrDefault(child, "rotateY", ""));
				}
			}
		}
		// Runs after every setter so it sees the final value, bounds and indicator settings.
		scrollLayout.prepare();
		return  scrollLayout;
	}

	public static WebComponent createBrowser(Object paramObject1,int animationId, int paramInt2, byte paramByte, Hashtable<String, StyleEntry> paramHashtable, Screen paramScreen, Element paramElement) {
		WebComponent webBrowser = new WebComponent(0, 0);
		applyCommonAttributes(paramObject1, animationId, paramByte, paramHashtable, paramScreen, paramElement, webBrowser);
		webBrowser.loadUrl(DomUtils.getAttributeOrDefault(paramObject1, "url", ""));
		webBrowser.url = DomUtils.getAttributeOrDefault(paramObject1, "shouldShowAppFrame", null);
		webBrowser.setLoadingBgColor(DomUtils.getAttributeOrDefault(paramObject1, "loadingbgcolor", "#FFFFFFFF"));
		String bodyColor = DomUtils.getAttributeOrDefault(paramObject1, "showwaiting", "false");
		// "first" shows the waiting view only on the first load and "true" on every load. Any
		// other value turns it off.
		if (bodyColor.equalsIgnoreCase("first")) {
			webBrowser.setShowWaiting(Boolean.valueOf(true));
			webBrowser.setWaitOnlyFirst(true);
		} else if (bodyColor.equalsIgnoreCase("true")) {
			webBrowser.setShowWaiting(Boolean.valueOf(true));
			webBrowser.setWaitOnlyFirst(false);
		} else {
			webBrowser.setShowWaiting(Boolean.valueOf(false));
		}
		bodyColor = DomUtils.getAttributeOrDefault(paramObject1, "supportmedia", "false");
		// These two options are only ever switched on here; any value other than "true" leaves the
		// component's own setting.
		if(bodyColor.equalsIgnoreCase("true")){
			webBrowser.setSupportMedia(true);
		}
		bodyColor = DomUtils.getAttributeOrDefault(paramObject1, "supportzoom", "false");
		if(bodyColor.equalsIgnoreCase("true")){
			webBrowser.setSupportZoom(true);
		}
		// Unlike the web panel, any value other than "true" disables scrolling.
		bodyColor = DomUtils.getAttributeOrDefault(paramObject1, "scroll", "true");
		if(bodyColor.equalsIgnoreCase("true")){
			webBrowser.setScrollable(Boolean.valueOf(true));
		}else{
			webBrowser.setScrollable(Boolean.valueOf(false));
		}
		bodyColor = DomUtils.getAttributeOrDefault(paramObject1, "PositionFixed", "false");
		if(bodyColor.equalsIgnoreCase("true")){
			webBrowser.setPositionFixed(true);
		}else{
			webBrowser.setPositionFixed(false);
		}
		return  webBrowser;
	}

	public static LayoutMetrics createBoundedBox(Object paramObject1, int animationId, int paramInt2, byte paramByte, Hashtable<String, StyleEntry> paramHashtable, Screen paramScreen, Element paramElement) {
		LayoutMetrics boundedBox = new LayoutMetrics(animationId, paramInt2);
		String widthStr = DomUtils.getAttribute(paramObject1, "maxwidth");
		// Only a percentage from 80 to 100 inclusive is kept. "90%" sets 90, while "75%", a bare
		// "%" or a non-numeric value leaves the default.
		if (!(StringUtils.isEmpty((Object) widthStr))
				&& (StringUtils.endsWith(widthStr, "%"))) {
			int i = widthStr.length();
			if (i > 1) {
				i--;
				widthStr = widthStr.substring(0, i);
				int j = StringUtils.toInt(widthStr, 0);
				if ((j >= 80) && (j <= 100)) {
					boundedBox.maxWidthPercent = j;
				}
			}
		}
		// Border and uniqueness are only ever switched off, and only by "false" in any case.
		if (StringUtils.equalsIgnoreCase(DomUtils.getAttribute(paramObject1, "showborder"), "false")) {
			boundedBox.setShowBorder(false);
		}
		if (StringUtils.equalsIgnoreCase(DomUtils.getAttribute(paramObject1, "unique"), "false")) {
			boundedBox.setUnique(false);
		}
		if ((paramElement instanceof FontStyledElement)) {
			FontStyledElement styledElement = (FontStyledElement) paramElement;

			boundedBox.setFontStyle(styledElement.getFontStyle());
			boundedBox.setTypeface(styledElement.getTypeface());
			GraphicsHelper.applyContext(boundedBox.getContext(), GraphicsHelper.unwrapContext(styledElement.getContext()));
		}
		applyCommonAttributes(paramObject1, animationId, paramByte, paramHashtable, paramScreen, paramElement, boundedBox);
		// Set after the common attributes, so the box is always modal whatever the node specifies.
		boundedBox.setModal(true);
		return  boundedBox;
	}

	public static ItemHolder createLayoutBox(Object xml, int animationId, int paramInt2, byte paramByte, Hashtable<String, StyleEntry> paramHashtable, Screen paramScreen, Element paramElement) {
		ItemHolder layoutBox = new ItemHolder(animationId, paramInt2);
		if ((paramElement instanceof FontStyledElement)) {
			FontStyledElement styledElement = (FontStyledElement) paramElement;

			layoutBox.setFontStyle(styledElement.getFontStyle());
			layoutBox.setTypeface(styledElement.getTypeface());
			GraphicsHelper.applyContext(layoutBox.getContext(), GraphicsHelper.unwrapContext(styledElement.getContext()));
		}
		applyCommonAttributes(xml, animationId, paramByte, paramHashtable, paramScreen, paramElement, layoutBox);
		return  layoutBox;
	}

	public static SimplePanel createGroupBox(Object xml, int animationId, int paramInt2, byte paramByte, Hashtable<String, StyleEntry> paramHashtable, Screen paramScreen, Element paramElement) {
		SimplePanel groupBox = new SimplePanel(animationId, paramInt2);
		if ((paramElement instanceof FontStyledElement)) {
			FontStyledElement styledElement = (FontStyledElement) paramElement;

			groupBox.setFontStyle(styledElement.getFontStyle());
			groupBox.setTypeface(styledElement.getTypeface());
			GraphicsHelper.applyContext(styledElement.getContext(), GraphicsHelper.unwrapContext(styledElement.getContext()));
		}
		applyCommonAttributes(xml, animationId, paramByte, paramHashtable, paramScreen, paramElement, groupBox);
		return  groupBox;
	}

}
