/*
 * Base class of the page widgets. It keeps a box model of position, size, margins, borders and
 * padding, some of it in inherited fields, and resolves screen coordinates up the chain of
 * containers. It paints fill, image, focus and active layers plus borders, all sharing the one
 * paint object in cache, and turns touches into clicks or long presses. A press registers a
 * long-press target with the GestureDispatcher fast instance; a release or a drag beyond the touch
 * slop unregisters it. When the Task callback excute runs more than 600 ms after the press and
 * still finds it registered, it fires the long press through the parent layer or the component's
 * own action. Background, focus and active images are prepared by setScreen (slicing, then
 * scaling), released by freeResources and freed in dispose, which also drops listeners, links and
 * script handlers.
 */
package com.calvolia.lcdui;

import android.graphics.Canvas;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.adapter.ui.androidLayout.AbsoluteLayoutProvider;
import com.calvolia.adapter.ui.androidLayout.DHHorizontalScrollView;
import com.calvolia.adapter.ui.androidLayout.PullScrollView;
import com.calvolia.adapter.ui.androidLayout.TreeViewLayout;
import com.calvolia.config2.Strings;
import com.calvolia.net2.Callback;
import com.calvolia.request.RequestFactory;
import com.calvolia.settings.AppSettings;
import com.calvolia.util.GestureDispatcher;
import com.calvolia.util.StringUtils;
import com.calvolia.util.Task;

public abstract class Component extends Element implements ParentLayer,Task {
	
	/**
	 * Key codes of the left and right soft keys; they are public and not final, so other code can
	 * reassign them.
	 */
	public static int SOFT_KEY_LEFT = -6;
	public static int SOFT_KEY_RIGHT = -7;
	// pointer movement above which a press is treated as a drag
	static final int scrollThreshold = GraphicsHelper.touchSlopX;

	/**
	 * Own focus flag, set by updateFocus; isContainerFocused checks the container's focusedChild
	 * instead, so the two can differ.
	 */
	public boolean focused;
	/**
	 * When set, paint skips paintWithChildren, and getLabel on a Paragraph returns the outer
	 * height as text.
	 */
	public boolean numbered;

	/**
	 * Paint object created in the constructor and passed to every color and fill call of this
	 * component; dispose sets it to null.
	 */
	public Object cache;
	public Object data;
	/** Text colors: normal, focused (selected), pressed (hover) and disabled; -1 means none. */
	public int bgColor = -1, selectedColor = -1, hoverColor = -1, disabledColor = -1;
	public boolean disabled;
	/** Font of the component's text. */
	public Object font = GraphicsHelper.getDefaultFont();
	/** The typeface of the app's font setting; new text models start with it. */
	public static android.graphics.Typeface currentTypeface = null;
	public String target = "_self";
	public String cacheControl;
	public boolean prefetch;
	/** Placing of a block: 5 in the flow, 7 absolutely placed (left and top given), 4 page root; others float. */
	public byte positionMode = 5;
	/**
	 * Screen coordinates of the press point, set by onPointerPressed only for long-press targets;
	 * read by the drag test, computeVelocity and the long-press call.
	 */
	protected int dragStartX;
	protected int dragStartY;

	private AbsoluteLayoutProvider layout;
	public boolean pressed = false;
	/**
	 * -1 until a non-zero value is set; setLastX and setLastY ignore 0, so 0 is never stored.
	 */
	private int lastX = -1;
	private int lastY = -1;
	public boolean selected = false;
	public boolean dirty = false;
	public boolean selectable = true;
	private boolean activated = false;
	protected int x = 0;
	protected int y = 0;
	public int width = 0;
	public int height = 0;
	public boolean inFlow = true;
	public int offsetX = 0;
	public int offsetY = 0;
	protected ClickListener listener = null;
	public BackgroundStyle container = null;
	public String text = Strings.DEFAULT_TEXT;
	public Component prevSibling = null;
	public Component nextSibling = null;
	public byte priority = 5;
	public java.util.Vector<Element> items = new java.util.Vector<Element>();
	public boolean widthIsPercent = false;
	public boolean heightIsPercent = false;
	public boolean widthIsAuto = false;
	public boolean heightIsAuto = false;
	public int widthValue = 0;
	public int heightValue = 0;
	public float widthPercent = -1.0F;
	public float heightPercent = -1.0F;
	public int zIndex = 0;
	/** Text runs: offset of the text inside the box, layout flags and gap; their cells copy them. */
	public int contentLeft, contentTop, flags, spacing;
	/**
	 * Layer that receives long presses; a non-null value alone makes a component a long-press
	 * target in the touch handlers.
	 */
	private ParentLayer parentLayer = null;
	private boolean hidden = false;
	public boolean floating = false;
	private boolean heightFlag = false;
	private final int sizeLarge;
	private final int sizeSmall;
	/**
	 * Time in ms of the last press stamp, release, slop-exceeding drag, long press or unregister;
	 * excute fires the long press only when more than 600 ms have passed since it.
	 */
	protected long lastTouchTime;
	/**
	 * Set when a long press fires; cleared on the next press, on release and when setActivated
	 * leaves the component active.
	 */
	private boolean locked;

	/**
	 * Besides the field defaults, each component gets its own paint object in cache, the default
	 * font as drawContext and the inherited defaultMode.
	 */
	public Component() {
		sizeLarge = 40;
		sizeSmall = 20;
		lastTouchTime = 0L;
		locked = false;
		cache = GraphicsHelper.createPaint();
		drawContext = GraphicsHelper.getDefaultFont();
		mode = defaultMode;
	}

	public boolean isPressed() {
		return pressed;
	}

	public void setPressed(boolean pressed) {
		this.pressed = pressed;
	}

	public int getLastX() {
		return lastX;
	}

	public void setLastX(int lastX) {
		// A zero is ignored, so 0 never overwrites the last recorded coordinate.
		if(lastX!=0)
		this.lastX = lastX;
	}

	public int getLastY() {
		return lastY;
	}

	public void setLastY(int lastY) {
		if(lastY!=0)
		this.lastY = lastY;
	}

	
	public AbsoluteLayoutProvider getLayout() {
		return layout;
	}

	public void setLayout(AbsoluteLayoutProvider layout) {
		this.layout = layout;
	}

	public boolean isSelected() {
		return selected;
	}
	
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isFocused() {
		return focused;
	}

	public void setFocused(boolean focused) {
		this.focused = focused;
	}

	/**
	 * Border box plus vertical margins: height 50 with margins 4 and 6 gives 60.
	 */
	public int getOuterHeight() {
		return (height + marginTop + marginBottom);
	}

	public int getOuterWidth() {
		return (marginLeft + marginRight + width);
	}

