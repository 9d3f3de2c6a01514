/*
 * A row component that draws either its own text or a slice of its container's text. Depending on
 * the layout mode, it can also draw a check box, a radio button or an image behind the text. Items
 * are linked through prevSibling2 and nextSibling2 into a chain, and focus, checked state and
 * activation are spread along that chain in both directions. onPrepaint positions the text (and
 * any mode 4 image), then paint picks a painter from the mode, the interactive flag and the saved
 * rtl setting, and every painter ends in paintText. Pointer, drag and focus callbacks update the
 * chain and run the container's press, release, focus and blur scripts or URLs.
 */
package com.calvolia.lcdui;

import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.config2.Strings;
import com.calvolia.settings.AppSettings;
import com.calvolia.util.StringUtils;

/**
 * Two focus notions coexist: the inherited focused flag marks group focus across the sibling
 * chain, while focused2, exposed through isFocused and setFocused, holds the checked state of a
 * check box or radio.
 */
public class TextItem extends Component implements Focusable, Selectable {
	
	private boolean autoFit = false;
	
	/**
	 * Plain value returned by getIndex and replaced by setIndex; starts at 1.
	 */
	private int index = 1;
	/**
	 * When true, pointer press and release change activation, drag toggles the checked state, and
	 * paint uses its dedicated branches for modes 3 and 0; setInteractive also makes the item
	 * selectable.
	 */
	private boolean interactive = false;
	/**
	 * Previous item in the chain; focus, checked state and activation walk these links in both
	 * directions, and getFullWidth follows them to the head.
	 */
	public TextItem prevSibling2 = null;
	public TextItem nextSibling2 = null;
	/**
	 * Own text; when null or empty, paintText and measureText fall back to the container's text
	 * between textRange[0] and textRange[1].
	 */
	String text3 = null;		
	private String label = null;
	public String target = "_self";
	
	/**
	 * Vertical offset centres one font line in the item height and is recomputed whenever a font
	 * is attached.
	 */
	public int offsetX2 = 0;
	public int offsetY2 = 0;
	
	/**
	 * Passed to the check box and radio drawers; setPreferredWidth keeps it at least the graphic's
	 * height and also makes it the item height.
	 */
	public int preferredWidth;
	/**
	 * Container set by attachTo; it supplies the shared text, style, the groupFocused flag and the
	 * scripts and URLs run on press, release, focus and blur.
	 */
	public ItemContainer parent2 =  null;	
	/** start and end index of this item's text within the parent's text */
	int[] textRange = new int[2];
	/**
	 * Checked state shared by the chain and mirrored into an ItemGroup container's checked flag by
	 * setFocused.
	 */
	private boolean focused2 = false;			
	
	/**
	 * 0 plain text, 1 check box, 2 radio button, 3 state-coloured text when interactive, 4
	 * image-backed; any value other than 0 makes the item selectable.
	 */
	private byte layoutMode = 0;
	/**
	 * Value 2 selects the alternate check box and radio dimensions in setWidthOnly and
	 * setPreferredWidth; the value is also handed to the drawers.
	 */
	private byte alignment = 1;
	
	/**
	 * Optional image attached to this item; its type depends on the platform.
	 */
	public Object image = null;
	/**
	 * Slices cut from a nine-patch image by loadImage; onPrepaint draws them when imageKind is the
	 * nine-patch kind.
	 */
	private Object[] hoverImages = null;
	/**
	 * Slices cut from a three-patch image by loadImage.
	 */
	private Object[] normalImages = null;
	/**
	 * How loadImage lays the image: Strings.IMAGE_THREE_PATCH or IMAGE_NINE_PATCH (sliced with the
	 * insets below), IMAGE_CENTERED, or stretched for any other value; null loads no image.
	 */
	public String imageKind;
	/**
	 * Slicing options handed to the slicers in loadImage; element 0 of each array is also passed
	 * to the matching patch drawer in onPrepaint.
	 */
	public int[] normalOptions = new int[2], hoverOptions = new int[4];
	
	/**
	 * Size of the loaded image content, -1 until loadImage measures it; expandWidth and
	 * expandHeight grow the item to it, and mode 4 centres text over it.
	 */
	public int contentWidth = -1;
	public int contentHeight = -1;
	/**
	 * When set, element 0 is the number of leading characters that paintText draws and that
	 * onPrepaint centres.
	 */
	private int[] truncation = null;
	private int itemId = -1;
	
