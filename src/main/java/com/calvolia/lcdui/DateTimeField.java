/*
 * Implements a date and time input field that stores its value as a fixed-layout string and offers
 * three ways to change it: a wheel dialog of year/month/day or hour/minute columns, a platform
 * picker when theme is "native", and digit-by-digit key editing that clamps each digit by its
 * position. Raw text from readAttributes or applyValue passes through parseValue (formatDate,
 * formatMonth or formatTime, then buildDateBuffer or buildTimeBuffer) and validateValue, whose
 * updateFields splits the result into the per-part texts and segment starts. Clicking the field
 * runs updateFields, buildColumns and layoutColumns in that order; confirming the dialog writes
 * the column keys back into value and text5. Key editing keeps a typed prefix in editBuffer over
 * text5, and commitEdit merges it back. The type byte picks the layout: 0 date, 5 year-month, 1
 * hour:minute, 2 hour:minute:second, 3 and 4 date plus time.
 */
package com.calvolia.lcdui;

import android.text.TextUtils;
import android.view.KeyEvent;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.config2.Strings;
import com.calvolia.css.CssStyleDeclaration;
import com.calvolia.css.CssUtils;
import com.calvolia.net2.Callback;
import com.calvolia.util.DomUtils;
import com.calvolia.util.StringUtils;

import java.util.Calendar;

public class DateTimeField extends Component implements Callback, ClickListener, ContentProvider {
	private byte type = 0;
	/**
	 * Digits typed so far during key editing; paint draws it and then the rest of text5 from the
	 * buffer's length onward, so the buffer always stands in for the start of the shown string.
	 */
	private String editBuffer = "";
	/**
	 * Normalized value returned by getValue; applyValue sets it to the empty string when the field
	 * is set to null.
	 */
	public String value;
	/**
	 * The defaults 1800 and 9999 also act as markers for "no range given": formatDate and
	 * formatMonth replace them with a window of ten years either side of the parsed year.
	 */
	public String startYear = "1800";
	public String endYear = "9999";
	public boolean writable = false;
	/** The other part of the same DateTimeItem: the time field of a date, the date field of a time. */
	public Component linkedDateField, linkedTimeField;
	/**
	 * Character index into text5 while key editing; inputDigit pulls it back to length - 1 once it
	 * passes the end.
	 */
	public int cursor;
	// 是否处于逐位编辑状态，在commitEdit()中置为false，在onKey()中置为true
	private boolean editing = false;
	private boolean leapYear = false;
	/**
	 * Index into segmentStarts of the part the cursor is in; moveForward and moveBackward step it
	 * and wrap at both ends.
	 */
	private int fieldIndex = 0;
	public boolean valid = true;
	/**
	 * Saved copy of the parsed value, set by setData, that restoreText goes back to.
	 */
	private String data = null;
	private int textX = 0;
	private int availableWidth = 0;
	public String text5; // input数据初值，若为时间，类似于19:00；若为日期，类似于1999-11-18
	public int length; // 实例串的总长度
	public static final int cellPadding = DisplayConfig.scale * 1; // 间距
	public static final int cellMargin = DisplayConfig.scale * 1;
	/**
	 * Top-left corner of the dialog, recomputed by initPanel each time a panel is made.
	 */
	public static int offsetX3;
	public static int offsetY3;
	/**
	 * One title-bar height plus a margin above and below; contentHeight adds padding on both sides
	 * and becomes the component height in the constructor.
	 */
	protected static final int fieldHeight = DisplayConfig.titleBarHeight + DateTimeField.cellMargin * 2;
	protected static final int contentHeight = DateTimeField.fieldHeight + Dimens.padding * 2;
	public static Object font = GraphicsHelper.setFontSize(GraphicsHelper.getDefaultFont(), 0);
	public static int charWidth = GraphicsHelper.charWidth(DateTimeField.font, '8'); // 单个字符的宽度
	/**
	 * Subtraction binds tighter than the shift, so this is (contentHeight - fontHeight) / 2, which
	 * centers the text vertically.
	 */
	private static final int textOffsetY = DateTimeField.contentHeight
			- GraphicsHelper.getFontHeight(DateTimeField.font) >> 1;
	/**
	 * Width of the icon slot, reserved at the right edge for the picker icon and subtracted from
	 * the text area in paint and added in sizeToContent.
	 */
	public static int lineHeight = Dimens.iconSlot().getWidth();
	/**
	 * Set when a day tens digit above 2 is clamped to 2 in February, so that the following ones
	 * digit is forced to 9 in a leap year or 8 otherwise.
	 */
	public boolean leapDayFlag = false;
	/**
	 * Tens digits recorded by the clamp methods when they handle the tens position, so the
	 * matching ones digit can be limited afterwards (for example 12 months, 23 hours).
	 */
	private int monthTens;
	private int dayTens;
	private int hourTens;
	public int color = ColorPalette.defaultTextColor;
	public boolean isNull = false;
	/**
	 * paint overwrites this with the x position of the icon slot on every repaint.
	 */
	public static int rowHeight = DateTimeField.lineHeight;
	/**
	 * Parsed as (lineHeight - iconWidth) >> 1, the horizontal inset that centers the picker icon
	 * in its slot.
	 */
	public static final int labelOffsetX = DateTimeField.lineHeight - Dimens.pickerIcon().getWidth() >> 1;

	public int mode = 0;
	private int[] segmentStarts; // 各分量在串中的起始位置：日期为{0,5,8}，时间为{0,3}

	String align = " ";

	public DialogPanel panel = null;
	/**
	 * Wheel columns are created lazily by buildColumns on the first opening and only relabelled by
	 * updateColumn afterwards.
	 */
	public DateWheelList yearColumn = null;
	public DateWheelList monthColumn = null;
	public DateWheelList dayColumn = null;
	public DateWheelList hourColumn = null;
	public DateWheelList minuteColumn = null;

	/**
	 * Two-digit part strings (four digits for the year) cut from text5 by updateFields; they are
	 * blank spaces when isNull is set, and handleClick compares them by reference with the column
	 * keys.
	 */
	private String minuteText;
	private String monthText;
	private String dayText;
	private String hourText;
	private String yearText;

	public static String dateFormat = Strings.DATE_FORMAT_YMD;
	public static final int textY2 = DateTimeField.contentHeight
			- Dimens.pickerIcon().getHeight() >> 1;
	private EditListener listener2;
	public static int itemCount = 6; // 当前显示列表项个数为6
	/**
	 * With six items this is (6 - 1) >> 1 = 2, the index of the item that shows the current value.
	 */
	public static int centerIndex = DateTimeField.itemCount - 1 >> 1; // 选择中间项
	public int dialogStyle;
	public String dialogTitle;

	public String theme = "msc"; // 选择控件样式："msc"为自定义面板，"native"为本地控件
	public static String fontSize = "L";
	/**
	 * Set by readAttributes from the font-size keyword and passed to setFontSize on every paint.
	 */
	int fontSizeLevel = 0;

	/**
	 * The length of the sample string sets how many characters key editing may fill; the field
	 * also registers itself as its own click listener, so componentClick receives both clicks on
	 * the field and clicks on the dialog buttons.
	 */
	public DateTimeField(String s2, byte type) {
		this.text5 = s2;
		this.type = type;
		this.length = this.text5.toCharArray().length;
		this.setHeight(DateTimeField.contentHeight);
		setListener(this);
	}

	public String getData() {
		return this.data;
	}

	// 创建选择面板
	public void initPanel() {
		// 对话框居中显示
		DateTimeField.offsetX3 = DisplayConfig.screenWidth - DialogPanel.dialogWidth >> 1;
		// maxWidth is used as the dialog height here; half the leftover space goes above, for
		// example (800 - 400) >> 1 = 200.
		DateTimeField.offsetY3 = DisplayConfig.canvasHeight - DialogPanel.maxWidth >> 1;

		// The panel is built with the current theme, and its owner is set to this field; both
		// buttons report back here through componentClick.
		this.panel = new DialogPanel(null, DateTimeField.offsetX3, DateTimeField.offsetY3, DialogPanel.dialogWidth, DialogPanel.maxWidth, this.theme);
		this.panel.owner = this;

		boolean bool = true;
		this.panel.contentPanel.drawIcon = bool;

		this.panel.setButtonAlign(0);
		this.panel.createContainer(0, false, true);

		// 注册确定、取消按钮的监听
		this.panel.setConfirmListener(this);
		this.panel.setCancelListener(this);
	}

