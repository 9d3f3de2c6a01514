/*
 * Turns DOM nodes into UI components and lays components out in flowing lines. addElement,
 * addControl and addFontSpan dispatch on the tag name, build each component through
 * ComponentBuilder and hand it to attach, which adds it to the given parent or, when the parent is
 * null, to the container set with setContainer. Layout is a separate pass: addItem collects
 * components into the pending line in items while tracking lineWidth and lineHeight. flushLine
 * then assigns inner coordinates left-to-right, or right-to-left when AppSettings.savedSrcExtra is
 * "rtl", and advances contentY. The container must be set before any null-parent attach or layout
 * call, and updateContentX and updateContentY derive the line origin from it.
 */
package com.calvolia.lcdui;

import com.calvolia.adapter.LineWrapper;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.net2.Disposable;
import com.calvolia.settings.AppSettings;
import com.calvolia.util.DomUtils;
import com.calvolia.util.StringUtils;

import java.util.ArrayList;
import java.util.Hashtable;

public class FlowLayout implements Disposable, Cloneable {
	public byte mode = -1;
	// 0 = top, 1 = center, 2 = bottom
	public byte verticalAlign = 1;
	/** The font style flags of the container whose items this lays out. */
	public int state;
	/**
	 * Replaced by the constructor argument; the screen width only stands until then.
	 */
	public int width = DisplayConfig.screenWidth;
	/**
	 * Origin of the pending line inside the container, recomputed from the container by
	 * updateContentX and updateContentY; flushLine and newLine move contentY down.
	 */
	private int contentX = 0;
	private int contentY = 0;
	private int horizontalGap = 0;
	private int blockGap = 0;
	private int lineGap = 0;

	/**
	 * Height of the tallest item in the pending line; flushLine first bottom-aligns every item to
	 * it, and alignLine reads it before it is zeroed.
	 */
	public int lineHeight = 0;
	/**
	 * Components of the pending line, in insertion order; emptied by each flushLine and set to
	 * null by dispose.
	 */
	public ArrayList<Component> items = new ArrayList<>();
	/**
	 * Running width of the pending line, including the gap after each item: blockGap after text
	 * items, none after Paragraphs, horizontalGap after the rest.
	 */
	public int lineWidth = 0;
	/**
	 * Widest finished line with its trailing horizontalGap removed; only resetContent sets it back
	 * to zero.
	 */
	public int maxLineWidth = 0;
	// 0 = left, 1 = right, 2 = center
	public int textAlign = 0;
	public String alignName = "left";
	public Screen owner;
	/**
	 * Radio buttons sharing a name attribute are collected here into one RadioGroup; while it is
	 * null, radios are built but joined to no group.
	 */
	protected Hashtable<String , RadioGroup> radioGroups = null;

	/**
	 * 构建一个容器
	 *
	 * @param w
	 *            终端设备的有效宽度
	 */
	public FlowLayout(int w) {

		width = w;

	}

	/**
	 * Target for components attached with a null parent and the source of contentX, contentY and
	 * the grid height; attach and createGrid dereference it without a null check.
	 */
	Container container = null;

	public void setRadioGroups(Hashtable<String, RadioGroup> rgs) {
		this.radioGroups = rgs;
	}

