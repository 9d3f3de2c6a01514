/*
 * Builds a loading screen from an XML config. The constructor sizes the screen, applies the
 * default orientation and then calls parseConfig. parseConfig reads the config from a custom path
 * or from the bundled loading.xml. From the root msc or html element it loads the logo and
 * optional background through loadImage, reads the text and flags, and wraps the vendor text into
 * line ranges with layoutItems. paint draws the background, the logo or title text, the vendor
 * lines and the progress frame that excute advances, and dispose releases the images, the progress
 * view and the gesture registration.
 */
package com.calvolia.lcdui;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.LineWrapper;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.adapter.db.FileUtil;
import com.calvolia.app.AppManager;
import com.calvolia.config.AppLauncher;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.config2.Strings;
import com.calvolia.util.DomUtils;
import com.calvolia.util.GestureDispatcher;
import com.calvolia.util.StreamUtil;
import com.calvolia.util.StringUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.xmlpull.v1.DhXmlPullParser;

public class WelcomeScreen extends Screen{
	public static String defaultPath = null;
	/**
	 * Scaled with the display, so a scale of 2 gives a 20-pixel gap under the lowest vendor line.
	 */
	private static final int bottomMargin = 10*DisplayConfig.scale;
	public static String defaultOrientation = "normal";
	/**
	 * Static and overwritten by the startwait attribute, so the last screen parsed wins; -1 is the
	 * value when the attribute is absent.
	 */
	public static int startWait = -1;
	public static long startTime = 0;
	public String description;
	public ContentView progressBar;
	int screenWidth = DisplayConfig.screenWidth;
	public boolean showProgress = false;
	boolean showLogo = true;
	private Object progressImage;
	private CachedImage c_bg;
	private String vendor;
	/**
	 * Current frame of the loading animation, kept in the range 0 to LoadingAnimation.frameCount -
	 * 1 by excute.
	 */
	private int index = 0;
	/**
	 * Parallel to backRanges: entry i holds the y coordinate for the line whose character range is
	 * backRanges entry i.
	 */
	private ArrayList<Integer> xVector = null;
	/**
	 * Each entry is a {start, end} character range into vendor, stored from the last wrapped line
	 * to the first.
	 */
	private ArrayList<int[]> backRanges = null;
	/** How the background image is fitted (Strings.alignDefault, alignStretch, alignCenter, alignTile, alignSelfAdapt). */
	private String align;