	// 日期创建年月日三列，时间创建时分两列
	public void buildColumns() {
		// A startYear or endYear that does not parse throws before the columns after it are built;
		// the catch below only logs it.
		try {
			if (this.type == 0) {
				// Width is split three ways and the remainder goes one pixel at a time to the
				// earlier columns; for 301 pixels the year gets 101, the month 100 and the day
				// 100.
				int updw = this.panel.popupContainer.widthValue / 3;
				int updo = this.panel.popupContainer.widthValue % 3;

				if (this.yearColumn == null) {
					int yearWidth;
					if (updo > 0) {
						yearWidth = updw + 1;
						updo = updo - 1;
					} else {
						yearWidth = updw;
					}
					this.yearColumn = new DateWheelList(yearWidth);
					this.yearColumn.setTextStyle(textStyle);
					this.yearColumn.key = this.yearText;
					int startYear = Integer.parseInt(this.startYear);
					int endYear = Integer.parseInt(this.endYear);
					this.yearColumn.minValue = startYear;
					this.yearColumn.maxValue = endYear;

					// The year column shows a scrollbar only in the YMD format, and the day column
					// gets the opposite setting; the month column always shows one.
					boolean bool = StringUtils.isEqual(DateTimeField.dateFormat,
							Strings.DATE_FORMAT_YMD);
					buildColumn(this.yearColumn, bool, 0, this.yearText);
				} else {
					updateColumn(this.yearColumn, this.yearText);
				}
				if (this.monthColumn == null) {
					int monthWidth;
					if (updo > 0) {
						monthWidth = updw + 1;
						updo = updo - 1;
					} else {
						monthWidth = updw;
					}
					this.monthColumn = new DateWheelList(monthWidth);
					this.monthColumn.setTextStyle(textStyle);
					this.monthColumn.key = this.monthText;
					buildColumn(this.monthColumn, true, 1, this.monthText);
				} else {
					updateColumn(this.monthColumn, this.monthText);
				}
				if (this.dayColumn == null) {
					this.dayColumn = new DateWheelList(updw);
					this.dayColumn.setTextStyle(textStyle);
					this.dayColumn.key = this.dayText;
					boolean bool = StringUtils.isEqual(DateTimeField.dateFormat,
							Strings.DATE_FORMAT_YMD);
					buildColumn(this.dayColumn, !bool, 2, this.dayText);
				} else {
					updateColumn(this.dayColumn, this.dayText);
				}
			} else if ((this.type == 1) || (this.type == 2)) {
				// 时间选择只有时、分两列
				int dw = this.panel.popupContainer.widthValue / 2;
				int dw_mi = this.panel.popupContainer.widthValue % 2;
				if (this.hourColumn == null) {
					if (dw_mi > 0) {
						int hourWidth = dw + 1;
						dw_mi = dw_mi - 1;
					}
					this.hourColumn = new DateWheelList(dw);
					this.hourColumn.setTextStyle(textStyle);
					this.hourColumn.key = this.hourText;
					boolean bool = true;
					// Mode 3 makes formatValue wrap hours over 0-23, and mode 4 below wraps
					// minutes over 0-59; both time columns get half the popup width.
					buildColumn(this.hourColumn, bool, 3, this.hourText);
				} else {
					updateColumn(this.hourColumn, this.hourText);
				}

				if (this.minuteColumn == null) {
					this.minuteColumn = new DateWheelList(dw);
					this.minuteColumn.setTextStyle(textStyle);
					this.minuteColumn.key = this.minuteText;
					boolean bool = false;
					buildColumn(this.minuteColumn, bool, 4, this.minuteText);
				} else {
					updateColumn(this.minuteColumn, this.minuteText);
				}
			}
		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
			MscLogger.logMessage("参数传递不正确。");
		}
	}

	/** 初始化选择列 */
	public void buildColumn(DateWheelList column, boolean drawScroll,
			int modeValue, String defaultValue) {
		// Item h shows value - centerIndex + h, so with centerIndex 2 a default month of "07"
		// gives 05, 06, 07, 08, 09, 10 with the default at index 2; a null or empty default counts
		// as 0 and is then wrapped by formatValue.
		if (column != null) {
			int value = defaultValue != null && !defaultValue.equals("") ? Integer
					.parseInt(defaultValue) : 0; // 获得默认值
			column.showScrollbar = drawScroll;
			column.setState(1);

			// Row height comes from the list item image unless the text style sets a positive line
			// height.
			int itemHeight = Dimens.getListItemImage().getHeight();
			if ((this.textStyle != null) && (this.textStyle.getLineHeight() > 0)) {
				itemHeight = this.textStyle.getLineHeight();
			}
			for (int h = 0; h < DateTimeField.itemCount; h++) {
				OptionItem item = new OptionItem();
				item.setTextStyle(textStyle);
				item.setWidth(column.getWidth());
				item.setMode(2);
				item.setModeValue(modeValue);
				item.setHeight(itemHeight);
				item.setLabel(formatValue(value, h, modeValue));
				column.appendItem(item, false);
			}
			// The column is one row shorter than the six items it holds, the same height
			// layoutColumns sets as contentMaxWidth.
			column.setHeight((DateTimeField.itemCount - 1)
					* itemHeight);
		}
	}

	// 按新的默认值刷新各列表项
	public void updateColumn(DateWheelList column, String defaultValue) {
		// Relabels the existing items around the new default using the numbering buildColumn uses.
		if (column != null) {
			int value = defaultValue != null && !defaultValue.equals("") ? Integer
					.parseInt(defaultValue) : 0; // 获得默认值

			for (int h = 0; h < column.childCount; h++) {
				MenuItem2 item = (MenuItem2) column.getChildAt(h);
				// Putting each item back at h times its height undoes any scroll offset left from
				// the last opening.
				item.setPositionY(item.getHeight() * h);
				item.setLabel(formatValue(value, h, item.modeValue));
			}
		}
	}

	/** 按总宽度为各列分配宽度 */
	public void setContentWidth(int selectedIndex) {
		// The parameter is the total width to share out; the split matches buildColumns, with
		// remainder pixels going to the earlier columns and fitItems resizing each column's items
		// to the new width.
		if (this.type == 0) {
			int updw = selectedIndex / 3;
			int updo = selectedIndex % 3;
			int nextStartIndex;
			if (this.yearColumn != null) {
				if (updo > 0) {
					nextStartIndex = updw + 1;
					updo = updo - 1;
				} else {
					nextStartIndex = updw;
				}
				this.yearColumn.setWidth(nextStartIndex);
				SoftKeyItem.fitItems(this.yearColumn,
						nextStartIndex);
			}
			if (this.monthColumn != null) {
				if (updo > 0) {
					nextStartIndex = updw + 1;
					updo -= 1;
				} else {
					nextStartIndex = updw;
				}
				this.monthColumn.setWidth(nextStartIndex);
				SoftKeyItem.fitItems(this.monthColumn,
						nextStartIndex);
			}
			if (this.dayColumn != null) {
				this.dayColumn.setWidth(updw);
				SoftKeyItem.fitItems(this.dayColumn,
						updw);
			}
		} else if ((this.type == 1) || (this.type == 2)) {
			int updw = selectedIndex / 2;
			int updo = selectedIndex % 2;
			int dw;
			int remaining;

			if (this.hourColumn != null) {
				if (updo > 0) {
					dw = updw + 1;
					remaining = updo - 1;
				} else {
					dw = updw;
					remaining = updo;
				}
				this.hourColumn.setWidth(dw);
				SoftKeyItem.fitItems(this.hourColumn, dw);
			}
			if (this.minuteColumn != null) {
				this.minuteColumn.setWidth(updw);
				SoftKeyItem.fitItems(this.minuteColumn,
						updw);
			}
		}
	}

	// 产生年月日时分列表项的文本，超出范围时循环
	public String formatValue(int startNum, int index, int modeValue) {
		// The value is offset from the default by the item's distance from the center row, then
		// wrapped into the range for its mode.
		int current = startNum - DateTimeField.centerIndex + index;
		if (modeValue == 0) {
			int startYearInt;
			int endYearInt;
			try {
				startYearInt = Integer.parseInt(this.startYear);
			} catch (Exception ex) {
				startYearInt = Integer.parseInt("1800");
				ex.printStackTrace();
			}

			try {
				endYearInt = Integer.parseInt(this.endYear);
			} catch (Exception ex) {
				endYearInt = Integer.parseInt("9999");
				ex.printStackTrace();
			}
			// Years wrap between startYear and endYear; with 1800..9999, 1799 becomes 9999 and
			// 10000 becomes 1800.
			if (current < startYearInt) {
				current = current + 1;
				current = endYearInt + (current - startYearInt);
			} else if (current > endYearInt) {
				current = current - 1;
				current = current - endYearInt + startYearInt;
			}
		} else if (modeValue == 1) {
			// Months wrap over 1-12, so 0 becomes 12 and -1 becomes 11.
			if (current < 1) {
				current = 12 + current;
			} else if (current > 12) {
				current = current - 12;
			}
		}

		else if (modeValue == 2) { // day
			// Days wrap over 1-31 whatever the month.
			if (current < 1) {
				current = 31 + current;
			} else if (current > 31) {
				current = current - 31;
			}
		}

		else if (modeValue == 3) { // hour
			// Hours wrap over 0-23, so -1 becomes 23 and 24 becomes 0.
			if (current < 0) {
				current = 23 + current + 1;
			} else if (current > 23) {
				current = current - 23 - 1;
			}
		} else if (modeValue == 4) { // minute
			if (current < 0) {
				current = 59 + current + 1;
			} else if (current > 59) {
				current = current - 59 - 1;
			}
		}
		String result;
		// Years are zero-padded to four digits, with zero or below shown as "0001"; the other
		// modes are padded to two digits.
		if (modeValue == 0) {
			if (current <= 0) {
				result = "0001";
			}

			else if (current < 10) {
				result = "000" + current;
			} else if (current < 100) {
				result = "00" + current;
			} else if (current < 1000) {
				result = "0" + current;
			} else {
				result = "" + current;
			}
		} else {
			result = current < 10 ? "0" + current : "" + current;
		}
		return result;
	}

	/** 设定dialog的标题 */
	public void updateHint() {
		// Types other than 0, 1 and 2 leave the hint null, and setHeadText receives null.
		String hint = null;
		if (this.type == 0) {
			hint = Strings.DATE_DIALOG_TITLE;
		} else if ((this.type == 1) || (this.type == 2)) {
			hint = Strings.TIME_DIALOG_TITLE;
		}

		if (hint != null) {
			hint = hint.trim();
		}

		this.panel.setHeadText(hint);
	}

	/** 设置面板的按钮，将各列放入面板并显示 */
	public void layoutColumns() {
		// Other popups are cleared, and the panel is closed first if it is already shown, so
		// reopening starts from a fresh layout.
		PopupManager.clearAllPopups();

		this.panel.refreshLayout();

		DialogManager.closeDialogAndRelayout(this.panel);

		this.panel.resetContent();
		updateHint();

		TextElement[] items = { this.panel.confirmButton, this.panel.cancelButton };
		this.panel.applyButtonStyle(items);
		this.panel.confirmButton.updateFocus(true, false);

		int itemHeight = Dimens.getListItemImage().getHeight();

		if ((this.textStyle != null) && (this.textStyle.getLineHeight() > 0)) {
			itemHeight = this.textStyle.getLineHeight();
		}

		// The content height matches the column height set in buildColumn, one row less than the
		// six items.
		this.panel.contentMaxWidth = itemHeight
				* (DateTimeField.itemCount - 1);

		if (this.type == 0) {
			// 按日期格式决定年月日各列的顺序
			Element[] items2;
			// The column order follows the date format, for example day, month, year for DMY; the
			// value written on confirm is always year-month-day.
			if (StringUtils.isEqual(DateTimeField.dateFormat, Strings.DATE_FORMAT_DMY)) {
				items2 = new Element[] { this.dayColumn, this.monthColumn,
						this.yearColumn };
			} else if (StringUtils.isEqual(DateTimeField.dateFormat,
					Strings.DATE_FORMAT_MDY)) {
				items2 = new Element[] { this.monthColumn, this.dayColumn,
						this.yearColumn };
			} else {
				items2 = new Element[] { this.yearColumn, this.monthColumn,
						this.dayColumn };
			}
			this.panel.setItems(items2);
		} else if ((this.type == 1) || (this.type == 2)) {
			Element[] items2 = { this.hourColumn, this.minuteColumn };
			this.panel.setItems(items2);
		}

		DialogManager.showDialog(this.panel);
	}