	/**
	 * size carries a colour: addFontSpan passes the span's colour down here, and for a and time a
	 * value of -1 selects the palette default. Tags outside the handled set are ignored.
	 */
	public void addElement(Object node, int size, Object fontStyle, Screen screen, Element parent, Object stack) {

		String name = DomUtils.getTagName(node).toLowerCase();

		if (name.equals("select")) {
			SelectBox select = ComponentBuilder.createSelect(node, width, owner, parent);
			attach(select, parent);
		} else if (name.equals("textarea")) {
			TextArea textArea = ComponentBuilder.buildTextArea(node, width, screen, parent);
			attach(textArea, parent);
		} else if (name.equals("img")) {
			Spacer img = ComponentBuilder.createImage(node, width, screen, parent);

			attach(img, parent);

		}

		else if (name.equals("input")) {

			// Unlike the other branches, input resolves a null parent to the container before
			// building, so createInput receives a real container.
			Element container = parent;
			if (parent == null) {
				container = this.container;
			}

			Element item = createInput(node, size, fontStyle, stack, container);

			// createInput returns null for unrecognised type values, which are then skipped.
			if (item != null) {
				attach(item, container);
			}
		}

		else if (name.equals("a")) {
			String link = DomUtils.getAttribute(node, "href", "");
			String target = DomUtils.getAttribute(node, "target", "_self");

			target = UiManager.normalizeTarget(target);
			int alignMode = size == -1 ? ColorPalette.linkColor : size;
			ItemContainer anchor = ComponentBuilder.createAnchor(DomUtils.getText(node), fontStyle, alignMode, link, target, parent);
			String type = DomUtils.getAttribute(node, "cache", "");
			anchor.setCache(type);
			String loadingPage = DomUtils.getAttribute(node, "prefetch");
			// Prefetch is enabled only when the attribute is exactly "true".
			anchor.setPrefetch("true".equals(loadingPage));

			ComponentBuilder.bindEvents(anchor, node);

			anchor.elementType = 1;
			anchor.tagName = "a";
			anchor.parseAttributes(node, owner);

			attach(anchor, parent);

		} else if (name.equals("time")) {
			String href = DomUtils.getAttribute(node, "id", "");
			String style = DomUtils.getAttribute(node, "style", null);
			String text = DomUtils.getText(node);
			String target = "_self";

			int alignMode = size == -1 ? ColorPalette.DEFAULT_TIME_ALIGN : size;
			if (fontStyle == null) {
				fontStyle = GraphicsHelper.setFontSize(GraphicsHelper.createFont(0, 0, 8), 4);
			}

			String mixed = StringUtils.mergeStyle(text, style);
			ItemContainer item = ComponentBuilder.createAnchor(mixed, fontStyle, alignMode, null, target, parent);
			item.id = href;

			item.elementType = 3;
			item.tagName = "time";
			item.parseAttributes(node, owner);
			// The time anchor is wrapped in a Paragraph whose widthValue is the font height plus 4
			// × DisplayConfig.scale, e.g. 16 + 2 × 4 = 24 at scale 2; widthIsAuto is turned off so
			// layout keeps that value.
			Paragraph container = new Paragraph(10, 10);

			container.widthValue = GraphicsHelper.getFontHeight(fontStyle) + (DisplayConfig.scale * 4);
			container.widthIsAuto = false;
			container.addChild(item);

			attach(container, parent);

		} else if (name.equals("hr")) {
			Divider item = ComponentBuilder.createSeparator(node, size, width, owner, parent);
			item.setName(DomUtils.getAttribute(node, "name"));
			attach(item, parent);
			item.parent = parent;
		} else if (name.equals("br")) {

			LineBreak br = new LineBreak();
			br.parseAttributes(node, owner);
			br.tagName = "br";

			attach(br, parent);
		} else if (name.equals("font") || name.equals("i") || name.equals("u") || name.equals("strong") || name.equals("d")) {
			addFontSpan(node, size, fontStyle, null, parent, stack, screen);
		}
	}

	/**
	 * Adds merged to parent and sets its parent pointer, using the container when parent is null.
	 * A parent that is neither a ListContainer nor a Container still becomes merged.parent, but
	 * merged is not added to its children.
	 */
	protected void attach(Element merged, Element parent) {
		if (parent == null) {
			container.addChild((Element) merged);
			merged.parent = container;
		} else {
			if (parent instanceof ListContainer) {
				((ListContainer) parent).addChild((Element) merged);
			} else if (parent instanceof Container) {
				((Container) parent).addChild((Element) merged);
			}

			merged.parent = parent;
		}
	}

	/**
	 * 添加一个输入控件
	 */
	public void addControl(Object node, Screen owner, Element parent) {
		// Handles the controls that addElement does not: the two tag sets are disjoint, so
		// addFontSpan can call both for every child and at most one of them builds a component.
		String tagName = DomUtils.getTagName(node).toLowerCase();

		Component merged = null;
		if (tagName.equals("fileset")) {
			merged = ComponentBuilder.createFilePicker(node, width, this.owner, parent);
			merged.setName(DomUtils.getAttribute(node, "name"));
		} else if (tagName.equals("combotree")) {
			merged = ComponentBuilder.createTextField(node, width, this.owner, parent);
		} else if (tagName.equals("date_time")) {
			// Date fields are attached here directly instead of through merged below, so a null
			// result is simply dropped.
			DateTimeItem item = ComponentBuilder.createDateField(node, width, this.owner, parent);
			if (item != null) {
				attach(item, parent);
			}
		} else if (tagName.equals("login")) {
			addLogin(parent, node);
		} else if (tagName.equals("grid")) {
			String style = DomUtils.getAttribute(node, "value", "");
			merged = createGrid(node, tagName, style, parent);
		} else if (tagName.equals("seekbar")) {
			merged = ComponentBuilder.createSeekBar(node, width, this.owner, parent);
		}
		if (merged != null) {
			attach(merged, parent);
		}
	}

