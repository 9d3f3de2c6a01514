package com.calvolia.lcdui;

import android.graphics.Typeface;
import com.calvolia.adapter.LineWrapper;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.config2.Strings;
import com.calvolia.request.HttpRequest2;
import com.calvolia.request.RequestBase;
import com.calvolia.request.RequestFactory;
import com.calvolia.settings.AppSettings;
import com.calvolia.util.DomUtils;
import com.calvolia.util.StringUtils;
import java.util.ArrayList;
import java.util.List;

public class ComponentBuilder {

	public static boolean initialized = false;

	public static void loadOptions(Object listNode,
			SelectBox optionField, Screen callback) {
		// With anchorV 64, the children become menu items in the dropdown, and none of the option
		// settings below apply. They are attached only when the container is an ActiveItemHolder.
		if (optionField.anchorV == 64) {
			MenuItem2[] entries = parseMenuItems(listNode, null,
					callback);
			if (optionField.container != null
					&& optionField.container instanceof ActiveItemHolder) {
				optionField.dropdownContainer.attachItems(entries, true);
			}
			return;
		}
		String writeable = DomUtils.getAttr(listNode, "writeable", "false");
		optionField.customInputEnabled = Boolean.parseBoolean(writeable);
		String changeMode = "normal";
		if ("normal".equals(changeMode)) {
			optionField.hasChanged = true;
		} else {
			optionField.hasChanged = false;
		}
		optionField
				.setCustomInputEnabled(Boolean.parseBoolean(writeable));
		String readonly = DomUtils.getAttr(listNode, "readonly", "false");
		// Accepts the HTML-style readonly="readonly" as well as "true".
		if ("readonly".equals(readonly)) {
			readonly = "true";
		}
		optionField.setReadOnly(Boolean.parseBoolean(readonly));

		int total = DomUtils.getChildCount(listNode);
		for (int i = 0; i < total; i++) {
			Object child = DomUtils.getChild(listNode, i);
			if (!DomUtils.isElement(child)) {
				continue;
			}
			String entryType = DomUtils.getTagName(child);

			MenuItem2 entry = new MenuItem2();
			entry.setMode(1);
			entry.setItemHeight(Dimens.current().getSize());
			entry.setListener(optionField);
			// The tag name is the initial label; loadAttributes may replace it.
			entry.setLabel(entryType);
			entry.loadAttributes(child, callback);
			entry.setHref(DomUtils.getAttr(child, "href", null));
			entry.setCache(DomUtils.getAttr(child, "cache", null));
			entry.setPrefetch("true"
					.equals(DomUtils.getAttr(child, "prefetch")));
			entry.setTarget(UiManager.normalizeTarget(DomUtils
					.getAttr(child, "target")));
			entry.optionValue = DomUtils.getAttr(child, "value",
					null);
			entry.setSelected(DomUtils.getAttr(child, "selected",
					"false").equals("true"));
			if (entry.isSelectedOption()) {
				optionField.setDisplayText(entry.getLabel());
				optionField.setSelectValue(entry.optionValue);
				optionField.setValueText(entry.getLabel());
				optionField.setOptionPair(new String[] { entry.getLabel(),
						entry.optionValue });
				if (optionField.selectedItem != null) {
					optionField.selectedItem.setSelected(false);
				}
				optionField.selectedItem = entry;
			}
			// Child 0 becomes the default selection. A later child marked selected replaces it and
			// clears the earlier entry's selected flag.
			if (total > 0 && i == 0) {
				optionField.setSelectValue(entry.optionValue);

				optionField.setValueText(entry.getLabel());
				optionField.setOptionPair(new String[] { entry.getLabel(),
						entry.optionValue });

				optionField.setDisplayText(entry.getLabel());

				optionField.selectedItem = entry;
				entry.setSelected(true);
			}
			bindEvents(entry, child);
			optionField.setCurrentItem(entry);
		}
	}

