/*
 * Draws one of three things, chosen by mode: a skinned button with centred text (mode 5), a tile
 * with an icon over a title band (mode 12), or an image that switches between base, focused and
 * pressed pictures (mode 14). Other modes paint nothing. The width setters measure the model's
 * text and store the line that paint draws in text4, wrapping it when it is too wide. Images are
 * requested by passing this element and a slot flag (0 base, 1 imageUrl, 2 alternateUrl) to
 * CachedImages.reuseOrCreate, and surfaceReceived files each arriving surface by that flag. Colour
 * and image-array setters change how paint draws the disabled, pressed, hover and normal states.
 */
package com.calvolia.lcdui;

import android.graphics.Typeface;

import com.calvolia.adapter.LineWrapper;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.app.AppManager;
import com.calvolia.config2.Dimens;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.net2.Callback;
import com.calvolia.net2.SurfaceListener;
import com.calvolia.util.StringUtils;

public class TextElement extends Component implements SurfaceListener, Stateful, Focusable, ClickListener,
		Targetable, ContentProvider {
	protected TextModel textModel;
	/**
	 * Button kind. State 2 makes the element its own click listener in setState and sends
	 * componentClick through ComponentBuilder.
	 */
	protected byte state = 0;
	public CachedImage icon = null;
	/**
	 * Nine-patch arrays for the normal and pressed button. setDefaultImages and setAltImages
	 * replace them only with non-empty arrays.
	 */
	private Object[] defaultImages = Skin.getButtonImages();
	private Object[] altImages = Skin.getButtonActiveImages();
	String href = null;
	String imageUrl = null;
	String alternateUrl = null;
	private boolean active = false;
	/**
	 * Each flag is set once a custom colour is accepted, so that paintPlaceholder uses
	 * selectedColor or focusColor instead of the palette colour.
	 */
	private boolean customSelectedColorSet = false;
	private boolean customFocusColorSet = false;
	private int selectedColor = ColorPalette.BUTTON_TEXT;
	private int focusColor = ColorPalette.BUTTON_TEXT_ACTIVE;
	private String label;
	private String value;
	/**
	 * Chooses layout and painting: 5 is a skinned button, 12 an icon tile with a title band, 14 an
	 * image; any other value paints nothing.
	 */
	private int mode;
	private String placeholder = null;
	private boolean checked = false;
	public int paddingLeft = 0;
	public int paddingTop = 0;
	/**
	 * Shared by every instance and holds a height: the button background height, plus the margins
	 * when the TextModel constructor sets it.
	 */
	public static int totalWidth;
    /**
     * The text that paint actually draws: the model's text, or a wrapped copy when the width
     * cannot hold it on one line.
     */
    protected String text4 = "";
    /**
     * Mode 12 only: the vertical shift that centres the font inside the second title image.
     */
    private int titleOffset;
    private String pendingText = null;
    public Object animation = null;
    /**
     * Mode 12 only: width of the title background, which is the text width plus four reserved
     * Dimens values, capped at the element width.
     */
    private int textWidth = 0;
    /** Room kept left and right of the text (Dimens.TEXT_SIZE_L / TEXT_SIZE_XL). */
    public int textSizeL, textSizeXl;
    /** Image mode (14): the base image and those of imageUrl (focused) and alternateUrl (pressed). */
    public CachedImage image, imageForImageUrl, imageForAlternateUrl;
    private String displayText;
    /**
     * Height of the band at the bottom of a mode 12 tile where the title goes; the icon is centred
     * in the area above it.
     */
    public static int defaultHeight = DisplayConfig.titleBarHeight + Dimens.ICON_SIZE_S;

	/**
	 * Divides before scaling, so an odd size loses its half: iconSize 25 at scale 2 gives 12 * 2 =
	 * 24.
	 */
	public static void setIconSize(int iconSize) {
        Dimens.TEXT_SIZE_L = iconSize / 2 * DisplayConfig.scale;
        Dimens.TEXT_SIZE_XL = iconSize / 2 * DisplayConfig.scale;
    }

    /**
     * Width is the text width plus the side room and padding on both sides, for example 80 + 10 +
     * 10 + 2*6 = 112. That width then goes through clampWidth, which may replace text4 with a
     * wrapped copy.
     */
    public void setText3(String text) {
		textModel.setText(text);
		text4 = text;
		setWidth(clampWidth(GraphicsHelper.stringWidth(textModel.getFont(), text4, cache) + textSizeL + textSizeXl + Skin.buttonPadding * 2));
	}

    /**
     * The textSize argument becomes the mode and url becomes the model's text. initDefaults runs
     * after setMode, so its margins replace any that setMode zeroed. setWidthOnly then lays the
     * element out by mode.
     */
    public TextElement(CachedImage image, String url, int width, int height, int textSize, int component) {
        setSelected(true);
        this.image = image;
        setMode(textSize);
        initDefaults();
        textModel = new TextModel(url);
        textModel.setFont(font);
        setWidthOnly(width);
		textModel.defaultColor = ColorPalette.TEXT;
		textModel.color = ColorPalette.TEXT_ALT;
    }

	public TextElement(String text) {
		this(new TextModel(text));
	}

    /**
     * The side room must be set before setText3, which adds it into the width. initDefaults must
     * run before the height sum so the margins are counted: outer height is the background height
     * plus the top and bottom margins.
     */
    public TextElement(TextModel model) {
        setMode(5);
        initDefaults();
        textSizeL = Dimens.TEXT_SIZE_L;
        textSizeXl = Dimens.TEXT_SIZE_XL;
        textModel = model;
        textModel.setFont(GraphicsHelper.createFont(0, 0, 8));
        totalWidth = GraphicsHelper.getImageHeight(Skin.getButtonBackground().getSurface());
        totalWidth += marginTop;
        totalWidth += marginBottom;
        setOuterHeight(totalWidth);
        setText3(model.getText());
    }

	private void initDefaults() {
		marginBottom = Dimens.SPACING_S;
		marginLeft = Dimens.SPACING_M;
		marginRight = Dimens.SPACING_L;
		marginTop = Dimens.SPACING_XS;
		setFocusable(true);
	}

	/**
	 * When wider than the screen, the width becomes the screen width minus SPACING_M and
	 * marginRight, and text4 is rewrapped to that width less padding and side room. When narrower
	 * than twice buttonPadding, it is raised to that value.
	 */
	private int clampWidth(int width) {
		if (width > DisplayConfig.screenWidth) {
			width = DisplayConfig.screenWidth - Dimens.SPACING_M - marginRight;
			text4 = LineWrapper.create().wrap(textModel.getText(), width - Skin.buttonPadding * 2 - textSizeL - textSizeXl,
					textModel.getFont(), cache);
		} else if (width < Skin.buttonPadding * 2) {
			width = Skin.buttonPadding * 2;
		}
		return width;
	}

    @Override
    public void setWidthOnly(int width) {
        // Mode 12 reserves the sum of four Dimens values around the text. Example: width 300 and a
        // reserve of 60; text of width 100 fits, giving textWidth 160 with no wrapping, while text
        // of width 280 gives textWidth 300 and is wrapped to 240.
        if (mode == 12) {
            this.width = width;
            int availableWidth = this.width - Dimens.ICON_SIZE_M - Dimens.ICON_SIZE_L - Dimens.BUTTON_HEIGHT_S - Dimens.BUTTON_HEIGHT_M;
            int measuredWidth = GraphicsHelper.stringWidth(textModel.getFont(), textModel.getText(), cache);
            if (measuredWidth < availableWidth) {
                textWidth = measuredWidth + Dimens.ICON_SIZE_M + Dimens.ICON_SIZE_L + Dimens.BUTTON_HEIGHT_S + Dimens.BUTTON_HEIGHT_M;
                text4 = textModel.getText();
            } else {
                textWidth = this.width;
                text4 = LineWrapper.create().wrap(textModel.getText(), width - Dimens.ICON_SIZE_M - Dimens.ICON_SIZE_L - Dimens.BUTTON_HEIGHT_S - Dimens.BUTTON_HEIGHT_M, textModel.getFont(), cache);
            }
        } else if (mode == 14) {
            if (image != null && image.getSurface() != null) {
                int imageWidth = image.getWidth();
                int imageHeight = image.getHeight();
                if (widthIsPercent && heightIsPercent) {
                    if (widthPercent != -1.0f) {
                        widthValue = (int) (ComponentBuilder.computeWidth(this) * widthPercent / 100.0f);
                    }
                    setWidth(widthValue);
                    if (heightPercent != -1.0f) {
                        heightValue = (int) Math.ceil(ComponentBuilder.computeHeight(this) * heightPercent / 100.0f);
                    }
                    setHeight(heightValue);
                } else if (widthIsPercent) {
                    // When only the width is a percent, the height follows the image ratio: a
                    // 200x100 image at width 150 gets height 75.
                    if (widthPercent != -1.0f) {
                        widthValue = (int) (ComponentBuilder.computeWidth(this) * widthPercent / 100.0f);
                    }
                    setWidth(widthValue);
                    setHeight((widthValue * imageHeight) / imageWidth);
                } else if (heightIsPercent) {
                    // When only the height is a percent, the width follows the ratio: a 200x100
                    // image at height 50 gets width 100.
                    if (heightPercent != -1.0f) {
                        heightValue = (int) Math.ceil(ComponentBuilder.computeHeight(this) * heightPercent / 100.0f);
                    }
                    setHeight(heightValue);
                    setWidth((heightValue * imageWidth) / imageHeight);
                }
                // Replaces the cached surface with a scaled copy, so paint draws the image at the
                // component's size.
                if ((widthIsPercent || heightIsPercent) && (imageWidth != getWidth() || imageHeight != getHeight())) {
                    image.setSurface(CanvasDrawer.scaleImage(image.getSurface(), getWidth(), getHeight()));
                }
            }
        } else {
            // For other modes the outer width covers text, side room, padding and margins, capped
            // at the given width; the text is then wrapped to the space left inside.
            int fullWidth = GraphicsHelper.stringWidth(textModel.getFont(), textModel.getText(), cache) + textSizeL + textSizeXl + Skin.buttonPadding * 2 + marginLeft + marginRight;
            if (fullWidth > width) {
                fullWidth = width;
            }
            setOuterWidth(fullWidth);
            text4 = LineWrapper.create().wrap(textModel.getText(), fullWidth - Skin.buttonPadding * 2 - textSizeL - textSizeXl - marginLeft - marginRight, textModel.getFont(), cache);
        }
    }

	public void setColorIndex(int index) {
		// Only -1 has an effect, switching the text to the alternate palette colour; any other
		// index is ignored.
		if (index == -1)
			textModel.color = ColorPalette.TEXT_ALT;
    }

    @Override
    public void paint(Object surface) {
        GraphicsHelper.setFont(surface, textModel.getFont(), cache);
        int absoluteX = getAbsoluteX();
        int absoluteY = getAbsoluteY();
        int width = getWidth();
        int height = getHeight();
        if (isVisible())
            switch (mode) {
                // Draws one picture, centred and clipped to the bounds. Pressed and enabled:
                // alternateUrl, else imageUrl, else the base image, then a repaint request.
                // Focused with sdkReady and enabled: imageUrl or the base. Focused but disabled:
                // nothing. Otherwise: the base image.
                case 14:
                    GraphicsHelper.clipRect(surface, absoluteX, absoluteY, getWidth(), getHeight());
                    if (isActive()) {
                        if (isEnabled()) {
                            if (imageForAlternateUrl != null && imageForAlternateUrl.getSurface() != null)
                                GraphicsHelper.drawImage(surface, imageForAlternateUrl.getSurface(), absoluteX + (getWidth() - GraphicsHelper.getImageWidth(imageForAlternateUrl.getSurface())) / 2, absoluteY + (getHeight() - GraphicsHelper.getImageHeight(imageForAlternateUrl.getSurface())) / 2, 51);
                            else if (imageForImageUrl != null && imageForImageUrl.getSurface() != null) {
                                GraphicsHelper.drawImage(surface, imageForImageUrl.getSurface(), absoluteX + (getWidth() - GraphicsHelper.getImageWidth(imageForImageUrl.getSurface())) / 2, absoluteY + (getHeight() - GraphicsHelper.getImageHeight(imageForImageUrl.getSurface())) / 2, 51);
                            } else if (image != null)
                                GraphicsHelper.drawImage(surface, image.getSurface(), absoluteX + (getWidth() - GraphicsHelper.getImageWidth(image.getSurface())) / 2, absoluteY + (getHeight() - GraphicsHelper.getImageHeight(image.getSurface())) / 2, 51);
                            TouchGuard.repaint();
                        }
                    } else if (isContainerFocused() && UiManager.sdkReady)
                        if (isEnabled()) {
                            if (imageForImageUrl != null && imageForImageUrl.getSurface() != null) {
                                GraphicsHelper.drawImage(surface, imageForImageUrl.getSurface(), absoluteX + (getWidth() - GraphicsHelper.getImageWidth(imageForImageUrl.getSurface())) / 2, absoluteY + (getHeight() - GraphicsHelper.getImageHeight(imageForImageUrl.getSurface())) / 2, 51);
                            } else if (image != null)
                                GraphicsHelper.drawImage(surface, image.getSurface(), absoluteX + (getWidth() - GraphicsHelper.getImageWidth(image.getSurface())) / 2, absoluteY + (getHeight() - GraphicsHelper.getImageHeight(image.getSurface())) / 2, 51);
                        }
                        else;
                    else if (image != null) {
                        GraphicsHelper.drawImage(surface, image.getSurface(), absoluteX + (getWidth() - GraphicsHelper.getImageWidth(image.getSurface())) / 2, absoluteY + (getHeight() - GraphicsHelper.getImageHeight(image.getSurface())) / 2, 51);
                    }
                    GraphicsHelper.restoreClip(surface);
                    break;
                case 12:
                    super.paint(surface);
                    GraphicsHelper.setFontStyle(font, 0);
                    // The title band starts defaultHeight above the bottom, and the text sits
                    // titleOffset below the band's top.
                    int textY = absoluteY + height - defaultHeight + titleOffset;
                    int iconY = absoluteY + height - defaultHeight;
                    // The icon is centred in the area above the title band and clipped to that
                    // area.
                    if (icon != null) {
                        GraphicsHelper.clipRect(surface, absoluteX, absoluteY, width, height - defaultHeight);
                        GraphicsHelper.setColor(surface, ColorPalette.TITLE_TEXT, cache);
                        GraphicsHelper.drawImage(surface, icon.getSurface(), absoluteX + (getWidth() - icon.getWidth()) / 2, absoluteY + (getOuterHeight() - defaultHeight - icon.getHeight()) / 2, 51);
                        GraphicsHelper.restoreClip(surface);
                    }
                    if (text4 != null && text4.length() != 0) {
                        Object[] finFileIcon = Skin.getTitleActiveImages();
                        Object[] finDownloadIcon = Skin.getTitleHoverImages();
                        Object[] bkFileIcon = Skin.getTitleImages();
                        // Chooses the title background. Active images are used when the container
                        // is focused and the element pressed, hover images when focused and
                        // sdkReady, otherwise the normal ones; a missing or empty array falls
                        // through to the next choice. The colour set with the background stays set
                        // for the text drawn next.
                        if (finFileIcon == null || finFileIcon.length == 0 || !isContainerFocused() || !isActive()) {
                            if (finDownloadIcon == null || finDownloadIcon.length == 0 || !isContainerFocused() || !UiManager.sdkReady) {
                                if (bkFileIcon != null && bkFileIcon.length != 0) {
                                    GraphicsHelper.setColor(surface, ColorPalette.TITLE_TEXT, cache);
                                    CanvasDrawer.drawNinePatch(surface, bkFileIcon, absoluteX + width / 2 - textWidth / 2, iconY, textWidth, Skin.getTitleBackground().getHeight(), Skin.titlePadding);
                                }
                            } else {
                                GraphicsHelper.setColor(surface, ColorPalette.TITLE_TEXT_HOVER, cache);
                                CanvasDrawer.drawNinePatch(surface, finDownloadIcon, absoluteX + width / 2 - textWidth / 2, iconY, textWidth, Skin.getTitleHoverBackground().getHeight(), Skin.titlePadding);
                            }
                        } else {
                            GraphicsHelper.setColor(surface, ColorPalette.TITLE_TEXT_ACTIVE, cache);
                            CanvasDrawer.drawNinePatch(surface, finFileIcon, absoluteX + width / 2 - textWidth / 2, iconY, textWidth, Skin.getTitleActiveBackground().getHeight(), Skin.titlePadding);
                        }
                    }
                    GraphicsHelper.setFont(surface, font, cache);
                    // Centred on the element, shifted left by one scaled unit.
                    GraphicsHelper.drawString(surface, text4, absoluteX + width / 2 - DisplayConfig.scale * 1, textY, 49, cache);
                    break;
                case 5:
                    paintPlaceholder(surface, absoluteY, absoluteX, height, width);
                    break;
                // These modes, and any unknown one, draw nothing here.
                case 10:
                case 11:
                case 13:
                default:
                    break;
            }
    }

    @Override
    public void setPressed2(boolean pressed) {
		active = pressed;
	}

	@Override
	public boolean isPressed2() {
		return active;
	}

    public void setMode(int mode) {
        this.mode = mode;
        // Mode 12 zeroes the vertical margins and side room, so the height is just the title bar
        // height, and it centres the font on the second title image when that image exists.
        if (this.mode == 12) {
            marginTop = marginBottom = textSizeL = textSizeXl = 0;
            setHeight(DisplayConfig.titleBarHeight + marginTop + marginBottom);
            GraphicsHelper.setFontStyle(font, 0);
            Object[] titleImages = Skin.getTitleImages();
            if (titleImages != null && titleImages.length > 1)
                titleOffset = GraphicsHelper.getImageHeight(titleImages[1]) / 2 - GraphicsHelper.getFontHeight(font) / 2;
        } else if (this.mode == 14) {
            marginTop = marginBottom = marginLeft = marginRight = 0;
            setWidth(Dimens.BORDER_WIDTH_L);
            setHeight(Dimens.BORDER_WIDTH_L);
        }
    }

	/**
	 * Returns -1 for null or unchanged text. Otherwise it returns 1 when the new text's
	 * single-line width differs from the width of the drawn text4, and -1 when they are equal; for
	 * example "OK" to "Cancel" gives 1. The old width is measured before setText3 replaces text4.
	 */
	public byte applyText(String text) {
		if (text == null || text.equals(textModel.getText()))
			return -1;

		if ("button".equals(typeName))
			setDisplayText(text);

		int oldWidth = GraphicsHelper.stringWidth(textModel.getFont(), this.text4, cache);
		int newWidth = GraphicsHelper.stringWidth(textModel.getFont(), text, cache);
		setText3(text);
		return (byte) (oldWidth != newWidth ? 1 : -1);
	}

	public String getCurrentText() {
		return textModel != null ? textModel.getText() : null;
	}

	/**
	 * Reloads only when there is no icon or the URL differs. Returns -1 when nothing changed or
	 * the URL is empty, 1 when a new or previous icon exists, and 0 when neither does.
	 */
	public byte setIconUrl(String url) {
		int result = -1;
		CachedImage oldIcon = icon;

		if (icon == null || !StringUtils.isEqual((Object) icon.getUrl(), (Object) url)) {
			icon = CachedImages.reuseOrCreate(icon, url, this, 0);
			if (!StringUtils.isEmpty(url))
				result = icon != null || oldIcon != null ? 1 : 0;
		}

		return (byte) result;
	}

    /**
     * The flag names the slot: in mode 14, 0 is the base image, 1 imageUrl and 2 alternateUrl.
     * Mode 12 accepts only flag 0, as its icon; every other combination is ignored.
     */
    public void setSlotData(CachedImage image, int flag) {
        if (mode == 14) {
            switch (flag) {
                case 0:
                    this.image = image;
                    break;
                case 1:
                    imageForImageUrl = image;
                    break;
                case 2:
                    imageForAlternateUrl = image;
                    break;
            }
        } else if (mode == 12 && flag == 0)
            icon = image;
    }

	@Override
    public void setDisplayText(Object displayText) {
        this.displayText = (String) displayText;
    }

    @Override
    public Object getDisplayText() {
        return displayText;
    }

    /**
     * Arguments come y before x. The text is centred horizontally and placed (height - fontHeight)
     * / 2 from the top, so a height of 40 with a 16-pixel font gives 12.
     */
    protected void paintPlaceholder(Object g, int y, int x, int height, int width) {
        int fontHeight = GraphicsHelper.getFontHeight(GraphicsHelper.getFont(g, cache));
        int offset = (height - fontHeight) / 2;
        // Disabled takes precedence, but only when disabled images exist; without them a disabled
        // button falls through to the checks below.
        if (!isEnabled() && Skin.getButtonDisabledImages() != null && Skin.getButtonDisabledImages().length != 0) {
            GraphicsHelper.setColor(g, ColorPalette.BUTTON_TEXT_DISABLED, cache);
            CanvasDrawer.drawNinePatch(g, Skin.getButtonDisabledImages(), x, y, width, height, Skin.buttonPadding);
        } else {
            Object[] drawnImg = defaultImages != null ? defaultImages : null;
            if (drawnImg == null) drawnImg = Skin.getButtonImages();

            Object[] currentImg = altImages != null ? altImages : null;
            if (currentImg == null) currentImg = Skin.getButtonActiveImages();

            // Pressed beats hover. Hover needs the element enabled, a focused container, hover
            // images and sdkReady. Anything else draws the normal skin in the model's default
            // colour or selectedColor.
            if (isActive() && currentImg != null && currentImg.length != 0) {
                int stroke = ColorPalette.BUTTON_TEXT_ACTIVE;
                if (customFocusColorSet) stroke = focusColor;
                GraphicsHelper.setColor(g, stroke, cache);
                CanvasDrawer.drawNinePatch(g, currentImg, x, y, width, height, Skin.buttonPadding);
            } else if (!isActive() && isEnabled() && isContainerFocused() && Skin.getButtonHoverImages() != null && Skin.getButtonHoverImages().length != 0 && UiManager.sdkReady) {
                GraphicsHelper.setColor(g, ColorPalette.BUTTON_TEXT_HOVER, cache);
                CanvasDrawer.drawNinePatch(g, Skin.getButtonHoverImages(), x, y, width, height, Skin.buttonPadding);
            } else {
                int workingColor = textModel.defaultColor;
                if (customSelectedColorSet) workingColor = selectedColor;
                GraphicsHelper.setColor(g, workingColor, cache);
                CanvasDrawer.drawNinePatch(g, drawnImg, x, y, width, height, Skin.buttonPadding);
            }
        }
        GraphicsHelper.drawString(g, this.text4, x + width / 2, y + offset, 49, cache);
    }

	@Override
	public byte getState() {
		return this.state;
	}

	/** Clickable's name for the button type (getState): 1 submit, 2 reset, 3 back... */
	@Override
	public byte getKind() {
		return this.state;
	}

	/** Clickable's name for the button's link (getLabel2). */
	@Override
	public String getHref() {
		return this.label;
	}

	@Override
	public String getLabel2() {
		return this.label;
	}

	@Override
	public String getValue() {
		return this.value;
	}

    public void setState(byte state) {
        // State 2 makes the element its own listener, so componentClick receives its clicks.
        // States 0 to 2 reset the height to the bare background height, without margins. In mode
        // 14 an image's height then overrides that, because this check runs last.
        this.state = state;
        if (this.state == 2)
            setListener((ClickListener) this);
        if (this.state == 2 || this.state == 0 || this.state == 1) {
            totalWidth = GraphicsHelper.getImageHeight(Skin.getButtonBackground().getSurface());
            setHeight(totalWidth);

        }
        if (mode == 14 && image != null)
            setHeight(image.getHeight());
    }

	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public void setActivated(boolean activated) {
		// A disabled element ignores activation and keeps its current activated state.
		if (!isEnabled())
			return;
		super.setActivated(activated);
	}

	@Override
	public ClickListener getStyle() {
		return this.listener;
	}

	@Override
	public String getTypeName() {
		return "txt";
	}

	@Override
	public void restoreText() {
		// Copies the text last stored by setData into displayText; text4 and the model are left as
		// they are.
		displayText = pendingText;
	}

	@Override
	public void setData(Object pendingText) {
		this.pendingText = (String) pendingText;
	}

	@Override
	public void setColorOverride(int colorOverride) {
		// -1 resets only the default colour and leaves color unchanged; any other value sets both.
		if(colorOverride == -1) {
			textModel.defaultColor = ColorPalette.TEXT;
		} else {
			textModel.defaultColor = colorOverride;
			textModel.color = colorOverride;
		}
	}

	public void setSelectedColor(int color) {
		// Negative values are ignored, leaving both the previous colour and the flag untouched.
		if (color >= 0) {
			customSelectedColorSet = true;
			this.selectedColor = color;
		}
	}

	public void setFocusColor(int color) {
		// Same rule as setSelectedColor, for the colour used while pressed.
		if (color >= 0) {
			customFocusColorSet = true;
			this.focusColor = color;
		}
	}

	@Override
	public void onEvent(Object event, Object eventTarget) {
		// The event object is taken as the new font. After dispose the model is gone and the event
		// is dropped.
		if (textModel != null)
			textModel.setFont(event);
	}

	@Override
	public boolean acceptsText(String text) {
		return false;
	}

	@Override
	public void dispose() {
		// Parent cleanup runs first. Afterwards text4 and textModel are null, so getCurrentText
		// returns null and onEvent does nothing.
		super.dispose();
		href = null;
		imageUrl = null;
		alternateUrl = null;
		label = null;
		placeholder = null;
		value = null;
		text4 = null;
		pendingText = null;
		if (textModel != null) {
			textModel.release();
			textModel = null;
		}
	}

	@Override
	public void onFocusChanged(boolean isFocused) {
		// Without a label nothing happens, not even a repaint. With one, the button, image, submit
		// and reset types run onBlur on any focus change, and then the screen is repainted.
		if (label == null)
			return;
		if (("button".equals(typeName) || "image".equals(typeName) || "submit".equals(typeName) || "reset".equals(typeName)))
			if (onBlur != null)
				performAction(null, onBlur);

		TouchGuard.repaint();
	}

	@Override
	public void onSelectedChanged(boolean isSelected) {
		// Same guard as onFocusChanged, but a selection change runs onFocus instead.
		if (label == null)
			return;
		if (("button".equals(typeName) || "image".equals(typeName) || "submit".equals(typeName) || "reset".equals(typeName)))
			if (onFocus != null)
				performAction(null, onFocus);

		TouchGuard.repaint();
	}

	/** Closes an open suggestion popup before the link is followed. */
	public void hideSuggest() {
		PopupManager.clearAllPopups();
	}

	public String getLink() {
		return href;
	}

	public byte setLink(String url, boolean sync) {
		// Skips the reload only when mode is 14, the href is unchanged and sync is set. The
		// returned image is not kept here, because surfaceReceived stores slot 0 when the surface
		// arrives. Always returns -1.
		if (!(mode == 14 && this.href != null && this.href.equals(url) && sync)) {
			href = url;
			CachedImages.reuseOrCreate(image, url, this, 0);
		}
		return -1;
	}

	public byte setAlternateUrl(String url) {
		int result = -1;
		// Outside mode 14 every call reloads. Returns 1 for a non-empty URL, otherwise -1.
		if (!(mode == 14 && alternateUrl != null && alternateUrl.equals(url))) {
			alternateUrl = url;
			imageForAlternateUrl = CachedImages.reuseOrCreate(imageForAlternateUrl, url, this, 2);
			if (!StringUtils.isEmpty(url))
				result = 1;
		}
		return (byte) result;
	}

	public byte setImageUrl(String url) {
		int result = -1;
		// Same rules as setAlternateUrl, for the focused-image slot 1.
		if (!(mode == 14 && this.imageUrl != null && this.imageUrl.equals(url))) {
			imageUrl = url;
			imageForImageUrl = CachedImages.reuseOrCreate(imageForImageUrl, url, this, 1);
			if (!StringUtils.isEmpty(url))
				result = 1;
		}
		return (byte) result;
	}

	public String getAlternateUrl() {
		return alternateUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	@Override
	public void setHelpText(String helpText) {
	}

	@Override
	public void setDescription(String description) {
	}

	@Override
	public boolean applyStretch(boolean changed, CachedPage container) {
		// Mode 14 requests both state images again and scales each one to the element width,
		// keeping its ratio: a 400x200 image at width 100 gives factor 0.25 and height 50. In
		// every mode the prefetch result is returned.
		if (mode == 14) {
			imageForImageUrl = CachedImages.reuseOrCreate(imageForImageUrl, imageUrl, this, 1);
			if (imageForImageUrl != null && imageForImageUrl.surface != null) {
				int origImgW = imageForImageUrl.getWidth();
				int origImgH = imageForImageUrl.getHeight();
				if ((origImgW != getWidth() || origImgH != getHeight())) {
					double factor = (double) getWidth() / origImgW;
					int newHeight = (int) (origImgH * factor);
					Object replacement = CanvasDrawer.scaleImage(imageForImageUrl.getSurface(), getWidth(), newHeight);
					imageForImageUrl.setSurface(replacement);
				}
			}
            imageForAlternateUrl = CachedImages.reuseOrCreate(imageForAlternateUrl, alternateUrl, this, 2);
            if (imageForAlternateUrl != null && imageForAlternateUrl.surface != null) {
                int origImgW = imageForAlternateUrl.getWidth();
                int origImgH = imageForAlternateUrl.getHeight();
                if ((origImgW != getWidth() || origImgH != getHeight())) {
                    double factor = (double) getWidth() / origImgW;
                    int newHeight = (int) (origImgH * factor);
                    Object replacement = CanvasDrawer.scaleImage(imageForAlternateUrl.getSurface(), getWidth(), newHeight);
                    imageForAlternateUrl.setSurface(replacement);
                }
            }
		}
		return prefetch(changed, checked, label, placeholder);
	}

    @Override
    public void surfaceReceived(CachedImage cachedImage, Object surface, int flag) {
        // A null surface is dropped. In mode 12 any flag goes to the existing icon, and nothing is
        // stored if there is no icon. Other modes file the surface by slot, stretching the base
        // image with stretchImage and the state images through the "stretching" style.
        if (surface == null)
            return;
        if (mode == 12) {
            if (icon != null) {
                icon.surface = surface;
                TouchGuard.repaint();
            }
        } else if (flag == 0) {
            image = cachedImage;
            if (image != null) {
                image.surface = surface;
                stretchImage(image);
            }
        }else if (flag == 1) {
            imageForImageUrl = cachedImage;
            if (imageForImageUrl != null) {
                imageForImageUrl.surface = surface;
                applyStyle("stretching", imageForImageUrl);
            }
        }else if (flag == 2) {
            imageForAlternateUrl = cachedImage;
            if (imageForAlternateUrl != null) {
                imageForAlternateUrl.surface = surface;
                applyStyle("stretching", imageForAlternateUrl);
            }
        }
    }

	@Override
	public boolean supportsStretch() {
		return true;
	}

	@Override
	public void onDrag(int btnNum, int x, int y) {
		// The coordinates and button number are ignored; only onClick runs, and only when it is
		// set.
		if (onClick != null)
			performAction(null, onClick);
	}

	/** A tap runs the button's onclick, then its listener. */
	@Override
	public void dispatchClick(int x, int y, int mode) {
		onDrag(mode, x, y);
		super.dispatchClick(x, y, mode);
	}

	@Override
	public String getPlaceholder() {
		return placeholder;
	}

	@Override
	public void setPlaceholder(String placeholder) {
		this.placeholder = placeholder;
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	@Override
	public String getDefaultValue() {return null;}

	@Override
	public byte checkValue(String value) {return 0;}

	@Override
	public void componentClick(Component c, int cx, int cy, int combination) {
		// Checked first because state 2 makes this element its own listener, so delegating would
		// call straight back into this method. Other states pass the click to the listener, if
		// there is one.
		if (state == 2) {
			ComponentBuilder.dispatchClick((Clickable)this, (BackgroundStyle) FrameManager.getCurrentFrame(), (Component) null);
		} else if (getStyle() != null){
			getStyle().componentClick(c, cx, cy, combination);
		}
	}


	public void bindHandler(final ClickListener listener) {
		// Drops both sibling links.
		prevSibling = nextSibling = null;
		// Captured because inside the anonymous Callback, 'this' refers to the callback rather
		// than to the element.
		final TextElement self = this;
		ClickListener style = null;
		if (listener instanceof FileBrowser) {
			style = listener;
		}
		// While the app runs, an action button labelled with text4 (a native dialog's button)
		// forwards clicks at 0,0 with this element as source; a tap in an in-page dialog reaches
		// the listener, set either way. Only a FileBrowser listener is passed as style.
		setListener(listener);
		if(AppManager.isRunning()){
			animation = GraphicsHelper.createActionButton(text4, new Callback() {
				@Override
				public Object call(Object param) {
					listener.componentClick(self,0,0,0);
					return null;
				}
			}, style);
		}
	}

	@Override
	public String getHint() {
		return null;
	}

	@Override
	public int getMaxLength() {
		return 0;
	}

	@Override
	public Object getData() {
		return null;
	}

	@Override
	public void setTypeface(Typeface typeface) {}

	public void setDefaultImages(Object[] images) {
		// Null or empty arrays are ignored, so paintPlaceholder keeps the images it already has.
		if (images != null && images.length > 0) {
			defaultImages = images;
		}
	}

	public void setAltImages(Object[] images) {
		// Same rule, for the pressed-state images.
		if (images != null && images.length > 0) {
			altImages = images;
		}
	}

	@Override
	public String getDisplayName() {
		return this.displayText;
	}
}