	@Override
	public void componentClick(Component component, int keyCode,
			int eventCode, int viewIndex) {
		// A click on the field opens a chooser; any other component is one of the dialog's
		// buttons.
		if (component instanceof DateTimeField) {
			if (!(StringUtils.isEmpty((Object) this.theme))) {
				if (this.theme.equals("native")) {
					showPicker();
				} else {
					// For a null field, isNull is cleared for a moment so updateFields and the
					// columns use the current date or time, then it is set again and the part
					// texts go back to blanks; handleClick reads isNull on confirm.
					if (this.isNull) {
						this.isNull = false;

						resetToNow();
						updateFields();

						buildColumns();
						layoutColumns();

						this.isNull = true;

						resetToNow();
						updateFields();
					} else {
						updateFields();
						buildColumns();
						layoutColumns();
					}
				}
			}
		} else {
			handleClick(component);
		}
	}

	private void showPicker() {
		String sDate = value;
		if (isNull) {
			sDate = StringUtils.format(Calendar.getInstance(), this.type);
		}
		// A null field opens the picker at the current date or time. The callback fires onchange
		// only if the text changed, and always repaints.
		GraphicsHelper.showDatePicker(sDate, dialogTitle, new Callback() {
			@Override
			public Object call(Object stObj) {
				String oldValue = DateTimeField.this.text5;
				// The picker's string is stored as both value and text5 without passing through
				// parseValue.
				DateTimeField.this.value = DateTimeField.this.text5 = (String) stObj;

				// 值有变化时才触发onchange
				if (!DateTimeField.this.text5.equals(oldValue)) {
					DateTimeField.this.isNull = false;
					if (DateTimeField.this.onChange != null || DateTimeField.this.changeAction != null) {
						// The change handler is deferred through StringUtils.post rather than
						// called inside the picker callback.
						StringUtils.post(new Runnable() {
							@Override
							public void run() {
								DateTimeField.this.fireChange(DateTimeField.this.onChange,
										DateTimeField.this.changeAction);
							}
						});
					}
				}
				TouchGuard.repaint();
				return null;
			}
		}, dialogStyle, getStartYear(), getEndYear());
	}

	private void handleClick(Component component) {
		boolean isAction = false;
		// The confirm button is matched by identity; any other component is handled as cancel.
		if (component == this.panel.confirmButton) {
			if (this.isNull) {
				this.isNull = false;
				// 同时更新关联的另一个日期/时间控件
				if (this.type == 0) {
					// Confirming a null date also brings the other half of the same item out of
					// null, filled with the current date or time, as does confirming a type 1 time
					// below.
					Component dateTime = this.linkedDateField;
					if (dateTime != null && dateTime instanceof DateTimeField) {
						((DateTimeField) dateTime).isNull = false;
						((DateTimeField) dateTime).resetToNow();
						((DateTimeField) dateTime).updateFields();
					}
				} else if (this.type == 1) {
					Component dateTime = this.linkedTimeField;
					if (dateTime != null && dateTime instanceof DateTimeField) {
						((DateTimeField) dateTime).isNull = false;
						((DateTimeField) dateTime).resetToNow();
						((DateTimeField) dateTime).updateFields();
					}
				}
			}

			if (this.yearColumn != null && this.monthColumn != null
					&& this.dayColumn != null) {
				// Strings are compared by reference, so isAction is false only when each part text
				// is the same object as its column key.
				isAction = !(this.yearText == this.yearColumn.key
						&& this.monthText == this.monthColumn.key && this.dayText == this.dayColumn.key);
				this.yearText = this.yearColumn.key;
				this.monthText = this.monthColumn.key;
				this.dayText = this.dayColumn.key;
				// The stored value is always year-month-day, built from the column keys; paint
				// rearranges it for DMY and MDY.
				this.text5 = this.value = this.yearColumn.key + "-" + this.monthColumn.key
						+ "-" + this.dayColumn.key;

				resetColumn(this.yearColumn);
				resetColumn(this.monthColumn);
				resetColumn(this.dayColumn);
			} else if (this.hourColumn != null && this.minuteColumn != null) {
				isAction = !(this.hourText == this.hourColumn.key && this.minuteText == this.minuteColumn.key);
				this.hourText = this.hourColumn.key;
				this.minuteText = this.minuteColumn.key;

				// For type 2 the seconds part of text5 from index 5 is kept; "10:20:30" confirmed
				// with keys 11 and 45 becomes "11:45:30".
				this.text5 = this.value = this.hourColumn.key + ":"
						+ this.minuteColumn.key
						+ (this.type == 2 ? this.text5.substring(5) : "");

				resetColumn(this.hourColumn);
				resetColumn(this.minuteColumn);
			}

		} else { // cancel
			// 恢复为输入框中的值
			if (this.yearColumn != null && this.monthColumn != null
					&& this.dayColumn != null) {
				// Cancel puts the saved part texts back into the column keys, except for a null
				// field, whose keys keep the wheel positions.
				if (!this.isNull) {
					this.yearColumn.key = this.yearText;
					this.monthColumn.key = this.monthText;
					this.dayColumn.key = this.dayText;
				}
				resetColumn(this.yearColumn);
				resetColumn(this.monthColumn);
				resetColumn(this.dayColumn);

			} else if (this.hourColumn != null && this.minuteColumn != null) {
				if (!this.isNull) {
					this.hourColumn.key = this.hourText;
					this.minuteColumn.key = this.minuteText;
				}
				resetColumn(this.hourColumn);
				resetColumn(this.minuteColumn);
			}
		}
		// The dialog is closed before the change handler runs.
		DialogManager.closeDialogAndRelayout(this.panel);

		if (isAction) { // 有变动时才触发onchange
			if (this.onChange != null || this.changeAction != null) {
				this.fireChange(this.onChange, this.changeAction);
			}
		}
	}

	private void resetColumn(DateWheelList column) {
		column.repeatKey = 0; // 取消连续移动的键
		column.settled = true;
	}

	@Override
	public boolean onKey(int keyCode) {
		boolean isProcessed = true;
		// Key -5 toggles key editing on a writable, unlocked field: the first press starts editing
		// and the second commits it.
		if (keyCode == -5 && !this.isLocked()) {
			if (this.writable) {
				if (this.editing) {
					commitEdit();
				} else {
					this.editing = true;
				}
			}
		} else {
			// Digits and the -3 and -4 keys are handled only while editing; returning false leaves
			// other keys to the caller.
			if (this.editing) {
				if (keyCode == KeyEvent.KEYCODE_0) {
					inputDigit(0);
				} else if (keyCode == KeyEvent.KEYCODE_1) {
					inputDigit(1);
				} else if (keyCode == KeyEvent.KEYCODE_2) {
					inputDigit(2);
				} else if (keyCode == KeyEvent.KEYCODE_3) {
					inputDigit(3);
				} else if (keyCode == KeyEvent.KEYCODE_4) {
					inputDigit(4);
				} else if (keyCode == KeyEvent.KEYCODE_5) {
					inputDigit(5);
				} else if (keyCode == KeyEvent.KEYCODE_6) {
					inputDigit(6);
				} else if (keyCode == KeyEvent.KEYCODE_7) {
					inputDigit(7);
				} else if (keyCode == KeyEvent.KEYCODE_8) {
					inputDigit(8);
				} else if (keyCode == KeyEvent.KEYCODE_9) {
					inputDigit(9);
				} else if (keyCode == -3) {
					moveBackward();
				} else if (keyCode == -4) {
					moveForward();
				} else {
					isProcessed = false;
				}
			} else {
				isProcessed = false;
			}
		}
		return isProcessed;
	}

	private void moveForward() {
		// From the last part the digit under the cursor is checked again and the cursor wraps to
		// the first part.
		if (this.fieldIndex == this.segmentStarts.length - 1) {
			commitDigit();
			// 循环回到第一个分量，不让cursor超出
			this.cursor = 0;
			this.fieldIndex = 0;
		} else {
			// If the buffer already covers the cursor, the digit there is checked again before
			// stepping to the next part start.
			if (this.editBuffer.length() > this.cursor) {
				commitDigit();
				this.fieldIndex++;
				this.cursor = this.segmentStarts[this.fieldIndex];
			} else {
				// Otherwise the buffer is padded with text5 up to the next part start; with text5
				// "2024-05-17" and buffer "20", it becomes "2024-" and the cursor moves to 5.
				this.fieldIndex++;
				this.cursor = this.segmentStarts[this.fieldIndex];
				this.editBuffer += this.text5.substring(
						this.editBuffer.length(), this.cursor);

				commitDigit();
			}
		}
	}

	private void moveBackward() {
		// Wrapping back to the last part first fills the buffer out to the whole of text5, so the
		// last part start lies inside the buffer.
		if (this.fieldIndex == 0) {
			if (this.editBuffer.equals("")) {
				this.editBuffer = this.text5;
			} else if (this.editBuffer.length() < this.length) {
				this.editBuffer += this.text5.substring(this.editBuffer
						.length());
			}
			this.fieldIndex = this.segmentStarts.length - 1;
			this.cursor = this.segmentStarts[this.fieldIndex];
			commitDigit();
		} else {
			// The digit under the cursor is checked only when the buffer reaches the cursor.
			if (this.cursor <= this.editBuffer.length()) {
				commitDigit();
			}
			this.fieldIndex--;
			this.cursor = this.segmentStarts[this.fieldIndex];
		}
	}