	protected synchronized static ArrayList<Integer> layoutLines(int startX,
			int startY, int lineGap, boolean draw,
			ArrayList<ItemContainer> chunks,
			ArrayList<TextFragment> fragments, ItemBase owner,
			boolean lastLinePart, boolean forceBold, int maxLines,
			Object g) {
		// lineGap is the available width, so right is the exclusive right edge. For example, with
		// startX 10 and lineGap 100, right is 110. A piece of width 40 at curX 80 reaches 120, so
		// it wraps to left 10 and curX becomes 50.
		int right = startX + lineGap;
		int curX = startX;
		int rowH = 0;
		int top = startY;
		int rows = 1;
		ArrayList<Integer> rowHeights = new ArrayList<Integer>();
		ArrayList<TextFragment> rowFragments = new ArrayList<TextFragment>();
		for (int i = 0; i < chunks.size(); i++) {
			ItemContainer chunk = chunks.get(i);
			if (i == 0) {
				// The font height measured here serves as the row height. The first row is placed
				// one font height plus spacing below startY's row origin.
				rowH = GraphicsHelper.measureWidth(chunk.nativeFont);
				top = rowH + IconItem.spacing;
			}
			if (!chunk.text.equals("")) {
				ArrayList<String> pieces = new ArrayList<String>();
				Object font;
				if (forceBold) {
					font = GraphicsHelper.createFont(
							0,
							GraphicsHelper.getStyle(chunk.nativeFont) | 1,
							GraphicsHelper.getSize(chunk.nativeFont));
				} else {
					font = chunk.nativeFont;
				}
				chunk.text = chunk.text.replace('\r', ' ');
				chunk.text = chunk.text.replace('\n', ' ');
				chunk.text = chunk.text.trim();
				// Only the first wrapped line gets the room left on the current row; the following
				// lines get the full lineGap.
				LineWrapper.create()
						.wrapTo(pieces, chunk.text,
								lineGap - (curX - startX), lineGap,
								font, 0, false, false, true, draw, g, -1);
				if (pieces != null && pieces.size() > 0) {
					for (int j = 0; j < pieces.size(); j++) {
						String part = pieces.get(j);
						if (part == null || part.trim().equals("")) {
							continue;
						}
						TextFragment fragment = new TextFragment(null);
						fragment.setText(part);
						fragment.color = chunk.color;
						fragment.setFont(font);
						rowH = Math.max(rowH,
								GraphicsHelper.measureWidth(font));
						fragment.left = curX;
						fragment.top = top;
						int partWidth = GraphicsHelper.measureText(
								font, part, g);
						if (curX + partWidth > right) {
							rowHeights.add(PlatformUtil2.toInteger(rowH));
							for (int k = 0; k < rowFragments.size(); k++) {
								TextFragment frag = rowFragments
										.get(k);
								frag.top = top;
							}
							rowFragments.clear();
							rows += 1;
							// Once the row count passes maxLines, the method returns at once.
							// Later pieces are dropped, and the height of the row being built is
							// not added to the result.
							if (rows > maxLines) {
								return rowHeights;
							}
							top += rowH + IconItem.spacing
									* 2;
							fragment.left = startX;
							curX = fragment.left + partWidth;
							fragment.top = top;
							fragments.add(fragment);
							rowFragments.add(fragment);
						} else {
							fragments.add(fragment);
							rowFragments.add(fragment);
							if (curX + partWidth <= right) {
								curX += partWidth;
							}
						}
					}
				}
			}
		}
		// Closes the last open row. Its height is always added, so the result has at least one
		// entry, even when chunks is empty.
		for (int k = 0; k < rowFragments.size(); k++) {
			TextFragment frag = rowFragments.get(k);
			frag.top = top;
		}
		rowFragments.clear();
		rowHeights.add(PlatformUtil2.toInteger(rowH));
		return rowHeights;
	}