	public TextItem() {
		// a row as high as the font plus the vertical margins
		GraphicsHelper.setFontStyle(font, 0);
		// The font style is set before measuring, so the row height matches the font the item will
		// actually draw with.
		int fontHeight = GraphicsHelper.getFontHeight(font);
        
		// Margins scale with the display: at scale 2 each is 4, so a font 16 high gives an outer
		// height of 24.
		marginTop = 2 * DisplayConfig.scale;
		marginBottom = 2 * DisplayConfig.scale;

		setOuterHeight(marginTop + fontHeight + marginBottom);
		
		offsetX2 = 0;
		// Centres the font line within height; integer division rounds an odd difference down.
		offsetY2 = (height - fontHeight)/2 ;
		// Plain items start focusable but not selectable; setLayoutMode with a non-zero mode, or
		// setInteractive(true), makes them selectable.
		setSelectable(false);
		setFocusable(true);
		selectedColor = ColorPalette.SELECTED_COLOR;
		hoverColor = ColorPalette.HOVER_COLOR;
	}
	
	
	/** An item holding text kept with setText: table cells read it back with getText. */
	public TextItem(String text) {
		this();
		setText(text);
	}

	/** Width the text kept with setText needs in the item's font. */
	public int getPreferredWidth() {
		return GraphicsHelper.stringWidth(font, getText(), cache);
	}

	/**
	 * Stores the own text and sizes the inner width through setWidthOnly, so check box and radio
	 * modes add room for their graphic.
	 */
	public void setText2(String text) {
		text3 =  text;
		setWidthOnly(measureText());
		// An empty text collapses the whole item to zero outer height.
		if(StringUtils.isEmpty(text3)) {
			setOuterHeight(0);
		}
	}
	
	
	/**
	 * Binds the item to a container and adopts its state: an ItemGroup's checked flag becomes this
	 * item's checked state, and the container's group focus becomes this item's focus. parent must
	 * not be null, because its release script and URL are read at the end without a check.
	 */
	public void attachTo(ItemContainer parent) {
		parent2 = parent;
		if(parent instanceof ItemGroup) {
			ItemGroup group = (ItemGroup) parent;
			this.focused2=group.checked;
		}
		
		if(parent2 !=null) {
			focused = parent2.groupFocused;
			if(focused && container!=null) {
				// A focused item registers itself as the focused child of its own container.
				container.focusedChild = this;
			}
			setActivated(parent2.isPainted());
		}
		
		copyStyle(parent, true, true);
		// The container's release script and URL become this item's click action.
		onClick = parent.releaseScript;
		href = parent.releaseUrl;
	}
	

	/**
	 * Copies the box metrics and style of the parent onto this item.
	 */
	protected void copyStyle(ItemContainer parent, boolean withTop, boolean withBottom) {
		// Only items with their own text take the container's box metrics; items painting a slice
		// of the container's text keep their own. withTop and withBottom let a caller drop the top
		// or bottom border.
		if(!StringUtils.isEmpty(text3) && parent != null) {
			marginTop = parent.marginTop;			
			marginBottom = parent.marginBottom;
			marginLeft = parent.marginLeft;
			marginRight = parent.marginRight;
			paddingTop = parent.paddingTop;			
			paddingBottom = parent.paddingBottom;
			paddingLeft=parent.paddingLeft;
			paddingRight=parent.paddingRight;			
			
			borderTop = (withTop? parent.borderTop : 0);
			borderBottom = (withBottom? parent.borderBottom : 0);
			borderLeft = parent.borderLeft;
			borderRight = parent.borderRight;
			
			contentLeft = parent.contentLeft;
			contentTop = parent.contentTop;
			
			flags = parent.flags;
			spacing = parent.spacing; 
			
			// After copying, the inner height is reset to one font line, so the copied margins,
			// paddings and borders add to it.
			setInnerHeight(GraphicsHelper.getFontHeight(font));
		}
	}
		
	/**
	 * Absolute y position of the first item in the sibling chain.
	 */	
	public int getFullWidth() {
		// Recursion follows prevSibling2, so a chain of n items takes n nested calls.
		if(prevSibling2 !=null) {
			return prevSibling2.getFullWidth();
		} else {
			return getAbsoluteY();
		}
	}
	
	
	
