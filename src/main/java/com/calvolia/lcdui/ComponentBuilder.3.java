package com.calvolia.lcdui;

import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.app.AppManager;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.config2.Strings;
import com.calvolia.util.NodeUtil;
import com.calvolia.util.StringUtils;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Builds Marquee, Block, CheckBox, Select and Image components from markup nodes, reading each
 * attribute with a fallback default.
 */
public class ComponentBuilder
{
  static public byte defaultFlag = 0;

  static public boolean initialized = false;

  static public void setTop(Block block, String isneed) {
    if (isneed != null) {
      if ("".equals(isneed)) {
        block.topSpecified = true;
        block.startLeftRef = 0;
        block.hasTop = false;
      }
      if (StringUtils.isNumberString(isneed)) {
        block.topSpecified = true;
        // "50%" stores 50 in startLeftRef and leaves startTopDefault alone. An absolute value sets
        // startLeftRef to -1 instead, so -1 marks that a pixel value is in use.
        if (isneed.endsWith("%")) {
          block.startLeftRef = parseNumber(isneed.substring(0, isneed.length() - 1), -1);
        }
        else {
          block.startLeftRef = -1;
          if (StringUtils.contains(isneed, "px")) {
            // The "px" test is a contains check, but the last two characters are always stripped,
            // so "12px" gives 12.
            block.startTopDefault = (int) parseNumber(isneed.substring(0,
                isneed.length() - 2), 0);
          }
          else {
            block.startTopDefault = (int) parseNumber(isneed, 0);
          }
        }
      }
      else {
        // A value that is not a number still counts as specified, but clears hasTop. The caller
        // sets hasTop to true before this call, so this branch decides the value it ends with.
        block.topSpecified = true;
        block.startLeftRef = 0;
        block.hasTop = false;
      }
    }
    else {
      block.topSpecified = false;
    }
  }

  static public void setLeft(Block block, String isneed) {
    if (isneed != null) {
      if ("".equals(isneed)) {
        block.leftSpecified = true;
        block.startTopRef = 0;
        block.hasLeft = false;
      }
      if (StringUtils.isNumberString(isneed)) {
        block.leftSpecified = true;
        if (isneed.endsWith("%")) {
          block.startTopRef = parseNumber(isneed.substring(0, isneed.length() - 1), -1);
        }
        else {
          block.startTopRef = -1;
          if (StringUtils.contains(isneed, "px")) {
            block.startLeftDefault = (int) parseNumber(isneed.substring(0, isneed.length() - 2), 0);
          }
          else {
            block.startLeftDefault = (int) parseNumber(isneed, 0);
          }
        }

      }
      else {
        block.leftSpecified = true;
        block.startTopRef = 0;
        block.hasLeft = false;
      }
    }
    else {
      block.leftSpecified = false;
    }
  }