	public static void layoutItem(int image_width, int boundsWidth,
			boolean normal, ItemBase owner, Object g) {
		layoutMode = 1;
		ArrayList<Integer> headerHeights = null;
		ArrayList<Integer> bottomHeights = null;
		ArrayList<Integer> footerHeights = null;
		if (owner.leadItems != null) {
			owner.leadFragments = new ArrayList<TextFragment>();
			if (owner instanceof InfoItem) {
				InfoItem infoItem = (InfoItem) owner;
				// InfoItems in state 0 draw their single lead line in bold. The lead line width
				// excludes the trailing area.
				if (infoItem.state == 0) {
					headerHeights = layoutLines(
							image_width,
							0,
							boundsWidth
									- owner.trailWidth,
							false, owner.leadItems,
							owner.leadFragments, owner,
							false, true, 1, g);
				} else {
					headerHeights = layoutLines(
							image_width,
							0,
							boundsWidth
									- owner.trailWidth,
							false, owner.leadItems,
							owner.leadFragments, owner,
							false, false, 1, g);
				}
			} else {
				headerHeights = layoutLines(image_width,
						0,
						boundsWidth
								- owner.trailWidth,
						false, owner.leadItems,
						owner.leadFragments, owner,
						false, false, 1, g);
			}
		}
		// When a trail width is reserved but there are no trail items, the method returns here. In
		// that case center layout and vertical alignment do not happen.
		if (owner.trailWidth > 0) {
			if (owner.trailItems == null) {
				return;
			}
			owner.trailFragments = new ArrayList<TextFragment>();
			footerHeights = layoutLines(image_width
					+ boundsWidth - owner.trailWidth,
					0, owner.trailWidth, false,
					owner.trailItems, owner.trailFragments, owner,
					false, false, 1, g);
		}
		if (owner.centerItems == null) {
			if (owner.owner instanceof GridMenu) {
				owner.layoutMode = 2;
			} else {
				owner.layoutMode = 1;
			}
		} else {
			// When hasCenter is false, centerFragments keeps whatever it held before and is still
			// offset during alignment.
			if (owner.hasCenter) {
				owner.centerFragments = new ArrayList<TextFragment>();
				bottomHeights = layoutLines(image_width, 0,
						boundsWidth, false,
						owner.centerItems,
						owner.centerFragments, owner,
						false, false, 2, g);
			}
			// Resets the static layoutMode only when center items exist. If the method returned
			// early above, or centerItems is null, the value stays 1.
			layoutMode = 0;

		}
		alignLines(owner, headerHeights, footerHeights,
				bottomHeights);
	}

	private static void alignLines(ItemBase owner,
			ArrayList<Integer> headerHeights,
			ArrayList<Integer> footerHeights,
			ArrayList<Integer> bottomHeights) {
		if (owner != null) {
			int available = owner.getAvailableWidth();
			int headerH = 0;
			if (headerHeights != null && headerHeights.size() > 0) {
				Object cellObj = headerHeights.get(0);
				if (cellObj instanceof Integer) {
					headerH = (Integer) cellObj;
				}
			}
			int footerH = 0;
			if (footerHeights != null && footerHeights.size() > 0) {
				Object cellObj = footerHeights.get(0);
				if (cellObj instanceof Integer) {
					footerH = (Integer) cellObj;
				}
			}
			int sidesHeight = Math.max(headerH, footerH)
					+ IconItem.spacing * 2;
			int oneLineHeight = 0;
			// Only the first two center rows count, matching the two-line limit layoutItem passes
			// for the center.
			if (bottomHeights != null && bottomHeights.size() > 0) {
				Object cellObj = bottomHeights.get(0);
				if (cellObj instanceof Integer) {
					oneLineHeight = ((Integer) cellObj) + IconItem.spacing * 2;
				}
				if (bottomHeights.size() > 1) {
					cellObj = bottomHeights.get(1);
					if (cellObj instanceof Integer) {
						oneLineHeight += ((Integer) cellObj)
								+ IconItem.spacing * 2;
					}
				}
			}
			// Splits the leftover height evenly above and below the content. For example, with
			// available 100, header 20, footer 16 and spacing 4, sidesHeight is 28. Two center
			// lines of 18 give 2 × (18 + 8) = 52, so the space is (100 - 52 - 28) / 2 = 10. The
			// result goes negative when the content is taller than the item, which moves the
			// fragments up.
			int spaceBetweenLines = (available - oneLineHeight - sidesHeight)
					/ 2;

			offsetFragments(owner.leadFragments, spaceBetweenLines, 0);
			offsetFragments(owner.trailFragments, spaceBetweenLines,
					0);
			// Center text sits below the side rows, so it is shifted by both the gap and
			// sidesHeight. With the numbers above, that is 10 + 28 = 38.
			offsetFragments(owner.centerFragments, spaceBetweenLines,
					sidesHeight);
		}

	}

