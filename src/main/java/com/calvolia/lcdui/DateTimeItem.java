/*
 * Combines up to two DateTimeField parts, one for a date and one for a time, into a single form
 * element. The constructor or setType decides which parts exist, and hasDate and hasTime track
 * which parts count as shown, since a part can be kept but hidden. applyValue feeds the text to
 * every part, fires the change action if any part changed, and then syncItems keeps the parts'
 * validity in step. getValue joins the parts with a space, and enable, highlight, visibility and
 * theme calls go to whichever parts exist.
 */
package com.calvolia.lcdui;

import com.calvolia.net2.Disposable;
import com.calvolia.api.TypedItem;
import com.calvolia.util.StringUtils;

/**
 * 日期时间选择组件
 * 
 */
public class DateTimeItem extends Element implements Disposable,TypedItem,ContentProvider {
	
	DateTimeField dateItem = null;
	DateTimeField timeItem = null;
	private int style = ColorPalette.dateTimeColor;
	boolean hasDate;
	boolean hasTime;
	public DateTimeItem(byte dateStyle, byte timeStyle) {
	    theme = "theme:msc";
		// Only date styles 0, 5 and 3 and time styles 1 and 2 create a part; any other value
		// leaves that part null, so styles 0 and 9 give a date-only item.
		if(dateStyle == 0 || dateStyle == 5 || dateStyle == 3) {
			dateItem = new DateTimeField("", dateStyle);
			hasDate = true;
		}
		if(timeStyle == 1 || timeStyle == 2) {
			timeItem = new DateTimeField("", timeStyle);
			hasTime = true;
		}
		if (hasDate && hasTime) {
			// When both parts exist they are cross-linked so each can reach the other.
			dateItem.linkedDateField = timeItem;
			timeItem.linkedTimeField = dateItem;
		}
	}
	
	public void setStyle(int style) {
		this.style = style;
		if(dateItem != null) {
			dateItem.setColor(this.style);
		}
		if(timeItem != null) {
			timeItem.setColor(this.style);
		}
		
	}
	
	public DateTimeField getDateItem() {
		return dateItem;
	}
	
	public DateTimeField getTimeItem() {
		return timeItem;
	}
	
	public Object getValue() {
		String value = null;
		if(dateItem != null && timeItem != null) {
			value = (String) dateItem.getValue() + " " + (String)timeItem.getValue();
			// When both parts are empty the join is a lone space, which becomes an empty string.
			if(value.equalsIgnoreCase(" ")) {
				value = "";
			}
		} else if(dateItem != null) {
			value = (String) dateItem.getValue();
		} else if(timeItem != null) {
			value = (String) timeItem.getValue();
		}
		return value;
	}
	
	public void applyValue(String val) {
		if (val != null) {
			// s records whether any part reported a change; |= does not short-circuit, so every
			// applyValue call still runs.
			boolean s = false;
			if (val.equalsIgnoreCase("null") && dateItem != null
					&& timeItem != null) {
				s |= dateItem.applyValue(val);
				s |= timeItem.applyValue(val);
			}
			if (dateItem != null) {
				s |= dateItem.applyValue(val);
				// The element's own action and parameters are taken from the date part first, then
				// from the time part, and only while they are still unset.
				if (changeAction == null) {
					changeAction = dateItem.changeAction;
				}
				if (changeParams == null) {
					changeParams = dateItem.changeParams;
				}
			}
			if (timeItem != null) {
				s |= timeItem.applyValue(val);
				if (changeAction == null) {
					changeAction = timeItem.changeAction;
				}
				if (changeParams == null) {
					changeParams = timeItem.changeParams;
				}
			}
			// A change event fires only if some part changed and there is an action or parameters
			// to send.
			if(s && (changeAction != null || changeParams != null)) {
				this.fireChange(changeAction, changeParams);
			}
			// syncItems runs whether or not anything changed.
			syncItems();
		}
	}
	
	public void setEnabled(boolean value) {
		super.setEnabled(value);
		if(dateItem != null) {
			dateItem.setEnabled(value);
		}
		if(timeItem != null) {
			timeItem.setEnabled(value);
		}
	}
	