	public WelcomeScreen(String path, String description) {
		super(description, (byte) 0x11);
		startTime = System.currentTimeMillis();// 当前时间

		this.path = path;
		this.description = description;
		// The screen height leaves out DisplayConfig.mode, and layoutItems measures the vendor
		// lines up from this height.
		setHeight(DisplayConfig.screenHeight - DisplayConfig.mode);
		setWidth(DisplayConfig.screenWidth);
		this.align = Strings.alignDefault;
		setOrientation(defaultOrientation);
		// Both lists must exist before parseConfig runs, because layoutItems clears them during
		// parsing.
		backRanges = new ArrayList<int[]>();
		xVector = new ArrayList<Integer>();
		parseConfig(path, description);
	}
	@Override
	public void onCreate() {
	}
	@Override
	public void paint(Object g) {
		int Left = getAbsoluteX();
		GraphicsHelper.setColor(g, ColorPalette.backgroundColor, cache);
		GraphicsHelper.fillRect(g, Left, 0, DisplayConfig.screenWidth,
				getHeight(), cache);
		// Vertical position for a single-line title, centred in the height left after the title
		// bar.
		int titleY = (this.getHeight() - DisplayConfig.titleBarHeight - 4) / 2;
		if (backgroundImage != null) {
			// The background is loaded and updated on every paint before it is drawn over the
			// whole screen.
			loadImages();
			updateImages();
			paintBackgroundImage(g, 0, 0, getWidth(), getHeight());
		}

		if (showLogo) {
			if (c_bg != null) {
				// Centres the logo horizontally and puts its middle at one third of the height;
				// with height 600 and a 100-pixel logo, h = 200 - 50 = 150.
				int w = (DisplayConfig.screenWidth - c_bg.getWidth()) / 2;
				int h = this.getHeight()*1/3
						- c_bg.getHeight() / 2;
				GraphicsHelper.drawImage(g, c_bg.getSurface(), w, h, 0);
			} else {
				GraphicsHelper.setColor(g, ColorPalette.titleColor, cache);
				// A 12-character description is drawn as characters 0 to 8, then characters 9 to
				// 11 one font height lower, both placed within the icon area below the status bar.
				if(description.length() > 10){
					// long descriptions are drawn on two lines, split after the ninth character
					Object f = GraphicsHelper.createFont(0,0,16);
					GraphicsHelper.setFont(g, f, cache);
					GraphicsHelper.drawSubstring(g,description,0,9,screenWidth / 2+Left,
							DisplayConfig.statusBarHeight + (DisplayConfig.iconSize - GraphicsHelper.getFontHeight(f)*2)/3, 49, cache);
					GraphicsHelper.drawSubstring(g,description,9,description.length()-9,screenWidth / 2+Left,
							DisplayConfig.statusBarHeight + (DisplayConfig.iconSize - GraphicsHelper.getFontHeight(f)*2)/3 + GraphicsHelper.getFontHeight(f), 49, cache);
				}else{
					GraphicsHelper.setFont(g, font, cache);
					GraphicsHelper.drawString(g, description, screenWidth / 2+Left, titleY,
							49, cache);
				}
			}

		}
		GraphicsHelper.setColor(g, ColorPalette.textColor, cache);
		Object smallFont = GraphicsHelper.createFont(0, 0, 4);
		GraphicsHelper.setFont(g, smallFont, cache);

		// Going backwards through backRanges draws the top line first, and xVector at the same
		// index gives each line its y.
		for (int i = backRanges.size() - 1; i >= 0; --i) {
			int[] range = backRanges.get(i);
			int y = xVector.get(i);
			if (range.length == 2) 
				GraphicsHelper.drawSubstring(g, vendor, range[0], range[1]
						- range[0], screenWidth / 2+Left, y, 81, cache);
		}

		if (showProgress) {
			int x = (DisplayConfig.screenWidth - LoadingAnimation.frameSize) / 2;
			int y = this.getHeight()*2/3 ;
			// draws the current frame of the horizontal frame strip
			GraphicsHelper.drawImageWithRotation(g, progressImage, index*LoadingAnimation.frameSize, 0, LoadingAnimation.frameSize,
					LoadingAnimation.frameSize, 0, x, y, 51);
		}
	}


	/**
	 * Lookup order for a custom path: a file at pathModule, then a resource at pathModule without
	 * the cache prefix, then the shared app's folder, then pathSdcard as a resource. Returns null
	 * when nothing is found or an exception is caught.
	 */
	private Object loadImage(String pathModule, String pathSdcard, boolean custom, boolean useDom){
		InputStream stream = null;
		Object object = null;
		try {
			// path that is logged and used for decoding when the stream came from the custom location
			String resolvedPath = pathModule;
			if (custom) {
				if (FileUtil.exists(pathModule)){
					stream = FileUtil.openInputStream(FileUtil.open(pathModule));
				}else{
					if (pathModule.startsWith(DisplayConfig.cachePath)){
						pathModule = pathModule.substring(DisplayConfig.cachePath.length());
					}
					stream = PlatformUtil2.getResourceAsStream2(pathModule, true);
					resolvedPath = pathModule;
					if (stream == null && !StringUtils.isEmpty(AppManager.sharedAppid)){
						resolvedPath = "apps/" + AppManager.sharedAppid + pathSdcard;
						stream = PlatformUtil2.getResourceAsStream2(resolvedPath, false);
					}
				}
			}

			if (stream == null) {
				stream = PlatformUtil2.getResourceAsStream2(pathSdcard, false);
				if (stream == null) {
					// If every lookup failed, the logged path becomes the last custom path tried.
					pathSdcard = resolvedPath;
				}
			} else {
				// When the stream came from a custom location, that location is the name passed to
				// the decoder.
				pathSdcard = resolvedPath;
			}

			if (stream != null) {
				if (useDom)
					object = DomUtils.parse(stream);
				else {
					CachedImage image = CachedImages.create();
					image.setSurface(CanvasDrawer.decodeStream(stream,
							pathSdcard));
					object = image;
				}
			}
			MscLogger.log("Welcome", "qrs 图片的路径：" +pathSdcard);
		}catch (Exception e) {
			e.printStackTrace();
		} finally {
			StreamUtil.closeQuietly(stream);
		}

		return object;
	}