	private static void offsetFragments(ArrayList<TextFragment> fragments,
			int spaceBetweenLines, int headerHeight) {
		if (fragments != null) {
			for (int i = 0; i < fragments.size(); i++) {
				TextFragment fragment = fragments.get(i);
				fragment.top = fragment.top
						+ spaceBetweenLines + headerHeight;
			}
		}
	}

	/** Builds the page's menu items from the child nodes and appends the standard navigation items. */
	public static void attachChildren(Object listElement,
			Page page, Screen callback) {
		MenuItem2[] entries = null;
		if (listElement != null) {
			entries = parseMenuItems(listElement, page, callback);
		} else {
			if (page != null) {

				if (FrameManager.recycleEnabled == true) {
					page.setFrame(FrameManager.getInstance().closeFrame);
				}
				page.setTitle(Strings.defaultTitle);
				page.titleBar.setHeight(Dimens.get().getBarHeight());

			}
		}
		// nav injection
		boolean isCloseFrame = false;
		// The close entry is left out when the page already shows the close frame, or when there
		// is no page.
		if (page != null) {
			Object pageFrame = page.getScreen();
			if (pageFrame.equals(FrameManager.getInstance().closeFrame)) {
				isCloseFrame = true;
			}
		} else {
			isCloseFrame = true;
		}
		MenuItem2[] injectedEntries;
		// The help, home and close entries are shared objects reused on every page, so their
		// sibling links are cleared before each attach. The frame cache entry is added only when
		// there is a previous frame.
		if (FrameManager.getInstance().previousFrame == null) {
			FrameManager.getInstance().helpFrame.nextSibling = null;
			FrameManager.getInstance().helpFrame.prevSibling = null;
			FrameManager.getInstance().homeFrame.nextSibling = null;
			FrameManager.getInstance().homeFrame.prevSibling = null;
			if (isCloseFrame) {
				injectedEntries = new MenuItem2[] {
						FrameManager.getInstance().helpFrame,
						FrameManager.getInstance().homeFrame };
			} else {
				injectedEntries = new MenuItem2[] {
						FrameManager.getInstance().helpFrame,
						FrameManager.getInstance().homeFrame,
						FrameManager.getInstance().closeFrame };

			}
		} else {
			FrameManager.getInstance().helpFrame.nextSibling = null;
			FrameManager.getInstance().helpFrame.prevSibling = null;
			FrameManager.getInstance().homeFrame.nextSibling = null;
			FrameManager.getInstance().homeFrame.prevSibling = null;
			if (isCloseFrame) {
				if (entries != null) {
					boolean isNormalFrame = true;
					for (int i = 0; i < entries.length; i++) {
						MenuItem2 item = entries[i];
						if (item != null && item.getLabel() != null) {
							String itemFrame = item.getLabel();
							if (Strings.homeName.equals(itemFrame)) {
								isNormalFrame = false;
								break;
							}
						}
					}
					if (isNormalFrame == false) {
						injectedEntries = new MenuItem2[] {
								FrameManager.getInstance().frameCache,
								FrameManager.getInstance().helpFrame,
								FrameManager.getInstance().homeFrame };
					} else {
						injectedEntries = new MenuItem2[] {
								FrameManager.getInstance().frameCache,
								FrameManager.getInstance().helpFrame,
								FrameManager.getInstance().homeFrame };
					}
				} else {
					injectedEntries = new MenuItem2[] {
							FrameManager.getInstance().frameCache,
							FrameManager.getInstance().helpFrame,
							FrameManager.getInstance().homeFrame };
				}
			} else {
				injectedEntries = new MenuItem2[] {
						FrameManager.getInstance().frameCache,
						FrameManager.getInstance().helpFrame,
						FrameManager.getInstance().homeFrame,
						FrameManager.getInstance().closeFrame };

			}
		}
		// Parsed entries always come first and the injected navigation entries follow. Without a
		// page, nothing is stored.
		if (page != null) {
			if (entries == null) {
				page.items = new MenuItem2[injectedEntries.length];
				System.arraycopy(injectedEntries, 0, page.items, 0, injectedEntries.length);
			} else {
				page.items = new MenuItem2[entries.length
						+ injectedEntries.length];
				System.arraycopy(entries, 0, page.items, 0, entries.length);
				System.arraycopy(injectedEntries, 0, page.items, entries.length,
						injectedEntries.length);
			}
		}
	}