  /**
   * Parses by prefix: "0x1F" gives 31, and a leading "0" is read as octal, so "010" gives 8. "0.5"
   * and "08" fail as octal and fall through to the catch, where Float.parseFloat yields 0.5 and 8.
   * Null or empty input, or text that still fails, returns default0.
   */
  static public float parseNumber(String str, int default0)
  {
    try
    {
      if (!StringUtils.isNullOrEmpty(str))
      {
        if (str.startsWith("0x"))
        {
          return Integer.parseInt(str.substring(2), 16);
        }
        else if (str.startsWith("0"))
        {
          return Integer.parseInt(str, 8);
        }

        return (float) Double.parseDouble(str);
      }
      else
      {
        return default0;
      }
    }
    catch (NumberFormatException e)
    {
      try
      {

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < str.length(); i++)
        {
          char ch = str.charAt(i);
          if (ch > '9' || ch < '0')
          {
            break;
          }
          else
          {
            sb.append(ch);
          }
        }

        return Float.parseFloat(str);
      }
      catch (Exception ex)
      {
        return default0;
      }
    }
  }

  static public Marquee createMarquee(Object node, int uWidth, int uHeight, byte displayMode,
	  Hashtable<String, StyleValue> styleTab, Container parent, Component owner)
  {
	  Marquee marquee;
	  String direction;
	  String scrollamount;
	  
	  marquee = new Marquee(uWidth, uHeight);
	  
	  ComponentBuilder.applyCommonAttributes(node, uWidth, displayMode, styleTab, parent, owner, marquee);
	  
	  // Set after applyCommonAttributes so that horizontal overflow always holds, whatever the
	  // style says. box.align is forced to 0 afterwards for the same reason.
	  marquee.overflowX = true;
	  
	  direction = NodeUtil.getAttribute(node, "direction", "left");
	  marquee.setDirection(direction);
	  
	  scrollamount = NodeUtil.getAttribute(node, "scrollamount", String.valueOf(6));
	  // An empty or blank scrollamount falls back to 6. Non-numeric text makes Integer.parseInt
	  // throw.
	  if (scrollamount.trim().equals(""))
	  {
		  scrollamount = "6";
	  }
	  marquee.setScrollAmount(Integer.parseInt(scrollamount));
	  
	  marquee.box.align = 0;
	  
	  return marquee;
  }

  static public Block createBlock(Object node, int uWidth, int uHeight, byte displayMode,
		  Hashtable<String, StyleValue> styleTab, Container parent, Component owner)	  
  {
	  Block block;
	  String verticalAlign;
	  String scroll;
	  String left;
	  String top;
    
    block = new Block(uWidth, uHeight);
    block.owner = owner;
    
    block.box.container = parent;
    block.box.setAttributes(styleTab);
    
    // Mapping is top 2, center 1, bottom 0, and any other value falls back to 1.
    verticalAlign = NodeUtil.getAttribute(node, "verticalalign", "center");
    if (verticalAlign.equals("top"))
    {
    	block.box.verticalAlign = 2;
    }
    else if (verticalAlign.equals("bottom"))
    {
    	block.box.verticalAlign = 0;
    }
    else
    {
    	block.box.verticalAlign = 1;
    }
    
    block.leftStyle = NodeUtil.getAttribute(node, "background_focus");
    block.topStyle = NodeUtil.getAttribute(node, "background_down");
    
    block.borderWidth =	StringUtils.parseInt(NodeUtil.getAttribute(node, "border", "0"),0);
    
    block.borderHeight = block.borderWidth;
    
    block.borderTop = block.borderWidth;
    block.borderLeft = block.borderWidth;
    
    applyBackgroundImage(block, NodeUtil.getAttribute(node, "bgcolor", "-1"));

    block.textAlign = parseAlign(NodeUtil.getAttribute(node, "align", "left"));
    block.box.align = block.textAlign;
    
    if (block.leftStyle != null)
    {
      block.focusImage = AnimationFactory.createAuto(block.leftStyle);
    }
    
    if (block.topStyle != null)
    {
      block.downImage = AnimationFactory.createAuto(block.topStyle);
    }
    
    String hei = NodeUtil.getAttribute(node, "height", "");
    if (!hei.equals(""))
    {
      block.heightSpecified = true;
      if (hei.endsWith("%"))
      {
        block.setHeight(StringUtils.parseInt(hei, 0) * DisplayConfig.canvasHeight / 100);
      }
      else
      {
        block.setHeight(StringUtils.parseInt(hei, 0));
      }
      block.heightValue = block.getHeight();
    }
    else
    {
      block.heightSpecified = false;
      block.resetHeight();
    }
    
    String itemWidth = NodeUtil.getAttribute(node, "width", "");
    if (!itemWidth.equals(""))
    {
      block.widthSpecified = true;
      if (itemWidth.endsWith("%"))
      {
        block.widthPercent = StringUtils.parseInt(itemWidth.substring(0, itemWidth.length() - 1), 0);
        // Example: "33%" with uWidth 320 gives 105.6, which is truncated to 105. widthPercent
        // keeps 33.
        block.width = (int) (uWidth * block.widthPercent / 100.0f);
        block.widthValue = block.width;
      }
      else
      {
        block.width = StringUtils.parseInt(itemWidth, 0);
        block.widthValue = block.width;
      }
    }
    
    // This always runs, so with no width attribute the block's current width is passed back
    // through setWidth.
    block.setWidth(block.width);
    
    
    // The style flags are captured only after size and alignment are set, and the box is prepared
    // and finished before children are parsed.
    block.box.state = block.getStyleFlags();
    block.box.prepare();
    block.box.finish();
    
    block.src = NodeUtil.getAttribute(node, "src");
    block.parseChildren(node, parent, 0);
    
    block.loadSource(block.src, false);
    
    String target = NodeUtil.getAttribute(node, "target");
    target = UiManager.normalizeTarget(target);
    block.setTarget(target);
    
    String cache = NodeUtil.getAttribute(node, "cache");
    block.setCookie(cache);
    
    String fetch = NodeUtil.getAttribute(node, "prefetch");
    block.setSticky("true".equals(fetch));
    
    // 增加滚动条
    scroll = NodeUtil.getAttribute(node, "scroll", "false");
    if ("true".equals(scroll))
    {
      block.overflowY = true;
    }
    
    // 直接写css
    String styleAttr = NodeUtil.getAttribute(node, "style", "");
    
    String[] styleAttrs = StringUtils.split(styleAttr, ";");
    if (styleAttrs != null)
    {
      for (int g = 0; g < styleAttrs.length; g++)
      {
        // Each entry must match exactly as "name:value" with no surrounding spaces. For example,
        // "overflow-y:scroll" turns on vertical scrolling, and "overflow:scroll" turns on both
        // directions.
        if (styleAttrs[g].endsWith("scroll"))
        {
          String[] vals = StringUtils.split(styleAttrs[g], ":");
          if ("overflow-x".equals(vals[0]))
          {
            block.overflowX = true;
          }
          else if ("overflow-y".equals(vals[0]))
          {
            block.overflowY = true;
          }
          else if ("overflow".equals(vals[0]))
          {
            block.overflowX = true;
            block.overflowY = true;
          }
        }
        else if (styleAttrs[g].startsWith("pageCounter"))
        {
          String[] vals = StringUtils.split(styleAttrs[g], ":");
          // Any value other than "hidden" shows the page counter.
          if (!"hidden".equals(vals[1]))
          {
            block.pageCounterVisible = true;
          }
          else
          {
            block.pageCounterVisible = false;
          }
        }
        else if (styleAttrs[g].startsWith("pageWidth"))
        {
          String[] vals = StringUtils.split(styleAttrs[g], ":");
          // "80%" sets pageWidthPercent to 80, and "240" sets pageWidth. Integer.parseInt throws
          // NumberFormatException for any other text, and that exception leaves this method.
          if (vals[1].endsWith("%"))
          {
            block.pageWidthPercent = Integer.parseInt(vals[1].substring(0, vals[1]
                .length() - 1));
          }
          else
          {
            block.pageWidth = Integer.parseInt(vals[1]);
          }
        }
      }
    }
    
    // left and top are applied last, after children are parsed and the source is loaded.
    left = NodeUtil.getAttribute(node, "left");
    if (!StringUtils.isNullOrEmpty(left))
    {
      setLeft(block, left);
    }
    
    top = NodeUtil.getAttribute(node, "top");
    if (!StringUtils.isNullOrEmpty(top))
    {
      setTop(block, top);
    }
    
    return block;
  }
  
  static public CheckBox createCheckBox2(Object node, int style, Object font, Container doc, Component owner)
  {
    String caption = NodeUtil.getAttribute(node, "caption", "");
    String checked = NodeUtil.getAttribute(node, "checked", "false");
    
    CheckBox cb = new CheckBox(caption, (byte) 2);
    cb.owner = owner;
    
    if(font != null)
    {
      cb.font = font;
    }
    else {
      cb.font = GraphicsHelper.createFont(0, 0, 0); 

    }
    // -1 means no icon size was given, so the checkbox keeps its default.
    if (style != -1)
    {
      cb.iconSize = style;
    }
    
    // Style mode is 1 while the app is not running and 2 once it is.
    cb.setStyleMode(!AppManager.isRunning() ? (byte) 1 : (byte) 2);
    cb.setChecked(PlatformUtil2.parseBoolean(checked, false));
    
    cb.setValueText(String.valueOf(cb.getIndex()));
    
    String allowEnAttr = NodeUtil.getAttribute(node, "enable", "true");
    // A blank enable attribute counts as enabled.
    if (allowEnAttr.trim().equals(""))
    {
      allowEnAttr = "true";
    }
    cb.setEnabled(PlatformUtil2.parseBoolean(allowEnAttr, true));
    cb.bindContext(node, doc);
    ComponentBuilder.applyExtraAttributes(cb, node);
    
    return cb;
  }

  static public Select createSelect(Object node, int style, Container doc, Component owner)
  {
    String allowEnAttr = null;   
    
    String width = NodeUtil.getAttribute(node, "width", "");
    
    Select select = new Select();
    select.owner = owner;
    
    // The width is applied to the select first, so the dropdown's inner box copies the resulting
    // width.
    applyWidth(width, select);
    select.dropdownContainer.innerBox.setWidth(select.width);
    
    select.setName(NodeUtil.getAttribute(node, "name"));

    String mode = NodeUtil.getAttribute(node, "mode", "complex");
    // Only "simple" changes the mode. Any other value keeps the select's default.
    if ("simple".equals(mode))
    {
      select.mode = "simple";
    }
    allowEnAttr = NodeUtil.getAttribute(node, "enable", "true");
    if (allowEnAttr.trim().equals("")) {
      allowEnAttr = "true";
    }
    select.setEnabled(PlatformUtil2.parseBoolean(allowEnAttr, true));
    
    select.bindContext(node, doc);
    loadOptions(node, select, doc);
    // The popup is created after loadOptions, so it is built from the loaded options.
    select.createPopup();
    ComponentBuilder.applyExtraAttributes(select, node);
    
    return select;
  }

  static public Image createImage(Object node, int valign, byte displayMode, Container parent)
  {
    Image image;
    String enabledAttr = null;

    String alt = NodeUtil.getAttribute(node, "alt", "");
    if (alt.equals(""))
    {
      // An empty alt is replaced with Strings.EMPTY_ALT, so alt is never empty.
      alt = Strings.EMPTY_ALT;
    }
    
    image = new Image(valign, DisplayConfig.contentWidth * 3);

    image.alt = alt;

    image.displayMode = displayMode;
    image.setName(NodeUtil.getAttribute(node, "name"));
    image.setIconSize(1);
    enabledAttr = NodeUtil.getAttribute(node, "enable", "true");
    image.setEnabled(PlatformUtil2.parseBoolean(enabledAttr,true));
    image.bindContext(node, parent);
    
    return image;
  }

  static public void collectTextRuns(Object node, int color, Object font, String size,
      ArrayList<TextRun> runs, Component owner)
  {
    ArrayList<TextRun> target;
    if (runs == null)
    {
      target = new ArrayList<>();
    }
    else
    {
      target = runs;
    }
    String tagName = NodeUtil.getTagName(node);
    int fontStyle = GraphicsHelper.getStyle(GraphicsHelper.getDefaultFont());
    int fontSize = GraphicsHelper.getSize(GraphicsHelper.getDefaultFont());
    if (font != null)
    {
      fontStyle = GraphicsHelper.getStyle(font);
      fontSize = GraphicsHelper.getSize(font);
    }
    String runSize;
    if (tagName.equals("font"))
    {
      runSize = NodeUtil.getAttribute(node, "size", size);
      String colorAttr = NodeUtil.getAttribute(node, "color");
      // Only a font tag changes color and size. The size attribute falls back to the inherited
      // size, and color changes only when the attribute is present.
      color = colorAttr != null ? StringUtils.parseColor(colorAttr) : color;
      fontSize = DisplayConfig.parseFontSize(runSize);
    }
    else
    {
      // 其他标签叠加字体样式（如粗体、斜体）
      fontStyle |= DisplayConfig.parseFontStyle(tagName);
      runSize = size;
    }
    int childCount = NodeUtil.getChildCount(node);
    for (int i = 0; i < childCount; i++)
    {
      Object child = NodeUtil.getChild(node, i);
      if (NodeUtil.isElement(child))
      {
        // Each element child gets a new font built from the style and size collected so far. All
        // runs go into the same target list.
        collectTextRuns(child, color, GraphicsHelper.createFont(0, fontStyle, fontSize), runSize, target, owner);
      }
      else if (NodeUtil.isText(child))
      {
        String text = NodeUtil.getText(child);
        // Whitespace-only text nodes are skipped, and kept text is trimmed.
        if (!text.trim().equals(""))
        {
          TextRun run = createTextRun(text.trim(), GraphicsHelper.createFont(0, fontStyle, fontSize), color, null, "_self", owner);
          run.size = runSize;
          target.add(run);
        }
      }
    }
  }
  
  /**
   * Shared setup for container blocks. It applies style, alignment, border, size, placement,
   * refresh and drag attributes, parses the children, and adds the block to its parent when
   * visible.
   */
  static private void applyCommonAttributes(Object node, int uWidth, byte displayMode,
	      Hashtable<String, StyleValue> styleTab, Container parent, Component owner, Block block) {
	    String value,
	        left,
	        top,
	        align;
	    int borderAttr;
	    String backgroundAttr,
	           background,
	           backgroundAlign;
	    
	    block.box.container = parent;
	    block.box.setAttributes(styleTab);
	    
	    // Mode 4 from the caller is ignored, so the block keeps its own displayMode.
	    if (displayMode != 4) {
	        block.displayMode = displayMode;
	    }
	
	    if ("true".equals(NodeUtil.getAttribute(node, "layoutself", "false"))) {
	        block.setWrap(true);
	    }
	
	    value = NodeUtil.getAttribute(node, "verticalalign", "center");
	    if (value.equals("top")) {
	        block.box.verticalAlign = 2;
	    } else if (value.equals("bottom")) {
	        block.box.verticalAlign = 0;
	    } else {
	        block.box.verticalAlign = 1;
	    }
	
	    // A missing valign defaults to 2 (top). A value other than top, center or bottom leaves
	    // valign unchanged.
	    value = NodeUtil.getAttribute(node, "valign");
	    if (value != null) {
	        if (value.equals("top")) {
	            block.box.valign = 2;
	        } else if (value.equals("center")) {
	            block.box.valign = 1;
	        } else if (value.equals("bottom")) {
	            block.box.valign = 0;
	        }
	    } else {
	        block.box.valign = 2;
	    }
	    
	    block.leftStyle = NodeUtil.getAttribute(node, "background_focus");
	    block.topStyle = NodeUtil.getAttribute(node, "background_down");
	    borderAttr = StringUtils.parseInt(NodeUtil.getAttribute(node, "border", "0"), 0);
	    block.borderWidth = borderAttr;
	    block.borderHeight = block.borderWidth;
	    block.borderTop = block.borderWidth;
	    block.borderLeft = block.borderWidth;
	    block.setTarget(UiManager.normalizeTarget(NodeUtil.getAttribute(node, "target")));
	    block.setCookie(NodeUtil.getAttribute(node, "cache"));
	    block.setSticky("true".equals(NodeUtil.getAttribute(node, "prefetch")));
	    block.setClickUrl(NodeUtil.getAttribute(node, "href"));
	    
	    backgroundAttr = NodeUtil.getAttribute(node, "bgcolor", "-1");
	    applyBackgroundImage(block, backgroundAttr);
	    
	    background = NodeUtil.getAttribute(node, "background", "");
	    block.owner = owner;
	    
	    backgroundAlign = block.getBackgroundAlign(node);
	    // NONE_ALIGN is replaced with DEFAULT_ALIGN before this value is compared with
	    // fallbackTarget.
	    if (Strings.NONE_ALIGN.equals(backgroundAlign)) {
	        backgroundAlign = Strings.DEFAULT_ALIGN;
	    }
	    
	    if (!background.equals("")) {
	        block.background = background;
	    }
	    
	    value = NodeUtil.getAttribute(node, "align");
	    // The layout flag is set only for an explicit right, left or center. A missing or other
	    // align still goes through parseAlign with "left" as the default.
	    if (!StringUtils.isNullOrEmpty(value) &&
	        (value.equals("right") || value.equals("left") || value.equals("center"))) {
	      block.setNeedsLayoutFlag(true);
	    }
	    
	    align = NodeUtil.getAttribute(node, "align", "left");
	    block.textAlign = parseAlign(align);
	    block.box.align = block.textAlign;
	    
	    String hei = NodeUtil.getAttribute(node, "height", "");
	    applyHeight(hei, block);
	
	    String extWidth = NodeUtil.getAttribute(node, "width", "");
	    applyWidth(extWidth, block);
	
	    left = NodeUtil.getAttribute(node, "left", "0");
	    // The test uses the raw attribute, so the "0" default never triggers placement. When the
	    // attribute exists, left holds the same value.
	    if (!StringUtils.isNullOrEmpty(NodeUtil.getAttribute(node, "left"))) {
	        block.hasLeft = true;
	        
	        setLeft(block, left);
	    }
	
	    top = NodeUtil.getAttribute(node, "top", "0");
	    if (!StringUtils.isNullOrEmpty(NodeUtil.getAttribute(node, "top"))) {
	        block.hasTop = true;
	        
	        setTop(block, top);
	    }
	
	    // This reads hasLeft and hasTop only after setLeft and setTop have run, because either
	    // call can clear its flag. Only when both survive does the block get mode 7. A block that
	    // is not placed that way is moved from 7 down to 5.
	    if (block.hasLeft && block.hasTop) {
	
	        block.displayMode = 7;
	    } else {
	
	        if (block.displayMode == 7) {
	            block.displayMode = 5;
	        }
	    }
	    
	    if ("true".equals(NodeUtil.getAttribute(node, "scroll", "false"))) {
	        block.overflowY = true;
	    }
	
	    block.bindContext(node, parent);
	    // fallbackTarget is read after bindContext. It replaces the background alignment only when
	    // it differs from that alignment and is neither the hidden nor the false value. A
	    // non-empty fallback that fails those tests applies no repeat at all.
	    if (StringUtils.isNullOrEmpty(block.fallbackTarget)) {
	        applyBackgroundRepeat(block, backgroundAlign);
	    } else if (!StringUtils.equal(backgroundAlign, block.fallbackTarget)
	        && !StringUtils.equal(block.fallbackTarget, Strings.HIDDEN_VALUE)
	        && !StringUtils.equal(block.fallbackTarget, Strings.FALSE_VALUE)) {
	        applyBackgroundRepeat(block, block.fallbackTarget);
	    }
	
	    if ("true".equals(NodeUtil.getAttribute(node, "pulltorefresh", "false"))) {
	        // The refresh indicator is added before parseChildren, so it comes ahead of every
	        // parsed child. Its height is the content height at this point, before any children
	        // exist.
	        block.addChild(createImage(null, block.getContentHeight(), (byte) 0, parent));
	        block.setPullEnabled(true);
	    }
	    block.onPullRefreshScript = NodeUtil.getAttribute(node, "onpulltorefresh");
	
	    if ("true".equals(NodeUtil.getAttribute(node, "pushtorefresh", "false"))) {
	        block.addChild(createPushLayout(null, block.getContentHeight(), 0, parent));
	        block.setPushEnabled(true);
	    }
	    
	    block.onPushRefreshScript = NodeUtil.getAttribute(node, "onpushtorefresh");
	    block.box.state = block.getStyleFlags();
	    block.src = NodeUtil.getAttribute(node, "src");
	    block.parseChildren(node, parent, 0);
	
	    block.loadSource(block.src, false);
	    applyExtraAttributes(block, node);
	    block.updateClickable();
	
	    // 分页信息
	    block.displayPage = StringUtils.parseInt(NodeUtil.getAttribute(node,
	        "displayPage", "0"), 0);
	    block.onPageChangedScript = NodeUtil.getAttribute(node, "onpagechanged");
	
	    block.pendingUrl = NodeUtil.getAttribute(node, "ontransend");
	
	    // The block is added to its parent only if it is visible once all attributes are applied.
	    if (block.isVisible()) {
	        parent.add(block);
	    }

	    // The counter is shown only for a block owned by an HtmlContainer inside a MarkerLayer.
	    if (block.owner instanceof HtmlContainer && parent instanceof MarkerLayer) {
	        block.showCounter = true;
	    }
	    
	    value = NodeUtil.getAttribute(node, "ellipsis", "false");
	    if ("true".equals(value)) {
	        block.setLineBreak(true);
	    }
	    
	    block.setText(NodeUtil.getAttribute(node,"line",""));
	
	    if ("true".equals(NodeUtil.getAttribute(node, "draggable", "false"))) {
	    	block.setDraggable(true);
	    }
	
	    block.deferredUrl = NodeUtil.getAttribute(node, "ondrag");
	    block.retryUrl = NodeUtil.getAttribute(node, "onDragEnd");
	    block.startUrl = NodeUtil.getAttribute(node, "onTouchDown");
	    block.moveUrl = NodeUtil.getAttribute(node, "onTouchUp");
  }
}