	private void commitDigit() {
		int oldValue;
		int newValue;
		// The digit is read from the buffer when typed, otherwise from text5, and run through
		// mapDigit for its position.
		if (this.editBuffer.length() > this.cursor) {
			oldValue = Integer.parseInt(String
					.valueOf(this.editBuffer.charAt(this.cursor)));
			newValue = mapDigit(oldValue);
		} else {
			oldValue = Integer.parseInt(String.valueOf(this.text5
					.charAt(this.cursor)));
			newValue = mapDigit(oldValue);
		}
		// The buffer changes only when mapping alters the digit: in place when the buffer covers
		// the cursor, otherwise appended at its end.
		if (newValue != oldValue) {

			if (this.editBuffer.length() > this.cursor) {
				this.editBuffer = new StringBuffer(this.editBuffer.substring(0,
						this.cursor)).append(newValue).append(
						this.editBuffer.substring(this.cursor + 1)).toString();
			} else {
				this.editBuffer = new StringBuffer(this.editBuffer).append(
						newValue).toString();
			}
		}
	}

	@Override
	public void paint(Object g) {
		if (isVisible()) {
			int x = getAbsoluteX();
			int y = getAbsoluteY();
			int componentWidth = getWidth();
			int componentHeight = getHeight();

			// Text space excludes the icon slot and the padding on both sides.
			availableWidth = componentWidth - DateTimeField.lineHeight
					- Dimens.padding * 2;

			// font is static, so the size set here applies to every instance and to sizeToContent
			// until the next paint changes it.
			if (fontSizeLevel == 40) {
				font = GraphicsHelper.setFontSize(GraphicsHelper.getDefaultFont(), 40);
			} else if (fontSizeLevel == 32) {
				font = GraphicsHelper.setFontSize(GraphicsHelper.getDefaultFont(), 32);
			} else if (fontSizeLevel == 16) {
				font = GraphicsHelper.setFontSize(GraphicsHelper.getDefaultFont(), 16);
			} else if (fontSizeLevel == 0) {
				font = GraphicsHelper.setFontSize(GraphicsHelper.getDefaultFont(), 0);
			} else if (fontSizeLevel == 8) {
				font = GraphicsHelper.setFontSize(GraphicsHelper.getDefaultFont(), 8);
			} else if (fontSizeLevel == 20) {
				font = GraphicsHelper.setFontSize(GraphicsHelper.getDefaultFont(), 20);
			} else if (fontSizeLevel == 4) {
				font = GraphicsHelper.setFontSize(GraphicsHelper.getDefaultFont(), 4);
			}

			// "right" right-aligns and "center" centers; any other non-empty value keeps the last
			// textX, which starts at 0, while a null or empty align centers.
			if (!TextUtils.isEmpty(align)) {
				if (align.equals("right")) {
					textX = availableWidth
							- GraphicsHelper.stringWidth(font, this.text5, this.cache);
				} else if (align.equals("center")) {
					textX = availableWidth
							- GraphicsHelper.stringWidth(font, this.text5, this.cache) >> 1;
				}
			} else { // 默认居中
				textX = availableWidth
						- GraphicsHelper.stringWidth(font, this.text5, this.cache) >> 1;
			}
			// 画背景
			if (isEnabled()) {
				// Background styles are 1 pressed, 2 focused, 0 normal and 3 disabled; when
				// focused before sdkReady and not pressed, the normal style is used.
				if (isPressed()) {
					drawBackground(g, x, y, componentWidth, componentHeight, 1,
							Dimens.pickerIcon().getSurface(), this.cache);
				} else if (isFocused()) {
					if ((!UiManager.sdkReady) && (!isPressed())) {
						drawBackground(g, x, y, componentWidth, componentHeight,
								0, Dimens.pickerIcon().getSurface(), this.cache);
					} else {
						drawBackground(g, x, y, componentWidth, componentHeight,
								2, Dimens.pickerIcon().getSurface(), this.cache);
					}
				} else {
					drawBackground(g, x, y, componentWidth, componentHeight, 0,
							Dimens.pickerIcon().getSurface(), this.cache);
				}
			} else { // 不可用的背景
				drawBackground(g, x, y, componentWidth, componentHeight, 3,
						Dimens.pickerIcon().getSurface(), this.cache);
			}

			if (isFocused() && this.editing) {
			}

			// 画小图标
			rowHeight = x + componentWidth - DateTimeField.lineHeight;

			// The icon slot starts at the right edge minus lineHeight; every enabled state draws
			// the same picker icon and the disabled state draws its own.
			if (isEnabled()) {
				if (isFocused()) {
					if (this.mode == 0) {
						GraphicsHelper.drawImage(g, Dimens.pickerIcon().getSurface(),
								DateTimeField.rowHeight + DateTimeField.labelOffsetX,
								DateTimeField.textY2 + y, 51);
					} else if ((!UiManager.sdkReady) && (!isPressed())) {
						GraphicsHelper.drawImage(g, Dimens.pickerIcon().getSurface(),
								DateTimeField.rowHeight + DateTimeField.labelOffsetX,
								DateTimeField.textY2 + y, 51);
					} else {
						GraphicsHelper.drawImage(g, Dimens.pickerIcon().getSurface(),
								DateTimeField.rowHeight + DateTimeField.labelOffsetX,
								DateTimeField.textY2 + y, 51);
					}
				} else {
					GraphicsHelper.drawImage(g, Dimens.pickerIcon().getSurface(),
							DateTimeField.rowHeight + DateTimeField.labelOffsetX,
							DateTimeField.textY2 + y, 51);
				}
			} else {
				GraphicsHelper.drawImage(g, Dimens.pickerIconDisabled().getSurface(),
						DateTimeField.rowHeight + DateTimeField.labelOffsetX,
						DateTimeField.textY2 + y, 51);
			}

			// 画字体
			GraphicsHelper.setFont(g, font, this.cache);
			GraphicsHelper.setColor(g, this.color, this.cache);
			// While digits are typed, the buffer is drawn and then the untyped tail of text5 right
			// after it.
			if (this.editBuffer != null && !this.editBuffer.equals("")) {
				// 已输入部分与未输入部分分别绘制
				GraphicsHelper.drawString(g,
						this.editBuffer.substring(0, this.editBuffer.length()),
						Dimens.padding + x + this.textX, y + DateTimeField.textOffsetY,
						51, this.cache);
				GraphicsHelper.drawString(g,
						this.text5.substring(this.editBuffer.length()),
						Dimens.padding + x + this.textX + GraphicsHelper.stringWidth(font, this.editBuffer, this.cache),
						y + DateTimeField.textOffsetY, 51, this.cache);
			} else {
				if (isFocused() && (UiManager.sdkReady || isPressed()) && !this.editing) {
				}
				// Outside editing a date is shown in the configured order from the part texts, for
				// example 17-05-2024 for DMY; YMD draws text5 as is, and type 5 shows month then
				// year for both DMY and MDY.
				String display = this.text5;
				if (this.type == 0) {
					StringBuffer displayBuffer = new StringBuffer();
					if (StringUtils.isEqual(DateTimeField.dateFormat, Strings.DATE_FORMAT_DMY)) {
						display = displayBuffer.append(this.dayText).append("-").append(this.monthText).append("-").append(this.yearText).toString();
					} else if (StringUtils.isEqual(DateTimeField.dateFormat, Strings.DATE_FORMAT_MDY)) {
						display = displayBuffer.append(this.monthText).append("-").append(this.dayText).append("-").append(this.yearText).toString();
					}
				} else if (this.type == 5) {
					StringBuffer displayBuffer = new StringBuffer();
					if (StringUtils.isEqual(DateTimeField.dateFormat, Strings.DATE_FORMAT_DMY)) {
						display = displayBuffer.append(this.monthText).append("-").append(this.yearText).toString();
					} else if (StringUtils.isEqual(DateTimeField.dateFormat, Strings.DATE_FORMAT_MDY)) {
						display = displayBuffer.append(this.monthText).append("-").append(this.yearText).toString();
					}
				}
				GraphicsHelper.drawString(g, display, Dimens.padding + x
						+ this.textX, y + DateTimeField.textOffsetY,
						51, this.cache);
			}
			// The cursor image covers one character width at the cursor, and the character of
			// text5 at the cursor is drawn over it in the cursor color.
			if (isFocused() && this.editing) {
				// 在光标位置画出高亮背景及当前字符
				int cursorOffset = GraphicsHelper.stringWidth(
						font, this.text5.substring(0, this.cursor), this.cache);
				CanvasDrawer.drawImage(g, Dimens.getCursor().getSurface(), Dimens.padding + x
						+ cursorOffset, y + Dimens.padding,
						DateTimeField.charWidth, DateTimeField.fieldHeight);
				GraphicsHelper.setColor(g, ColorPalette.cursorTextColor, this.cache);
				if (this.cursor == this.editBuffer.length()) {
					GraphicsHelper.drawString(g, String.valueOf(this.text5.charAt(this.cursor)),
							Dimens.padding + x + this.textX
									+ GraphicsHelper.stringWidth(font, this.editBuffer, this.cache),
							y + DateTimeField.textOffsetY, 51, this.cache);
				} else {
					GraphicsHelper.drawString(g, String.valueOf(this.text5.charAt(this.cursor)),
							Dimens.padding + x + this.textX
									+ GraphicsHelper.stringWidth(font, this.editBuffer.substring(0, this.cursor), this.cache),
							y + DateTimeField.textOffsetY, 51, this.cache);
				}
			}
		}
	}