	/**
	 * Reads container.height and container.cache, so the container must be set; returns null when
	 * owner is null, and addControl then attaches nothing.
	 */
	private GridMenu createGrid(Object node, String tagName, String style, Element parent) {
		if (owner instanceof Screen) {
			return ComponentBuilder.createGrid(node, tagName, style, width, container.height, container.cache, owner, parent);
		}
		return null;
	}

	/**
	 * Creates the page listener at most once per CachedPage: later login tags find page.listener
	 * set and do nothing. Any other owner type makes the tag a no-op.
	 */
	private void addLogin(Element parent, Object node) {
		if (this.owner == null || (!(this.owner instanceof CachedPage))) {
			return;
		}
		CachedPage page = (CachedPage) this.owner;
		if (page.listener == null) {
			page.listener = ComponentBuilder.createBlank(width);
			page.listener.parent = parent;
			page.listener.parseAttributes(node, page);
			UiManager.getInstance().commandHandler.processCmd(null, (byte) 18, page.listener);

			// The listener is added to the container even though its parent field names parent.
			this.container.addChild((Element) page.listener);
		}
	}

	/**
	 * Builds a ListContainer for font, i, u, strong and d, attaches it, then converts the node's
	 * children into its children, recursing through addElement and addControl so nested spans
	 * stack their colour and font. fontColor holds font style flags, not a colour; the colour
	 * travels in size.
	 */
	public void addFontSpan(Object node, int size, Object fontStyle, String fontSize, Element parent, Object stack, Screen owner) {
		String tagName = DomUtils.getTagName(node);
		// Defaults come from a plain font at GraphicsHelper.fontSize; an inherited fontStyle
		// overrides both the style flags and the size.
		int fontColor = GraphicsHelper.getStyle(GraphicsHelper.createFont(0, 0, GraphicsHelper.fontSize));
		int curFontSize = GraphicsHelper.getSize(GraphicsHelper.createFont(0, 0, GraphicsHelper.fontSize));
		if (fontStyle != null) {
			fontColor = GraphicsHelper.getStyle(fontStyle);
			curFontSize = GraphicsHelper.getSize(fontStyle);
		}

		ListContainer containter = new ListContainer();

		if (fontStyle != null) {
			containter.fontStyle = fontStyle;
		}
		containter.fontSize = fontSize;

		containter.parent = parent;
		// The typeface comes from where attach puts the span: parent, or container when it is null.
		containter.typeface = (parent != null ? parent : container).typeface;
		// font may replace the colour (through size) and the size; a missing size attribute keeps
		// the inherited fontSize string. The other tags OR their flags into the inherited ones, so
		// flags set by outer spans stay set.
		if (tagName.equals("font")) {
			String newFontSize = DomUtils.getAttribute(node, "size", fontSize);
			containter.fontSize = newFontSize;
			String newFontColor = DomUtils.getAttribute(node, "color");
			containter.colorValue = newFontColor;
			if (newFontColor != null) {
				size = StringUtils.parseColor(newFontColor);
			}

			if (newFontSize != null) {
				curFontSize = DisplayConfig.parseFontSize(newFontSize);
			}
		} else {
			fontColor |= DisplayConfig.parseStyleFlags(tagName);
		}

		Object originalStyle = GraphicsHelper.createFont(0, fontColor, curFontSize);
		containter.color = size;
		containter.fontStyle = originalStyle;
		containter.parseAttributes(node, this.owner);

		// The span is attached before its children are processed, so they are built with it as
		// their parent.
		attach((Element) containter, parent);

		int len = DomUtils.getChildCount(node);

		for (int i = 0; i < len; i++) {

			Object child = DomUtils.getChild(node, i);
			int w = DomUtils.getChildType(node, i);
			if (DomUtils.isElement(child)) {
				if (DomUtils.getTagName(child).equals("span") || DomUtils.getTagName(child).equals("div")) {
					// A dock value of 4 is treated as 5; only dock 5 is sized to this layout's
					// width, other values to the owner screen's width.
					byte dock = ComponentBuilder.parseFloat(DomUtils.getAttribute(child, "dock", "none"));
					if (dock == 4) {
						dock = 5;
					}
					Paragraph layout = null;
					if (dock == 5) {
						layout = ComponentBuilder.createAreaLayout(child, width, 20, dock, radioGroups, this.owner, containter);
					} else {
						layout = ComponentBuilder.createAreaLayout(child, this.owner.getWidth(), 20, dock, radioGroups, this.owner,
								containter);
					}

					// Block children go straight into the span's children list rather than through
					// attach; the span was already passed to the builder as their parent.
					containter.children.add(layout);
				} else if (DomUtils.getTagName(child).equals("marquee")) {
					byte dock = ComponentBuilder.parseFloat(DomUtils.getAttribute(child, "dock", "none"));
					if (dock == 4) {
						dock = 5;
					}
					Marquee layout = null;
					if (dock == 5) {
						layout = ComponentBuilder.createMarquee(child, width, 20, dock, radioGroups, this.owner, containter);
					} else {
						layout = ComponentBuilder.createMarquee(child, this.owner.getWidth(), 20, dock, radioGroups, this.owner, containter);
					}

					containter.children.add(layout);
				} else if (DomUtils.getTagName(child).equals("iframe")) {
					byte dock = ComponentBuilder.parseFloat(DomUtils.getAttribute(child, "dock", "none"));
					if (dock == 4) {
						dock = 5;
					}
					SimplePanel layout = null;
					if (dock == 5) {
						layout = ComponentBuilder.createGroupBox(child, width, 20, dock, radioGroups, this.owner, containter);
					} else {
						layout = ComponentBuilder.createGroupBox(child, this.owner.getWidth(), 20, dock, radioGroups, this.owner, containter);

					}

					containter.children.add(layout);
				} else {
					// Everything else recurses with the span's colour and font as the inherited
					// values.
					addElement(child, containter.color, containter.fontStyle, this.owner, containter, stack);

					addControl(child, this.owner, containter);
				}
			} else if (DomUtils.isText(child)) {

				String html = DomUtils.getText(child);
				// flag 5 marks raw text whose whitespace is preserved
				if (w != 5) {
					html = html.trim();
				}
				// Whitespace-only text produces no lines, even when whitespace is preserved.
				if (!html.trim().equals("")) {
					ComponentBuilder.addTextLines(containter.children, html, containter.fontStyle, containter.color, containter.fontName,
							containter.typeface, containter.fontSize, null, "_self", w == 5);
				}
			}
		}

	}