	/**
	 * height and width include border and padding: width 100, padding 5+5 and border 1+1 give 88
	 * here, and setInnerWidth(88) gives back 100.
	 */
	public int getInnerWidth() {
		return width - paddingLeft -paddingRight - borderLeft - borderRight;
	}
	public void setInnerWidth(int width) {
		this.width = borderLeft + borderRight + paddingLeft +paddingRight+ width;
	}
	public int getInnerHeight() {
		return height - borderTop - borderBottom - paddingTop - paddingBottom;
	}
	public void setInnerHeight(int height) {
		this.height = borderTop + borderBottom + paddingTop + paddingBottom + height;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getText() {
		return text;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	/**
	 * Adds positions up the container chain, subtracting each container's offset: x 10 inside a
	 * container at absolute x 50 with offsetX 20 gives 10 - 20 + 50 = 40. Without a container the
	 * component's own position is returned.
	 */
	public final int getAbsoluteX() {
		return (container == null) ? getPositionX() :
			(getPositionX() - container.getOffsetX() + container.getAbsoluteX());
	}
	public final int getAbsoluteY() {
		return(container == null) ? getPositionY() : 
		(getPositionY() - container.getOffsetY() + container.getAbsoluteY());
	}
	/**
	 * Like getAbsoluteY, but a selected container contributes the scroll of its native layout
	 * (getLayoutScrollY) instead of offsetY, and the recursion goes through getContentY.
	 */
	public int getContentY() {
		return (container == null) ? getPositionY():
				container.isSelected()?getPositionY() - container.getLayoutScrollY() + container.getContentY():
				getPositionY() - container.getOffsetY() + container.getContentY();
	}

	/**
	 * Horizontal twin of getContentY, using getLayoutScrollX for a selected container.
	 */
	public int getContentX() {
		return (container == null) ? getPositionX():
	 	container.isSelected()?getPositionX() - container.getLayoutScrollX() + container.getContentX():
		getPositionX() - container.getOffsetX() + container.getContentX();
	}

	public BackgroundStyle getContainer() {
		return container;
	}

	public void setContainer(BackgroundStyle widget) {
		this.container = widget;
	}
	
	/**
	 * True only when this component is its container's focusedChild, whatever the focused flag
	 * says.
	 */
	public boolean isContainerFocused() {
		return (container != null && container.focusedChild == this);
	}
	
	/**
	 * When the focus already matches, no flag changes, but the hook runs or the container's
	 * focusedChild is refreshed. When it changes, a component without a container gets
	 * onFocusChanged either way. One with a container gets onFocusChanged on gaining focus and
	 * onSelectedChanged on losing it, after focusedChild is set or cleared.
	 */
	public void updateFocus(boolean focus, boolean isUserAction) {
		if (focus == focused) {
			if (container == null) {
				onFocusChanged(isUserAction);
			}
			else {
				if (focus) container.focusedChild = this;
				else container.focusedChild = null;
			}
		}
		else {
			focused = focus;
			if (container == null) {
				onFocusChanged(isUserAction);
			}
			else {
				if (focus) {
					container.focusedChild = this;
					onFocusChanged(isUserAction);
				}
				else {
					container.focusedChild = null;
					onSelectedChanged(isUserAction);
				}
			}
		}
	}
	
	public ClickListener getListener() {
		return listener;
	}

	public void setListener(ClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Only a numbered Paragraph has a label, its outer height as text; every other case gives an
	 * empty string.
	 */
	public String getLabel() {
		if (this instanceof Paragraph) {
			Paragraph p = (Paragraph)this;
			if (p.numbered) 
				return getOuterHeight() + "";
			return "";
		} else 
			return "";
	}

	/**
	 * A percent height gives for example "50.0%", or the plain heightValue while heightPercent is
	 * still -1. Otherwise the kinds listed in isHeightDisplayed give an empty string and all
	 * others null.
	 */
	public String getHeightText() {
		return (heightIsPercent) ?
				(heightPercent != -1 ? heightPercent+"%" : String.valueOf(heightValue)) :
			isHeightDisplayed() ? "" : null;
	}
	
	/**
	 * The Boolean is unboxed by the conditional in getHeightText.
	 */
	protected Boolean isHeightDisplayed() {
		return (this instanceof Spacer
				||  this instanceof Paragraph
				||  this instanceof Tree
				|| this instanceof SimplePanel) ?
			Boolean.valueOf(true) : Boolean.valueOf(false);
	}
	
	public String getWidthText() {
		return (widthIsPercent) ? (widthPercent != -1 ? widthPercent+"%" : String.valueOf(widthValue)) :
			isWidthDisplayed() ? "" : null;
	
	}
	
	protected Boolean isWidthDisplayed() {
		return (this instanceof Spacer || this instanceof EditField
				||  this instanceof SelectBox || this instanceof Paragraph
				|| this instanceof Tree
				|| this instanceof Divider	|| this instanceof SimplePanel) ?
			Boolean.valueOf(true) : Boolean.valueOf(false);
	} 
	
	public int getHeight() {
		return height;
	}
	public int getWidth() {
		return width;
	}
	public int getPositionX() {
		return x;
	}
	public void setPositionX(int x) {
		this.x = x;
	}
	/**
	 * Position of the content start, x plus left border and padding. setOuterX is its inverse, so
	 * setOuterX(0) with border 2 and padding 6 stores -8.
	 */
	public int getOuterX() {
		return x + borderLeft +paddingLeft ;
	}
	public void setOuterX(int x){
		this.x = x-borderLeft-paddingLeft;
	}
	/**
	 * x minus the left margin; setInnerX adds it back.
	 */
	public int getInnerX() {
		return x - marginLeft;
	}
	public void setInnerX(int x){
		this.x = marginLeft+x;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	/**
	 * Goes through setHeight, which subclasses may override, while setOuterWidth writes the field
	 * directly.
	 */
	public void setOuterHeight(int height) {
		setHeight(height - marginTop - marginBottom);
	}
	public void setOuterWidth(int width) {
		this.width = width - marginLeft - marginRight;
	}
	public int getPositionY() {
		return y;
	}
	public void setPositionY(int y) {
		this.y = y;
	}
	public int getOuterY() {
		return y + borderTop + paddingTop;
	}
	public void setOuterY(int y){
		this.y = y - ( borderTop + paddingTop);
	}
	
	public void setInnerY(int y) {
		this.y = y + marginTop;
	}
	public int getInnerY() {
		return y - marginTop;
	}

	/**
	 * Does nothing without a listener.
	 */
	public void dispatchClick(int code, int x, int y) {
		if (listener != null) listener.componentClick(this, code, x, y);
	}


	public void onDrag(int code, int pX,int pY) {
	}

	/**
	 * Each press first clears the lock left by an earlier long press.
	 */
	public void onPointerPressed(int x, int y) {
		setLocked(false);
		// Only a long-press target (a parent layer, a script or a link) is registered and stamped.
		// The press point is stored as screen coordinates, component position plus local point,
		// the same form onPointerDragged and computeVelocity compare against.
		if(getParent()!=null || !StringUtils.isEmpty(onClick) || !StringUtils.isEmpty((Object) href)){
		lastTouchTime = System.currentTimeMillis();
		GestureDispatcher.getFastInstance().register(this);
		dragStartX = getAbsoluteX()+x;
		dragStartY = getAbsoluteY()+y;
		}
		TouchGuard.invalidate(this);
	}

	/**
	 * Release stamps lastTouchTime and unregisters, so a pending excute finds the component
	 * unregistered and does not fire the long press.
	 */
	public void onPointerReleased(int x, int y) {
		lastTouchTime = System.currentTimeMillis();
		if(parentLayer!=null || !StringUtils.isEmpty(onClick) || !StringUtils.isEmpty((Object) href)){
		GestureDispatcher.getFastInstance().unregister(this);
		}
		setLocked(false);
		TouchGuard.invalidate(this);
	}

	public boolean[] onPointerDragged(int x, int y) {
		// The press is cancelled as a long-press candidate only once the pointer has moved more
		// than the touch slop on either axis; smaller jitter keeps it registered. The returned
		// pair is always {false, false}.
		if(Math.abs(getAbsoluteX()+x-dragStartX)>scrollThreshold || 
				Math.abs(getAbsoluteY()+y-dragStartY)>scrollThreshold){
			lastTouchTime = System.currentTimeMillis();
			if(parentLayer!=null || !StringUtils.isEmpty(onClick) || !StringUtils.isEmpty((Object) href)){
			GestureDispatcher.getFastInstance().unregister(this);
			}
		}
		return new boolean[]{false,false};
	}

	/** Direction of the last measured drag: 4 towards the right, 5 towards the left. */
	private int dragDirection = 4;

	/**
	 * Speed of a horizontal drag from the press point to local x, in pixels per 15 ms (one fling
	 * step) since the press at pressTime; also records the drag direction.
	 */
	protected int computeVelocity(int x, long pressTime) {
		// Example: a press at screen x 100 and a point now at screen x 70, 45 ms later, give
		// distance -30, direction 5 and speed 30 * 15 / 45 = 10. The elapsed time is at least 1
		// ms, so a call in the same millisecond does not divide by zero.
		int distance = getAbsoluteX() + x - dragStartX;
		dragDirection = distance >= 0 ? 4 : 5;
		long elapsed = Math.max(1, System.currentTimeMillis() - pressTime);
		return (int) (Math.abs(distance) * 15 / elapsed);
	}

	public int getDragDirection() {
		return dragDirection;
	}
	/** Lays the component out for the width available to it. */
	public void layout(int width) {
		// The base only takes the width as given.
		setWidth(width);
	}
	public void onAttached(BackgroundStyle container) {
	}

	public void onFocusChanged(boolean isUserAction) {
	}

	public void onSelectedChanged(boolean isUserAction) {
	}

	/**
	 * Runs an event handler (touch, animation, calendar) in the page's scope: a script text
	 * (later, when async), or else a script function, called with args.
	 */
	public void runScript(String script, Object function, boolean async, String[] args) {
		// Without a screen, scripts run with a null scope. A non-empty script wins, and the
		// function is called only when the script is empty.
		Screen s = getParentScreen();
		Object scope = s != null ? s.scriptHandle : null;
		if (!StringUtils.isEmpty(script)) {
			if (async) {
				com.calvolia.script.ScriptBridge.runLater(script, scope);
			} else {
				com.calvolia.script.ScriptBridge.executeScript(script, scope);
			}
		} else if (function != null) {
			com.calvolia.script.ScriptBridge.invokeSimple(function, scope, args);
		}
	}

	/**
	 * Runs an event's script or link for src; with viaFrame set a script runs in the scope of the
	 * current frame when its tag is frameTag (the page that opened a popup), else as src's action.
	 */
	public void fireTargetEvent(String href, String script, Component src, boolean viaFrame, Object frameTag) {
		// The frame branch needs all four: viaFrame, a current frame, a tag equal to that frame's
		// tag and a non-empty script. Otherwise src runs href and script through performAction.
		Screen frame = FrameManager.getCurrentFrame();
		if (viaFrame && frame != null && frameTag != null && frameTag.equals(frame.tag) && !StringUtils.isEmpty(script)) {
			com.calvolia.script.ScriptBridge.executeScript(script, frame.scriptHandle);
		} else {
			src.performAction(href, script);
		}
	}

	/** The screen whose script scope runs this widget's handlers. */
	public Screen getParentScreen() {
		return getScreen();
	}

	/** Hook for subclasses that refresh derived state when their content is updated. */
	public void onUpdate() {
	}

	public void onPrepaint(Object g) {
	}
	
	void paintBackground(Object g) {
		GraphicsHelper.clipRect(g, getAbsoluteX() - getLeftInset(), getAbsoluteY()  - getTopInset(), getOuterWidth(), getOuterHeight());
	}

	void endPaint(Object g){
		GraphicsHelper.restoreClip(g);
	}
	public boolean onPaintHandled(Object g) {
		return false;
	}
	

	public void paint(Object g) {
		// Two independent switches: numbered suppresses the background and border pass, selected
		// suppresses onPrepaint. onPrepaint runs after that pass, so it draws over the background.
		if (this.isVisible()) {
			
			if(!numbered)
			this.paintWithChildren(g);
			
			if(!isSelected())
			this.onPrepaint(g);
		}
	}
	public void paintWithChildren(Object g) {
		// The focus hook runs only for components inside the visible bounds (or any TreeItem) that
		// are focusable and their container's focused child. The background and border below are
		// painted in every case, at the absolute position.
		if (ComponentBuilder.isInBounds(g,this) 
				|| this instanceof TreeItem) {
			boolean isFocused = isContainerFocused();
			if (isFocusable()) {
				if (isFocused)
				onPaintHandled(g);
			}
		}
		
		int x = getAbsoluteX();
		int y = getAbsoluteY();
		int w = getWidth();
		int h = getHeight();
		
		paintBackgroundImage(g, x, y, w, h);
		paintBorder(g, x, y, w, h);
	}
	protected void paintBorder(Object g,int x,int y,int w,int h){
		// Each side whose color is not -1 is filled in its own color. Top and bottom span the full
		// width and left and right the full height, so corners are painted twice with the later
		// side on top. Example: w 100, h 40, borderLeft 2 fills x to x+2 over all 40 rows.
		if( borderTop > 0  || borderBottom > 0 || borderLeft > 0 || borderRight > 0){
			if(borderTopColor!=-1){
				GraphicsHelper.setColor(g, borderTopColor,cache);				
				GraphicsHelper.fillRect(g, x, y, w, borderTop,cache);
			}
			if(borderBottomColor!=-1){
				GraphicsHelper.setColor(g, borderBottomColor,cache);
				GraphicsHelper.fillRect(g, x, y + h - borderBottom, w, borderBottom,cache);						
			}
			if(borderLeftColor!=-1){
				GraphicsHelper.setColor(g, borderLeftColor,cache);				
				GraphicsHelper.fillRect(g, x, y, borderLeft, h,cache);
			}
			if(borderRightColor!=-1){
				GraphicsHelper.setColor(g, borderRightColor ,cache);				
				GraphicsHelper.fillRect(g, x + w - borderRight, y, borderRight, h,cache);
			}
		}
	}

	/**
	 * Layers are painted in this order, each over the last: fill or gradient, background image,
	 * focus overlay, active overlay. The focus overlay needs both container focus and
	 * UiManager.sdkReady. The active overlay is never drawn for a CachedPage.
	 */
	protected void paintBackgroundImage(Object g,int x,int y,int w,int h){
		{
		// A solid color takes precedence over a gradient, and the fill covers only the area inside
		// the borders.
		if(backgroundColor!=-1){
			drawImageIfSet(g, x, y, w, h,backgroundColor,backgroundColor);
		}else if(gradientStart!=-1){
			drawImageIfSet(g, x, y, w, h,gradientStart,gradientEnd);
		}
		}
		
		{
		if(backgroundImage!=null && backgroundImage.getSurface()!=null){
			paintImageBlock(g,backgroundImage,backgroundSlices,backgroundMode,backgroundSize,backgroundInsets,x,y,w,h);
		}
		}	
		// Within the focus and active layers an image beats a color and a color beats a gradient;
		// an image counts only when its surface is loaded.
		if(isContainerFocused()&&UiManager.sdkReady){
			if(focusImage!=null && focusImage.getSurface()!=null){
				paintImageBlock(g,focusImage,focusSlices,focusMode,focusSize,focusInsets,x,y,w,h);
			}else if(focusColor!=-1){
				drawImageAreaAlt(g, x, y, w, h,focusColor,focusColor);
			}else if(focusGradientStart!=-1){
				drawImageAreaAlt(g, x, y, w, h,focusGradientStart,focusGradientEnd);
			}
		}
	
		if(isActive() && !(this instanceof CachedPage)){
			if(activeImage!=null && activeImage.getSurface()!=null){
				paintImageBlock(g,activeImage,activeSlices,activeMode,activeSize,activeInsets,x,y,w,h);
			}else if(activeColor!=-1){
				drawImageArea(g, x, y, w, h,activeColor,activeColor);
			}else if(activeGradientStart!=-1){
				drawImageArea(g, x, y, w, h,activeGradientStart,activeGradientEnd);
			}
		}
	}
	/**
	 * The rectangle is shrunk by the borders: w 100 with left border 2 and right border 3 fills 95
	 * pixels starting at x+2.
	 */
	protected void drawImageArea(Object g, int x, int y, int w, int h, int image,int image2) {
		CanvasDrawer.fillGradient(g, x+borderLeft, y+borderTop, w-borderLeft-borderRight, h- borderTop- borderBottom, image,image2,cache);
	}
	
	protected void drawImageAreaAlt(Object g, int x, int y, int w, int h, int image,int image2) {
		CanvasDrawer.fillGradient(g, x+borderLeft, y+borderTop, w-borderLeft-borderRight, h- borderTop- borderBottom, image,image2,cache);
	}
	/**
	 * An end color of -1 means a solid fill in the start color; a start color of -1 draws nothing.
	 */
	protected void drawImageIfSet(Object g,int x,int y,int w,int h,int image,int image2){
		if(image!=-1){
			
			CanvasDrawer.fillGradient(g, x+borderLeft, y+borderTop, w-borderLeft-borderRight, h- borderTop- borderBottom, image, image2==-1?image:image2,cache);				
		}
	}
	/**
	 * For each of the three images, the surface is prepared and set back. Then a nine-patch mode
	 * gets slices from the insets and a three-patch mode from the size; other modes keep their
	 * slices as they are. paintImageBlock reads these slices.
	 */
	protected void loadImages(){
		
		if(backgroundImage!=null){
			GraphicsHelper.prepareImage(backgroundImage.getSurface());
			
			backgroundImage.setSurface(backgroundImage.getSurface());
			if(!StringUtils.isEmpty((Object) backgroundMode)){
				if(StringUtils.isEqual((Object) backgroundMode,(Object) Strings.BG_NINE_PATCH)){
					// A LoadListener showing the default background shares its precomputed slices
					// instead of slicing the image again; the active image below follows the same
					// rule.
					if(this instanceof LoadListener && backgroundImage.getUrl().equals(Dimens.getDefaultBackground().getUrl())){
						backgroundSlices=Dimens.getDefaultBackgroundSlices();
					}else{
						backgroundSlices = CanvasDrawer.sliceNinePatch(backgroundImage.getSurface(), backgroundInsets);
					}
						
				}else if(StringUtils.isEqual((Object) backgroundMode,(Object) Strings.BG_THREE_PATCH)){
					backgroundSlices = CanvasDrawer.sliceThreePatch(backgroundImage.getSurface(), backgroundSize);
				}
			}
		}		
		if(focusImage!=null){
			GraphicsHelper.prepareImage(focusImage.getSurface());
			
			focusImage.setSurface(focusImage.getSurface());
			
			if(!StringUtils.isEmpty((Object) focusMode)){
				if(StringUtils.isEqual((Object) focusMode,(Object) Strings.BG_NINE_PATCH)){
					focusSlices = CanvasDrawer.sliceNinePatch(focusImage.getSurface(), focusInsets);
					
				}else if(StringUtils.isEqual((Object) focusMode,(Object) Strings.BG_THREE_PATCH)){
					focusSlices = CanvasDrawer.sliceThreePatch(focusImage.getSurface(), focusSize);
				}
			}
			
		}		
		if(activeImage!=null){
			
			GraphicsHelper.prepareImage(activeImage.getSurface());
			
			activeImage.setSurface(activeImage.getSurface());
			if(!StringUtils.isEmpty((Object) activeMode)){
				if(StringUtils.isEqual((Object) activeMode,(Object) Strings.BG_NINE_PATCH)){
					if(this instanceof LoadListener && activeImage.getUrl().equals(Dimens.getDefaultBackground().getUrl())){
						activeSlices=Dimens.getDefaultBackgroundSlices();
					}else{
						activeSlices = CanvasDrawer.sliceNinePatch(activeImage.getSurface(), activeInsets);
					}
				}else if(StringUtils.isEqual((Object) activeMode,(Object) Strings.BG_THREE_PATCH)){
					activeSlices = CanvasDrawer.sliceThreePatch(activeImage.getSurface(), activeSize);
				}
			}
		}
		
	}
	/**
	 * Stretch and fill modes rescale the surface to the component size, and only when the image's
	 * reported size differs from it. The fit modes scale one side to the component and keep the
	 * aspect ratio; fit-center is checked for the background image alone.
	 */
	protected void updateImages(){
		
		if(!StringUtils.isEmpty((Object) backgroundMode)){
			if(StringUtils.isEqual((Object) backgroundMode, (Object) Strings.BG_STRETCH)||StringUtils.isEqual((Object) backgroundMode, (Object) Strings.BG_FILL)){
				if(backgroundImage!=null && (backgroundImage.getWidth()!=getWidth() ||  backgroundImage.getHeight()!=getHeight()  )){
					Object img = CanvasDrawer.scaleImage(backgroundImage.getSurface(), getWidth(), getHeight());
					
					backgroundImage.setSurface(img);
				}
				
				
			}else if(StringUtils.isEqual((Object) backgroundMode, (Object) Strings.BG_FIT_TOP) || StringUtils.isEqual((Object) backgroundMode, (Object) Strings.BG_FIT_VCENTER) || StringUtils.isEqual((Object) backgroundMode, (Object) Strings.BG_FIT_BOTTOM)){
				fitImageHeight(backgroundImage);
				
			}else if(StringUtils.isEqual((Object) backgroundMode, (Object) Strings.BG_FIT_LEFT)|| StringUtils.isEqual((Object) backgroundMode, (Object) Strings.BG_FIT_HCENTER)||StringUtils.isEqual((Object) backgroundMode, (Object) Strings.BG_FIT_RIGHT)){
				fitImageWidth(backgroundImage);
			}else if(StringUtils.isEqual((Object) backgroundMode, (Object) Strings.BG_FIT_CENTER)){
				fitImage(backgroundImage);
			}
		}
		
		if(!StringUtils.isEmpty((Object) focusMode)){
			if(StringUtils.isEqual((Object) focusMode, (Object) Strings.BG_STRETCH)||StringUtils.isEqual((Object) focusMode, (Object) Strings.BG_FILL)){
				if(focusImage!=null && (focusImage.getWidth()!=getWidth() ||  focusImage.getHeight()!=getHeight()  )){
					Object img = CanvasDrawer.scaleImage(focusImage.getSurface(), getWidth(), getHeight());
					
					focusImage.setSurface(img);
				}
			}else if(StringUtils.isEqual((Object) focusMode, (Object) Strings.BG_FIT_TOP) || StringUtils.isEqual((Object) focusMode, (Object) Strings.BG_FIT_VCENTER) || StringUtils.isEqual((Object) focusMode, (Object) Strings.BG_FIT_BOTTOM)){
				fitImageHeight(focusImage);
				
			}else if(StringUtils.isEqual((Object) focusMode, (Object) Strings.BG_FIT_LEFT)|| StringUtils.isEqual((Object) focusMode, (Object) Strings.BG_FIT_HCENTER)||StringUtils.isEqual((Object) focusMode, (Object) Strings.BG_FIT_RIGHT)){
				fitImageWidth(focusImage);
			}
		}
		
		if(!StringUtils.isEmpty((Object) activeMode)){
			if(StringUtils.isEqual((Object) activeMode, (Object) Strings.BG_STRETCH)||StringUtils.isEqual((Object) activeMode, (Object) Strings.BG_FILL)){
				if(activeImage!=null && (activeImage.getWidth()!=getWidth() ||  activeImage.getHeight()!=getHeight()  )){
					Object img = CanvasDrawer.scaleImage(activeImage.getSurface(), getWidth(), getHeight());
					
					activeImage.setSurface(img);
				}
			}else if(StringUtils.isEqual((Object) activeMode, (Object) Strings.BG_FIT_TOP) || StringUtils.isEqual((Object) activeMode, (Object) Strings.BG_FIT_VCENTER) || StringUtils.isEqual((Object) activeMode, (Object) Strings.BG_FIT_BOTTOM)){
				fitImageHeight(activeImage);
				
			}else if(StringUtils.isEqual((Object) activeMode, (Object) Strings.BG_FIT_LEFT)|| StringUtils.isEqual((Object) activeMode, (Object) Strings.BG_FIT_HCENTER)||StringUtils.isEqual((Object) activeMode, (Object) Strings.BG_FIT_RIGHT)){
				fitImageWidth(activeImage);
			}
		}
	}
	/**
	 * Draws clipped to the given rectangle and restores the clip afterwards. A patch mode without
	 * slices falls through the other checks and ends in the plain draw at the top-left corner, as
	 * does a null or unknown style. Centered and edge-anchored styles place the image from the
	 * component's own width and height, not from w and h, with the anchor value passed to
	 * drawImage.
	 */
	protected void paintImageBlock(Object g,CachedImage block, Object[] animation, String style, int[] size, int[] position,int x,int y,int w,int h) {
		
		if(block!=null){
			
			GraphicsHelper.clipRect(g,x,y, w,h);
			if(style!=null && style.equals(Strings.BG_NINE_PATCH) && animation!=null){
				CanvasDrawer.drawNinePatch(g,(Object[])animation,x,y,w,h);
				
				
			}else if(style!=null && style.equals(Strings.BG_THREE_PATCH)  && animation!=null){
				
				CanvasDrawer.drawThreePatch(g, animation, x, y, w, h);
				
			}else if(style!=null && (style.equals(Strings.BG_REPEAT)  || style.equals(Strings.BG_TILE))){
				CanvasDrawer.drawTiled(g, block.getSurface(),x, y, w, h);
				
			}else if(style!=null && style.equals(Strings.BG_CENTER)){
				GraphicsHelper.drawImage(g, block.getSurface(), getWidth()/2+x, getHeight()/2+y, 17);
				
			}else if(style!=null && style.equals(Strings.BG_FIT_VCENTER)){
				GraphicsHelper.drawImage(g, block.getSurface(), x, getHeight()/2+y, 19);
				
			}else if(style!=null && style.equals(Strings.BG_FIT_BOTTOM)){
				GraphicsHelper.drawImage(g, block.getSurface(), x, getHeight()+y, 83);
				
			}else if(style!=null && style.equals(Strings.BG_FIT_HCENTER)){
				GraphicsHelper.drawImage(g, block.getSurface(), getWidth()/2+x, y, 49);
				
			}else if(style!=null && style.equals(Strings.BG_FIT_RIGHT)){
				GraphicsHelper.drawImage(g, block.getSurface(), getWidth()+x, y, 53);
				
			}else if(style!=null && style.equals(Strings.BG_FIT_CENTER)){
				GraphicsHelper.drawImage(g, block.getSurface(), getWidth()/2+x, getHeight()/2+y, 17);
				
			}else{
				GraphicsHelper.drawImage(g, block.getSurface(),x,y,0);
			}
			GraphicsHelper.restoreClip(g);
		}
	}
	/**
	 * Only stores the flag; unlike setHeight(int), it leaves height unchanged.
	 */
	public void setHeight(boolean isPercent) {
		this.heightFlag = isPercent;
	}

	/** Whether the component takes part in selection (plain text cells do not). */
	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	/**
	 * isActive is checked after the flag is stored. If the result is not active (cleared, or set
	 * while hidden), the component is unhidden; otherwise the long-press lock is cleared.
	 */
	public void setActivated(boolean activated) {
		this.activated = activated;
		if(!isActive()){
			setHidden(false);
		}else{
			setLocked(false);
		}
	}
	
	/** Text style passed on to the rows the component builds; null for none. */
	public TextStyle textStyle;

	public void setTextStyle(TextStyle style) {
		textStyle = style;
	}

	/** Whether the widget is visible and placed in a container. */
	public boolean isShown() {
		return isVisible() && container != null;
	}

	/**
	 * Active means activated and not hidden; paintBackgroundImage draws the active layer only
	 * then.
	 */
	public boolean isActive() {
		
		return activated && !isHidden();
	}

	public void setOffsetX(int offsetX){
		this.offsetX = offsetX;
	}
	public int getOffsetX(){
		return this.offsetX;
	}
	public void setOffsetY(int offsetY){
		this.offsetY = offsetY;
	}
	public int getOffsetY(){
		return this.offsetY;
	}

	/**
	 * Subclasses release first through releaseResources, then references are dropped. Images are
	 * freed through CachedImages and their slices recycled only for http URLs; other images are
	 * just dereferenced. The final unregister stops a pending long press from firing on the
	 * disposed component.
	 */
	@Override
	public void dispose() {
		super.dispose();
		
		this.releaseResources();
		
		cache = null;
		
		listener = null;
		prevSibling = null;
		nextSibling = null;
		
		
		container = null;
		parentLayer = null;
		
		items = null;
		drawContext = null;
		
		if(backgroundImage!=null && StringUtils.isHttpUrl(backgroundImage.getUrl())){
			CachedImages.free(backgroundImage);
			GraphicsHelper.recycle(backgroundSlices);
		}
		if(activeImage!=null && StringUtils.isHttpUrl(activeImage.getUrl())){
			CachedImages.free(activeImage);
			GraphicsHelper.recycle(activeSlices);
		}
		if(focusImage!=null && StringUtils.isHttpUrl(focusImage.getUrl())){
			CachedImages.free(focusImage);
			GraphicsHelper.recycle(focusSlices);
		}
		backgroundImage = null;
		activeImage = null;
		focusImage = null;
		setUserData(null);
		onFocus = null;
		onBlur = null;
		onChange = null;
		onLoad = null;
		onKeyDown = null;
		onKeyUp = null;
		onDoubleClick = null;
		onScroll = null;
		request = null;
		styleSheet = null;
		tagName = null;
		attributes = null;
		unregister();
	}
	
	public void releaseResources() {
		
	}
	
	/** A read-only component shows its value but takes no input (markup "readonly"). */
	public boolean readOnly;

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public boolean isReadOnly() {
		return readOnly;
	}
	/** Whether the user may drag the component (markup "draggable"). */
	private boolean draggable;

	public void setDraggable(boolean draggable) {
		this.draggable = draggable;
	}

	public boolean isDraggable() {
		return draggable;
	}
	
	public boolean isExpandable() {
		return false;
	}

	public boolean isSortable() {

		return false;
	}

	
	
	public boolean isEditable()
	{
		return false;
	}
	
	public boolean isMultiline()
	{
		return false; 
	}

	public boolean onKey(int key)
	{
		return false; 
	}


	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	/**
	 * Runs on the UI thread, only while the press is still registered: a tick queued before the
	 * long press fired (or the release came) does not fire it again. The lock marks the press as
	 * consumed.
	 */
	@Override
	public void excute() {

		// long press: fires when the pointer has been held for more than 600 ms
		PlatformUtil2.runOnUiThread(new Callback(){

			@Override
			public Object call(Object sender) {
				// All three must still hold when the UI thread runs this: a long-press target, the
				// component still registered (no release or large drag since the press) and more
				// than 600 ms since the last touch stamp. Locking and unregistering before the
				// action keeps a later tick from firing it again.
				if((parentLayer!=null || !StringUtils.isEmpty(onClick) || !StringUtils.isEmpty((Object) href))
						&& GestureDispatcher.getFastInstance().isRegistered(Component.this)
						&& System.currentTimeMillis() - lastTouchTime > 600 ){
					setLocked(true);
					GestureDispatcher.getFastInstance().unregister(Component.this);
					lastTouchTime = System.currentTimeMillis();
					moveTo(x+dragStartX,y+dragStartY);
				}
				return null;
			}},(Object) null);
		
		
	}
	/**
	 * Ignores both arguments. A parent layer gets onLongPress at position plus drag start;
	 * otherwise a component with a script or link runs performAction. Both branches call
	 * GraphicsHelper.notifyLongPress(-1) first, and with neither nothing happens.
	 */
	public void moveTo(int lastX, int lasyY) {
		if (this.parentLayer != null){
			GraphicsHelper.notifyLongPress(-1);
			parentLayer.onLongPress(x+dragStartX,y+dragStartY);
		}else if(this.onClick!=null || this.href!=null){
			GraphicsHelper.notifyLongPress(-1);
			
			performAction(href, onClick);
		}
	}

	public ParentLayer getParent() {
		return parentLayer;
	}

	public void setParent(ParentLayer parent) {
		this.parentLayer = parent;
		
	}
	/**
	 * Stamps lastTouchTime even when the component was not registered.
	 */
	public void unregister(){
		lastTouchTime = System.currentTimeMillis();
		if(GestureDispatcher.getFastInstance().isRegistered(this)){
			GestureDispatcher.getFastInstance().unregister(this);
		}
	}
	
	public void setWidthOnly(int width) {
		this.setWidth(width);;
	}
	

	public void onWidthChanged(int newWidth) {
	}

	public void onHeightChanged(int newHeight) {
	}
	
	/**
	 * Walks the container chain, then falls back to a Component parent. It returns null when
	 * neither leads to a Screen.
	 */
	public Screen getRootLayer() {
		// The container chain takes precedence: when a container is set, parent is not consulted.
		return this instanceof Screen ? (Screen)this :
			(container == null)? 
				     (parent!=null &&  parent instanceof Component) ? ((Component)parent).getRootLayer() :  null
			   : container.getRootLayer();
	}

	@Override
	public void onDetach() {
	}
	
	 @Override
	 public boolean onPageAttach(boolean isAttached, CachedPage page) {
		 return isAttached;
	 }

	 
	 
		 /**
		  * Requires a page that is not attached, the prefetch flag and an http URL.
		  */
		 private final boolean shouldPrefetch(boolean isAttached, boolean prefetchable, String url) {
			 return !isAttached 
			 	&& prefetchable
			 	&& StringUtils.isHttpUrl(url);
		 }
		 /**
		  * Each qualifying call starts one request and keeps it in the inherited request field.
		  * Its completion callback logs, marks it completed, disposes it and clears the field.
		  * Caching is off, the referrer header is added once, and the request joins the root
		  * screen's pending list when there is one. The return value is always isAttached,
		  * unchanged.
		  */
		 public final boolean prefetch(boolean isAttached, boolean prefetchable, String url,String referrer) {
			if(!isAttached && shouldPrefetch(isAttached, prefetchable, url) && StringUtils.isHttpUrl(url)){
				final Screen m_screen = getRootLayer();
				
				
				request = RequestFactory.createHttpRequest(AppSettings.extraInfo);
				request.setParent(new Callback(){

					@Override
					public Object call(Object sender) {
						
						MscLogger.log("prefetch", "over url:"+url);
						if(request!=null){
							request.completed = true;
							request.dispose();
							request = null;
						}
						return null;
					}
				
				});
				request.active = true;
				request.setUrl(url);
				request.addHeaderOnce("Referer", referrer);
				request.setUseCache(false);
				if(m_screen!=null)
					m_screen.pendingRequests.add(request);
				MscLogger.log("prefetch", "begin url:"+url);
				UiManager.getInstance().processLink(request);
			}
			return isAttached;
		 }
	 
	/**
	 * Attaching to a screen first prepares images and slices, then scales them to the current
	 * size; updateImages works on the surfaces loadImages has set.
	 */
	@Override
	public void setScreen(Screen screen) {
		super.setScreen(screen);
		loadImages();
		updateImages();
	}
	
	/**
	 * A release-level resourceType first lets the subclass release through releaseResources; then
	 * the three images are asked to release at the same level.
	 */
	@Override
	public void freeResources(byte resourceType){
		handleStateChange(resourceType);
		notifyStateToChildren(resourceType);
	
	}
	
	void handleStateChange(byte resourceType) {
		if(Screen.isReleaseLevel(resourceType)){
			releaseResources();
		}
	}
	
	/**
	 * An http image without a surface has nothing loaded and is skipped. A focus image equal to
	 * the background, or an active image equal to the focus image, is skipped so that image is not
	 * released twice in one pass.
	 */
	void notifyStateToChildren(byte resourceType) {
		if(backgroundImage!=null && (!StringUtils.isHttpUrl(backgroundImage.getUrl()) || backgroundImage.getSurface() != null))
		backgroundImage.release(resourceType);
		
		if(focusImage!=null && (!StringUtils.isHttpUrl(focusImage.getUrl()) || focusImage.getSurface() != null) && !focusImage.equals(backgroundImage))
		focusImage.release(resourceType);
		
		if(activeImage!=null && (!StringUtils.isHttpUrl(activeImage.getUrl()) || activeImage.getSurface() != null) && !activeImage.equals(focusImage))
		activeImage.release(resourceType);
		
	}
	
	@Override
	public void reload() {
		updateChildren();
	}
	
	/**
	 * Uses the same skip rule for unloaded http images as notifyStateToChildren, and each reloaded
	 * image is followed by its loaded callback with this component. Unlike the release pass, an
	 * image shared by two roles is reloaded once per role.
	 */
	void updateChildren() {
		if(backgroundImage!=null && (!StringUtils.isHttpUrl(backgroundImage.getUrl()) || backgroundImage.getSurface() != null)){
			backgroundImage.reload(false);
			
			onBackgroundImageLoaded(this);
		}
		if(focusImage!=null && (!StringUtils.isHttpUrl(focusImage.getUrl()) || focusImage.getSurface() != null)){
			focusImage.reload(false);
			
			onFocusImageLoaded(this);
		}
		
		if(activeImage!=null && (!StringUtils.isHttpUrl(activeImage.getUrl()) || activeImage.getSurface() != null)){
			activeImage.reload(false);
			
			onActiveImageLoaded(this);
		}
	}	


	
	/**
	 * Compares aspect ratios by cross-multiplying instead of dividing. A 50x100 image in a 100x100
	 * component gives 5000 < 10000, so fitImageWidth scales the width to the component height. A
	 * 200x100 image gives 20000, not less, so fitImageHeight makes it 50 high at the component
	 * width.
	 */
	protected void fitImage(CachedImage img){

		if(img==null){
			return;
		}
		int w = img.getWidth();
		int h = img.getHeight();
		
		if(w * getHeight()  < getWidth()*h){
			fitImageWidth(img);
		}else{
			fitImageHeight(img);
		}
		
	}
	/**
	 * Keeps the image's aspect at the component height: a 50x100 image in a component 80 high
	 * becomes 40 wide.
	 */
	protected void fitImageWidth(CachedImage img){
		
		if(img!=null){
			int w = img.getWidth();
			int h = img.getHeight();
			w = (int)(w * ((double)getHeight() / h ));
			
			ComponentBuilder.resize(w, height,img);
			
		}
	}
	
	/**
	 * Keeps the image's aspect at the component width: a 200x100 image in a component 150 wide
	 * becomes 75 high.
	 */
	protected void fitImageHeight(CachedImage img){

		if(img!=null){
			int w = img.getWidth();
			int h = img.getHeight();
			
			h = (int)(h * ((double)getWidth() / w ));
			
			ComponentBuilder.resize(width, h,img);
			
		}
	}
	/**
	 * A component acting as parent layer runs its own link or script when a child reports a long
	 * press; the coordinates are not used.
	 */
	@Override
	public void onLongPress(int pX, int pY) {
		if(href!=null || onClick!=null){
			performAction(href, onClick);
		}
	}

	
	@Override
	public String toString() {
		return "tagName:"+tagName+";id:"+id+";style:"+style;
	}
	
	public String getStyleClass() {
		return backgroundMode;
	}
	/**
	 * Switching into stretch, or staying in it, rescales the image's surface to the component
	 * size, and leaving stretch reloads it when it has a URL. Focus and active modes then take the
	 * same style, and the result is always 0.
	 */
	public byte applyStyle(String styleName, CachedImage background) {
		String oldStyle = backgroundMode;
		backgroundMode = styleName;
		if (background != null) {
			if (Strings.BG_STRETCH.equals(oldStyle) && Strings.BG_STRETCH.equals(backgroundMode)) {				
				background.setSurface(CanvasDrawer.scaleImage(background.getSurface(), getWidth(), getHeight()));
			} else if(!Strings.BG_STRETCH.equals(oldStyle) && Strings.BG_STRETCH.equals(backgroundMode)) {
				background.setSurface(CanvasDrawer.scaleImage(background.getSurface(), getWidth(), getHeight()));
			} else if(Strings.BG_STRETCH.equals(oldStyle) && !Strings.BG_STRETCH.equals(backgroundMode)) {
				if (background.getUrl() != null) {
					// reloading from the url brings back the image at its original size
					background.reload(false);
				}
			}
		}
		focusMode=activeMode=backgroundMode;
		return 0;
	}
	
	public void refreshImages() {
		updateImages();
	}
	
	/**
	 * The widget is moved to the canvas origin and detached from its container so that absolute
	 * coordinates start at 0. For example, border 1 and padding 4 set the x position to -5. The saved
	 * position and container are restored afterwards, all under ViewLock.
	 */
	public void paintToCanvas(Canvas canvas) {
		// Holding ViewLock.lock for the whole swap means code synchronizing on that lock never
		// sees the temporary position or the null container. onPrepaint is what gets drawn, not
		// paint, so the background and border pass is left out.
		synchronized(ViewLock.lock) {
			int x = getPositionX();
			int y = getPositionY();
			BackgroundStyle c = container;
			
			
			// setOuterX(0) puts the content start, not the border edge, at the canvas origin.
			setOuterX(0);
			setOuterY(0);
			// With no container, getAbsoluteX and getAbsoluteY return the position itself, so
			// drawing starts at the canvas origin.
			container = null;
	
			onPrepaint(canvas);
			
			setPositionX(x);
			setPositionY(y);
			container = c;
		}
	}
	
	/**
	 * Position minus the left margin, less the container's offset; 0 without a container.
	 */
	public int getRelativeX(){
		return getContainer() != null?(getInnerX()-getContainer().getOffsetX()):0;
	}
	
	public int getRelativeY(){
		return getContainer() != null?(getInnerY()-getContainer().getOffsetY()):0;
	}
	
	/**
	 * 0 unless the component is selected and its layout is one of the two known scrolling kinds; a
	 * TreeViewLayout is checked last.
	 */
	public int getLayoutScrollY() {
		int r = 0;
		if (isSelected()) {
			if (getLayout() instanceof PullScrollView) {
				r = ((PullScrollView)getLayout()).getCurrentScrollY();
			} 
			if (getLayout() instanceof TreeViewLayout) {
				r = ((TreeViewLayout)getLayout()).getVerticalOffset();
			}
		}
		return r;
	}
	
	public int getLayoutScrollX() {
		int r = 0;
		if (isSelected()) {
			if (getLayout() instanceof DHHorizontalScrollView) {
				r = ((DHHorizontalScrollView)getLayout()).getScrollPosition();
			} 
			if (getLayout() instanceof TreeViewLayout) {
				r = ((TreeViewLayout)getLayout()).getHorizontalOffset();
			}
		}
		return r;
	}
	

	public boolean supportsStretch()
	{
		return false;
		
	}

	/**
	 * Only the percent axes decide. With a percent width and a fixed height, a component whose
	 * supportsStretch is true takes the height from the image ratio: widthValue 200 and a 400x300
	 * surface give 200 * 300 / 400 = 150. Without stretch support, or with a zero surface width,
	 * the image's current height is kept. Both axes in percent keeps widthValue and heightValue;
	 * neither keeps the image's current size.
	 */
	public void stretchImage(CachedImage content)
	{
		int imgWidth = GraphicsHelper.getImageWidth(content.getSurface());
		int imgHeight = GraphicsHelper.getImageHeight(content.getSurface());
		
		
		int currentWidth = content.getWidth();
		int currentHeight = content.getHeight();
		boolean bHeightChanged = false;
		boolean bWidthChanged = false;
		int expectWidth = widthValue;
		int expectHeight = heightValue;
		if(widthIsPercent&&heightIsPercent){
		}else if(widthIsPercent&&!heightIsPercent){
			// The base class returns false here, so only a subclass that overrides supportsStretch
			// uses the ratio.
			if(supportsStretch()){
				if(imgWidth!=0){
					expectHeight = (widthValue * imgHeight) / imgWidth;
				}else 
					expectHeight = currentHeight;
			}else{
				expectHeight = currentHeight;
			}
		}else if(!widthIsPercent&&heightIsPercent){
			if(supportsStretch()){
				if(imgHeight!=0){
					expectWidth = (heightValue * imgWidth) / imgHeight;
				}else 
					expectWidth = currentWidth;
			}else{
				expectWidth = currentWidth;
			}
		}else{ 
			expectHeight = currentHeight;
			expectWidth = currentWidth;
		}
		// setWidth and setHeight are called only on a real change, which also decides whether a
		// relayout is needed.
		if(getWidth()!=expectWidth){
			setWidth(expectWidth);
			bWidthChanged=true;
		}
		if(getHeight()!=expectHeight){
			setHeight(expectHeight);
			bHeightChanged = true;
		}

		// A size change relayouts from the root first; the style change and the repaint follow in
		// every case.
		if(bWidthChanged || bHeightChanged)
		relayoutFromParent();
		applyStyle("stretching", content);
		TouchGuard.repaint();
	}
	
	/**
	 * Does nothing for a component without a container; otherwise the root screen is relaid out
	 * from this component and a command is sent to the UI manager.
	 */
	public void relayoutFromParent()
	{
		if(container!=null){
			ViewLock.relayout(getRootLayer(),this);
			MscLogger.log("image", "image :reLayoutFrom方法");
			
			UiManager.getInstance().commandHandler.processCmd(null,(byte)73,null);
		}
		
	}
	
	

	/** Data a form component starts with (or keeps for a rebuild). */
	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	/** Text shown for the component's value; the base shows its text. */
	public Object getDisplayText() {
		return text;
	}

	/** The value a choice component shows; the base shows its display text. */
	public Object getDisplayValue() {
		return getDisplayText();
	}

	/** Sets the value a choice component submits. */
	public void setValueObject(Object value) {
		setValue(value);
	}

	/** Hook of a component with option items: inserts one at index. The base has none. */
	public void insertItemAt(int index, Object item) {
	}

	/** Hook of a component with option items: drops the items from index on. */
	public void truncateItems(int index) {
	}

	/** Hook: frees what the component holds outside its images. */
	public void release() {
	}

	public void setDisplayText(Object text) {
		// Null stays null instead of becoming the string "null".
		this.text = text == null ? null : String.valueOf(text);
	}

	/** Back key pressed while the component has the focus; true when it took it. */
	public boolean handleBack() {
		return false;
	}

	/**
	 * A cached page was (re)loaded: a component with something to prefetch starts it. Returns
	 * whether a request has been started, passed along the page's components.
	 */
	public boolean processItems(boolean hasStart, CachedPage page) {
		return hasStart;
	}

	/** Sets the submitted value of a form component. */
	public void setValue(Object value) {
		// Stored in the inherited value field; setValueObject and setValue(String) both end here.
		this.value = value;
	}

	public void setValue(String value) {
		setValue((Object) value);
	}

	/**
	 * A key event passed through the page's components; accepted tells whether an earlier one
	 * took it. Returns whether the key is taken.
	 */
	public boolean dispatchKey(boolean accepted, CachedPage page) {
		return accepted;
	}

	/** A form reset: the component goes back to its initial value. Returns whether it did; the base holds none. */
	public boolean resetValue(boolean reset, CachedPage page) {
		return false;
	}

	/** The component is about to follow its link: it shows the active look meanwhile. */
	public void onActivate() {
		setActivated(true);
		TouchGuard.invalidate(this);
	}

	/** Visible itself and in every container above it. */
	public boolean isEffectivelyVisible() {
		// Walks this component and each container above it; the first invisible one decides.
		for (Component c = this; c != null; c = c.container) {
			if (!c.isVisible()) {
				return false;
			}
		}
		return true;
	}

	/** Called after the page the component is on has been shown by the native layer. */
	public void postShowUi() {
	}

	// link: where a click on the component leads

	/** What a click does (see Clickable); plain components open their href. */
	public byte getKind() {
		return 0;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public String getClickUrl() {
		return href;
	}

	public void setClickUrl(String url) {
		href = url;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	/** Cache control sent with the link request. */
	public String getCacheValue() {
		return cacheControl;
	}

	public void setCache(String cache) {
		cacheControl = cache;
	}

	public boolean isPrefetch() {
		return prefetch;
	}

	public void setPrefetch(boolean prefetch) {
		this.prefetch = prefetch;
	}
}