    /**
     * Gives the width of the own text, or of the container's text from textRange[0] inclusive to
     * textRange[1] exclusive, or 0 when neither exists. For example, a range of {3, 7} measures
     * four characters. The range must lie inside the container's text.
     */
    public int measureText() {
    	int textWidth = 0;
		if(text3!=null) {
			textWidth = GraphicsHelper.stringWidth(font, text3, cache);
		} else if(parent2!=null) {            
			String sub = parent2.text.substring(
					textRange[0], textRange[1]);
			textWidth = GraphicsHelper.stringWidth(font, sub, cache);
		}		
		return textWidth;
	}

	/**
	 * Painter choice: interactive mode 3 paints with hover and focus colours, and interactive mode
	 * 0 paints plain text in bgColor. Otherwise the saved rtl setting selects the mirrored layout
	 * and anything else uses the default layout, so interactive items in modes 1, 2 or 4 reach one
	 * of the last two.
	 */
	public void paint(Object g, int absoluteX, int absoluteY, int rectWidth,
			int rectHeight, boolean uncond) {		
		GraphicsHelper.setFont(g,font, cache);
		
		if(interactive && layoutMode==3) {
			this.paintWithState(g, absoluteX, absoluteY, rectWidth, rectHeight, uncond);
		} else if (interactive && layoutMode==0) {
			
			GraphicsHelper.setColor(g, bgColor, cache);
			this.paintText(g, absoluteX, absoluteY, rectWidth, rectHeight, font, uncond);
			
		} else if(StringUtils.isEqual("rtl", AppSettings.savedSrcExtra)) {
			this.paintRtl(g,absoluteX, absoluteY, rectWidth, rectHeight, uncond);
		} 
		else {
    		paintDefault(g,absoluteX, absoluteY, rectWidth, rectHeight, uncond);
		}
    	
	}
	
    /**
     * The colour is chosen before any graphic is drawn, so the closing paintText uses
     * disabledColor or bgColor, except that mode 4 may switch to hoverColor. In modes 1 and 2 the
     * graphic is a square of side height at absoluteX + rectWidth - height, and the text keeps
     * absoluteX.
     */
    private void paintRtl(Object g, int absoluteX, int absoluteY, int rectWidth,
			int rectHeight, boolean uncond) {
    	
    	if(disabled) {
    		GraphicsHelper.setColor(g, disabledColor, cache);
    	} else {
    		GraphicsHelper.setColor(g, bgColor, cache);
    	}    	
    	
    	switch(layoutMode) {    	
    	case 1:
    		// check box on the right side
    		CanvasDrawer.drawCheckBox(g, rectWidth - height + absoluteX + 0, absoluteY,
    				height, 1, isFocused(), isEnabled(), isContainerFocused(),
    				cache, preferredWidth, alignment,isActive());
    		// Moves the text down to centre the font in the row, rounding up: height 24 and a font
    		// 15 high give ceil(4.5) = 5.
    		absoluteY += Math.ceil(((double)(height - GraphicsHelper.getFontHeight(GraphicsHelper.getFont(g, cache))))/2);
    		break;
    		
    	case 2:
    		// radio button on the right side
    		CanvasDrawer.drawRadioButton(g, rectWidth - height + absoluteX + 0, absoluteY,
    				height, 1, isFocused(), isEnabled(), isContainerFocused(),
    				cache, preferredWidth, alignment,isActive());
    		
    		absoluteY += Math.ceil(((double)(height - GraphicsHelper.getFontHeight(GraphicsHelper.getFont(g, cache))))/2);
    		break;
    	case 4:
    		if(disabled) {
    			GraphicsHelper.setColor(g,disabledColor, cache);
    		} else {
        		if(isActive()) {
        			GraphicsHelper.setColor(g,hoverColor, cache);
        		} else if(isActive() && focused){
        			GraphicsHelper.setColor(g, selectedColor, cache);
        		} else {
        			GraphicsHelper.setColor(g, bgColor, cache);
        		}
    		}
    		break;
		default:
			break;
    	}
    	
    	paintText(g, absoluteX, absoluteY, rectWidth, rectHeight, font, uncond);
	}
    
    
	/**
	 * The drawing colour must already be set on g by the caller; only the font is set here.
	 */
	private void paintText(Object g, int absoluteX, int absoluteY, int rectWidth, int rectHeight, Object font, boolean uncond) {

    	String text = toString();
    	GraphicsHelper.setFont(g, font, cache);
    	if (null==text || "".equals(text)) {
    		if(parent2 !=null) {
    			// no own text: draw this item's range of the parent's text
    			int textWidth = this.textRange[1] - this.textRange[0];
    			if(textWidth > 0) {
    				GraphicsHelper.drawSubstring(g,parent2.text, this.textRange[0], textWidth, absoluteX, absoluteY, 51, cache);
    			}    		
    		}
    	} else {
    		// A truncated item draws only its first truncation[0] characters.
    		GraphicsHelper.drawString(g,truncation!=null? text.substring(0, truncation[0]): text , absoluteX, absoluteY, 51, cache);
    	}
    	
	}