	/**
	 * Returns null for any type other than text, password, radio, checkbox, button, image, submit,
	 * reset and hidden.
	 */
	private Element createInput(Object node, int size, Object fontStyle, Object stack, Element container) {

		Element item = null;
		String type = DomUtils.getAttribute(node, "type", "").toLowerCase();
		if (type.equals("text") || type.equals("password")) {
			item = ComponentBuilder.buildInputField(node, type, width, owner, container);

		} else if (type.equals("radio")) {
			ItemGroup mi = ComponentBuilder.createCheckBox2(node, size, fontStyle, owner, container);

			mi.tagName = "radio";

			// Radios without a name all fall into one shared group keyed UNNAMED.
			if (mi.name == null || mi.name.equals("")) {
				mi.name = "UNNAMED";
			}
			if (this.radioGroups != null) {

				if (this.radioGroups.containsKey(mi.name)) {
					this.radioGroups.get(mi.name).add(mi);
				} else {
					RadioGroup group = new RadioGroup();
					this.radioGroups.put(mi.name, group);
					group.add(mi);
				}
			}

			mi.elementType = 2;
			item = mi;

		} else if (type.equals("checkbox")) {
			ItemGroup mi = ComponentBuilder.createCheckBox(node, size, fontStyle, owner, container);
			item = mi;
			mi.elementType = 2;
			mi.tagName = "checkbox";
		} else if (type.equals("button") || type.equals("image") || type.equals("submit") || type.equals("reset")) {
			// Buttons are built against this.container, not the container argument.
			TextElement txt = ComponentBuilder.createButton(node, size, fontStyle, owner, this.container);
			item = txt;

			if (item != null) {
				// A button at least as wide as the layout is clamped to width and its text
				// rewrapped into width minus its left and right padding, e.g. 240 − 6 − 6 = 228.
				if (txt.getWidth() >= width) {
					txt.setWidth(width);

					txt.text4 = LineWrapper.create().wrap(txt.getCurrentText(), width - txt.paddingLeft - txt.paddingRight, txt.textModel.getFont(), stack);

				}

			}

		} else if (type.equals("hidden")) {
			item = ComponentBuilder.createHiddenField(node, owner, container);

		}
		return item;
	}