	/**
	 * Each style maps to a nine-patch image; a missing or empty image, or a style outside 0-3,
	 * draws nothing.
	 */
	public static void drawBackground(Object g, int x, int y, int componentWidth,
			int componentHeight, int bgStyle, Object bg, Object cache) {
		if (bgStyle == 0) { // 正常态
			Object[] imgPoint = Dimens.getBackgroundNormal();
			if ((imgPoint == null) || (imgPoint.length == 0)) {
			} else {
				CanvasDrawer.drawNinePatch(g, imgPoint, x, y, componentWidth, componentHeight);
			}
		} else if (bgStyle == 1) {
			Object[] imgPoint = Dimens.getBackgroundPressed();
			if ((imgPoint == null) || (imgPoint.length == 0)) {
			} else {
				CanvasDrawer.drawNinePatch(g, imgPoint, x, y, componentWidth, componentHeight);
			}
		} else if (bgStyle == 2) {
			Object[] imgPoint = Dimens.getBackgroundFocused();
			if ((imgPoint == null) || (imgPoint.length == 0)) {
			} else {
				CanvasDrawer.drawNinePatch(g, imgPoint, x, y, componentWidth, componentHeight);
			}
		} else if (bgStyle == 3) { // 不可用状态
			Object[] imgPoint = Dimens.getBackgroundDisabled();
			if ((imgPoint == null) || (imgPoint.length == 0)) {
			} else {
				CanvasDrawer.drawNinePatch(g, imgPoint, x, y, componentWidth, componentHeight);
			}
		}
	}

	/**
	 * With time "09:30", buffer "0" and cursor 1, pressing 7 gives "07", then the ':' from text5
	 * is copied, making "07:" with the cursor at 3 in the minute part.
	 */
	private void inputDigit(int num) {
		if (this.editing) {
			num = mapDigit(num);
		}
		// Typing over a covered position replaces that digit and steps past a separator in the
		// buffer; otherwise the digit is appended.
		if (this.cursor < this.editBuffer.length()) {
			this.editBuffer = this.editBuffer.substring(0, this.cursor) + num
					+ this.editBuffer.substring(this.cursor + 1);
			this.cursor++;
			if (this.cursor < this.editBuffer.length()) {
				if (this.editBuffer.charAt(this.cursor) == ' '
						|| this.editBuffer.charAt(this.cursor) == '-'
						|| this.editBuffer.charAt(this.cursor) == ':') {
					this.cursor++;
					this.fieldIndex++;
				}
			}

		} else {
			this.editBuffer += num;
			this.cursor = this.editBuffer.length();
		}

		// Filling the last position puts the cursor back on the last character and commits the
		// edit.
		if (this.cursor == this.length) {
			this.cursor = this.cursor - 1;
			commitEdit(); // 输入到末位时结束编辑
		} else {
			// When text5 has a separator at the cursor, it is copied into the buffer (or skipped
			// if the buffer is full) so the next digit lands in the next part.
			if (this.cursor < this.length) {
				if (this.text5.charAt(cursor) == ' '
						|| this.text5.charAt(cursor) == '-'
						|| this.text5.charAt(cursor) == ':') { // 下一个是分隔符
					if (this.editBuffer.length() < this.length) {
						this.editBuffer += this.text5.charAt(this.cursor);
						this.cursor = this.editBuffer.length();
						this.fieldIndex++;
					} else {
						this.cursor++;
						this.fieldIndex++;
					}
				}
			}
			// A cursor past the end is clamped, the listener is told editing finished, and -4 is
			// sent on to the container.
			if (this.cursor >= this.length) {
				this.cursor = this.length - 1; // 只能设置在0到length-1范围内
				if (this.listener2 != null) {
					this.listener2.onEditFinished(this);
				}
				this.container.onKey(-4);
			} else if (this.cursor < 0) {
				this.cursor = 0;
			}
		}
	}

	@Override
	public void onFocusChanged(boolean focused) {
		super.onFocusChanged(false);
		// Digits typed but not committed are dropped, and the cursor returns to the start.
		this.editBuffer = "";
		this.cursor = 0;
		if (this.onFocus != null) {
			this.performAction(null, this.onFocus);
			TouchGuard.repaint();
		}
	}

	@Override
	public void onSelectedChanged(boolean active) {
		// Leaving the field commits any edit whatever the argument, notifies the listener and
		// clears the container's active input.
		commitEdit();

		if (this.listener2 != null) {
			this.listener2.onEditFinished(this);
		}
		this.container.activeInput = null;
		if (this.onBlur != null) {
			this.performAction(null, this.onBlur);
			TouchGuard.repaint();
		}
	}

	@Override
	public Object getDisplayText() {
		if (this.isNull)
			return "";
		else
			return this.text5;
	}

	public boolean applyValue(String initText) {
		boolean isValid = false;

		// Null, empty or unchanged input is ignored and returns false.
		if (initText != null && !initText.equals("") && !initText.equals(this.value)) {
			// "now" or "NOW" becomes the current date or time for the type and clears null mode.
			if (initText.equals("now") || initText.equals("NOW")) {
				initText = StringUtils.format(
						Calendar.getInstance(), this.type);
				this.isNull = false;
			} else if (initText.equalsIgnoreCase("null")) {
				// "null" in any case blanks the field and returns true at once, skipping parsing
				// and validation.
				this.isNull = true;
				this.value = "";
				this.text5 = StringUtils.blankValue(this.type);
				return true;
			} else {
				if (this.isNull) {
					this.isNull = false;
					this.text5 = initText;
				}
			}

			// text5 holds the raw input during parsing because buildDateBuffer reads the year from
			// text5 to decide leap years.
			String oldText = this.text5;
			this.text5 = initText;
			this.value = parseValue(initText);
			// 是否需要刷新ui
			isValid = !(StringUtils.isEqual((Object) oldText, (Object) this.value));

			// The return value is true when the normalized value differs from the previous text;
			// "2024-5-7" over "2024-05-17" gives "2024-05-07" and true.
			setData(this.value);
			validateValue(this.value);
			this.text5 = this.value;
		}

		return isValid;
	}

	@Override
	public void onWidthChanged(int i) {
		container.onKey(i);
	}

	@Override
	public String getTypeName() {
		return "txt";
	}

	@Override
	public boolean isFocusable() {
		return true;
	}

	/** 读取控件属性，公共属性由ComponentBuilder.readCommonAttributes处理 */
	public void readAttributes(Object attributes) {

		this.value = DomUtils.getAttribute(attributes, "value", "");
		// Only the exact upper-case "NULL" starts the field in null mode.
		if (this.value.equals("NULL")) {
			this.isNull = true;
		}

		this.startYear = DomUtils.getAttribute(attributes, "startyear", "");
		this.endYear = DomUtils.getAttribute(attributes, "endyear", "");
		// The attribute is read under the name "writeable", and writing is allowed unless it
		// parses as false.
		String writable = DomUtils.getAttribute(attributes, "writeable",
				"true");
		this.writable = PlatformUtil2.parseBool(writable, true);

		// The year range is cleaned up before a value is chosen, so the parse below clamps against
		// valid bounds.
		normalizeYearRange();

		// A missing value, "now" or "NOW" becomes the current date or time for the type.
		if (this.value.equals("") || this.value.equals("now")
				|| this.value.equals("NOW")) {
			this.value = StringUtils.format(Calendar.getInstance(), this.type);
		}

		try {
			String b = DomUtils.getAttribute(attributes, "readonly", "false");
			setReadOnly(Boolean.parseBoolean(b));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// An empty "enable" attribute counts as true.
			String t = DomUtils.getAttribute(attributes, "enable", "true");
			setEnabled(PlatformUtil2.parseBool((t.trim()
					.equals("")) ? "true" : t, true));
		} catch (Exception e) {
			e.printStackTrace();
		}

		this.align = DomUtils.getAttribute(attributes, "align"); // 水平对齐

		// Without a style the size always comes from sizeToContent; with one, height and width are
		// read from the component's own attributes first, then from the passed attributes.
		if (style != null) { // 高度
			String h = this.attributes.getValue("height");
			String y = DomUtils.getAttribute(attributes, "height");
			if (h != null) {
				ComponentBuilder.parseLength(h, this);
			} else if (!TextUtils.isEmpty(y)) {
				ComponentBuilder.parseLength(y, this);
			}
			// 宽度
			String w = this.attributes.getValue("width");
			// Width falls back to the sample-string width when neither source gives one.
			String x = DomUtils.getAttribute(attributes, "width");
			if (!TextUtils.isEmpty(w)) {
				ComponentBuilder.parseWidth(w, this);
			} else if (!TextUtils.isEmpty(x)) {
				ComponentBuilder.parseWidth(x, this);
			} else {
				this.sizeToContent();
			}

			// The keywords xxxl, xxl, xl, l, m, s and xs map to levels 40, 32, 20, 16, 0, 8 and 4;
			// other values keep the level unchanged.
			fontSize = this.attributes.getValue("font-size");
			if (!StringUtils.isEmpty((Object) fontSize)) {
				if (fontSize.equals("xxxl")) {
					fontSizeLevel = 40;
				}
				else if (fontSize.equals("xxl")) {
					fontSizeLevel = 32;
				}
				else if (fontSize.equals("l")) {
					fontSizeLevel = 16;
				}
				else if (fontSize.equals("m")) {
					fontSizeLevel = 0;
				}
				else if (fontSize.equals("s")) {
					fontSizeLevel = 8;
				}
				else if (fontSize.equals("xl")) {
					fontSizeLevel = 20;
				}
				else if (fontSize.equals("xs")) {
					fontSizeLevel = 4;
				}
			}
		} else {
			this.sizeToContent();
		}

		// The raw value goes into text5 before parsing for the leap-year check, and setData keeps
		// the parsed value for restoreText.
		this.text5 = this.value;
		this.value = parseValue(this.value);
		setData(this.value);
		validateValue(this.value);

		ComponentBuilder.bindEvents(this, attributes); // 设置公共属性
	}

	/**
	 * An empty or unparsable start becomes 1800 and an empty or unparsable end becomes 9999; these
	 * markers are later narrowed by formatDate.
	 */
	private void normalizeYearRange() {
		int startYearInt = -1;
		if (this.startYear.equals("")) {
			this.startYear = "1800";
		} else {
			try {
				startYearInt = Integer.parseInt(this.startYear);
				// Any start of 1 or less is stored as "0001".
				if (startYearInt <= 1) {
					// 开始年不能小于1
					this.startYear = "0001";
					startYearInt = 1;
				}
			} catch (NumberFormatException ex) {
				this.startYear = "1800";
				startYearInt = -1;
			}
		}

		int endYearInt = -1;
		if (this.endYear.equals("")) {
			this.endYear = "9999";
		} else {
			try {
				endYearInt = Integer.parseInt(this.endYear);
				// Ends of 9999 or more are capped at "9999".
				if (endYearInt >= 9999) {
					this.endYear = "9999";
					endYearInt = 9999;
				}
			} catch (NumberFormatException ex) {
				this.endYear = "9999";
			}
		}
		// A range that is empty or reversed, such as 2030 to 2020, falls back to 1800 to 9999; an
		// unparsable end leaves endYearInt at -1 and skips this check.
		if (startYearInt != -1 && endYearInt != -1 && startYearInt >= endYearInt) {
			this.startYear = "1800";
			this.endYear = "9999";
		}
	}