	public void setSelectedColor(int selectedColor) {
		this.selectedColor = selectedColor;
	}
	
	public void setHoverColor(int hoverColor) {
		this.hoverColor = hoverColor;
	}
	
	/**
	 * Paints the text with the colour of the current hover or focus state.
	 */
	private void paintWithState(Object g, int absoluteX, int absoluteY,
			int rectWidth, int rectHeight, boolean uncond) {
		
		// Hover takes precedence over focus. While active, the text uses hoverColor and a new font
		// with the item's style and size plus style bit 4. The focus colour applies only once
		// UiManager.sdkReady is set.
		if(isActive()) {
			GraphicsHelper.setColor(g, hoverColor, cache); 	  
			Object tempFriend = GraphicsHelper.setFontStyle(
					GraphicsHelper.createFont(0, GraphicsHelper.getStyle(this.font), GraphicsHelper.getSize(this.font)), GraphicsHelper.getStyle(this.font)|4);
			this.paintText(g, absoluteX, absoluteY, rectWidth, rectHeight, tempFriend, uncond);
		} else if (focused && UiManager.sdkReady) {
			GraphicsHelper.setColor(g, selectedColor, cache);
			this.paintText(g, absoluteX, absoluteY, rectWidth, rectHeight, font, uncond);
		} else {
			GraphicsHelper.setColor(g, bgColor, cache);
			this.paintText(g, absoluteX, absoluteY, rectWidth, rectHeight, font, uncond);			
		}
	}
	
	
    @Override
    public String toString() {
    	// Never returns null; a missing own text reads as empty, which paintText treats as the
    	// signal to draw the container's slice.
    	if(text3 == null) {
    		return "";
    	} else {
    		return text3;
    	}
    }
    
    
    @Override
    public void dispose() {
		super.dispose();
    	// Releases both slice arrays and the single image after the inherited cleanup; truncation
    	// is dropped as well.
    	GraphicsHelper.recycle(normalImages);	
		GraphicsHelper.recycle(hoverImages);
		GraphicsHelper.recycle(image);
		truncation = null;
	}
	
	/**
	 * Loads resource according to imageKind and records the content size. For three-patch, width
	 * is slices 1 and 3 added and height is slice 1. For nine-patch, width is slices 1 and 3 and
	 * height is slices 1 and 7. Any other kind keeps the whole surface.
	 */
	public void loadImage(String resource) {
			
		if(imageKind!=null) {
			CachedImage cachedImage = CachedImages.createAuto(resource);
			if(imageKind.equals(Strings.IMAGE_THREE_PATCH)) {
				normalImages = CanvasDrawer.sliceThreePatch(cachedImage.getSurface(), normalOptions);
				if(normalImages!=null) {					
					contentWidth = GraphicsHelper.getImageWidth(normalImages[1]) + GraphicsHelper.getImageWidth(normalImages[3]);
					contentHeight = GraphicsHelper.getImageHeight(normalImages[1]);
				}
				CachedImages.free(cachedImage);
			} else if(imageKind.equals(Strings.IMAGE_NINE_PATCH)) {
				hoverImages = CanvasDrawer.sliceNinePatch(cachedImage.getSurface(), hoverOptions);
				if(hoverImages!=null) {					
					contentWidth = GraphicsHelper.getImageWidth(hoverImages[1]) + GraphicsHelper.getImageWidth(hoverImages[3]);
					contentHeight = GraphicsHelper.getImageHeight(hoverImages[1]) + GraphicsHelper.getImageHeight(hoverImages[7]);
				}
				CachedImages.free(cachedImage);
			} else {
				// Here the cached image is not freed, since image keeps referring to its surface;
				// the patch branches free it once the slices exist.
				image = cachedImage.getSurface();
				if(image!=null) {					
					contentWidth = GraphicsHelper.getImageWidth(image);
					contentHeight = GraphicsHelper.getImageHeight(image);
				}
			}	
		}
			
	}
	