	public static ItemContainer createAnchor(String text, Object font,
			int color, String href, String target, Element element) {
		final ItemContainer anchor = new ItemContainer();
		anchor.owner = element;
		// Stores a separate String built from the given text, which must not be null.
		anchor.text = new StringBuffer(text).toString();
		if (font != null) {
			anchor.nativeFont = font;
		}
		anchor.color = color;
		anchor.setHref(href);
		anchor.setTarget(target);
		anchor.setListener(new ClickListener() {
			@Override
			public void componentClick(Component comp, int offsetX,
					int offsetY, int touchCount) {
				// On click, a valid URL becomes an HTTP request, and its cache control is copied
				// only when HttpRequest2 accepts the value. Any other string goes to a bridge
				// request. In both cases the anchor's target window is applied.
				anchor.resetState();
				String fileName = anchor.getClickUrl();
				RequestBase request;
				if (StringUtils.isValidUrl(fileName)) {
					HttpRequest2 http = RequestFactory
							.createHttpRequest(AppSettings.extraInfo);
					request = http;
					http.setUrl(fileName);
					String cacheControl = anchor
							.getCacheControl();
					if (HttpRequest2.isValidCacheControl(cacheControl)) {
						http.cacheControl = cacheControl;
					}
				} else {
					request = RequestFactory
							.createBridgeRequest(
									fileName,
									AppSettings.extraInfo);
				}
				request.setWindowTarget(anchor.getTarget());
				UiManager.getInstance().dispatchRequest(request);
			}
		});
		return anchor;
	}

	public static void addTextLines(List<Element> container, String content,
			Object font, int forColor, String fontFace, Typeface typeface,
			String fontSize, String marginLeft, String marginRight,
			boolean isParagraph) {
		// content must not be null. Tabs and carriage returns become spaces, so only '\n'
		// separates lines.
		content = content.replace('\t', ' ');
		content = content.replace('\r', ' ');
		int lineStart = 0;

		if (isParagraph) {
			for (int i = 0; i < content.length(); i++) {
				char c = content.charAt(i);
				if (c != '\n') {
					continue;
				}
				// In paragraph mode, each newline closes a text container and adds a LineBreak
				// after it. Outside paragraph mode, newlines stay inside the single container.
				String chunk = content.substring(lineStart, i);
				lineStart = i + 1;

				ItemContainer textContainer = new ItemContainer();
				textContainer.text = chunk;
				textContainer.nativeFont = font;
				textContainer.color = forColor;
				textContainer.kind = "font";
				textContainer.fontName = fontFace;
				textContainer.typeface = typeface;
				textContainer.setFontSize(fontSize);
				GraphicsHelper
						.setFont(
								textContainer.typeface,
								textContainer.fontSize);
				container.add(textContainer);
				container.add(new LineBreak());
			}
		}

		// The text after the last newline is always added, even when it is empty, for example when
		// the content ends with '\n'.
		ItemContainer textContainer = new ItemContainer();
		textContainer.text = content.substring(lineStart,
				content.length());
		textContainer.kind = "font";
		textContainer.nativeFont = font;
		textContainer.color = forColor;
		textContainer.fontName = fontFace;
		textContainer.typeface = typeface;
		textContainer.setFontSize(fontSize);
		GraphicsHelper
				.setFont(textContainer.typeface,
						textContainer.fontSize);
		container.add(textContainer);
	}