	/** 按示例串估算控件宽度 */
	public void sizeToContent() {
		// Width is the sample string for the type in the current font, plus padding on both sides
		// and the icon slot.
		if (this.type == 0) {
			setWidth(GraphicsHelper.stringWidth(DateTimeField.font,
					"2008-09-09", this.cache)
					+ Dimens.padding * 2 + DateTimeField.lineHeight);
		} else if (this.type == 5) {
			setWidth(GraphicsHelper.stringWidth(DateTimeField.font,
					"2008-09", this.cache)
					+ Dimens.padding * 2 + DateTimeField.lineHeight);
		} else if (this.type == 1) {
			setWidth(GraphicsHelper.stringWidth(DateTimeField.font,
					"09:09", this.cache)
					+ Dimens.padding * 2 + DateTimeField.lineHeight);
		} else if (this.type == 3) {
			setWidth(GraphicsHelper.stringWidth(DateTimeField.font,
					"2008-09-09 09:09", this.cache)
					+ Dimens.padding * 2 + DateTimeField.lineHeight);
		} else if (this.type == 4) {
			setWidth(GraphicsHelper.stringWidth(DateTimeField.font,
					"2008-10-10 09:09:09", this.cache)
					+ Dimens.padding * 2 + DateTimeField.lineHeight);
		} else if (this.type == 2) {
			setWidth(GraphicsHelper.stringWidth(DateTimeField.font,
					"09:09:09", this.cache)
					+ Dimens.padding * 2 + DateTimeField.lineHeight);
		}
		// The width just set is copied into widthValue.
		this.widthValue = width;
	}

	public void validateValue(Object newValue) { // 校验分隔符个数，不合法时重置为当前时间
		// text5 and length take the new value before the checks, so resetToNow can replace text5
		// afterwards.
		if (newValue != null) {
			this.text5 = (String) newValue;
			this.length = this.text5.toCharArray().length;
			if (this.type == 0) {
				try {
					int length = StringUtils.split(this.text5, "-").length;
					// A date needs three parts split by '-', year-month needs two, and times need
					// two or three parts split by ':'.
					if (length != 3) {
						resetToNow();
					}
				} catch (Exception e) {
					resetToNow();
				}
			} else if (this.type == 5) {
				try {
					int length = StringUtils.split(this.text5, "-").length;
					if (length != 2) {
						resetToNow();
					}
				} catch (Exception e) {
					resetToNow();
				}
			} else if (this.type == 1) {
				try {
					int length = StringUtils.split(this.text5, ":").length;
					if (length != 2) {
						resetToNow();
					}
				} catch (Exception e) {
					resetToNow();
				}
				updateFields();
			} else if (this.type == 3) {
				try {
					// Date-plus-time types need a space between the parts and the right number of
					// parts on each side; any failed check or exception falls back to resetToNow.
					String[] parts = StringUtils.split(this.text5, " ");
					if (parts.length != 2) {
						resetToNow();
					}
					if (StringUtils.split(parts[0], "-").length != 3) {
						resetToNow();
					}
					if (StringUtils.split(parts[1], ":").length != 2) {
						resetToNow();
					}
				} catch (Exception e) {
					resetToNow();
				}
			} else if (this.type == 2) {
				try {
					int length = StringUtils.split(this.text5, ":").length;
					if (length != 3) {
						resetToNow();
					}
				} catch (Exception e) {
					resetToNow();
				}

			} else if (this.type == 4) {
				try {
					String[] parts = StringUtils.split(this.text5, " ");
					if (parts.length != 2) {
						resetToNow();
					}
					if (StringUtils.split(parts[0], "-").length != 3) {
						resetToNow();
					}
					if (StringUtils.split(parts[1], ":").length != 3) {
						resetToNow();
					}
				} catch (Exception e) {
					resetToNow();
				}
			}
			// The part texts and segment starts are recomputed from the final text5.
			updateFields();
		}
	}

	/**
	 * 从完整的串中取出各分量的值，用于面板各列的显示
	 */
	private void updateFields() {
		// A null field gets blanks of the same widths, four spaces for the year and two for the
		// rest.
		if (this.isNull) {
			// 不显示
			this.yearText = "    ";
			this.monthText = "  ";
			this.dayText = "  ";
			this.hourText = "  ";
			this.minuteText = "  ";
		} else {
			if (this.type == 0) {
				computeLeapYear();
				// The positions assume the fixed yyyy-mm-dd and hh:mm[:ss] layouts that parseValue
				// produces.
				this.yearText = this.text5.substring(0, 4);
				this.monthText = this.text5.substring(5, 7);
				this.dayText = this.text5.substring(8, 10);
				this.monthTens = Integer.parseInt(this.monthText.substring(0, 1));
				this.dayTens = Integer.parseInt(this.text5.substring(8, 9));
				// Part starts skip the separators; for date-plus-time types only these starts are
				// set, and the part texts keep their previous values.
				this.segmentStarts = new int[] { 0, 5, 8 };
			} else if (this.type == 5) {
				computeLeapYear();
				this.yearText = this.text5.substring(0, 4);
				this.monthText = this.text5.substring(5, 7);
				this.monthTens = Integer.parseInt(this.monthText.substring(0, 1));
				this.segmentStarts = new int[] { 0, 5 };
			} else if (this.type == 1 || this.type == 2) {
				this.hourText = this.text5.substring(0, 2);
				this.minuteText = this.text5.substring(3, 5);
				this.hourTens = Integer
						.parseInt(this.text5.substring(0, 1));
				this.segmentStarts = this.type == 1 ? new int[] { 0, 3 } : new int[] { 0, 3, 6 };
			} else if (this.type == 3) {
				// Starts 11 and 14 are the hour and minute positions after "yyyy-mm-dd ".
				this.segmentStarts = new int[] { 0, 5, 8, 11, 14 };
			} else if (this.type == 4) {
				this.segmentStarts = new int[] { 0, 5, 8, 11, 14, 17 };
			}
		}
	}

	private void computeLeapYear() {
		String yearStr;
		// While editing, the year is taken from the buffer when it has four characters, otherwise
		// the typed digits are completed from text5; buffer "19" over "2024-…" reads 1924.
		if (this.editing) {
			if (this.editBuffer.length() > 3) {
				yearStr = this.editBuffer.substring(0, 4);
			} else {
				yearStr = this.editBuffer
						+ this.text5.substring(this.editBuffer.length(),
								this.text5.indexOf("-"));
			}
		} else {
			yearStr = this.text5.substring(0, this.text5.indexOf("-"));
		}
		int year = Integer.parseInt(yearStr);
		this.leapYear = false;
		// A year is leap when it is above 400 and divisible by 400, or divisible by 4 but not by
		// 100; 2000 and 2024 are leap, 1900 and 400 are not.
		if (year > 400 && year % 400 == 0 || year % 100 != 0
				&& year % 4 == 0) {
			this.leapYear = true;
		}
	}

	/**
	 * Same rule as computeLeapYear, applied to a given number.
	 */
	public static boolean isLeapYear(int year) {
		if (year > 400 && year % 400 == 0 || year % 100 != 0
				&& year % 4 == 0) {
			return true;
		} else {
			return false;
		}
	}

	private void resetToNow() {
		// Marks the value invalid and replaces text5 only; value and data keep their previous
		// contents.
		this.valid = false; // 不合法了
		Calendar now = Calendar.getInstance();
		// A null field gets the blank template for its type rather than the current time.
		if (this.isNull) {
			this.text5 = StringUtils.blankValue(this.type);
		} else {
			this.text5 = StringUtils.format(now, this.type);
		}
	}

	private void resetTo(byte type) {
		this.valid = false; // 不合法了
		Calendar now = Calendar.getInstance();
		// Formats for the given type rather than this.type, so the fallback from formatDate is
		// date-only even on a type 3 or 4 field.
		this.text5 = StringUtils.format(now, type);
	}

	@Override
	public Object call(Object paramObject) {
		// Any throwable from the edit steps is logged and swallowed, and the callback always
		// returns null.
		try {
			// An IconLabel argument commits the edit; a string argument is ">" to move forward,
			// "<" to move back, or a digit to type.
			if (paramObject instanceof IconLabel) {
				commitEdit();
			} else {
				String keyCode = (String) paramObject;
				if (keyCode.equals(">")) {
					moveForward();
				} else if (keyCode.equals("<")) {
					moveBackward();
				} else {
					inputDigit(Integer.parseInt(keyCode));
				}
			}
		} catch (Throwable t) {
			MscLogger.logException("Component_DateTime exception", t);
		}
		return null;
	}

	/** 结束逐位输入，将输入值写回 */
	public void commitEdit() {
		// Does nothing unless key editing is on; the digit under the cursor is checked again
		// first.
		if (this.editing) {
			commitDigit();
			// Any typed digit counts as a change, even one that repeats the old value.
			boolean changed = !this.editBuffer.equals("");
			// 将未输入完的部分以原文本补齐
			if (changed) {
				// A partial buffer is completed from text5, so typing "19" over "2024-05-17" gives
				// "1924-05-17".
				if (this.editBuffer.length() < this.length) {
					this.text5 = this.editBuffer
							+ this.text5.substring(this.editBuffer.length());
				} else {
					this.text5 = this.editBuffer;
				}
			}
			// 清除编辑状态
			this.editBuffer = "";
			this.cursor = 0;
			this.fieldIndex = 0;
			this.editing = false;
			// text5 is parsed again even when nothing was typed, but value and the change handler
			// are updated only after typing.
			this.text5 = parseValue(this.text5);
			if (changed) {
				this.value = this.text5;
				if (this.onChange != null || this.changeAction != null) {
					this.fireChange(this.onChange, this.changeAction);
				}
			}
			// The current dialog is closed on every commit.
			DialogManager.closeCurrentDialog();
		}
	}