	@Override
	public void onPrepaint(Object g) {
		
		// Invisible items skip painting entirely.
		if(isVisible()) {
			int absoluteX = getAbsoluteX();
			int absoluteY = getAbsoluteY();
			
			int rectWidth = getInnerWidth();
			int rectHeight = getInnerHeight();
			
			// Mode 4 centres the text horizontally in the wider of the item width and
			// contentWidth. For example, an item 80 wide with content 120 and an inner width of 60
			// gives textX = absoluteX + 30.
			if(layoutMode==4) {
				int tw = getWidth(), th = getHeight();
				int ww = Math.max(contentWidth, tw);
				// text is centred over the wider of the item and its image
				int textX;
				if(truncation != null) {
					String subText = toString().substring(0, truncation[0]);
					textX = (ww - GraphicsHelper.stringWidth(font, subText, cache))/2 + absoluteX;
				} else {
					textX = (ww - getInnerWidth())/2 + absoluteX;					
				}
								
				if(imageKind!=null) {					
					// Text is centred on the image height, not the item height: content 40 and a
					// font 16 high put it 12 below absoluteY.
					int textY = absoluteY + (contentHeight - GraphicsHelper.getFontHeight(font))/2;
					if(imageKind.equals(Strings.IMAGE_CENTERED)) {
						if(image != null) {
							// Centred images keep their natural size inside the item; patch and
							// other kinds are drawn to the item's full width and height.
							GraphicsHelper.drawImage(g, image, absoluteX + (tw - GraphicsHelper.getImageWidth(image))/2, absoluteY + (th - GraphicsHelper.getImageHeight(image))/2, 0);
						}
					} else if(imageKind.equals(Strings.IMAGE_THREE_PATCH)) {
						if(normalImages!=null) {
							CanvasDrawer.drawThreePatch(g, normalImages, absoluteX, absoluteY, tw, th, normalOptions[0]);
						}
					} else if(imageKind.equals(Strings.IMAGE_NINE_PATCH)) {
						if(hoverImages!=null) {
							CanvasDrawer.drawNinePatch(g, hoverImages, absoluteX, absoluteY, tw, th, hoverOptions[0]);
						}
					} else{
						if(image != null) {
							CanvasDrawer.drawImage(g, image, absoluteX, absoluteY, tw, th );
						}
					}
					// Without an imageKind the text keeps absoluteY; only its x is moved.
					absoluteY = textY;
				}
				absoluteX = textX;
			} 	
			
			paint(g, absoluteX, absoluteY, rectWidth, rectHeight, false);
		}
		
	}
	

	@Override
	public boolean isContainerFocused() {
		// Reports the group focus flag set by setSelectedNext and setSelectedPrev, not the checked
		// state.
		return this.focused;
	}
	
	/**
	 * Same colour rules as paintRtl, but the graphic sits at the left edge and the text starts
	 * height pixels further right; for example, a 24-high row starts its text 24 pixels after
	 * absoluteX.
	 */
	private void paintDefault(Object g, int absoluteX, int absoluteY, int rectWidth,
			int rectHeight, boolean uncond) {
    	
    	if(disabled) {
    		GraphicsHelper.setColor(g, disabledColor, cache);
    	} else {
    		GraphicsHelper.setColor(g, bgColor, cache);
    	} 
    	
    	switch(layoutMode) {
    	case 1:
    		// check box on the left side, text after it
    		CanvasDrawer.drawCheckBox(g, absoluteX, absoluteY,
    				height, 1, isFocused(), isEnabled(), isContainerFocused(),
    				cache, preferredWidth, alignment,isActive());
    		
    		absoluteX = height + absoluteX + 0;
    		
    		absoluteY += Math.ceil((double)(height - GraphicsHelper.getFontHeight(GraphicsHelper.getFont(g, cache)))/2);
    		break;
    	case 2:
    		// radio button on the left side, text after it
    		CanvasDrawer.drawRadioButton(g, absoluteX, absoluteY,
    				height, 1, isFocused(), isEnabled(), isContainerFocused(),
    				cache, preferredWidth, alignment,isActive());
    		absoluteX = height + absoluteX + 0;
    		
    		absoluteY += Math.ceil((double)(height - GraphicsHelper.getFontHeight(GraphicsHelper.getFont(g, cache)))/2);
    		break;
    	case 4:
    		if(disabled) {
    			GraphicsHelper.setColor(g,disabledColor, cache);
    		} else {
    			if(isActive()) {
        			GraphicsHelper.setColor(g,hoverColor, cache);
        		} else if(isActive() && focused){
        			GraphicsHelper.setColor(g, selectedColor, cache);
        		} else {
        			GraphicsHelper.setColor(g, bgColor, cache);
        		}
    		}
    		break;
    	default:
    	
    		break;
    	}
    	
    	this.paintText(g, absoluteX, absoluteY, rectWidth, rectHeight, font, uncond);
	}

	
	@Override
	public void onPointerPressed(int x2, int y2) {
        
        super.onPointerPressed(x2, y2);
		
        // Only interactive, enabled items react: the item takes focus and its whole chain is
        // activated, so the siblings highlight together.
        if (interactive ) {
        	if(isEnabled()) {        		
        		activateGroup();  	
        	}               	
     	}
	}
	