	private void parseConfig(String path, String description) {
		// A non-empty path selects custom mode; empty or null falls back to the bundled
		// loading.xml.
		boolean custom = !StringUtils.isEmpty(path);
		String configDir = DisplayConfig.configDir + AppLauncher.currentAppName +"/";
		InputStream is = null;
		try {
			if (custom) {
				if (FileUtil.exists(path)){
					is = FileUtil.openInputStream(FileUtil.open(path));
				}else{
					if (path.startsWith(DisplayConfig.cachePath)){
						path = path.substring(DisplayConfig.cachePath.length());
					}
					is = PlatformUtil2.getResourceAsStream2(path, true);
				}
			}
			MscLogger.log("Welcome", "qrs Welcome页面解析，得到流的path:" +path);
			if(is == null){
				is = PlatformUtil2.getResourceAsStream2("/data/config/loading.xml", false);
				MscLogger.log("Welcome", "qrs Welcome页面解析SDCard和app中流null,加载默认的loading啦-path:" +"/data/config/loading.xml");
			}
			if (is != null) {
				InputStreamReader reader = new InputStreamReader(is, "UTF-8");
				DhXmlPullParser parser = new DhXmlPullParser();
				parser.setInput(reader);

				// event types: 1 end of document, 2 start tag, 3 end tag
				for (int event = parser.getEventType(); event != 1; event = parser.next()) {
					if (event == 2 && (StringUtils.isEqual(parser.getName(), "msc")
							|| StringUtils.isEqual(parser.getName(), "html"))) {
						String logo = parser.getAttributeValue("logo");
						loadLogo(logo, custom, configDir);

						// In custom mode a missing description or vendor becomes empty rather than
						// the built-in default.
						this.description = parser.getAttributeValue2("description", custom ? ""
								: Strings.defaultDescription);

						this.vendor = parser.getAttributeValue2("vendor", custom ? "": Strings.defaultVendor);

						String aboutStr = parser.getAttributeValue2("showPrograss", "true");
						// Any value other than exactly "false" turns the progress animation on.
						this.showProgress = !aboutStr.equals("false");

						String tmpStr = parser.getAttributeValue2("startwait", "-1");
						// A non-numeric startwait throws here, and the catch below then skips the
						// rest of this element's setup.
						startWait = Integer.parseInt(tmpStr);

						tmpStr = parser.getAttributeValue2("showLogo", "true");
						this.showLogo = !tmpStr.equals("false");

						this.screenWidth = DisplayConfig.screenWidth;


						progressBar = new ContentView(true);


						GestureDispatcher.getInstance().register(progressBar);
						GestureDispatcher.getInstance().register(this);

						progressBar.setPositionX((this.screenWidth - progressBar.getWidth()) / 2);
						progressBar.setPositionY(DisplayConfig.statusBarHeight + DisplayConfig.iconSize + DisplayConfig.menuHeight / 3 * 2);
						progressImage = Dimens.getInstance().getLoadingImage();

						// Must run after vendor is set, because it wraps that field.
						layoutItems(vendor);
						// look for the background element inside the current element
						int innerEvent = parser.getEventType();
						while (true) {
							if (innerEvent == 2){
								if (parser.getName().equals("background")) {
									align = parser.getAttributeValue2("align",
											Strings.alignDefault);
									if (!isValidAlign())
										align = Strings.alignDefault;
									if ("selfadapt"
											.equals(align))
										align = Strings.alignSelfAdapt;
									
									String imgBack = parser.getAttributeValue("src");
									if (!custom){
										imgBack = DisplayConfig.imageDir + imgBack;
									}
									loadBackground(imgBack, custom, configDir);
									break;
								}
							} else if (innerEvent == 3) {
								break;
							}

							innerEvent = parser.next();
						}
					}
				}
				// The reader is closed here, and the underlying stream is closed again quietly in
				// finally.
				reader.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			StreamUtil.closeQuietly(is);
		}
	}

	private boolean isValidAlign() {
		// Case-insensitive, so "STRETCH" passes, but only lowercase "selfadapt" is mapped
		// afterwards.
		return align.equalsIgnoreCase(Strings.alignStretch)
				|| align.equalsIgnoreCase(Strings.alignDefault)
				|| align.equalsIgnoreCase(Strings.alignCenter)
				|| align.equalsIgnoreCase(Strings.alignTile)
				|| align.equalsIgnoreCase("selfadapt");
	}

	private void loadLogo(String logo, boolean custom, String configDir) {
		// A res: prefix is replaced by the image directory, so res:a.png becomes
		// DisplayConfig.imageDir + "a.png".
		String pathSdcard = custom?logo:DisplayConfig.imageDir+logo;
		if(pathSdcard != null && pathSdcard.startsWith("res:"))
			pathSdcard = DisplayConfig.imageDir + pathSdcard.substring("res:".length());

		String pathModule = configDir + pathSdcard;
		c_bg = (CachedImage)loadImage(pathModule, pathSdcard, custom, false);
	}
	
	private void loadBackground(String src, boolean custom, String configDir){
		if (src.startsWith("res:"))
			src = DisplayConfig.imageDir + src.substring("res:".length());
		String path1 = configDir + src;
		Object imgBack = loadImage(path1, src, custom, false);
		// Stores the result in the inherited backgroundImage, which paint checks before drawing.
		backgroundImage = (CachedImage)imgBack;
	}
	
	private void layoutItems(String text) {
		this.xVector.clear();
		backRanges.clear();
		ArrayList<int[]> ranges = new ArrayList<int[]>();
		// Wraps the vendor field, not the text parameter, to the screen width in the small font;
		// text only gates the layout step.
		LineWrapper.create()
			.wrapRanges(ranges,
						vendor,
						DisplayConfig.screenWidth,
						DisplayConfig.screenWidth,
						GraphicsHelper.createFont(0,
						0,
						4),
						0,
						false,
						false,
						cache);
			if (text != null) {
				int lineCount = 0;
				// lines are laid out upwards from the bottom margin
				for (int i = ranges.size() - 1; i >= 0; --i) {
					int[] range = (int[]) ranges.get(i);
					// Empty or malformed ranges are skipped, so they take no vertical space.
					if ((range.length != 2) || (range[0] == range[1]))
						continue;
					this.backRanges.add(range);
					// The last line sits bottomMargin above the bottom, and each earlier line one
					// font height plus 2*scale higher; with height 800, margin 10 and step 22, the
					// lines are at 790, then 768.
					int y = getHeight() - bottomMargin
								- ((GraphicsHelper.getFontHeight(font) + 2*DisplayConfig.scale) * lineCount);
					 ++lineCount;
						this.xVector.add(y);
				}
			}
	}
	@Override
	public void dispose() {

		if (progressBar != null)
			progressBar.dispose();

		progressBar = null;
		if (c_bg != null) {
			c_bg.dispose();
			c_bg = null;
		}

		progressImage = null;
		if (backgroundImage != null) {
			backgroundImage.dispose();
			backgroundImage = null;
		}
		GestureDispatcher.getInstance().unregister(this);
		// The event is sent only after all resources are released.
		PlatformUtil2.notifyEvent("onwelcomedispose",null);
	}
	@Override
	public void excute() {

	    // Any value modulo 1 is 0, so each call advances index by one, wrapping at frameCount;
	    // with 8 frames, 7 goes to 0.
	    int timePassed = (int)(System.currentTimeMillis() % 1);
	    if (timePassed == 0) {
			index++;
			index = index%LoadingAnimation.frameCount;
	    }
	}
	@Override
	public void onResize() {
		screenWidth = DisplayConfig.screenWidth;
		// Height comes from the canvas on resize, and the vendor lines are laid out again because
		// their y depends on it.
		height = DisplayConfig.canvasHeight;
		layoutItems(vendor);
	}

	/**
	 * Starts as "normal", so the constructor's default "normal" makes no platform call.
	 */
	private String currentOrientation = "normal";
	public void setOrientation(String orientation) {
		// Acts only on a change; an unrecognised value is recorded but sets no platform
		// orientation.
		if(!currentOrientation.equals(orientation)){
			currentOrientation = orientation;
			if(orientation.equals("auto")){
				PlatformInfo.setScreenOrientation(PlatformInfo.sensor);
			}else if(orientation.equals("normal")){
				PlatformInfo.setScreenOrientation(PlatformInfo.portrait);
			}else if(orientation.equals("rotate270") || orientation.equals("rotateHorizon")){
				PlatformInfo.setScreenOrientation(PlatformInfo.landscape);
			}
		}
	}
}