	public BackgroundStyle getContainer() {
		return container;
	}

	public void setContainer(Container container) {
		this.container = container;
	}

	public int getContentX() {
		return contentX;
	}

	/**
	 * contentX is the container's outer X minus getPositionX(); 0 without a container.
	 */
	public void updateContentX() {
		if (container != null) {
			contentX = container.getOuterX() - container.getPositionX();
		} else {
			contentX = 0;
		}

	}

	/** Starts over at the top: pending items and the line state are dropped and contentY goes back. */
	public void resetContent() {
		if (items != null) {
			items.clear();
		}
		lineWidth = lineHeight = maxLineWidth = 0;
		updateContentY();
	}

	public int getContentY() {
		return contentY;
	}

	public void updateContentY() {
		if (container != null) {
			// 更新Y值
			contentY = container.getOuterY() - container.getPositionY();
		} else {
			contentY = 0;
		}
	}

	/**
	 * Lays out the pending line: picks the alignment, assigns each item its inner X and Y, lets
	 * the container place it, then moves contentY down and resets the line state. An empty line
	 * changes nothing.
	 */
	protected synchronized void flushLine() {
		if (items.size() == 0) {
			return;
		}
		// Marquee lines are always left aligned; HtmlContainer, and a Paragraph that does not need
		// layout, take alignment from the direction setting, and a Paragraph gets the chosen value
		// written back. Other containers keep textAlign as set.
		if (getContainer() instanceof Marquee) {
			textAlign = 0;
		} else if ((getContainer() instanceof HtmlContainer)) {
			updateAlign();
		} else if ((getContainer() instanceof Paragraph)) {
			if (!((Paragraph) getContainer()).needsLayoutFlag()) {
				updateAlign();
			}

			if ((getContainer() instanceof Paragraph)) {
				((Paragraph) this.container).textAlign = textAlign;
			}
		}

		int oldContentY = contentY;

		int maxHeight = 0;
		int x = 0;
		// In rtl mode x is the right edge of the next item and moves leftwards; each item is
		// placed at x minus its width.
		if (StringUtils.isEqual("rtl", AppSettings.savedSrcExtra)) {
			x = contentX;
			if (textAlign == 2) {
				// Centering example with width 240 and lineWidth 100: x = contentX + 240 + (100 −
				// 240) / 2 = contentX + 170, so a first item 40 wide starts at contentX + 130.
				x += width + (this.lineWidth - this.width) / 2;
			} else if (textAlign == 1) {
				x += width;
			} else {
				x += lineWidth;
			}
			for (int i = 0; i < items.size(); i++) {
				Component item = items.get(i);
				if (container.scrollable) {
					if (contentY + this.lineHeight > container.getHeight()) {
					}
				}

				if (item instanceof LoadListener) {

					// LoadListener items are centred across the full width, offset by x, and
					// placed at contentY - lineGap rather than bottom-aligned to the line.
					int innerX = (width - item.getOuterWidth()) / 2 + (x - item.getOuterWidth());
					item.setInnerX(innerX);

					item.setInnerY(contentY - lineGap);
				} else {
					int innerX = x - item.getOuterWidth();
					item.setInnerX(innerX);
					item.setInnerY(contentY + this.lineHeight - item.getOuterHeight());

				}

				if (item instanceof TextItem) {
					x += (blockGap - item.getOuterWidth());
				} else if (item instanceof Paragraph) {
					if (shiftLeft(item)) {

					} else {
						x -= item.getOuterWidth();
					}
				} else {
					x += horizontalGap - item.getOuterWidth();
				}
				if (item instanceof TextArea) {
					((TextArea) item).wrapText();
				}

				// A Paragraph with hasTop is pinned to startTopDefault and resets maxHeight to 0,
				// so only items after it count toward the vertical advance.
				if (shiftRight(item)) {
					maxHeight = 0;
				} else {
					maxHeight = Math.max(maxHeight, item.getOuterHeight());
				}
				container.placeItem(item);
			}

		} else {

			x = contentX;
			if (textAlign == 2) {
				// Centering ignores the trailing gap: width 240, lineWidth 110 and horizontalGap
				// 10 give x = contentX + (240 − 100) / 2 = contentX + 70.
				x += (width - (this.lineWidth - horizontalGap)) / 2;
			} else if (textAlign == 1) {
				x = contentX + width - this.lineWidth;
			}

			for (int i = 0; i < items.size(); i++) {
				Component item = items.get(i);
				if (container.scrollable) {
					if (contentY + this.lineHeight > container.getHeight()) {
					}
				}
				if (item instanceof LoadListener) {

					int innerX = (width - item.getOuterWidth()) / 2 + x;
					item.setInnerX(innerX);

					item.setInnerY(contentY - lineGap);
				} else {
					item.setInnerX(x);
					// Items start bottom-aligned: a 20-high item in a 30-high line sits at
					// contentY + 10.
					item.setInnerY(contentY + this.lineHeight - item.getOuterHeight());

				}

				if (item instanceof TextItem) {
					x += item.getOuterWidth() + blockGap;
				} else if (item instanceof Paragraph) {
					// A Paragraph with hasLeft is pinned to startLeftDefault and does not move x.
					if (shiftLeft(item)) {

					} else {
						x += item.getOuterWidth();
					}
				} else {
					x += item.getOuterWidth() + horizontalGap;
				}
				if (item instanceof TextArea) {
					((TextArea) item).wrapText();
				}

				if (shiftRight(item)) {
					maxHeight = 0;
				} else {
					maxHeight = Math.max(maxHeight, item.getOuterHeight());
				}

				container.placeItem(item);
			}
		}

		contentY += maxHeight + lineGap;
		// alignLine must run before items and lineHeight are cleared below, since it walks the
		// same items and reads this.lineHeight.
		alignLine(contentY - oldContentY);

		items.clear();

		// lineWidth ends with the gap of the last item, which is removed before comparing.
		maxLineWidth = Math.max(maxLineWidth, lineWidth - horizontalGap);
		lineWidth = 0;
		lineHeight = 0;
	}