	public static int layoutText(int width, int itemType, byte orient,
			Container container, ItemContainer item, Object g) {
		item.cells.clear();
		if (item.text != null) {
			String[] lines = StringUtils.split(
					item.text, "\n");
			if (lines != null) {
				ArrayList<Object> ranges = new ArrayList<Object>();
				int offset = 0;
				int lineskip = "\n".length();
				for (int i = 0; i < lines.length; i++) {
					ArrayList<int[]> pieces = new ArrayList<int[]>();
					LineWrapper.create()
							.wrapRanges(pieces, lines[i],
									width, itemType,
									item.nativeFont,
									0, true, true,
									item.fontSize);
					for (int j = 0; j < pieces.size(); j++) {
						int[] range = (int[]) pieces.get(j);
						// Wrapped ranges are relative to their own line, so they are shifted into
						// whole-text positions. For example, with lines "ab" and "cde", the second
						// line starts at offset 2 + 1 = 3, counting the removed newline.
						range[0] += offset;
						range[1] += offset;
						ranges.add(range);
					}
					offset += lineskip;
					offset += lines[i].length();
					if (i != lines.length - 1) {
						ranges.add("\n");
					}
				}
				if (ranges.size() == 0
						&& (orient == 0
								|| orient == 3)) {
					ranges.add("");
				} else if (item.cells.size() == 0) {
					ranges.add("");
				}
				boolean first = true;
				TextItem prevCell = null;
				for (int i = 0; i < ranges.size(); i++) {
					Object range = ranges.get(i);
					if (range instanceof String
							&& ((String) range).equals("\n")) {
						if (container instanceof Paragraph) {
							Paragraph tempContainer = (Paragraph) container;
							tempContainer.layoutEngine.refresh();
						} else if (container instanceof HtmlContainer) {
							HtmlContainer tempContainer = (HtmlContainer) container;
							tempContainer.layoutEngine.refresh();
						}
						continue;
					}
					int[] range2;
					// Any marker that is not an int[] range, such as the empty string added above,
					// fails this cast. It falls back to the range {0, 0}, which makes an empty
					// cell.
					try {
						range2 = (int[]) ranges.get(i);
					} catch (Exception e) {
						range2 = new int[] { 0, 0 };
					}
					TextItem cell = new TextItem();
					String textLine = item.text.substring(
							range2[0], range2[1]);
					cell.attachNative(item.nativeFont);
					cell.fontHandle = GraphicsHelper
							.toFontHandle(item.fontSize);
					cell.setText2(textLine);
					cell.setTextColor(item.getTextColor());
					if (item.color == -1) {
						if (item.layoutKind == 1) {
							cell.setBgColor(ColorPalette.ACCENT);
						} else if (item.layoutKind == 2) {

							cell.setBgColor(ColorPalette.TEXT);

							if (item instanceof ItemGroup) {
								cell.setValue(((ItemGroup) item).getValue());
							}
						} else if (item.layoutKind == 0) {
							cell.setBgColor(ColorPalette.TEXT);
						}
					} else {
						cell.setBgColor(item.color);
					}

					cell.setAutoFit(true);
					cell.textRange = range2;
					cell.container = container;
					cell.attachTo(item);
					if (first) {
						first = false;
						// The first cell takes the orientation as its layout mode and gets a
						// preferred width. Mode 2 uses the large size for alignment 2 and the
						// normal size otherwise. Mode 1 uses the compact and compactLarge sizes in
						// the same way.
						cell.setLayoutMode(orient);
						if (cell.getLayoutMode() == 2) {
							// preferred width is the font height or the theme size, whichever is larger
							ItemGroup gitem = null;
							if (item instanceof ItemGroup) {
								gitem = (ItemGroup) item;
								cell.setAlignment(gitem.getAlignment());
							}
							if (gitem != null
									&& gitem.getAlignment() == 2) {
								if (GraphicsHelper
										.measureWidth(item.nativeFont) > Dimens
										.large().getSize()) {
									cell.preferredWidth = GraphicsHelper
											.measureWidth(item.nativeFont);
									cell.setPreferredWidth(cell.preferredWidth);
								} else {
									cell.preferredWidth = Dimens.large()
											.getSize();
									cell.setPreferredWidth(cell.preferredWidth);
								}

							} else if (GraphicsHelper
									.measureWidth(item.nativeFont) > Dimens
									.normal().getSize()) {
								cell.preferredWidth = GraphicsHelper
										.measureWidth(item.nativeFont);
								cell.setPreferredWidth(cell.preferredWidth);
							} else {
								cell.preferredWidth = Dimens.normal()
										.getSize();
								cell.setPreferredWidth(cell.preferredWidth);
							}
						}
						if (cell.getLayoutMode() == 1) {
							// preferred width is the font height or the theme size, whichever is larger
							ItemGroup gitem = null;
							if (item instanceof ItemGroup) {
								gitem = (ItemGroup) item;
								cell.setAlignment(gitem.getAlignment());
							}

							if (gitem != null
									&& gitem.getAlignment() == 2) {
								if (GraphicsHelper
										.measureWidth(item.nativeFont) > Dimens
										.compact().getSize()) {
									cell.preferredWidth = GraphicsHelper
											.measureWidth(item.nativeFont);
									cell.setPreferredWidth(cell.preferredWidth);
								} else {
									cell.preferredWidth = Dimens.compact()
											.getSize();
									cell.setPreferredWidth(cell.preferredWidth);
								}
							} else if (GraphicsHelper
									.measureWidth(item.nativeFont) > Dimens
									.compactLarge().getSize()) {
								cell.preferredWidth = GraphicsHelper
										.measureWidth(item.nativeFont);
								cell.setPreferredWidth(cell.preferredWidth);
							} else {
								cell.preferredWidth = Dimens
										.compactLarge().getSize();
								cell.setPreferredWidth(cell.preferredWidth);
							}
						}
						cell.setContentWidth(cell.fitContentWidth());
					} else if (i == item.cells.size() - 1) {
					}
					cell.setAutoFit(orient == 1 || orient == 2);
					if (orient == 3) {
						cell.setLayoutMode(orient);
					}
					// addCell returns the width that is passed back to the caller, so the width
					// returned reflects the last cell added.
					width = container.addCell(cell);
					item.cells.add(cell);

					// Cells become focusable links when the item has a click URL, or when orient
					// is 1 or 2. Such cells are chained to the previous interactive cell.
					if (item.getClickUrl() != null

							|| orient == 1
							|| orient == 2) {
						if (item.getClickUrl() != null) {
							cell.setLabel(item.getClickUrl());
							cell.target = item.getTarget();
						}
						cell.setInteractive(true);

						cell.setIndex(ranges.size());

						cell.prevSibling2 = prevCell;
						if (prevCell != null) {
							prevCell.nextSibling2 = cell;
						}
						cell.attachNative(item.nativeView);
						if (item instanceof ItemGroup) {
							cell.setValue(((ItemGroup) item).getValue());
						}

						cell.setFocused(item.isFocusable());
					} else {
						cell.setFocused(false);
					}
					try {
						if (container instanceof Paragraph) {
							Paragraph tempContainer = (Paragraph) container;
							// A paragraph whose text is "1" and that has line breaking set shows
							// only its first cell. An ellipsis is appended after that cell and the
							// loop stops when there are more than two ranges.
							if ("1".equals(tempContainer.getText())
									&& tempContainer.getLineBreak()
									&& ranges.size() > 2) {
								tempContainer.appendEllipsis(cell,
										"\u2026");
								break;
							}
						}
						prevCell = cell;
					} catch (Exception e) {
						e.printStackTrace();
						prevCell = cell;
					}
				}
				// ItemGroup items are not relaid here.
				if (!(item instanceof ItemGroup)) {
					item.relayout();
				}
			}
		}
		return width;
	}

	public static int parseWidth(String val, Component item) {
		if (val == null || "".equals(val)) {
			item.widthIsPercent = false;
		} else {
			try {
				item.widthIsPercent = true;
				// A percentage is applied to the computed full width, for example "50%" of 320
				// gives 160. This cast requires the item to be an Element.
				if (val.endsWith("%")) {
					item.widthPercent = parseNumber(
							val.substring(0, val.lastIndexOf("%")),
							-1);
					int fullWidth = computeWidth((Element) item);
					item.width = (int) (fullWidth
							* item.widthPercent / 100f);
				} else {
					item.widthPercent = -1;
					// "12px" and "12" both give 12.
					if (StringUtils.hasSuffix(val, "px")) {
						item.width = (int) ComponentBuilder
								.parseNumber(
										val.substring(0,
												val.length() - 2),
										0);
					} else {
						item.width = (int) ComponentBuilder
								.parseNumber(val, 0);
					}
				}
				item.widthValue = item.width;
				item.setWidth(item.width);
			} catch (Exception e) {
				item.widthIsPercent = false;
			}
		}
		return item.width;
	}

	// set to 1 when layoutItem starts, back to 0 once its center lines are handled
	public static byte layoutMode = 0;

}