	/**
	 * Focuses this item and marks all of its siblings as activated.
	 */
	private void activateGroup() {

		// Focus is set directly, then onFocusChanged spreads it along the chain and may run the
		// container's focus action.
		focused = true;
		onFocusChanged(true);
		
		TextItem i = prevSibling2;
		while(i != null) {		
			i.setActivated(true);
			i = i.prevSibling2;
		}
		
		TextItem j = nextSibling2;
		while(j != null) {			
			j.setActivated(true);
			j = j.nextSibling2;
    	}
	}
	
	/**
	 * Clears activation on this item and on every item before and after it in the chain.
	 */
	private void deactivateGroup() {
		
		TextItem i = prevSibling2;
		setActivated(false);
		
		while(i != null) {
			i.setActivated(false);
			i = i.prevSibling2;
		}
		
		TextItem j = nextSibling2;
		while(j != null) {
			j.setActivated(false);
			j = j.nextSibling2;
    	}
	}
	
	@Override
	public void onPointerReleased(int x2, int y2) {
		
		super.onPointerReleased(x2, y2);
		
		// Interactive items that were active also clear the rest of the chain; the item itself is
		// deactivated in every case.
		if(interactive) {
			if(isActive() ) {
	    		deactivateGroup();
	    	}
		}
	
		setActivated(false);
	}
	
	@Override
	public void onDrag(int x2, int y2, int direction) {
		
		if(interactive){
			// A drag toggles the checked state for the whole sibling chain; an ItemGroup parent's
			// through the group (a radio is checked and clears the others of its group).
			if(parent2 instanceof ItemGroup) {
				((ItemGroup) parent2).setChecked(((ItemGroup) parent2).kind == 2 || !focused2);
			} else {
				setFocused(!focused2);
			}
    	}
		
		// For modes 1 and 3, the press action runs: always for an ItemGroup container that has a
		// press script or URL, otherwise only when the container's handlerMode is 1.
		if ((layoutMode==1||layoutMode ==3) && parent2!=null) {
			if(parent2 instanceof ItemGroup) {
				ItemGroup parent_item = (ItemGroup) parent2;
				if(parent_item.pressScript!=null || parent_item.pressUrl!=null) {
					parent_item.performAction(parent_item.pressUrl, parent_item.pressScript);
				}
			} else if(parent2.handlerMode == 1) {
				if(parent2.pressScript!=null|| parent2.pressUrl!=null ) {
					parent2.performAction(parent2.pressUrl, parent2.pressScript);
				}
			}
		}
    	
    }
	
	/** A tap on a check box or radio cell toggles it as onDrag does; the listener gets it too. */
	@Override
	public void dispatchClick(int x, int y, int mode) {
		if(parent2 instanceof ItemGroup) {
			onDrag(x, y, mode);
		}
		super.dispatchClick(x, y, mode);
	}

	@Override
	public void moveTo(int x2, int y2) {
	
		// Coordinates are ignored; modes 1 and 3 run the container's release action under the same
		// rules as onDrag's press action, then notify GraphicsHelper.notifyLongPress with -1.
		if(layoutMode==1||layoutMode ==3) {			
			if(parent2 !=null) {
				if(parent2 instanceof ItemGroup) {
					ItemGroup parent_item = (ItemGroup) parent2;
					if(parent_item.releaseScript!=null || parent_item.releaseUrl!=null) {
						parent_item.performAction(parent_item.releaseUrl, parent_item.releaseScript);
					}
				} else if(parent2.handlerMode == 1) {
					if(parent2.releaseScript!=null|| parent2.releaseUrl!=null ) {
						parent2.performAction(parent2.releaseUrl, parent2.releaseScript);
					}	
				}
			}
			
			GraphicsHelper.notifyLongPress(-1); 
		}	
	}
	