	private boolean shiftLeft(Component item) {
		boolean isShiftLeft = false;
		if ((item instanceof Paragraph) && (((Paragraph) item).hasLeft)) {
			((Paragraph) item).setInnerX(((Paragraph) item).startLeftDefault);
			isShiftLeft = true;
		}
		return isShiftLeft;
	}

	private boolean shiftRight(Component item) {
		boolean isShiftRight = false;
		if ((item instanceof Paragraph) && (((Paragraph) item).hasTop)) {
			((Paragraph) item).setInnerY(((Paragraph) item).startTopDefault);
			isShiftRight = true;
		}

		return isShiftRight;
	}

	protected void updateAlign() {
		if ("rtl".equals(AppSettings.savedSrcExtra)) {
			textAlign = 1;
		} else {
			textAlign = 0;
		}
	}

	/**
	 * With verticalAlign 1 each item moves by half the difference between its height and the line
	 * height: a 20-high item at offset 10 in a 30-high line moves by (20 − 30) / 2 = −5 to offset
	 * 5, centred. Every item also has hasTop re-pinned and its images refreshed.
	 */
	private void alignLine(int lineHeight2) {

		for (int i = 0; i < items.size(); i++) {
			Component item = items.get(i);
			if (verticalAlign == 1) {
				item.setInnerY(item.getInnerY() + (item.getOuterHeight() - this.lineHeight) / 2);
			} else if (verticalAlign == 2) {
				item.setInnerY(item.getInnerY() + (item.getOuterHeight() - this.lineHeight));

			} else if (verticalAlign == 0) {
			}
			shiftRight(item);

			item.refreshImages();

		}
	}