	// 格式化日期各项
	private String formatDate(String value) {
		String result;

		try {
			String dateText = value;
			String[] array;
			String yearValue;
			String monthValue;
			String dayValue;
			// Exactly three '-' parts are read; fewer, or a year that is not a number, throws and
			// falls back to today's date.
			array = StringUtils.split(dateText, "-");
			yearValue = array[0];
			monthValue = array[1];
			dayValue = array[2];

			int yearInt = Integer.parseInt(yearValue);
			// Years of zero or less become "0001".
			if (yearInt <= 0) {
				// year不能小于1
				yearValue = "0001";
				yearInt = 1;
			}
			// 未设置年份范围时，以当前年前后10年为范围
			if (this.startYear.equals("1800")) {
				// Runs only while the range still holds its 1800 and 9999 markers; year 2024 gives
				// 2014 to 2034, and because the fields are overwritten, later calls keep that
				// range.
				if (yearInt - 10 > 0) {
					this.startYear = String.valueOf(yearInt - 10);
				} else {
					this.startYear = "0001";
				}
			}
			if (this.endYear.equals("9999")) {
				if (yearInt + 10 <= 9999) {
					this.endYear = String.valueOf(yearInt + 10);
				} else {
					this.endYear = "9999";
				}
			}
			// Only the first two characters of the day are kept, so "17 10:20" from a
			// date-plus-time value becomes "17".
			if (dayValue.length() > 2) {
				dayValue = dayValue.substring(0, 2).trim();
			}

			// Month and day of up to two characters are zero-padded; "24-5-7" becomes
			// "0024-05-07". Anything longer falls back to today's date.
			if (monthValue.length() >= 0 && monthValue.length() <= 2
					&& dayValue.length() >= 0 && dayValue.length() <= 2) {

				int yearLength = yearValue.length();
				if (yearLength < 2) {
					yearValue = "000" + yearValue;
				} else if (yearLength >= 2 && yearLength < 3) {
					yearValue = "00" + yearValue;
				} else if (yearLength >= 3 && yearLength < 4) {
					yearValue = "0" + yearValue;
				}

				monthValue = monthValue.length() < 2 ? "0" + monthValue
						: monthValue;
				dayValue = dayValue.length() < 2 ? "0" + dayValue : dayValue;
				result = yearValue + "-" + monthValue + "-" + dayValue;
			} else {
				resetTo((byte) 0);
				result = this.text5;
			}
		} catch (Exception e) { // 非数字等异常时重置
			resetTo((byte) 0);
			result = this.text5;
		}

		return result;
	}

	private String formatMonth(String value) {
		String result;

		try {
			String dateText = value;
			String[] array;
			String yearValue = null;
			String monthValue = null;
			array = StringUtils.split(dateText, "-");
			// With fewer than two parts yearValue stays null, and Integer.parseInt(null) throws,
			// which falls back to today's year-month.
			if (array != null && array.length >= 2) {
				yearValue = array[0];
				monthValue = array[1];
			}

			// Year handling and range narrowing match formatDate; the result is yyyy-mm.
			int yearInt = Integer.parseInt(yearValue);
			if (yearInt <= 0) {
				// year不能小于1
				yearValue = "0001";
				yearInt = 1;
			}

			// 未设置年份范围时，以当前年前后10年为范围
			if (this.startYear.equals("1800")) {
				if (yearInt - 10 > 0) {
					this.startYear = String.valueOf(yearInt - 10);
				} else {
					this.startYear = "0001";
				}
			}
			if (this.endYear.equals("9999")) {
				if (yearInt + 10 <= 9999) {
					this.endYear = String.valueOf(yearInt + 10);
				} else {
					this.endYear = "9999";
				}
			}

			if (monthValue.length() >= 0 && monthValue.length() <= 2) {

				int yearLength = yearValue.length();
				if (yearLength < 2) {
					yearValue = "000" + yearValue;
				} else if (yearLength >= 2 && yearLength < 3) {
					yearValue = "00" + yearValue;
				} else if (yearLength >= 3 && yearLength < 4) {
					yearValue = "0" + yearValue;
				}

				monthValue = monthValue.length() < 2 ? "0" + monthValue
						: monthValue;
				result = yearValue + "-" + monthValue;
			} else {
				resetTo((byte) 5);
				result = this.text5;
			}
		} catch (Exception e) { // 非数字等异常时重置
			resetTo((byte) 5);
			result = this.text5;
		}

		return result;
	}

	// 格式化时间各项
	private String formatTime(String value) {

		String result;

		try {

			// Anything up to the first space is a date part and is dropped.
			int index = value.indexOf(' ');
			if (index != -1) {
				result = value.substring(index + 1);
			} else {
				result = value;
			}
			String hourValue;
			String minuteValue;
			String secondValue = "";
			// The hour ends at the first ':'; with two colons the minute lies between them and the
			// seconds follow the last, otherwise the minute is everything after the single colon.
			int hIndex = result.indexOf(':');
			int sIndex = result.lastIndexOf(':');
			hourValue = result.substring(0, hIndex);
			if (hIndex != sIndex) {
				minuteValue = result.substring(hIndex + 1, sIndex);
			} else {
				minuteValue = result.substring(sIndex + 1);
			}
			if (hIndex != sIndex) {
				secondValue = result.substring(sIndex + 1);
			}

			// Types 1 and 3 give hh:mm with zero padding, so "9:5" becomes "09:05"; types 2 and 4
			// also pad seconds.
			if (this.type == 1 || this.type == 3) {
				if (hourValue.length() >= 0 && hourValue.length() <= 2
						&& minuteValue.length() >= 0
						&& minuteValue.length() <= 2) {
					hourValue = hourValue.length() < 2 ? "0" + hourValue
							: hourValue;
					minuteValue = minuteValue.length() < 2 ? "0" + minuteValue
							: minuteValue;
					result = hourValue + ":" + minuteValue;
				} else {
					resetTo((byte) 1);
					result = this.text5;
				}
			} else if (this.type == 2 || this.type == 4) {
				if (hourValue.length() >= 0 && hourValue.length() <= 2
						&& minuteValue.length() >= 0
						&& minuteValue.length() <= 2
						&& secondValue.length() >= 0
						&& secondValue.length() <= 2) {
					hourValue = hourValue.length() < 2 ? "0" + hourValue
							: hourValue;
					minuteValue = minuteValue.length() < 2 ? "0" + minuteValue
							: minuteValue;
					secondValue = secondValue.length() < 2 ? "0"
							+ secondValue : secondValue;
					result = hourValue + ":" + minuteValue
							+ ":" + secondValue;

				} else {
					resetTo((byte) 2);
					result = this.text5;
				}
			}

		} catch (Exception e) {
			// Input with no ':' throws on the hour substring and falls back to the current time
			// for a type of the same precision.
			if (this.type == 1 || this.type == 3) {
				resetTo((byte) 1);
			} else if (this.type == 2 || this.type == 4) {
				resetTo((byte) 2);
			}
			result = this.text5;
		}
		return result;
	}

	/** 规范输入框的时间/日期/日期+时间 */
	public String parseValue(String value) {
		String result = null;
		// A null field always parses to the empty string.
		if (this.isNull) {
			result = "";
		} else {
			StringBuffer sb = new StringBuffer();
			try {
				String tempValue;
				if (this.type == 0) {
					tempValue = this.formatDate(value);
					sb = buildDateBuffer(tempValue);
					result = sb.toString();
				} else if (this.type == 5) {
					tempValue = this.formatMonth(value);
					sb = buildDateBuffer(tempValue);
					result = sb.toString();
				} else if (this.type == 1
						|| this.type == 2) {
					tempValue = this.formatTime(value);
					sb = buildTimeBuffer(tempValue);
					result = sb.toString();
				} else if (this.type == 3
						|| this.type == 4) {
					// Date and time are formatted separately from the same input and joined with
					// one space.
					String dateValue = this.formatDate(value);
					StringBuffer tempBuffer = buildDateBuffer(dateValue);
					String timeValue = this.formatTime(value);
					tempBuffer.append(" ");
					tempValue = tempBuffer.toString()
							+ buildTimeBuffer(timeValue);
					result = tempValue;
				} else {
					// Types without a layout give the empty string.
					result = sb.toString();
				}

			} catch (Exception e) {
				// An exception thrown while clamping falls back to the current value from
				// resetToNow.
				resetToNow();
				result = this.text5;
			}
		}
		return result;
	}

	private StringBuffer buildTimeBuffer(String value) {
		StringBuffer sb = new StringBuffer();
		// Digits are clamped one at a time: hour tens to 2 or less, and hour ones to 3 or less
		// when the tens digit is 2.
		this.hourTens = clampHourTens(Integer.parseInt(value.substring(0, 1)), 0);
		sb.append(this.hourTens);
		int hours = Integer.parseInt(value.substring(1, 2));
		hours = clampHourTens(hours, 1);
		sb.append(hours);
		sb.append(":");
		// Minutes are read as one number and capped at 59, so "27:75" becomes "23:59".
		int minutes = Integer.parseInt(value.substring(3, 5));
		minutes = clampHourOnes(minutes, 1);
		if (minutes > 59) {
			sb.append("59");
		} else {
			if (minutes < 10) {
				sb.append("0");
			}
			sb.append(minutes);
		}
		// Anything past hh:mm is read as two digits of seconds at positions 6 and 7, also capped
		// at 59.
		if (value.length() > 5) {
			sb.append(":");
			int seconds = Integer.parseInt(value.substring(6, 8));
			seconds = clampSeconds(seconds);
			if (seconds < 10) {
				sb.append("0");
			}
			sb.append(seconds);
		}
		return sb;
	}