	@Override
	public void onFocusChanged(boolean focused) {
		
		// The argument is ignored; once UiManager.sdkReady is set, focus is set on every item of
		// the chain in both directions.
		if(UiManager.sdkReady) {
			this.setSelectedNext(true);
			this.setSelectedPrev(true);
		}
		
		if(parent2!=null) {
			// run the parent's focus handler only on the first focus of the group
			if(!parent2.groupFocused
					&& (parent2.focusScript!=null|| parent2.focusUrl!=null)) {
						performAction(parent2.focusUrl, parent2.focusScript);	
			}
			
			// Raising groupFocused after the check stops a second sibling from rerunning the focus
			// action; onSelectedChanged lowers the flag again.
			parent2.groupFocused = true;
			TouchGuard.repaint();
		}
	}

	
	@Override
	public void onSelectedChanged(boolean selected) {
		
		// Always clears focus across the chain whatever the argument; the blur action runs only
		// while the group counts as focused, pairing with onFocusChanged.
		this.setSelectedNext(false);
		this.setSelectedPrev(false);
		
		if(parent2 != null) {			
			if(parent2.groupFocused
					&& (parent2.blurScript!=null|| parent2.blurUrl!=null)) {
				performAction(parent2.blurUrl, parent2.blurScript);
			}
			parent2.groupFocused = false;	
			TouchGuard.repaint();
		}							
	}
	
	
	/**
	 * Each call sets this item and recurses one way only, so calling both setSelectedNext and
	 * setSelectedPrev covers the chain; recursion depth equals the items on that side.
	 */
	public void setSelectedNext(boolean flag) {
		
		this.focused = flag;
		if(nextSibling2 !=null) { 
			nextSibling2.setSelectedNext(flag);
		}
	}
	
	
	public void setSelectedPrev(boolean flag) {
		
		this.focused = flag;
		if(prevSibling2 != null) {
			prevSibling2.setSelectedPrev(flag);
		}	
	}
	
	@Override
	public boolean isFocused() {		
		// Returns the checked state, which the check box and radio drawers and getDisplayText
		// depend on.
		return this.focused2;
	}
	
	
	@Override
	public void setFocused(boolean focused) {
		// Sets the checked state on this item and directly on every sibling, without recursive
		// calls, and keeps an ItemGroup container's checked flag in step with it.
		this.focused2 = focused;
		if(parent2 instanceof ItemGroup) {
			ItemGroup group = (ItemGroup) parent2;
			group.checked=focused;
		}
		TextItem i = prevSibling2;
		while(i != null) {
			i.focused2 = focused;
			i = i.prevSibling2;
    	}
		TextItem j = nextSibling2;
		while(j != null) {
			j.focused2 = focused;
			j = j.nextSibling2;
    	}
		
	}
	
	
	@Override
	public void setListener(ClickListener listener) {
		this.listener = listener;
	}

	
	public Object getNativeHandle() {
		return font;
	}
	
	public void attachNative(Object font) {
		
		// offsetY2 is computed from the height before any resize, and only items with their own
		// text shrink to one font line.
		this.font = font;
		int fontHeight = GraphicsHelper.getFontHeight(font);
		offsetX2 = 0;
		offsetY2 = (height - fontHeight)/2;
		if(!StringUtils.isEmpty(text3)) {
			setHeight(fontHeight);	
		}
	}
	
	
	@Override
	public void setWidthOnly(int width) {		
		// The graphic's width is added to the text width: a check box 20 wide with text 50 wide
		// gives an inner width of 70. Mode 3 leaves the width unchanged.
		if(1 == layoutMode) {
			// check box mode: reserve room for the box
			if(alignment == 2) {
				setInnerWidth(Dimens.checkBoxAlt().getWidth()+ width);
			} else {
				setInnerWidth(Dimens.checkBox().getWidth() + width);
			}
		} else if(2 == layoutMode) {
			// radio mode: reserve room for the button
			if(alignment == 2) {
				setInnerWidth(Dimens.radioAlt().getWidth() + width);
			} else {
				setInnerWidth(Dimens.radio().getWidth() + width);
			}	
		} else if(layoutMode==0 || 4 == layoutMode) {
			setInnerWidth(width);
		}
	}