	/**
	 * Ends the pending line and always returns 0. With no pending items, or a pending line whose
	 * lineHeight is 0, contentY first advances by titleBarHeight + LineBreak.typefaceCache +
	 * LineBreak.ALIGN_NONE.
	 */
	protected int newLine() {
		if (items.size() == 0) {
			contentY = DisplayConfig.titleBarHeight + LineBreak.typefaceCache + LineBreak.ALIGN_NONE + contentY;
		} else {
			if (this.lineHeight == 0) {
				contentY = DisplayConfig.titleBarHeight + LineBreak.typefaceCache + LineBreak.ALIGN_NONE + contentY;
			}
			flushLine();
		}
		lineWidth = 0;
		return lineWidth;
	}

	/**
	 * Like newLine, but an empty line adds no vertical space; always returns 0.
	 */
	protected int addBreak(Divider current) {
		if (items.size() == 0) {
			contentY += 0;
		} else {
			flushLine();
		}

		lineWidth = 0;
		return lineWidth;
	}

	/**
	 * 添加文档的布局
	 */

	protected int addItem(Component item) {

		// A line break ends the line (or adds an empty one) and takes no room itself.
		if (item instanceof LineBreak) {
			// newLine returns 0, so this returns the full width.
			return this.width - newLine();
		}
		if ((item instanceof EditField) || (item instanceof SelectBox) || (item instanceof TextInputItem) || (item instanceof Paragraph)) {
			// Percent widths resolve against the layout width, e.g. 50 of 240 gives 120; a
			// widthPercent of -1 falls back to widthValue.
			if (item.widthIsPercent) {
				if (item.widthPercent != -1f) {
					item.setWidthOnly((int) (width * item.widthPercent / 100));
				} else {
					item.setWidthOnly(item.widthValue);
				}
			} else {
				int wleft = width - lineWidth;

				// In this branch widthIsPercent is false, so the test reduces to "item is not a
				// Paragraph": form fields fill the remaining space, or the full width on a new
				// line when less than half is left. With width 240, lineWidth 150 leaves 90 < 120,
				// so the field gets 240 and the line is flushed; lineWidth 100 leaves 140, which
				// the field takes.
				if ((((!(item.widthIsPercent)) && (item instanceof Paragraph)) == false)) {
					if (wleft < (width >> 1)) {
						item.setWidthOnly(width);
						flushLine();
					} else {
						item.setWidthOnly(wleft);
					}
				}
			}
		}

		if (container instanceof Paragraph) {
			// A Paragraph container with getWrap() never wraps here, so its line may grow past
			// width.
			if (((Paragraph) this.container).getWrap() == false) {
				// Requiring lineWidth > horizontalGap keeps an empty line from being flushed when
				// a single item is wider than width; that item overflows on its own line.
				if (lineWidth + item.getOuterWidth() > width && lineWidth > horizontalGap) {
					flushLine();
				}
			}
		} else {
			if (lineWidth + item.getOuterWidth() > width && lineWidth > horizontalGap) {
				flushLine();
			}
		}

		if (item instanceof TextItem) {
			lineWidth += item.getOuterWidth() + blockGap;
		} else if (item instanceof Paragraph) {
			lineWidth += item.getOuterWidth();
		} else {
			lineWidth += item.getOuterWidth() + horizontalGap;
		}

		items.add(item);
		lineHeight = Math.max(lineHeight, item.getOuterHeight());
		// A Divider always ends the line it was added to.
		if (item instanceof Divider) {
			newLine();
		}

		// Remaining space on the pending line; negative when an item overflows.
		return this.width - this.lineWidth;
	}

	/**
	 * After dispose the layout must not be used: items is null, and only resetContent checks for
	 * that.
	 */
	@Override
	public void dispose() {
		this.container = null;
		this.items = null;
		this.owner = null;

	}

	/**
	 * Shallow copy: the clone shares items, container, owner and radioGroups with the original.
	 * Returns null only if Object.clone throws.
	 */
	@Override
	public Object clone() {
		Object object = null;
		try {
			object = (FlowLayout) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return object;
	}

}