	private StringBuffer buildDateBuffer(String value) {
		StringBuffer sb = new StringBuffer();
		// The leap year comes from text5, which callers set to the raw input beforehand.
		computeLeapYear();
		String[] array = new String[3];
		int index = 0;
		String temp;
		// Parts are split at each '-', with the last part closed at the end of the string.
		for (int i = 0, n = value.length(); i < n; i++) {
			temp = value.substring(i, i + 1);
			if (temp.equals("-")) {
				array[index++] = sb.toString();
				sb.delete(0, sb.length());
			} else {
				sb.append(temp);
				if (i == value.length() - 1) {
					array[index] = sb.toString();
					sb.delete(0, sb.length());
				}
			}
		}

		// The year is held within startYear and endYear, and a year longer than four digits is
		// written as 9999.
		int yearValue = Integer.parseInt(array[0]);
		if (yearValue < Integer
				.parseInt(this.startYear)) {
			array[0] = this.startYear;
		} else if (yearValue > Integer.parseInt(this.endYear)) {
			array[0] = this.endYear;
		}

		String yearStr = array[0];
		if (yearStr.length() > 4) { // 超出有效范围，取最大年份
			sb.append("9999");
		} else {
			sb.append(yearStr);
		}
		sb.append("-");
		// 月位 mm
		this.monthTens = clampMonthTens(Integer.parseInt(array[1].substring(0,
				1)), 0);
		sb.append(this.monthTens);
		// The month tens digit is clamped to 1 or less and the ones digit so that "19" becomes
		// "12" and "00" becomes "01".
		int monthDigit = Integer.parseInt(array[1].substring(1, 2));
		monthDigit = clampMonthTens(monthDigit, 1);
		// monthText is updated before the day is clamped so the day rules see the corrected month.
		this.monthText = String.valueOf(monthTens) + String.valueOf(monthDigit);
		sb.append(monthDigit);
		// The day is clamped per digit; "2023-02-30" becomes "2023-02-28" and "2024-04-31" becomes
		// "2024-04-30".
		if (!StringUtils.isEmpty((Object) array[2])) {
			sb.append("-");
			this.dayTens = clampDayTens(Integer.parseInt(array[2].substring(0,
					1)), 0);
			sb.append(this.dayTens);
			int dayDigit = Integer
					.parseInt(array[2].substring(1, 2));
			dayDigit = clampDayTens(dayDigit, 1);
			sb.append(dayDigit);
		}
		return sb;
	}

	// 按当前光标位置对输入数字做合法性修正
	private int mapDigit(int prettyDigit) {
		// Year-month fields and unknown types take digits unchanged.
		int shadowDigit = prettyDigit;
		if (this.type == 0) {
			shadowDigit = mapDigitForDay(shadowDigit);
		} else if (this.type == 1) {
			shadowDigit = mapDigitByColumn(shadowDigit, this.cursor);
		} else if (this.type == 3) {
			// Date-plus-time types check date positions by cursor, then time positions with the
			// cursor shifted by 11, so position 14 in "2024-05-17 10:20" is time column 3, the
			// minute tens.
			shadowDigit = mapDigitByColumn(mapDigitForDay(shadowDigit), this.cursor - 11);
		} else if (this.type == 4) {
			shadowDigit = mapDigitByColumn(mapDigitForDay(shadowDigit), this.cursor - 11);
		} else if (this.type == 2) {
			shadowDigit = mapDigitByColumn(shadowDigit, this.cursor);
		}

		return shadowDigit;
	}

	private int mapDigitByColumn(int edigit, int columnIndex) {
		// Columns 0-1 are hours, 3-4 minutes and 6-7 seconds; minute and second tens are limited
		// to 5, and other columns are unchanged.
		switch (columnIndex) {
		case 0: // hour
		case 1:
			edigit = clampHourTens(edigit, columnIndex);
			break;
		case 3: // minute
		case 4:
			edigit = clampHourOnes(edigit, columnIndex - 3);
			break;
		case 6: // second
		case 7:
			edigit = clampMinuteTens(edigit, columnIndex - 6);
			break;
		}

		return edigit;
	}

	private int mapDigitForDay(int edigit) {
		// Year digits pass unchanged; the month ones digit also refreshes monthText from the
		// buffer and the leap year, so the following day digits use the month being typed.
		switch (cursor) {
		case 0: // year 0000-9999
		case 1:
		case 2:
		case 3:
			edigit = passThrough(edigit, cursor);
			break;
		case 5: // month
		case 6:
			edigit = clampMonthTens(edigit, cursor - 5);
			if (cursor == 6) {
				this.monthText = this.editBuffer.substring(5, 6)
						+ edigit;
				computeLeapYear();
			}
			break;
		case 8: // day
		case 9:
			edigit = clampDayTens(edigit, cursor - 8);
			break;
		}

		return edigit;
	}

	private int clampHourTens(int day, int hourPosition) {
		// hour range: 00-23
		if (hourPosition == 0) {
			// Tens position: at most 2, recorded for the ones check. Ones position: at most 3 when
			// the tens is 2, so 28 becomes 23.
			if (day > 2) {
				day = 2;
			}
			this.hourTens = day;
		} else {
			if (this.hourTens == 2 && day > 3) {
				day = 3;
			}
		}
		return day;
	}

	private int clampMonthTens(int month, int monthPosition) {
		// month range: 01-12
		if (monthPosition == 0) {
			// The tens digit is capped at 1 and recorded; after that the ones digit is capped at 2
			// when the tens is 1, and a 0 becomes 1 when the tens is 0.
			if (month > 1) {
				month = 1;
			}
			this.monthTens = month;
		} else {
			if (this.monthTens == 1 && month > 2) {
				month = 2;
			}
			if (this.monthTens == 0 && month == 0) {
				month = 1;
			}
		}

		return month;
	}

	private int clampSeconds(int seconds) {
		// Whole-second values above 59 become 59.
		return seconds > 59 ? 59 : seconds;
	}

	private int clampMinuteTens(int minuteTens, int minutePosition) {
		// 十位取值范围0-5
		if (minutePosition == 0) {
			// Only the tens position is limited, to 5 or less; the ones digit may be any of 0-9.
			if (minuteTens > 5) {
				minuteTens = 5;
			}
		}
		return minuteTens;
	}

	private int clampHourOnes(int hourOnes, int minutePosition) {
		// 十位取值范围0-5
		if (minutePosition == 0) {
			// Used for minutes; the tens position is limited to 5 or less and the ones digit
			// passes unchanged.
			if (hourOnes > 5) {
				hourOnes = 5;
			}
		}
		return hourOnes;
	}

	private int clampDayTens(int dayTens, int dayPosition) {
		// The tens digit is at most 3, or 2 in February, and is recorded for the ones check.
		int maxDayTens = 3;
		if (dayPosition == 0) {
			if (this.monthText.equals("02")) {
				if (dayTens > 2) {
					this.leapDayFlag = true;
					dayTens = 2;
				}
			} else {
				if (dayTens > maxDayTens) {
					dayTens = maxDayTens;
				}
			}

			this.dayTens = dayTens;

		} else {
			// A tens of 0 with a ones of 0 becomes 01.
			if (this.dayTens == 0 && dayTens == 0) {
				dayTens = 1; // 不允许00
			} else {
				if (!this.monthText.equals("02")) {
					// With a tens of 3 the ones digit becomes 0 in April, June, September and
					// November and 1 in the other months.
					if (this.dayTens == 3 && dayTens > 0) {
						// 小月只有30天
						if (this.monthText.equals("04")
								|| this.monthText.equals("06")
								|| this.monthText.equals("09")
								|| this.monthText.equals("11")) {
							dayTens = 0;
						} else {
							dayTens = 1;
						}
					}
				} else {
					// In February a 29 becomes 28 outside leap years; after a clamped tens digit,
					// the ones digit is forced to 9 or 8.
					if (this.dayTens == 2 && dayTens > 8) {
						// 非闰年二月最多28天
						if (!this.leapYear) {
							dayTens = 8;
						}
					}
					if (this.leapDayFlag) {
						dayTens = this.leapYear ? 9 : 8;
						this.leapDayFlag = false;
					}
				}
			}
		}
		return dayTens;
	}

	private int passThrough(int month, int position) {
		// Returns the digit unchanged, whatever the position.
		return month;
	}

	@Override
	public void restoreText() {
		// Returns to the value saved by the last setData.
		this.value = this.data;
		this.text5 = this.value;
	}

	public Object getValue() {
		return value;
	}

	@Override
	public void setData(Object data) {
		this.data = (String) data;
	}

	@Override
	public void setScreen(Screen screen) {
		super.setScreen(screen);
		// The cached focus, background, active and disabled images are cleared after attaching to
		// the screen.
		focusImage = null;
		backgroundImage = null;
		activeImage = null;
		disabledImage = null;
	}

	public void setTheme(String css) {
		// Reads the "theme" property from the style; anything other than "msc" or "native" becomes
		// "msc", and a style without a parsed declaration leaves the theme as it was.
		if ((css != null) && (!css.equals(""))) {
			this.style = css;
			CssStyleDeclaration declaration = CssUtils.parseDeclarations(this.style);
			if (declaration != null) {
				theme = declaration.getValueOrDefault("theme", theme);
				if ((!theme.equals("msc")) && (!theme.equals("native"))) {
					theme = "msc"; // 默认为msc
				}
			}
		}
	}

	/** 以空串重新解析并设置控件的值 */
	public void resetValue() {
		// Runs the empty string through the same parse, save and validate steps as readAttributes;
		// a null field parses to the empty string.
		this.value = parseValue("");
		setData(this.value);
		validateValue(this.value);
	}

	/** 配置控件的前景色 */
	public void setColor(int acolor) {
		color = acolor;
	}

	public int getStartYear() {
		int startYearInt;
		try {
			// Falls back to 1800 when the start year does not parse; getEndYear likewise falls
			// back to 9999, and both bound the native picker.
			startYearInt = Integer.parseInt(this.startYear);
		} catch (NumberFormatException ex) {
			ex.printStackTrace();
			startYearInt = Integer.parseInt("1800");
		}
		return startYearInt;
	}

	public int getEndYear() {
		int endYearInt;
		try {
			endYearInt = Integer.parseInt(this.endYear);
		} catch (NumberFormatException ex) {
			ex.printStackTrace();
			endYearInt = Integer.parseInt("9999");
		}
		return endYearInt;
	}
}