	public byte getLayoutMode() {
		return layoutMode;
	}
	
	
	public void setLayoutMode(byte layoutMode) {
		this.layoutMode = layoutMode;
		if(layoutMode==0) {
			setSelectable(false);
		} else {
			setSelectable(true);
		}
	}

	
	public void setBgColor(int color) {
		// -1 means no colour and falls back to the palette text colour; bgColor is the colour the
		// painters draw text with.
		if(color!=-1){
			this.bgColor = color;
		} else {
			this.bgColor = ColorPalette.TEXT_COLOR;
		}
	}
		
	
	public void setInteractive(boolean interactive) {
    	this.interactive = interactive;
    	// Turning interactivity off leaves selectability as it was.
    	if(this.interactive){
    		setSelectable(true);
    	}
	}
	
	
	public int getIndex() {
		return index;
	}
	
	
	public void setIndex(int index) {
		this.index = index;
	}
	
	
    public void setAutoFit(boolean autoFit) {
		this.autoFit = autoFit;
	}
	
	
	@Override
	public Object getDisplayText() {
		// Check box items report their checked state as the string "true" or "false"; other modes
		// return null.
		if(layoutMode==1) {
			return String.valueOf(this.isFocused());
		} else {
			return null;
		}
	}


	public void setLabel(String label) {
		this.label = label;
	}
	
	/**
     * Fits the outer width to the current width plus horizontal margins.
     */
    public void fitContentWidth() {
    	this.setOuterWidth(marginLeft + marginRight +  getWidth());
    }
    
    public void expandWidth() {
    	// Grows only, never shrinks, so the item is at least as large as the loaded image.
    	if(contentWidth > this.getWidth()) {
        	this.setWidth(contentWidth);		
    	}
	  }
    public void expandHeight() {
    	if(contentHeight > this.getHeight()) {
        	this.setHeight(contentHeight);		
    	}
    }
    
    /**
     * Fits the outer height to the current height plus vertical margins.
     */
	public void fitContentHeight() {
		
		this.setOuterHeight(marginTop + marginBottom + getHeight());
	
	}
    
	/**
	 * Cuts the text to what fits into the given width minus margins, paddings and borders.
	 */
	public void truncateText(String text, int maxWidth) {
		// fitChars gets the width left after both margins, paddings and borders: 200 with margins
		// 4+4, paddings 2+2 and borders 1+1 leaves 186. The cut text then becomes the own text
		// through setText2, which resizes the item.
		text = text.substring(0, 
				GraphicsHelper.fitChars(font, text, maxWidth- getMarginLeft() - getMarginRight() -
						getPaddingLeft()- getPaddingRight() - getBorderLeft() - getBorderRight()));
		
		setText2(text);
	}

	
	public void setAlignment(byte alignment) {
		
			this.alignment = alignment;		
		 
	}
	
	/**
	 * Sets the preferred size, never below the height of the check box graphic.
	 */
	public void setPreferredWidth(int width) {
		
		// Height and preferredWidth never drop below the graphic's height; for a box 16 high, a
		// width of 10, or of exactly 16, gives 16.
		if(alignment == 2 ) {
			if(width > Dimens.checkBoxAlt().getHeight()) {
				this.preferredWidth = width;			
				this.setHeight(width);
			} else {
				this.preferredWidth = Dimens.checkBoxAlt().getHeight();
				this.setHeight(Dimens.checkBoxAlt().getHeight());
			}
	
		}else {
			if(width > Dimens.checkBox().getHeight()) {
				this.preferredWidth = width;							
				this.setHeight(width);
			} else {
				this.preferredWidth = Dimens.checkBox().getHeight();				
				this.setHeight(Dimens.checkBox().getHeight());
			} 
		}
	}

	@Override
	public void setValue(String value) {
		// "0" or an empty value clears activation and any other value sets it; the value also
		// becomes the own text, resizing the item.
		if("0".equals(value) || "".equals(value)) {
			this.setActivated(false);
		} else {
			this.setActivated(true);
		}
		this.setText2(value);
		TouchGuard.invalidate(this);	
		
	}

	@Override
	public int getItemId() {
		return itemId;
	}
	public void setItemId(int itemId) {
		this.itemId = itemId;
	}
	
	
}