	public void setHighlighted(boolean value) {
		super.setHighlighted(value);
		if(dateItem != null) {
			dateItem.setHighlighted(value);
		}
		if(timeItem != null) {
			timeItem.setHighlighted(value);
		}
	}
	
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		
		// Showing respects hasDate and hasTime, so a part that setType hid stays hidden; hiding
		// applies to every existing part.
		if(visible) {
			if(dateItem != null && hasDate) {
				dateItem.setVisible(visible);
			}
			if(timeItem != null && hasTime) {
				timeItem.setVisible(visible);
			}
		} else {
			if(dateItem != null) {
				dateItem.setVisible(visible);
			}
			if(timeItem != null) {
				timeItem.setVisible(visible);
			}
		}
	}
	
	public void setTheme(String style) {
		if (style != null) {
			this.theme = style;
			String[] colors = StringUtils.split(style, ":");
			// The theme is always stored, but it reaches the parts only when splitting on ":"
			// yields two pieces and the second is msc or native, as in "theme:native".
			if (colors.length == 2) {
				String color = colors[1];
				if (color.equals("msc") || color.equals("native")) {
					if(dateItem != null) {
						dateItem.setTheme(style);
					}
					if(timeItem != null) {
						timeItem.setTheme(style);
					}
				}
			}
		}
	}
	
	public String getDatePattern() {
		if(dateItem != null) {
			return dateItem.startYear;
		}
		return null;
	}
	
	public void setDatePattern(String pattern) {
		// Null or empty patterns are ignored, and so is any call while there is no date part.
		if (pattern != null && !pattern.equals("") && dateItem != null) {
			dateItem.startYear = pattern;
		}
	}
	
	public String getTimePattern() {
		if(dateItem != null) {
			return dateItem.endYear;
		}
		return null;
	}
	
	public void setTimePattern(String pattern) {
		// Like setDatePattern, this writes into the date part, here its endYear field, so it needs
		// a date part even for a time pattern.
		if (pattern != null && !pattern.equals("") && dateItem != null) {
			dateItem.endYear = pattern;
		}
	}

	public String getTypeName() {
		String dis = null;
		// Returns null when neither part is marked as shown.
		if (hasDate && hasTime) {
			dis = "datetime";
		} else if (hasDate) {
			dis = "date";
		} else if (hasTime) {
			dis = "time";
		}
		return dis;
	}

	public byte setType(String str) {
		int typeDate = -1;
		int typeTime = -1;
		byte res = -1;
		// datetime and longdatetime ask for both parts, time and longtime for the time part only,
		// and date for the date part only; any other name asks for nothing. A requested part is
		// created on first need or reshown if hidden, and the part not asked for is hidden. The
		// result is 1 when something changed and -1 otherwise.
		if(str.equals("datetime")) {
			typeDate = 0;
			typeTime = 1;
		} else if(str.equals("longtime")) {
			typeDate = -1;
			typeTime = 1;
		} else if(str.equals("time")) {
			typeDate = -1;
			typeTime = 1;
		} else if(str.equals("date")) {
			typeDate = 0;
			typeTime = -1;
		} else if(str.equals("longdatetime")) {
			typeDate = 0;
			typeTime = 1;
		}
		if(typeDate == 0) {
			if(dateItem == null) {
				// A new part copies the owner, gets its tag and dialog title, reads default
				// attributes and builds its panel before it takes this element's theme.
				dateItem = new DateTimeField("", (byte)typeDate);
				if(this.owner != null) {
					dateItem.owner = this.owner;
				}
				dateItem.tagName = "datetime";
				dateItem.dialogTitle = "date";
				dateItem.readAttributes(null);
				dateItem.initPanel();
				this.dateItem.setTheme(theme);
				res = 1;
				hasDate = true;
			} else if(!dateItem.isVisible()) {
				dateItem.setVisible(true);
				hasDate = true;
				res = 1;
			}
			// A date-only type hides an existing time part; switching from datetime to date sets
			// hasTime false and returns 1.
			if(timeItem != null && typeTime != 1) {
				hasTime = false;
				timeItem.setVisible(false);
				res = 1;
			}
		}
		if(typeTime == 1) {
			if(timeItem == null) {
				timeItem = new DateTimeField("", (byte)typeTime);
				if(this.owner != null) {
					this.timeItem.owner = this.owner;
				}
				timeItem.tagName = "datetime";
				timeItem.dialogTitle = "time";
				timeItem.readAttributes(null);
				timeItem.initPanel();
				this.timeItem.setTheme(theme);
				res = 1;
				hasTime = true;
			} else if(!timeItem.isVisible()){
				hasTime = true;
				timeItem.setVisible(true);
				res = 1;
			}
			// The parts are relinked whenever both are requested, which covers a time part created
			// after the date part.
			if(typeDate == 0 && dateItem != null) {
				dateItem.linkedDateField = timeItem;
				timeItem.linkedTimeField = dateItem;
			}
			if(dateItem != null && typeDate != 0) {
				hasDate = false;
				dateItem.setVisible(false);
				res = 1;
			}
		}
		// While this element itself is hidden, both parts are hidden and the result is forced to
		// -1, even if parts were just created.
		if(!isVisible()) {
			if(dateItem != null) {
				dateItem.setVisible(false);
			}
			if(timeItem != null) {
				timeItem.setVisible(false);
			}
			res = -1;
		}
		return res;
	}

	public void syncItems() {
		if (dateItem != null && timeItem != null) {
			// If the date part is invalid but the time part is valid, the time part is reset, and
			// the same holds the other way round; two valid or two invalid parts are left alone.
			if (!dateItem.valid && timeItem.valid) {
				timeItem.resetValue();
			}
			if (!timeItem.valid && dateItem.valid) {
				dateItem.resetValue();
			}
		}
	}

	public void setContent(Object value) {
	}

	public void dispose() {
		// Each part is disposed and nulled, so later calls see no parts; hasDate and hasTime keep
		// their values.
		if(dateItem != null) {
			dateItem.dispose();
			dateItem = null;
		}
		if(timeItem != null) {
			timeItem.dispose();
			timeItem = null;
		}
	}

	/** The data kept for a rebuild goes to the date part. */
	public void setData(Object data) {
		if (dateItem != null) {
			dateItem.setData(data);
		}
	}

	@Override
	 public void restoreText() {
	    if(dateItem!=null){
	      // Reapplies the date part's stored data through applyValue, so both parts receive it and
	      // a change event may fire.
	      applyValue((String)dateItem.getData());
	    }
	 }
}
