/*
 * A flowing block element of the page that turns DOM child nodes into nested components and text
 * lines, lays them out through its FlowLayout, and paints them, either in the page flow or as an
 * absolutely placed layer. Content comes from the parsed page or is loaded later from a src,
 * fetched over HTTP on a worker thread or looked up in the current app's element data. Loaded
 * content then passes through loadChildren, parseChildren and a relayout of the host page.
 * applyAttributes reads sizing, position, overflow, page-counter and transition attributes into
 * fields that relayout, the counter painting and the transition setters read later. Touch handlers
 * record the start point so swipe, click and script hooks can compare later moves against it, and
 * the style setters push font changes down to the children.
 */
package com.calvolia.lcdui;

import android.graphics.Canvas;
import android.graphics.Typeface;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.adapter.ui.androidLayout.DHLayoutManager;
import com.calvolia.adapter.ui.androidLayout.TransparentViewLayout;
import com.calvolia.app.AppManager;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.config2.Strings;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.request.HttpRequest2;
import com.calvolia.request.RequestBase;
import com.calvolia.request.RequestFactory;
import com.calvolia.request.SimpleRequest;
import com.calvolia.net2.Disposable;
import com.calvolia.net2.NetStateListener;
import com.calvolia.net2.ReceiveHandler;
import com.calvolia.settings.AppSettings;
import com.calvolia.util.CharUtils;
import com.calvolia.util.DomUtils;
import com.calvolia.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Paragraph extends Container implements Touchable, Styleable {
    /**
     * Script and data that reloadSource runs when an animation ends; if either is non-null, the
     * call is made.
     */
    public Object animEndData;
    public String animEndScript;
    public String leftStyle;
    public String topStyle;
    /**
     * Run by reloadAt, but only while the layout manager reports a touched item.
     */
    String pendingScript;
    /**
     * Run by scheduleReload about 20 ms after the call; the field is read when the delay ends, so
     * a later assignment still takes effect.
     */
    String delayedScript;
    /**
     * Called by onTouchMove with the direction (left, right, up or down) and this block's id as
     * arguments.
     */
    public Object swipeScript;
    /**
     * Run with its data when a scroll gesture starts; the touch end pair runs on every touch up
     * and when a drag of the view ends.
     */
    public String touchStartScript;
    public Object touchStartData;
    public String touchEndScript;
    public Object touchEndData;
    /**
     * The only request whose response may still fill this block; a newer loadSource or a non-HTTP
     * load replaces it, and the receive handler ignores callbacks for any other request.
     */
    HttpRequest2 currentRequest;
    private String tag = "Paragraph";
    private String text = "";
    private boolean lineBreak = false;
    private boolean wrap = false;
    /**
     * Transition length in milliseconds, parsed by setTransDuration from a value given in seconds.
     */
    public int transDuration = 0;
    /**
     * Destination and start of the transition; a percent field of -1 means the pixel field next to
     * it is used instead.
     */
    public float destLeft = 0.0F;
    public float destLeftPercent = -1.0F;
    public float destTop = 0.0F;
    public float destTopPercent = -1.0F;
    public float startLeft = 1.0F;
    public float startLeftPercent = -1.0F;
    public float startTop = 1.0F;
    public float startTopPercent = -1.0F;
    /**
     * True once setTransStart has parsed a usable length; an unusable value on the last axis
     * parsed sets it back to false.
     */
    public boolean startPositionSet = false;
    private String transArea = null;
    /**
     * Set together with transArea when trans_area is given; such a block is also made absolute
     * with position mode 7.
     */
    boolean animated = false;
    boolean transStartEnabled = false;
    boolean selected = false;
    private boolean moveLocked = false;
    private boolean resizeChildren = false;
    public boolean positionSet = false;
    /**
     * setTransStart reads these right after ComponentBuilder.setLeft/setTop has handled the same
     * value, taking the percent when the value ends in % and the pixel value otherwise.
     */
    public float leftPercent = -1.0F;
    public float topPercent = -1.0F;
    public int leftValue = 0;
    public int topValue = 0;
    /**
     * Set only for non-empty left/top attributes; when both are set, the block becomes absolute
     * with position mode 7.
     */
    public boolean hasLeft = false;
    public boolean hasTop = false;
    /** Whether a left / top was given at all (an unusable value still counts). */
    public boolean leftSpecified, topSpecified;
    /** The background repeat the style sheet gives; it overrides the backgroundalign attribute. */
    public String fallbackTarget;
    /**
     * Mirrors flowLayout.textAlign; relayout moves lines back for the values 1 and 2.
     */
    public int textAlign = 0;
    /** Set by a list dialog (DialogPanel.createContainer): its hint and its row images. */
    public String listHint;
    public CachedImage listItemImage, listItemFocusImage;
    /** Set on dialog bodies and menus whose height follows their content. */
    public boolean wrapContent;
    /**
     * Raised by changeTextAlign and read back through needsLayoutFlag.
     */
    private boolean needsLayout = false;
    /**
     * Link followed when the block is clicked; a non-empty value makes the block focusable, and
     * focus and blur events fire only while it is set.
     */
    private String clickUrl = null;
    /**
     * Set through setCache and returned by getCacheValue; loadSource and the click handler send it
     * as cache-control when HttpRequest2.isValidCacheControl accepts it.
     */
    private String cookie = null;
    /**
     * Reported by isPrefetch and passed to getFocusAllowed in onShow.
     */
    private boolean sticky = false;
    /**
     * Window target given to requests started by a click.
     */
    private String target = "_self";
    private String fontSize = null;
    /**
     * Guards that add each of the pull and push refresh layouts at most once, however many
     * matching tags appear.
     */
    private boolean pullRefreshAdded = false;
    private boolean pushRefreshAdded = false;
    /**
     * True while a load started by loadSource runs on its worker thread.
     */
    boolean loading = false;
    /**
     * Spinner shown while loading; it is created on first use, hidden after each load, and
     * discarded by disposeLoading and onStateChanged.
     */
    ContentView progressView = null;
    public String src = null;
    /**
     * Start of the current gesture; Y is stored in content coordinates (content offset plus view
     * y), so scrolling during the gesture is counted in later comparisons.
     */
    int touchStartX = 0;
    int touchStartY = 0;
    private final int touchSlop;
    private final int swipeRatio;
    /**
     * Width-to-height ratio from the whpercent attribute; -1 means none, and relayout then derives
     * no missing dimension.
     */
    Float whPercent;

    /**
     * Starts with spacing 2, an empty child list and a FlowLayout of the given width that holds
     * this block as its first item; the context font size is reset to 0, the same value
     * setFontSize uses for 'm'.
     */
    public Paragraph(int width, int height) {
        super(width, height);
        this.touchSlop = 20;
        this.swipeRatio = 2;
        this.whPercent = -1.0F;
        GraphicsHelper.setFontSize(this.context, 0);
        this.spacingX = 2;
        this.spacingY = 2;
        this.flowLayout = new FlowLayout(width);
        this.flowLayout.addItem(this);
        this.children = new Vector<>();
        this.tagName = "span";
        this.defaultForeground = ColorPalette.TEXT_COLOR;
        this.defaultBackground = ColorPalette.BACKGROUND_COLOR;
        // A font color of -1 means none has been set yet.
        this.fontColor = -1;
    }

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isLineBreak() {
        return this.lineBreak;
    }

    public void setLineBreak(boolean lineBreak) {
        this.lineBreak = lineBreak;
    }

    public boolean getWrap() {
        return this.wrap;
    }

    public void setWrap(boolean wrap) {
        this.wrap = wrap;
    }

    public String getTransArea() {
        return this.transArea;
    }

    public void setTransArea(String transArea) {
        this.transArea = transArea;
    }

    public boolean isAnimated() {
        return this.animated;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    public boolean isTransStartEnabled() {
        return this.transStartEnabled;
    }

    public void setTransStartEnabled(boolean transStartEnabled) {
        this.transStartEnabled = transStartEnabled;
    }

    public boolean isSelected() {
        return this.selected;
    }

    /** Script lockMove: the block is not to be moved. */
    public boolean isMoveLocked() {
        return this.moveLocked;
    }

    public void setMoveLocked(boolean moveLocked) {
        this.moveLocked = moveLocked;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Returns contentWidth, which relayout sets to the widest laid-out line; getOverflowX measures
     * horizontal overflow from it.
     */
    public int getLayoutMode() {
        return this.contentWidth;
    }

    public void setLayoutMode(int contentWidth) {
        this.contentWidth = contentWidth;
    }

    public boolean needsLayoutFlag() {
        return this.needsLayout;
    }

    public void setNeedsLayoutFlag(boolean needsLayout) {
        this.needsLayout = needsLayout;
    }

    /**
     * Returns -1 when the value is already the flow layout's vertical alignment, so callers can
     * skip a relayout, and 1 after storing it; setAlignMode and setTextAlign follow the same
     * convention.
     */
    public byte setVerticalAlign(byte verticalAlign) {
        byte ret = 1;
        if (this.flowLayout.verticalAlign == verticalAlign)
            ret = -1;
        else
            this.flowLayout.verticalAlign = verticalAlign;
        return ret;
    }

    public byte setAlignMode(byte mode) {
        byte ret = 1;
        if (this.flowLayout.mode == mode)
            ret = -1;
        else
            this.flowLayout.mode = mode;
        return ret;
    }

    public byte getVerticalAlign() {
        return this.flowLayout.verticalAlign;
    }

    public byte getAlignMode() {
        return this.flowLayout.mode;
    }

    /**
     * Stores the alignment both in the flow layout and here, and always flags a pending layout
     * even when the value is unchanged; setTextAlign is the variant that skips unchanged values.
     */
    public byte changeTextAlign(int alignValue) {
        this.flowLayout.textAlign = alignValue;
        this.textAlign = alignValue;
        setNeedsLayoutFlag(true);
        return 1;
    }

    public byte setTextAlign(int alignValue) {
        byte ret = 1;
        if (this.textAlign == alignValue)
            ret = -1;
        else
            changeTextAlign(alignValue);
        return ret;
    }

    /**
     * Changes the position mode and moves the block between the cached page's entry list and its
     * view's children. It returns -1 without changes when the mode is unchanged (except 7, which
     * may be reapplied), when the new mode is 4, or when the block sits in a container that is not
     * an HtmlContainer; otherwise it returns 1.
     */
    public byte attachTo(Object parent, byte state) {
        byte ret = 1;
        if ((this.positionMode == state) && (this.positionMode != 7))
            return -1;
        if ((state == 4) || ((this.parentContainer != null)
                && (!(this.parentContainer instanceof HtmlContainer))))
            return -1;
        // Leaving mode 4 clears the page root; this cast requires the parent to be a CachedPage
        // whenever the current mode is 4.
        if (this.positionMode == 4)
            ((CachedPage) parent).root = null;
        this.positionMode = state;

        Vector<Element> target = null;
        if ((parent instanceof CachedPage)) {
            target = ((CachedPage) parent).cacheEntries;
            if (this.positionMode == 4) {
                ((CachedPage) parent).root = this;
            }
        }
        if (target != null) {
            // Mode 5 moves the block out of the cache entries into the view's children, and any
            // other mode moves it the other way; each move checks membership first, so repeating a
            // call adds no duplicates.
            if (state == 5) {
                if (target.contains(this)) {
                    target.remove(this);
                    if (!((CachedPage) parent).view.children.contains(this))
                        ((CachedPage) parent).view.children.add(this);
                }
            } else if (!target.contains(this)) {
                target.add(this);
                if (((CachedPage) parent).view.children.contains(this))
                    ((CachedPage) parent).view.children.remove(this);
            }
        }
        // The block leaves its sibling chain: its neighbours are joined to each other and its own
        // links are cleared.
        if (this.prevSibling != null) {
            this.prevSibling.nextSibling = this.nextSibling;
        }
        if (this.nextSibling != null) {
            this.nextSibling.prevSibling = this.prevSibling;
        }
        this.nextSibling = null;
        this.prevSibling = null;
        return ret;
    }

    @Override
    public void paint(Object canvas) {
        // A non-absolute block paints through the container. An absolute one paints under the view
        // lock at its own origin: inner offsets are zeroed and the parent reference removed so no
        // parent offset is added, and position and parent are put back after painting.
        if (!this.absolute) {
            super.paint(canvas);
        }
        else {
            synchronized (ViewLock.lock) {
	            int posX = getPositionX();
	            int posY = getPositionY();
	            BackgroundStyle parent = this.parentRef;
	            setInnerX(0);
	            setInnerY(0);
	            this.parentRef = null;
	            paintTo(canvas);
	            paintWithChildren(canvas);
	            setPositionX(posX);
	            setPositionY(posY);
	            this.parentRef = parent;
            }
        }
    }

    @Override
    public void paintOverlay(Object g) {
        super.paintOverlay(g);
        // Depending on isCounterEnabled, exactly one of paintOverlay and paintWithChildren draws
        // the page counter; this one draws it when counter mode is off.
        if (!isCounterEnabled())
            drawPageCounter(g);
    }

    @Override
    public void paintWithChildren(Object g) {
        super.paintWithChildren(g);
        getAbsoluteX();
        getAbsoluteY();
        getWidth();
        getHeight();
        if (isCounterEnabled())
            drawPageCounter(g);
    }

    public ContentView getLoadingIndicator() {
        return this.progressView;
    }

    /**
     * Loads content for this block from src. An HTTP URL is fetched on a new thread, trying the
     * UiManager cache first; any other value is looked up at once in the current app's element
     * data. Both paths end with the spinner hidden and setLoading(true). An empty src does
     * nothing.
     */
    public synchronized void loadSource(final String src, final boolean styleChanged) {
        if (StringUtils.isEmpty((Object) src))
            return;
        MscLogger.log("loadsrc", "src:" + src);
        this.src = src;
        // The block is marked as not yet loaded and scrolled to the top before new content
        // arrives.
        setLoading(false);
        scrollTo(0, 0);
        if (StringUtils.isHttpUrl(src)) {
            new Thread() {
                @Override
                public void run() {
                    loading = true;
                    showLoading();
                    HttpRequest2 request = RequestFactory.createHttpRequest(AppSettings.extraInfo);

                    // Storing the request here makes it the one whose response is kept; each
                    // receive callback compares against this field.
                    currentRequest = request;
                    request.setUrl(src);

                    // The cookie field serves as a cache-control value. For 'max-age=3600', the
                    // text after '=' gives expires '3600'; other valid values set only
                    // cacheControl.
                    if (HttpRequest2.isValidCacheControl(cookie)) {
                        request.cacheControl = cookie;
                        if (request.cacheControl.startsWith("max-age")) {
                            int start = 1 + request.cacheControl.indexOf('=');
                            request.expires = request.cacheControl.substring(start);
                        }
                    }

                    request.flags = 2;
                    request.setAllowCookies(false);
                    // A cached entry is an array whose first item names its kind and whose second
                    // holds the parsed document; only a 'form' entry is reused.
                    Object[] cached = UiManager.loadCachedContent(request);

                    // The spinner is attached before the cache check, so it is in place for both
                    // the cached and the network path.
                    DHLayoutManager.getInstance().attachContent(Paragraph.this, progressView);
                    if ((UiManager.loadCachedContent(request) != null) && ("form".equals(cached[0]))) {
                        MscLogger.logMessage("use cache data!");
                        currentRequest = null;
                        applyContent(cached[1], styleChanged);
                        hideLoading();
                        loading = false;
                        setLoading(true);
                    } else {
                        // State codes 2, 4 and 11 end loading here; any other code leaves the
                        // spinner running.
                        request.setResponseHandler(new NetStateListener() {
                            @Override
                            public void netState(byte code, HttpRequest2 hr) {
                                if ((code == 2) || (code == 4) || (code == 11)) {
                                    hideLoading();
                                    loading = false;
                                    setLoading(true);
                                }
                            }
                        });
                        // The receive handler buffers the body in memory and checks each callback
                        // against currentRequest, so once a newer load has replaced that field,
                        // the older request's header, data and end callbacks do nothing.
                        request.listener = new ReceiveHandler() {
                            private HttpRequest2 hr = null;
                            private ByteArrayOutputStream baos = null;

                            @Override
                            public void processReceiveCmd(String[] arg0, String[] arg1, int arg2, int code, HttpRequest2 request) {
                                this.hr = request;
                                if (this.hr == currentRequest)
                                    this.baos = new ByteArrayOutputStream();
                            }

                            @Override
                            public void processReceiveData(byte[] msg, int length) {
                                if (this.hr == currentRequest)
                                    this.baos.write(msg, 0, length);
                            }

                            @Override
                            public void processReceiveOver(Object command) {
                                // At the end of the current request, a non-empty body is parsed as
                                // a DOM, wrapped in a frame that is cached for the request, and
                                // applied to this block. The finally block always closes and drops
                                // the buffer; a parse failure is printed and skips the loading
                                // reset at the end of the try.
                                if (this.hr == currentRequest)
                                    try {
                                        if ((this.baos != null) && (this.baos.size() != 0)) {
                                            ByteArrayInputStream bais = new ByteArrayInputStream(this.baos.toByteArray());
                                            Object data = DomUtils.parse(bais);
                                            if (data != null) {
                                                // The frame serves only for caching; the document is
                                                // applied to this block even when no frame is
                                                // created.
                                                Screen sp = FrameManager.createFrameWithMode(false, data, this.hr.getTitle(), (byte) -1, this.hr.getParent());
                                                if (sp != null) {
                                                    sp.title = this.hr.getTitle();
                                                    UiManager.getInstance().cacheResponse(data, this.hr, sp);
                                                }
                                                applyContent(data, styleChanged);
                                            }
                                        }
                                        setLoading(true);
                                        hideLoading();
                                        loading = false;
                                        return;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        try {
                                            if (this.baos != null)
                                                this.baos.close();
                                        } catch (IOException ie) {
                                            ie.printStackTrace();
                                        }
                                        this.baos = null;
                                    }
                            }
                        };

                        // processLink starts the request, and the handlers above receive its
                        // result.
                        UiManager.getInstance().processLink((Object) request);
                    }
                }
            }
            .start();
        } else {
            // Clearing currentRequest makes a running HTTP load ignore its response; the src is
            // resolved through getElementData of the current app.
            this.currentRequest = null;
            applyContent(AppManager.currentApp.getElementData(src, true), styleChanged);
            this.loading = false;
            hideLoading();
            setLoading(true);
        }
    }

    /**
     * Reuses the existing spinner if there is one and sizes it as a square from the progress style
     * before showing it.
     */
    private void showLoading() {
        if (this.progressView == null)
            this.progressView = new ContentView(true);
        this.progressView.id = "prograss";
        this.progressView.setWidth(Dimens.getProgressStyle().getSize());
        this.progressView.setHeight(Dimens.getProgressStyle().getSize());
        this.progressView.setSpinnerStyle(6);
        this.progressView.setShown(true);
    }

    /**
     * Only hides the spinner and passes it to DialogManager.replaceView; unlike disposeLoading, it
     * keeps the view for the next load.
     */
    private void hideLoading() {
        if (this.progressView != null) {
            this.progressView.setShown(false);
            DialogManager.replaceView(this, this.progressView);
        }
    }

    public void disposeLoading() {
        if (this.progressView != null) {
            this.progressView.setShown(false);
            this.progressView.dispose();
            this.progressView = null;
        }
    }

    /**
     * Replaces this block's children with those of the document's body element and lays out the
     * host page again. With styleChanged, a CachedPage host also reruns the container's onShow; a
     * MapPage host re-registers its view. A null document changes nothing.
     */
    private synchronized void applyContent(Object data, boolean styleChanged) {
        if (data != null) {
            hideLoading();
            Object body = DomUtils.findChild(data, "body");
            Screen parent = getParentScreen();
            loadChildren(body, parent);
            if ((parent instanceof CachedPage)) {
                ViewLock.relayout(parent, this);
                if (styleChanged)
                    super.onShow(false, (CachedPage) parent);
            }
            if ((parent instanceof MapPage))
                ((MapPage) parent).registerView();
        }
    }

    public String getSrc() {
        return this.src;
    }

    /**
     * Walks the direct children of nodes in order. Each element is first registered with the flow
     * layout; then, by lower-cased tag, it may get a dedicated component added to this block, and
     * unlisted tags get only the flow layout handling. Text nodes become text lines in children,
     * and height is passed to the builders as the available height.
     */
    protected void parseChildren(Object nodes, Screen parent, int height) {
        int n = DomUtils.getChildCount(nodes);
        for (int i = 0; i < n; i++) {
            Object child = DomUtils.getChild(nodes, i);
            int kind = DomUtils.getChildType(nodes, i);
            if (DomUtils.isElement(child)) {
                // The context is passed only when GraphicsHelper reports that the font needs
                // adjusting; otherwise the flow layout gets null.
                if (GraphicsHelper.needsFontAdjust(this.context))
                    this.flowLayout.addElement(child, this.fontColor, this.context, parent, this, this.scale);
                else
                    this.flowLayout.addElement(child, this.fontColor, null, parent, this, this.scale);
                this.flowLayout.addControl(child, parent, this);
                String tag = DomUtils.getTagName(child).toLowerCase();

                // Create the child component matching the element's tag
                if (("span".equals(tag)) || ("div".equals(tag))) {
                    Paragraph area = ComponentBuilder.createAreaLayout(child, this.flowLayout.width, height, (byte) 5, this.flowLayout.radioGroups, this.flowLayout.owner, this);
                    // A nested block whose align mode is -1 (unset) takes this block's mode, so
                    // alignment is inherited by span, div, marquee and iframe children.
                    if ((area.flowLayout.mode == -1) && (this.flowLayout.mode != -1))
                        area.flowLayout.mode = this.flowLayout.mode;
                    addElement((Element) area);
                } else if ("marquee".equals(tag)) {
                    Marquee marquee = ComponentBuilder.createMarquee(child, this.flowLayout.width, height, (byte) 5, this.flowLayout.radioGroups, this.flowLayout.owner, this);
                    if ((marquee.flowLayout.mode == -1) && (this.flowLayout.mode != -1))
                        marquee.flowLayout.mode = this.flowLayout.mode;
                    addElement((Element) marquee);
                } else if (StringUtils.isEqual((Object) "tab", (Object) tag)) {
                    addElement((Element) ComponentBuilder.createTabBar(child, this.flowLayout.width, height, this.flowLayout.owner, this));
                } else if (StringUtils.isEqual((Object) "wheel", (Object) tag)) {
                    addElement((Element) ComponentBuilder.createWheel(child, this.flowLayout.width, height, this.flowLayout.owner, this));
                } else if (StringUtils.isEqual((Object) "list", (Object) tag)) {
                    addElement((Element) ComponentBuilder.createValueBox(child, this.flowLayout.width, (byte) 5, this, this.scale, this.flowLayout.owner, this));
                } else if (StringUtils.isEqual((Object) "pulltorefresh", (Object) tag)) { // pull-down refresh header, added once
                    // The header is built only when the pull-head config exists and is enabled,
                    // loaded and ready, and only once per block; later tags of the same kind are
                    // ignored.
                    if ((!this.pullRefreshAdded) && (getPullHeadConfig() != null)
                            && getPullHeadConfig().enabled && getPullHeadConfig().loaded
                            && getPullHeadConfig().ready) {
                        PullHeadRefresher pl = ComponentBuilder.createPullLayout(child, getInnerWidth(), 0, this.flowLayout.owner);
                        pl.setContainer(this);
                        this.pullRefreshAdded = true;
                        addElement((Element) pl);
                    }
                } else if (StringUtils.isEqual((Object) "pushtorefresh", (Object) tag)) { // pull-up refresh footer, added once
                    if ((!this.pushRefreshAdded) && (getPullFootConfig() != null)
                            && getPullFootConfig().enabled && getPullFootConfig().loaded
                            && getPullFootConfig().ready) {
                        PullFootRefresher pl = ComponentBuilder.createPushLayout(child, getInnerWidth(), 0, this.flowLayout.owner);
                        pl.setContainer(this);
                        this.pushRefreshAdded = true;
                        addElement((Element) pl);
                    }
                } else if (StringUtils.isEqual((Object) "tree", (Object) tag)) {
                    appendChild(child, this.flowLayout.owner, this.scale);
                } else if (StringUtils.isEqual((Object) "iframe", (Object) tag)) {
                    SimplePanel groupBox = ComponentBuilder.createGroupBox(child, this.flowLayout.width, height, (byte) 5, this.flowLayout.radioGroups, this.flowLayout.owner, this);
                    if ((groupBox.flowLayout.mode == -1) && (this.flowLayout.mode != -1))
                        groupBox.flowLayout.mode = this.flowLayout.mode;
                    addElement((Element) groupBox);
                } else if (StringUtils.isEqual((Object) "webview", (Object) tag)) {
                    addElement((Element) ComponentBuilder.createWebView(child, this.flowLayout.width, height, (byte) 5, this.flowLayout.radioGroups, this.flowLayout.owner, this));
                } else if (StringUtils.isEqual((Object) "phonebook", (Object) tag)) {
                    addElement((Element) ComponentBuilder.buildLevelPanel(child, this.scale, this.flowLayout.owner, this));
                } else if (StringUtils.isEqual((Object) "calendarview", (Object) tag)) {
                    addElement((Element) ComponentBuilder.buildCalendar(child, this.scale, this.flowLayout.owner, this));
                } else if (StringUtils.isEqual((Object) "dial", (Object) tag)) {
                    // The dial, pdr and glanimation components get a fixed available height of 20
                    // instead of height.
                    addElement((Element) ComponentBuilder.createSliderBar(child, this.flowLayout.width, 20, (byte) 5, this.flowLayout.radioGroups, this.flowLayout.owner, this));
                } else if (StringUtils.isEqual((Object) "pdr", (Object) tag)) {
                    addElement((Element) ComponentBuilder.createBrowser(child, this.flowLayout.width, 20, (byte) 5, this.flowLayout.radioGroups, this.flowLayout.owner, this));
                } else if (StringUtils.isEqual((Object) "glanimation", (Object) tag)) {
                    addElement((Element) ComponentBuilder.createContainer(child, this.flowLayout.width, 20, (byte) 5, this.flowLayout.radioGroups, this.flowLayout.owner, this));
                }

            } else if (DomUtils.isText(child)) {
                String text = DomUtils.getText(child);
                // Text of kind 5 keeps its whitespace and is passed on as such by the last
                // argument; all other text is trimmed, and text that trims to nothing adds no
                // line.
                if (kind != 5)
                    text = text.trim();
                if (!text.equals("")) {
                    if (this.children == null)
                        this.children = new Vector<>();
                    ComponentBuilder.addTextLines(this.children, text, this.context, this.fontColor, null, this.typeface, this.fontVariant, null, "_self", kind == 5);
                }
            }
        }
    }

    /**
     * Builds an expandable tree at this block's level with the flow layout's width and owner; flag
     * is passed on unchanged.
     */
    private void appendChild(Object treeNode, Screen parent, Object flag) {
        addElement((Element) ComponentBuilder.buildExpandableTree(treeNode, this.flowLayout.width, getLevel(), flag, this.flowLayout.owner, this));
    }

    @Override
    public void onSizeChanged(int size) {
    }

    /**
     * Lays the children out again for a new width. It resolves the content width, a percent height
     * and a width/height ratio, then runs the slot layout. It then sizes the block to its content
     * or to a fixed size, fits the background images and shifts the content vertically. It
     * ellipsizes when line breaks are set and links any pull refresh views into the child chain.
     * The ratio step changes the preferred sizes only for this pass.
     */
    public void relayout(int width) {
        setLayoutWidth(width);
        this.flowLayout.newLine();
        this.flowLayout.updateContentX();
        // A percent page width follows the inner width: 50 percent of 600 gives a page width of
        // 300.
        if ((this.pageWidthEnabled) && (this.pageWidthPercent != -1F)) {
            this.pageWidth = ((int) (this.pageWidthPercent * getInnerWidth() / 100F));
        }
        this.flowLayout.lineWidth = 0;
        // With widthValue set, the preferred width returns to baseWidth and the layout uses the
        // inner width; a percent-flagged width is applied from prefWidth, and the layout width
        // then follows the resulting inner width.
        if (this.widthValue != -1F) {
            this.flowLayout.width = getInnerWidth();
            this.prefWidth = this.baseWidth;
        } else {
            if (this.widthIsPercent) {
                if (this.positionMode == 5) {
                    if (this.parentRef == null) {
                        if (this.prefWidth > DisplayConfig.screenWidth)
                            this.flowLayout.width = DisplayConfig.screenWidth;
                        else
                            this.flowLayout.width = getInnerWidth();
                    } else if ((this.parentRef instanceof HtmlContainer)) {
                        if (this.prefWidth > DisplayConfig.screenWidth)
                            this.flowLayout.width = ((HtmlContainer) this.parentRef).contentHeight;
                        else
                            this.flowLayout.width = this.prefWidth;
                    } else if ((this.parentRef instanceof Paragraph)) {
                        if (this.prefWidth > DisplayConfig.screenWidth)
                            this.flowLayout.width = ((Paragraph) this.parentRef).baseWidth;
                        else
                            this.flowLayout.width = this.prefWidth;
                    } else {
                        if (this.prefWidth > DisplayConfig.screenWidth)
                            this.flowLayout.width = DisplayConfig.screenWidth;
                        else
                            this.flowLayout.width = this.prefWidth;
                    }
                }
                setWidth(this.prefWidth);
            }
            this.flowLayout.width = getInnerWidth();
        }
        if (this.heightPercent != -1F) {
            this.heightIsPercent = true;
            // Height = ceil(computeHeight × heightPercent / 100). For example, 400 and 25 give 100.
            // The result is then treated as a fixed height.
            setHeight((int) Math.ceil(ComponentBuilder.computeHeight(this) * this.heightPercent / 100F));
            this.prefHeight = getHeight();
        }
        // The flags and sizes from before the ratio step are saved; restoreSize puts the flags and
        // preferred sizes back after layout, so a ratio-derived size is not kept as a preference
        // for the next pass.
        boolean savedWi = this.widthIsPercent;
        boolean savedHi = this.heightIsPercent;
        int swidth = getWidth();
        int sh = getHeight();

        // Derive the missing dimension from the width/height ratio
        if (getWhPercent().floatValue() != -1.0F) {
        	// Only one missing dimension is derived: with ratio 1.5, a fixed height of 100 gives
        	// width ceil(100 × 1.5) = 150, and a fixed width of 300 gives height ceil(300 / 1.5) =
        	// 200; when both or neither are fixed, nothing changes.
        	if ((this.heightIsPercent) && !this.widthIsPercent)
        	{
        		this.widthIsPercent = true;
        		setWidth((int) Math.ceil(this.prefHeight * getWhPercent().floatValue()));
        		this.prefWidth = getWidth();
        	}
        	if (!this.heightIsPercent && (this.widthIsPercent))
        	{
        		this.heightIsPercent = true;
        	    setHeight((int) Math.ceil(this.prefWidth / getWhPercent().floatValue()));
        	    this.prefHeight = getHeight();
        	}
        }

        // maxLineWidth is reset so the slot layout measures the widest line afresh; flushLine
        // closes the last open line so it is counted too.
        this.flowLayout.maxLineWidth = 0;
        ViewLock.layoutSlot(this, this.flowLayout.width);
        this.flowLayout.flushLine();
        setLayoutMode(this.flowLayout.maxLineWidth);
        // textAlign 2 (centred lines) and 1 (lines at the far edge, also in right-to-left mode)
        // move the lines back when the container shrinks to its widest line below; any other
        // value leaves lines where the layout put them.
        if (this.textAlign == 2)
        {
            ViewLock.alignRight(this.flowLayout.width, this.flowLayout.maxLineWidth, this.flowLayout.container);
        }
        else if (this.textAlign == 1)
        {
            ViewLock.alignLeft(this.flowLayout.width, this.flowLayout.maxLineWidth, this.flowLayout.container);
        }

        // Without a fixed width, the block shrinks to its widest line. With horizontal overflow,
        // it shrinks only when the lines are narrower than baseWidth, and contentWidth keeps the
        // widest line so getOverflowX can measure the scroll range.
        if (!this.widthIsPercent) {
            if (!this.overflowXEnabled) {
                setLayoutWidth(this.flowLayout.maxLineWidth);
            } else {
                if (this.flowLayout.maxLineWidth < this.baseWidth)
                    setLayoutWidth(this.flowLayout.maxLineWidth);
                setLayoutMode(this.flowLayout.maxLineWidth);
            }
            this.flowLayout.width = this.flowLayout.maxLineWidth;
        }
        // In modes 5, 3, 2 and 7 without a fixed height, the height follows the bottom of the
        // content; the other modes, except 0 and 1, use the preferred height.
        if ((!this.heightIsPercent)
                && ((this.positionMode == 5) || (this.positionMode == 3) || (this.positionMode == 2) || (this.positionMode == 7))) {
            setRelativeY(this.flowLayout.getContentY()
                    - (getOuterY() - getPositionY()));
            setRelativeHeight(this.flowLayout.getContentY());
        } else if ((this.positionMode != 0) && (this.positionMode != 1)
                && (this.positionMode != 7)) {
            setHeight(this.prefHeight);
        }
        // contentHeight is the content bottom minus the offset between outer and position y;
        // getOverflowY and alignVertically compare it with the inner height, and a mode 7 block
        // without fixed height takes it as its height.
        this.contentHeight = (this.flowLayout.getContentY() - (getOuterY() - getPositionY()));
        if ((!this.heightIsPercent) && (this.positionMode == 7))
            setHeight(this.contentHeight);
        updateImages();
        // Mode 3 (stretch) cuts the three layer images to the block's size, and the start image to
        // the base size; modes 4 to 6 resize them and modes 7 to 9 tile them, while other modes
        // leave them as they are.
        if (this.backgroundMode == 3) {
            ComponentBuilder.applyRegion(this.baseWidth, this.baseHeight, this.animStart);
            ComponentBuilder.applyRegion(getWidth(),
                    getHeight(), this.animMain);
            ComponentBuilder.applyRegion(getWidth(),
                    getHeight(), this.animEnd);
        } else if ((this.backgroundMode == 4) || (this.backgroundMode == 5) || (this.backgroundMode == 6)) {
            alignImage(this.animStart);
            alignImage(this.animMain);
            alignImage(this.animEnd);
        } else if ((this.backgroundMode == 7) || (this.backgroundMode == 8) || (this.backgroundMode == 9)) {
            repeatImage(this.animStart);
            repeatImage(this.animMain);
            repeatImage(this.animEnd);
        }

        alignVertically(getHeight());
        refreshOffsets();
        if (isLineBreak()) {
            ellipsizeLines();
        }

        // The pull header and footer are laid out against this block and appended at the lastChild
        // end of the chain, which is followed through prevSibling; a view already at that end is
        // not linked twice, and an empty chain gets it as both first and last.
        if (hasPullHead()) {
            getPullHeadConfig().parentRef = this;
            getPullHeadConfig().parentContainer = this;
            getPullHeadConfig().performLayout();
            if ((this.lastChild != null) && (!this.lastChild.equals(getPullHeadConfig()))) {
                this.lastChild.prevSibling = getPullHeadConfig();
                getPullHeadConfig().nextSibling = this.lastChild;
                this.lastChild = getPullHeadConfig();
            } else if (this.lastChild == null) {
                this.firstChild = getPullHeadConfig();
                this.lastChild = getPullHeadConfig();
            }
        }

        if (hasPullFoot()) {
            getPullFootConfig().parentRef = this;
            getPullFootConfig().parentContainer = this;
            getPullFootConfig().performLayout();
            if ((this.lastChild != null) && (!this.lastChild.equals(getPullFootConfig()))) {
                this.lastChild.prevSibling = getPullFootConfig();
                getPullFootConfig().nextSibling = this.lastChild;
                this.lastChild = getPullFootConfig();
            } else if (this.lastChild == null) {
                this.firstChild = getPullFootConfig();
                this.lastChild = getPullFootConfig();
            }
        }

        if (getWhPercent().floatValue() != -1.0F)
        {
        	restoreSize(savedWi, savedHi, swidth, sh);
        }
    }

    /**
     * Puts back the flags and preferred sizes saved before the ratio step; the width and height
     * set during layout stay as they are.
     */
    private void restoreSize(boolean widthIsPercent,
			boolean heightIsPercent, int width, int height)
    {
    	this.widthIsPercent = widthIsPercent;
    	this.heightIsPercent = heightIsPercent;
    	this.prefWidth = width;
    	this.prefHeight = height;
	}

	/**
	 * Hides each child that reaches past the inner box and adds an ellipsis to the visible text
	 * item linked as its nextSibling, the one the walk visited just before it. This does nothing
	 * while vertical overflow scrolls or the text is '1'. If the room left after that item is
	 * wider than the ellipsis, the ellipsis is appended to its full text; otherwise appendEllipsis
	 * replaces its last two characters. Any error is printed and ends the pass.
	 */
	private void ellipsizeLines() {
        try {
            if (this.overflowYEnabled)
                return;
            if ("1".equals(getText()))
                return;
            for (Component o = this.firstChild; o != null; o = o.prevSibling)
                if ((o.getPositionY() + o.getHeight() > getInnerHeight())
                        || (o.getPositionX() + o.getWidth() > getInnerWidth())) {
                    o.setVisible(false);
                    if ((o.nextSibling instanceof TextItem)
                            && (o.nextSibling.isVisible())) {
                        TextItem prev = (TextItem) o.nextSibling;
                        if (prev.text3 != null) {
                            String suffix = "\u2026";
                            String ts = prev.text3;
                            int totalLen = getInnerWidth() - (prev.getPositionX() + prev.getPreferredWidth());
                            // When the ellipsis does not fit, 'Hello world' becomes 'Hello wor…'
                            // through appendEllipsis.
                            if (totalLen > GraphicsHelper.stringWidth(prev.font, suffix, this.scale)) {
                                prev.setText2(prev.text3 + suffix);
                            } else {
                                appendEllipsis(prev, suffix);
                            }
                        }
                    }
                }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Drops the last two characters of the item's full text and appends suffix; text of two
     * characters or less stays as it is.
     */
    public void appendEllipsis(TextItem ti, String suffix) {
        String ts = trimForEllipsis(ti.text3);
        if (ts.length() > 2)
            ti.setText2(ts.substring(0, ts.length() - 2) + suffix);
    }

    /**
     * Only when the platform setting equals the listed value: scans back from the third-last
     * character (index 0 excluded) for a space or one of the listed separators, cuts just after it
     * and appends two spaces. For 'ab cdefg', the space at index 2 gives 'ab   ', which
     * appendEllipsis turns into 'ab …'. Without a match, the text is returned unchanged.
     */
    private String trimForEllipsis(String ts) {

        if (DisplayConfig.platform.equals("CWPDYMX7X")) {
            String[] ln = { " ", ",", "\uff0c", "\u3002", "\u3001", "\u300b" };
            for (int i = ts.length() - 3; i > 0; i--) {
                char c = ts.charAt(i);
                if ((CharUtils.isSpace(c))
                        || (CharUtils.isOneOf(c, ln))) {
                    ts = ts.substring(0, i + 1) + "  ";
                    break;
                }
            }
        }
        return ts;
    }

    @Override
    public int layoutItem(Component child) {
        // Hands the child to the flow layout and returns whatever it reports.
        return this.flowLayout.addItem(child);
    }

    @Override
    public void dispose() {
        // After the container's own disposal, the flow layout and any spinner view are released as
        // well.
        super.dispose();
        if (this.flowLayout != null)
            this.flowLayout.dispose();
        if (this.progressView != null)
            this.progressView.release();
    }

    public void addChild(Element child) {
        // The element is added first; a Component child then gets this block as its parent.
        addElement(child);
        if ((child instanceof Component))
            ((Component) child).setParent(this);
        else if ((child instanceof Component))
            ((Component) child).setParent(this);
    }

    /** Takes a child element out of the paragraph; a component child also leaves the painted chain. */
    public void removeChild(Object host, Element child) {
        // The element's parent is cleared only if it was actually in the children list; a
        // Component is also passed to the Component overload either way.
        if (children != null && children.removeElement(child))
            child.parent = null;
        if (child instanceof Component)
            removeChild((Component) child);
    }

    public void onAddComponent(Object parent, Element child) {
        if (child != null) {
            super.attachElement(child);
        }
    }

    @Override
    public void onScroll(int position) {
        super.onScroll(position);
    }

    /**
     * Shifts every child down by the free space. Align mode 1 centres: 200 free pixels after
     * padding and content ending at 120 give a shift of 40. Mode 0 moves the content to the
     * bottom, which gives 80 in that case. Mode 2, and content at least as tall as the inner
     * height, give no shift.
     */
    public void alignVertically(int layoutHeight) {
        int availableHeight = layoutHeight - this.paddingTop - this.paddingBottom;
        int down;
        if ((this.flowLayout.mode == 1)
                && (this.contentHeight < getInnerHeight())) {
            down = (availableHeight - this.flowLayout.getContentY()) / 2;
        }
        else if (this.flowLayout.mode == 2) {
            down = 0;
        }
        else if ((this.flowLayout.mode == 0)
                && (this.contentHeight < getInnerHeight())) {
            down = availableHeight - this.flowLayout.getContentY();
        } else {
            down = 0;
        }
        if (down != 0)
            for (Component o = this.firstChild; o != null; o = o.prevSibling)
                o.setInnerY(o.getInnerY() + down);
    }

    @Override
    public void onScrollStart(int x, int y) {
        // Records the gesture start for onTouchMove and the click test, then runs the touch start
        // script before the container handles scrolling.
        this.touchStartX = x;
        this.touchStartY = (getContentY() + y);
        runScript(this.touchStartScript, this.touchStartData, true, null);
        super.onScrollStart(x, y);

    }

    @Override
    public void onTouchMove(int x, int y) {
        // Each move is compared with the recorded start, so the swipe script can run on every move
        // event of one gesture where an axis dominates.
        int deltX = x - this.touchStartX;
        int deltY = getContentY() + y - this.touchStartY;
        // A swipe counts only when one axis clearly dominates the other
        if (Math.abs(deltX) > Math.abs(deltY) * 2) {
            // A move of 50 across and 20 down is horizontal because 50 > 40; a move of 30 across
            // and 20 down matches neither axis and runs no script.
            if (!(StringUtils.isEmpty(this.swipeScript))) {
                String direction;
                if (x - this.touchStartX < 0)
                    direction = "left";
                else
                    direction = "right";
                MscLogger.log(this.tag, "exec touchmove" + direction);
                runScript(null, this.swipeScript, true, new String[] { direction, this.id });
            }
        } else if (Math.abs(deltY) > Math.abs(deltX) * 2 && !(StringUtils.isEmpty(this.swipeScript))) {
            String direction;
            if (deltY < 0)
                direction = "up";
            else
                direction = "down";
            MscLogger.log(this.tag, "exec touchmove" + direction);
            runScript(null, this.swipeScript, true, new String[] { direction, this.id });
        }
        super.onTouchMove(x, y);
    }

    @Override
    public void onTouchUp(int x, int y, int state) {
        // The touch end script runs on every release; the click action follows only when the
        // release lies within 20 pixels of the start on both axes and an onclick URL or script
        // exists.
        runScript(this.touchEndScript, this.touchEndData, true, null);
        if ((isClickInside(x, y))
                && ((this.onClickUrl != null) || (this.onClickScript != null)))
            performAction(this.onClickUrl, this.onClickScript);
    }

    /** A drag moved the paragraph's view: the paragraph takes the view's top as its position. */
    public void bindTouch() {
        if (getLayout() instanceof android.view.View) {
            setPositionY(((android.view.View) getLayout()).getTop());
        }
    }

    /** The drag of the paragraph's view ended: the touch end script runs. */
    public void releaseDrag() {
        runScript(this.touchEndScript, this.touchEndData, true, null);
    }

    private boolean isClickInside(int x, int y) {
        // Compares with the recorded start in content coordinates: a release 19 pixels away still
        // counts as a click, but 20 pixels does not.
        return (Math.abs(x - this.touchStartX) < 20)
                && (Math.abs(getContentY() + y - this.touchStartY) < 20);
    }

    @Override
    public void onFocusChanged(boolean focused) {
        // Focus events need an onfocus URL or script here, and fireFocusEvent also requires
        // clickUrl; onSelectedChanged applies the same pair of checks to blur events.
        if ((this.onFocusUrl != null) || (this.onFocusScript != null))
            fireFocusEvent();
    }

    @Override
    public void onSelectedChanged(boolean gained) {
        super.onSelectedChanged(gained);
        if ((this.onBlurUrl != null) || (this.onBlurScript != null))
            fireBlurEvent();
    }

    public void fireFocusEvent() {
        if (this.clickUrl != null)
            performAction(this.onFocusUrl, this.onFocusScript);
    }

    public void fireBlurEvent() {
        if (this.clickUrl != null)
            performAction(this.onBlurUrl, this.onBlurScript);
    }

    public String getPlainText(boolean includeImage) {
        StringBuffer sb = new StringBuffer();
        int size = this.children.size();
        for (int i = 0; i < size; i++) {
            Element element = this.children.elementAt(i);
            if (!element.isVisible())
                continue;
            if ((element instanceof ItemContainer))
                sb.append(((ItemContainer) element).text.trim());
            else if ((element instanceof ListContainer))
                sb.append(((ListContainer) element).getText());
            else if ((element instanceof Paragraph))
                sb.append(((Paragraph) element).getPlainText(includeImage));
            else if (includeImage) {
                if ((element instanceof Spacer)) {
                    String src = ((Spacer) element).getSrc();
                    if (src != null) {
                        int last = src.lastIndexOf('/');
                        // pic stays null when src has no slash or only one at index 0.
                        String pic = null;
                        if (last > 0)
                            pic = src.substring(last + 1);
                        sb.append("[" + Strings.imageTag + ":" + pic + "]");
                    }
                } else if ((element instanceof LineBreak)) {
                    sb.append("\r\n");
                }
            }
        }
        return sb.toString();
    }

    public byte appendText(String value, Object appendData) {
        // Replaces all children, disposing them through clearChildren, with one ListContainer that
        // shows value in this block's context; always returns 1.
        Screen screen = (Screen) appendData;
        clearChildren();

        ListContainer lc = new ListContainer();
        lc.context = this.context;
        lc.setText((Object) null, value);
        addElement(lc);

        return 1;
    }

    public byte setLeftStyle(String value) {
        // Both style setters load their value as an image into the main layer, so whichever runs
        // last decides animMain; both return 0.
        this.leftStyle = value;
        this.animMain = CachedImages.createAuto(value);
        return 0;
    }

    public byte setTopStyle(String value) {
        this.topStyle = value;
        this.animMain = CachedImages.createAuto(value);
        return 0;
    }

    @Override
    public void onStateChanged(byte state) {
        // Every state change discards the spinner, so the next load creates a new one.
        super.onStateChanged(state);
        if (this.progressView != null) {
            this.progressView.dispose();
            this.progressView.release();
            this.progressView = null;
        }
    }

    @Override
    public boolean onShow(boolean focusable, CachedPage parent) {
        // Focusability is decided by getFocusAllowed from the sticky flag, click URL and cookie
        // before the container shows the block.
        return super.onShow(getFocusAllowed(focusable, this.sticky,
                this.clickUrl, this.cookie), parent);
    }

    // Attribute access methods
    @Override
    public byte getKind() {
        return 0;
    }

    @Override
    public String getCacheValue() {
        return this.cookie;
    }

    @Override
    public ClickListener getListener() {
        return null;
    }

    @Override
    public String getClickUrl() {
        return this.clickUrl;
    }

    @Override
    public boolean isPrefetch() {
        return this.sticky;
    }

    @Override
    public String getTarget() {
        return this.target;
    }

    @Override
    public void setCache(String value) {
        this.cookie = value;
    }

    public void setClickUrl(String value) {
        // A non-empty URL makes the block clickable and focusable and installs a click listener;
        // an empty one turns clickable off and keeps the block focusable only if an onclick URL or
        // script exists.
        this.clickUrl = value;
        if (!StringUtils.isEmpty((Object) this.clickUrl)) {
            this.clickable = true;
            setFocusable(true);
            setListener(new ClickListener() {
                @Override
                public void componentClick(Component comp, int x, int y, int state) {
                    // The listener reads clickUrl, cookie and target at click time, so later
                    // changes to them apply. An HTTP URL becomes an HttpRequest2 that carries the
                    // cookie as cache-control when it is valid; any other URL becomes a bridge
                    // request marked ready.
                    if (isClickInside(x, y)) {
                        String url = Paragraph.this.clickUrl;
                        RequestBase request;
                        if (StringUtils.isHttpUrl(url)) {
                            HttpRequest2 hr = RequestFactory.createHttpRequest(AppSettings.extraInfo);
                            request = hr;
                            hr.setUrl(url);
                            String cookie = Paragraph.this.cookie;
                            if (HttpRequest2.isValidCacheControl(cookie)) {
                                hr.cacheControl = cookie;
                            }

                        } else {
                            SimpleRequest rr = RequestFactory.createBridgeRequest(url, AppSettings.extraInfo);
                            request = rr;
                            rr.setReady(true);
                        }
                        request.setWindowTarget(Paragraph.this.target);
                        UiManager.getInstance().processLink(request);
                    }
                }
            });
        } else {
            this.clickable = false;
            updateClickable();
        }
    }

    public void updateClickable() {
        // The block is focusable when any of clickUrl, onClickUrl or onClickScript is non-empty.
        setFocusable(
                (!StringUtils.isEmpty((Object) this.clickUrl)) || (!StringUtils.isEmpty((Object) this.onClickUrl)) || (!StringUtils.isEmpty(this.onClickScript)));
    }

    @Override
    public void setPrefetch(boolean sticky) {
        this.sticky = sticky;
    }

    @Override
    public void setTarget(String target) {
        this.target = target;
    }

    @Override
    public byte applyStyle(String display, CachedImage cache) {
        // Maps the display keyword to a background mode (stretch 3, repeat 1, center 2, anything
        // else 0) before the container applies the style.
        if (Strings.backgroundStretch.equals(display))
            this.backgroundMode = 3;
        else if (Strings.backgroundRepeat.equals(display))
            this.backgroundMode = 1;
        else if (Strings.backgroundCenter.equals(display))
            this.backgroundMode = 2;
        else
            this.backgroundMode = 0;
        return super.applyStyle(display, cache);
    }

    private void drawPageCounter(Object g) {
        // Draws one icon per page, pageSpacing apart from the counter origin; the slot whose page
        // index equals the current offset uses the selected image. With separators, the first and
        // last slots stay undrawn. Nothing is drawn unless paging is enabled and the counter is
        // shown.
        if ((this.pageWidthEnabled) && (this.showCounter)) {
            int pos;
            if (isRtlFlow())
                pos = getCounterOffsetRtl();
            else
                pos = getCounterOffset();
            layoutCounter(pos);
            for (int i = 0; i < this.pageCount; i++) {
                if (((i != 0) && (i != this.pageCount - 1)) || (!hasSeparators())) {
                    if (pos == this.pageIndices[i])
                        GraphicsHelper.drawImage(g, Dimens.getSelectedIcon()
                                .getSurface(), this.counterX + this.pageSpacing
                                * i, this.counterY, 0);
                    else
                        GraphicsHelper.drawImage(g, Dimens.getNormalIcon()
                                .getSurface(), this.counterX + this.pageSpacing
                                * i, this.counterY, 0);
                }
            }
        }
    }

    private void layoutCounter(int counterOffset) {
        // Places the counter from counterAlignX/Y, given as keywords, as a percent of baseWidth or
        // of the area height, or in pixels. For baseWidth 400 and counterWidth 60, 'center' adds
        // 170 to the base and '25%' adds 100. A value that matches none keeps the previous
        // position. The offset is added only in counter mode.
        int base = getAbsoluteX() + ((!isCounterEnabled()) ? 0 : counterOffset);
        if (this.counterAlignX.equals("left")) {
            this.counterX = base;
        } else if (this.counterAlignX.equals("right")) {
            this.counterX = (base + (this.baseWidth - this.counterWidth));
        } else if (this.counterAlignX.equals("center")) {
            this.counterX = (base + (this.baseWidth - this.counterWidth) / 2);
        } else if (this.counterAlignX.endsWith("%")) {
            this.counterX = (base + (int) (ComponentBuilder
                    .parseNumber(
                            this.counterAlignX.substring(0,
                                    this.counterAlignX.length() - 1), 0) / 100F * this.baseWidth));
        } else if (this.counterAlignX.endsWith("px")) {
            this.counterX = (base + (int) ComponentBuilder
                    .parseNumber(this.counterAlignX.substring(0, this.counterAlignX.length() - 2), 0));
        }

        int top = getAbsoluteY();
        int baseTop = getOuterY() - getPositionY() + top;

        int padding;
        // In counter mode, the bottom padding is kept clear for 'center' and 'bottom': with an
        // area of 300 and padding 20, 'bottom' lands 280 below the top.
        if (isCounterEnabled())
            padding = this.counterPaddingBottom;
        else
            padding = 0;
        if (this.counterAlignY.equals("top")) {
            this.counterY = baseTop;
        } else if (this.counterAlignY.equals("center")) {
            this.counterY = ((getCounterAreaHeight() - padding) / 2 + baseTop);
        } else if (this.counterAlignY.equals("bottom")) {
            this.counterY = (getCounterAreaHeight() + baseTop - padding);
        } else if (this.counterAlignY.endsWith("%")) {
            this.counterY = ((int) (ComponentBuilder
                    .parseNumber(this.counterAlignY.substring(0, this.counterAlignY.length() - 1), 0) / 100F * getCounterAreaHeight()) + baseTop);
        } else if (this.counterAlignY.endsWith("px")) {
            this.counterY = ((int) ComponentBuilder
                    .parseNumber(this.counterAlignY.substring(0, this.counterAlignY.length() - 2), 0) + baseTop);
        }
    }

    @Override
    public byte loadChildren(Object elementChildren, Object parent) {
        // Detaches this block from its screen, empties children and parses the new ones with the
        // current height as the available height; it always returns 1 and leaves layout to the
        // caller, as applyContent does.
        Screen parentScreen = getParentScreen();
        if (parentScreen != null) {
            parentScreen.detachComponent(this);
        }
        if (this.children != null) {
            this.children.removeAllElements();
        }
        parseChildren(elementChildren, (Screen) parent, getHeight());
        return 1;
    }

    /** Fits a layer image to the paragraph's size (background modes 4 to 6). */
    private void alignImage(CachedImage image) {
        ComponentBuilder.resize(getWidth(), getHeight(), image);
    }

    /** A layer image is tiled at paint time; a tile larger than the paragraph is cut to it (modes 7 to 9). */
    private void repeatImage(CachedImage image) {
        // An image of 300 by 50 in a block of 200 by 100 is cut to 200 by 50; images that already
        // fit are left untouched.
        if (image != null && image.getSurface() != null && (image.getWidth() > getWidth() || image.getHeight() > getHeight())) {
            ComponentBuilder.applyRegion(Math.min(image.getWidth(), getWidth()), Math.min(image.getHeight(), getHeight()), image);
        }
    }

    public void clearChildren() {
        // UiManager's cache for this block is cleared first; after the loop, the list is emptied
        // and the container's layout cleared.
        UiManager.clearCache(this);
        if (this.children != null) {
            int size = this.children.size();
            for (int i = 0; i < size; i++) {
                Object o = this.children.elementAt(i);
                // Container children are first notified with state 0 and then disposed, before
                // the list and layout are cleared.
                if ((o instanceof Container))
                    ((Container) o).onStateChanged((byte) 0);
                if ((o != null) && ((o instanceof Disposable))) {
                    ((Disposable) o).dispose();
                }
            }
        }

        if (this.children != null)
            this.children.removeAllElements();
        super.clearLayout();
    }

    @Override
    public void applyAttributes(Screen screen) {
        // Attributes are read in a fixed order, and later steps may override earlier ones: a
        // trans_area makes the block absolute even without left and top, applyStyleAttributes runs
        // after the explicit attributes, and whpercent is read last.
        super.applyAttributes(screen);
        if (attributes != null) {
            String attrValue = attributes.getValue("scrollloop");
            if ((attrValue != null) && ("true".equals(attrValue)))
                setScrollLoop(true);

            attrValue = attributes.getValue("font-size");
            if (attrValue != null)
                setFontSize(attrValue);

            // A length is parsed into the size fields. An image path takes the image's height, or
            // baseHeight when that height is 0, and marks the height as given, so relayout keeps
            // it instead of fitting the content.
            attrValue = attributes.getValue("height");
            if (attrValue != null) {
                if (!StringUtils.isImagePath(attrValue)) {
                    ComponentBuilder.parseLength(attrValue, this);
                } else {
                	CachedImage ci = CachedImages.createAuto(attrValue);
                    if (ci != null) {
                        int imageH = ci.getHeight();
                        CachedImages.free(ci);
                        setHeight(imageH == 0 ? this.baseHeight : imageH);
                        this.heightIsPercent = true;
                        this.prefHeight = getHeight();
                    }

                }

            }

            attrValue = attributes.getValue("width");
            if (attrValue != null) {
                if (!StringUtils.isImagePath(attrValue)) {
                    ComponentBuilder.parseWidth(attrValue, this);
                } else {
                	CachedImage ci = CachedImages.createAuto(attrValue);
                    if (ci != null) {
                        int imageWidth = ci.getWidth();
                        CachedImages.free(ci);
                        setWidth(imageWidth == 0 ? this.baseWidth : imageWidth);
                        this.widthIsPercent = true;
                        this.prefWidth = getWidth();
                    }

                }

            }

            // hasLeft and hasTop record only non-empty values; once both are set, the block is
            // placed absolutely in mode 7, and a block in mode 7 without both drops back to the
            // flowing mode 5.
            attrValue = attributes.getValue("left");
            if (!StringUtils.isEmpty((Object) attrValue))
                this.hasLeft = true;
            if (attrValue != null) {
                ComponentBuilder.setLeft(this, attrValue);
            }

            attrValue = attributes.getValue("top");
            if (!StringUtils.isEmpty((Object) attrValue))
                this.hasTop = true;
            if (attrValue != null) {
                ComponentBuilder.setTop(this, attrValue);
            }
            if ((this.hasLeft) && (this.hasTop)) {
                this.positionMode = 7;
                this.absolute = true;
            }
            else if (this.positionMode == 7) {
                this.positionMode = 5;
            }

            // overflow 'scroll' enables both scroll axes and any other value disables them;
            // overflow-x and overflow-y below override it per axis.
            attrValue = attributes.getValue("overflow");
            if (attrValue != null) {
                if (!"scroll".equals(attrValue)) {
                    this.overflowXEnabled = false;
                    this.overflowYEnabled = false;
                } else {
                    this.overflowXEnabled = true;
                    this.overflowYEnabled = true;
                }
            }
            // The page counter and page width are read unless overflow is 'hidden'; a missing
            // overflow attribute counts as not hidden.
            if (!"hidden".equals(attrValue)) {
                String pageCounterValue = attributes.getValue("pageCounter");
                if (pageCounterValue != null) {
                    try {
                        // replace runs of spaces and quotes with a comma
                        Pattern pm = Pattern.compile("[' ']+");
                        Matcher ma = pm.matcher(pageCounterValue);
                        pageCounterValue = ma.replaceAll(",");
                    } catch (Exception e) {
                        e.printStackTrace();
                        MscLogger.logMessage("get pageCounterValue failed...");
                    }

                }

                // The counter value holds up to four comma fields: mode, counter mode, horizontal
                // and vertical alignment; the mode 'hidden' hides the counter, and without the
                // attribute the counter is shown, outer, centred and at the bottom.
                String[] conf = StringUtils.split(pageCounterValue, ",");
                String mode;
                String counterMode;
                if ((conf != null) && (pageCounterValue != null)) {
                    String[] values = { "", "", "", "" };
                    for (int i = 0; i < conf.length; i++) {
                        values[i] = conf[i];
                    }

                    // 如果0-3的参数未填写，赋默认值
                    if (StringUtils.isEmpty((Object) values[0])) {
                        mode = "show";
                    } else {
                        mode = values[0];
                    }

                    if (StringUtils.isEmpty((Object) values[1])) {
                        counterMode = "outer";
                    } else {
                        counterMode = values[1];
                    }

                    if (StringUtils.isEmpty((Object) values[2])) {
                        this.counterAlignX = "center";
                    } else {
                        this.counterAlignX = values[2];
                    }

                    if (StringUtils.isEmpty((Object) values[3])) {
                        this.counterAlignY = "bottom";
                    } else {
                        this.counterAlignY = values[3];
                    }
                } else {
                    // 设置默认值
                    mode = "show";
                    counterMode = "outer";
                    this.counterAlignX = "center";
                    this.counterAlignY = "bottom";
                }

                if (!"hidden".equals(mode)) {
                    this.showCounter = true;
                    this.setCounterMode(counterMode);
                } else {
                    this.showCounter = false;
                }
                // pageWidth '50%' sets a percent that relayout applies, and '320' sets pixels;
                // either one also enables paging and horizontal overflow, and a value that does
                // not parse to zero or more is ignored.
                String pageWi = attributes.getValue("pageWidth");
                if ((pageWi != null) && (pageWi != "")) {
                    if (pageWi.endsWith("%")) {
                        float pw = ComponentBuilder.parseNumber(pageWi.substring(0, pageWi.length() - 1), -1);

                        if (pw >= 0F) {
                            this.pageWidthPercent = pw;
                            this.pageWidthEnabled = true;
                            this.overflowXEnabled = true;
                        }
                    } else {
                        int _pw = (int) ComponentBuilder.parseNumber(pageWi, -1);
                        if (_pw >= 0) {
                            this.pageWidth = _pw;
                            this.pageWidthEnabled = true;
                            this.overflowXEnabled = true;
                        }
                    }

                }
            }

            attrValue = attributes.getValue("overflow-x");
            if (attrValue != null) {
                if ("scroll".equals(attrValue)) {
                    this.overflowXEnabled = true;
                } else {
                    this.overflowXEnabled = false;
                }

            }
            attrValue = attributes.getValue("overflow-y");
            if (attrValue != null) {
                if ("scroll".equals(attrValue)) {
                    this.overflowYEnabled = true;
                } else {
                    this.overflowYEnabled = false;
                }

            }
            attrValue = attributes.getValue("scroll");
            // Scrolling stays on unless scroll is 'none' or 'false'; a missing attribute leaves it
            // on.
            this.setScrollable(((!"none".equals(attrValue)) && (!"false".equals(attrValue))));

            attrValue = attributes.getValue("trans_area");
            // trans_area marks an animated block placed absolutely; its start position,
            // destination and duration are then read from their own attributes.
            if (!StringUtils.isEmpty((Object) attrValue)) {
                this.setTransArea(attrValue);
                this.setAnimated(true);
                this.absolute = true;
                this.positionMode = 7;
                attrValue = attributes.getValue("trans_stt_position");
                if (attrValue != null) {
                    this.setTransStart(attrValue);
                }
                attrValue = attributes.getValue("trans_dest_position");
                if (attrValue != null) {
                    this.setTransDest(attrValue);
                }

                this.setTransDuration(attributes.getValue("trans_duration"));
            }

            ComponentBuilder.applyStyleAttributes(attributes, (Styleable) this);

            attrValue = attributes.getValue("whpercent");
            // whpercent must parse as a float, because Float.valueOf throws on other text.
            if ((attrValue != null) && !attrValue.equals(""))
            	this.setWhPercent(Float.valueOf(attrValue));

        }

    }

    public Float getWhPercent()
    {
    	return this.whPercent;
    }

    public void setWhPercent(Float value)
    {
    	this.whPercent = value;
    }

    /**
     * Takes seconds marked with s or S: '0.5s' gives 500 ms and '2S' gives 2000. The number is the
     * text before the first 's'. Without an s, the duration keeps its previous value, and errors
     * are logged.
     */
    public void setTransDuration(String trans_duration) {
        try {
            if ((trans_duration != null)
                    && ((trans_duration.contains("s")) || (trans_duration
                            .contains("S")))) {
                String dur = trans_duration.toLowerCase(Locale.getDefault());
                dur = dur.substring(0, dur.indexOf("s"));
                float fdur = ComponentBuilder.parseNumber(dur, 0);
                this.transDuration = ((int) (fdur * 1000F));
            }
        } catch (Throwable t) {
            t.printStackTrace();
            MscLogger.log("Component_Paragraph", "setTransIntDuration failed...");
        }
    }

    /**
     * Reads 'left top', separated by a space. A percent stores the percent field; a pixel value,
     * with or without px, sets the percent to -1 and keeps whole pixels, so '30% 12.7px' gives 30
     * percent and a top of 12. Values that fail isLengthValue leave the fields unchanged, and a
     * missing second value ends parsing in the logged catch.
     */
    public void setTransDest(String trans_dest)
    {
        try {
            String[] ss = StringUtils.split(trans_dest, " ");
            if (ss[0] != null) {
                ss[0] = ss[0].trim();
                if (StringUtils.isLengthValue(ss[0])) {
                    if (ss[0].endsWith("%")) {
                        this.destLeftPercent = ComponentBuilder.parseNumber(ss[0].substring(0, ss[0].length() - 1), -1);
                    } else {
                        this.destLeftPercent = -1F;
                        if (StringUtils.endsWith(ss[0], "px"))
                            this.destLeft = ((int) ComponentBuilder.parseNumber(ss[0].substring(0, ss[0].length() - 2), 0));
                        else {
                            this.destLeft = ((int) ComponentBuilder.parseNumber(ss[0], 0));
                        }
                    }
                }
            }
            if (ss[1] != null) {
                ss[1] = ss[1].trim();
                if (StringUtils.isLengthValue(ss[1])) {
                    if (ss[1].endsWith("%")) {
                        this.destTopPercent = ComponentBuilder.parseNumber(ss[1].substring(0, ss[1].length() - 1), -1);
                    } else {
                        this.destTopPercent = -1F;
                        if (StringUtils.endsWith(ss[1], "px"))
                            this.destTop = ((int) ComponentBuilder.parseNumber(ss[1].substring(0, ss[1].length() - 2), 0));
                        else
                            this.destTop = ((int) ComponentBuilder.parseNumber(ss[1], 0));
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
            MscLogger.log("Component_Paragraph", "setTransDestPos failed...");
        }
    }

    /**
     * Passes each axis through ComponentBuilder.setLeft/setTop, then copies leftPercent or
     * leftValue (topPercent or topValue) into the start fields. A usable axis sets
     * startPositionSet and turns transStartEnabled off; an unusable one clears startPositionSet.
     */
    public void setTransStart(String trans_start)
    {
        try {
            String[] ss = StringUtils.split(trans_start, " ");
            if (ss[0] != null) {
                ss[0] = ss[0].trim();
                if (StringUtils.isLengthValue(ss[0])) {
                    ComponentBuilder.setLeft(this, ss[0]);
                    if (ss[0].endsWith("%")) {
                        this.startLeftPercent = this.leftPercent;
                    } else {
                        this.startLeftPercent = -1F;
                        this.startLeft = this.leftValue;
                    }
                    this.startPositionSet = true;
                    this.setTransStartEnabled(false);
                } else {
                    this.startPositionSet = false;
                }
            }
            if (ss[1] != null) {
                ss[1] = ss[1].trim();
                if (StringUtils.isLengthValue(ss[1])) {
                    ComponentBuilder.setTop(this, ss[1]);
                    if (ss[1].endsWith("%")) {
                        this.startTopPercent = this.topPercent;
                    } else {
                        this.startTopPercent = -1F;
                        this.startTop = this.topValue;
                    }
                    this.startPositionSet = true;
                    this.setTransStartEnabled(false);
                } else {
                    this.startPositionSet = false;
                }
            }

        } catch (Throwable t) {
            t.printStackTrace();
            MscLogger.log("Component_Paragraph", "setTransStartPos failed...");
        }
    }

    public void linkChildren(Element child, Element sibling) {
        if (this.flowLayout != null)
            this.flowLayout.attach(child, sibling);
    }

    @Override
    public Object clone() {
        // Copies one level deep: the children vector, each child in it and the flow layout are
        // cloned, so the copy shares neither the list nor the layout with the original; anything
        // deeper depends on the children's own clone.
        Paragraph paragraph = (Paragraph) super.clone();
        paragraph.children = ((Vector) this.children.clone());
        paragraph.flowLayout = ((FlowLayout) this.flowLayout.clone());
        if (this.children != null) {
            int size = this.children.size();
            for (int i = 0; i < size; i++) {
                Object o = this.children.elementAt(i).clone();
                if ((o instanceof Element))
                    paragraph.children.set(i, (Element) o);
            }
        }
        return paragraph;
    }

    @Override
    public void bindContext(Object context, Object obj) {
        // Copies obj as this block's paint (scale) and applies the context's font to it.
        this.context = context;
        this.scale = GraphicsHelper.copyPaint(obj);
        GraphicsHelper.setFont(null, this.context, this.scale);
    }

    @Override
    public byte setFontSize(String value) {
        if (StringUtils.isEmpty((Object) value))
            return -1;
        if ((this.fontSize != null) && (this.fontSize.equals(value)))
            return 0;
        this.fontSize = value;
        ComponentBuilder.setFontSize(this.context, this.fontSize);

        bindContext(this.context, this.scale);
        if (this.children != null) {
            int size = this.children.size();
            String lsize = value;
            for (int i = 0; i < size; i++) {
                Object o = this.children.elementAt(i);
                if ((o instanceof ListContainer)) {
                    ListContainer lc = (ListContainer) o;
                    if (lc.fontSize == null)
                        lc.setFontSize(lsize);
                } else if ((o instanceof TextElement)) {
                    // lsize is lower-cased here and stays lower case for the children after it, so
                    // later list containers receive the lower-case value.
                    lsize = lsize.toLowerCase();
                    if (lsize.equals("l"))
                        GraphicsHelper.setFontSize(this.context, 16);
                    else if (lsize.equals("m"))
                        GraphicsHelper.setFontSize(this.context, 0);
                    else if (lsize.equals("s"))
                        GraphicsHelper.setFontSize(this.context, 8);
                    else if (lsize.equals("xl"))
                        GraphicsHelper.setFontSize(this.context, 20);
                    else if (lsize.equals("xxl"))
                        GraphicsHelper.setFontSize(this.context, 32);
                    else if (lsize.equals("xxxl"))
                        GraphicsHelper.setFontSize(this.context, 40);
                    else if (lsize.equals("xs"))
                        GraphicsHelper.setFontSize(this.context, 4);
                } else if ((o instanceof Styleable)) {
                    Styleable s = (Styleable) o;
                    s.bindContext(this.context, this.scale);
                    s.applyFontSize(lsize);
                }
            }
        }
        return 1;
    }

    @Override
    public String getFontSize() {
        return this.fontSize;
    }

    @Override
    public void setFontStyle(int fontStyle) {
        // Stores the value as the font color and passes it on; a ListContainer with its own font
        // style keeps that style.
        this.fontColor = fontStyle;
        if (this.children != null) {
            int size = this.children.size();
            for (int i = 0; i < size; i++) {
                Object o = this.children.elementAt(i);
                if ((o instanceof ListContainer)) {
                    ListContainer lc = (ListContainer) o;
                    if (lc.fontStyle == null)
                        lc.setFontStyle(fontStyle);
                } else if ((o instanceof Styleable)) {
                    ((Styleable) o).setFontStyle(fontStyle);
                }
            }
        }
    }

    @Override
    public int getFontStyle() {
        return this.fontColor;
    }

    @Override
    public Object getContext() {
        return this.context;
    }

    @Override
    public boolean applyFontSize(String size) {
        return false;
    }

    public int getDisplayHeight() {
        return this.displayHeight;
    }

    public int getOverflowY() {
        // With contentHeight 500 and an inner height of 300 the result is 200; with overflow off,
        // or content that fits, it is 0. getOverflowX does the same horizontally.
        int ofy = 0;
        if (this.overflowYEnabled)
            ofy = this.contentHeight - getInnerHeight();
        if (ofy < 0)
            ofy = 0;
        return ofy;
    }

    public int getOverflowX() {
        int ofx = 0;
        if (this.overflowXEnabled)
            ofx = this.contentWidth - getInnerWidth();
        if (ofx < 0)
            ofx = 0;
        return ofx;
    }

    public void reloadSource() {

        // Clears the selection and then runs the animation end script; script errors are printed,
        // not thrown.
        setSelected(false);
        if ((this.animEndScript != null) || (this.animEndData != null))
            try {
                runScript(this.animEndScript, this.animEndData, true, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    public void showSpinner() {
        // Marks the transition start and the selection, then asks the layout manager to lay this
        // block out again.
        setTransStartEnabled(true);
        setSelected(true);
        DHLayoutManager.getInstance().layoutComponent(this);
    }

    public void clearAnimation2() {
        if ((getLayout() instanceof TransparentViewLayout)) {
            ((TransparentViewLayout) getLayout()).clearAnimation();
        }
    }

    @Override
    public void setFontName(String fontName) {
        // The typeface is taken from the parent element, not derived from fontName; the name
        // itself goes to the children, and list containers with a name of their own keep it.
        this.fontName = fontName;
        this.typeface = this.parent.typeface;
        GraphicsHelper.applyTypeface(this.typeface, this.scale);
        if (this.children != null) {
            int size = this.children.size();
            Object o = null;
            for (int i = 0; i < size; i++) {
                o = this.children.elementAt(i);
                if ((o instanceof ListContainer)) {
                    ListContainer lc = (ListContainer) o;
                    if (lc.fontName == null)
                        lc.setFontName(this.fontName);
                } else if ((o instanceof Styleable)) {
                    ((Styleable) o).setFontName(this.fontName);
                }
            }
        }
    }

    @Override
    public void setFontVariant(String fontVariant) {
        this.fontVariant = fontVariant;
        if (this.children != null) {
            int size = this.children.size();
            Object o = null;
            for (int i = 0; i < size; i++) {
                o = this.children.elementAt(i);
                if ((o instanceof ListContainer)) {
                    ListContainer lc = (ListContainer) o;
                    if (lc.fontVariant == null)
                        lc.setFontVariant(this.fontVariant);
                } else if ((o instanceof Styleable)) {
                    ((Styleable) o).setFontVariant(this.fontVariant);
                }
            }
        }
    }

    @Override
    public String getSize() {
        return null;
    }

    @Override
    public String getFontName() {
        return this.fontName;
    }

    @Override
    public String getFontVariant() {
        return this.fontVariant;
    }

    @Override
    public Typeface getTypeface() {
        return this.typeface;
    }

    @Override
    public void setTypeface(Typeface typeface) {
        // Other styleable children receive the typeface itself; a ListContainer without a font
        // name of its own gets the name instead.
        this.typeface = typeface;
        GraphicsHelper.applyTypeface(this.typeface, this.scale);
        if (this.children != null) {
            int size = this.children.size();
            Object o = null;
            for (int i = 0; i < size; i++) {
                o = this.children.elementAt(i);
                if ((o instanceof ListContainer)) {
                    ListContainer lc = (ListContainer) o;
                    if (lc.fontName == null)
                        lc.setFontName(this.fontName);
                } else if ((o instanceof Styleable)) {
                    ((Styleable) o).setTypeface(this.typeface);
                }
            }
        }
    }

    public String getBackgroundAlign(Object table) {
        // Reads backgroundalign from the given node, with 'topleft' when it is missing.
        return DomUtils.getAttribute(table, "backgroundalign", "topleft");
    }

    /** Script borderColor: the top border's color; setting it colors all four sides. */
    public int getBorderColor() {
        return this.borderTopColor;
    }

    public void setBorderColor(int color) {
        this.borderTopColor = this.borderBottomColor = this.borderLeftColor = this.borderRightColor = color;
    }

    /** Script float: 0 left, 1 right, 2 top, 3 bottom, 4 fill, 5 none. */
    public byte floatAlign = 5;

    /** Returns -1 if the value was already set, and 1 after changing it; the host page lays out again. */
    public byte setFloat(Object host, byte align) {
        if (this.floatAlign == align)
            return -1;
        this.floatAlign = align;
        if (host instanceof Container)
            UiManager.refreshLayout((Container) host);
        return 1;
    }

    public void reloadAt() {
        // Runs pendingScript only while a touch is in progress on some item.
        if ((this.pendingScript != null) && (DHLayoutManager.getInstance().getTouchedItem() != null))
            runScript(this.pendingScript, null, true, null);
    }

    public void scheduleReload() {
        // Waits about 20 ms on another thread, then runs delayedScript if it is set; an
        // interrupted sleep is printed and the script still runs.
        StringUtils.runAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(20L);
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }
                if (Paragraph.this.delayedScript != null)
                    Paragraph.this.runScript(Paragraph.this.delayedScript, null, true, null);
            }
        });
    }

}
