package com.calvolia.lcdui;

import java.util.ArrayList;

/**
 * The foot menu of a page: the primary option shown on the menu bar, and the other options
 * (items) that the menu popup lists under its title. The page's header paragraph (view) shows
 * the option selected.
 */
public class MenuModel extends Component {

	/** The options of the popup, in order; null for none. */
	public MenuItem2[] items;
	public Paragraph view = new Paragraph(0, 0);
	public Header titleBar;
	/** Set by the page once it has acted on the bar's click. */
	public boolean handled;
	private MenuItem2 primary;
	private MenuItem2 selected;
	private String title;
	private String label;
	private int itemHeight;

	/** The option on the bar itself (the first expanded item of the foot, or the close entry). */
	public void setPrimary(MenuItem2 item) {
		primary = item;
		if (item != null) {
			item.container = null;
		}
	}

	public MenuItem2 getPrimary() {
		return primary;
	}

	/** The bar's main item: its primary option, run by the title bar's right button. */
	public void setMainItem(MenuItem2 item) {
		setPrimary(item);
		titleBar.setRightItem(item);
	}

	/** The commands on the bar's left and right soft keys; the right one is the bar's own option. */
	public MenuItem2 leftCommand, rightCommand;

	public void setLeftCommand(MenuItem2 item) {
		leftCommand = item;
	}

	public void setRightCommand(MenuItem2 item) {
		rightCommand = item;
		setPrimary(item);
	}

	/** Drops the soft-key commands and the popup's options. */
	public void clear() {
		leftCommand = null;
		setRightCommand(null);
		items = null;
		selected = null;
	}

	/** Title of the popup. */
	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	/** Text on the bar in place of the primary option's own. */
	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label != null ? label : primary != null ? primary.getLabel() : null;
	}

	public void setItemHeight(int height) {
		itemHeight = height;
	}

	/** The popup's options as a list to add to; setting items back applies the changes. */
	public ArrayList<MenuItem2> getOptions() {
		ArrayList<MenuItem2> list = new ArrayList<MenuItem2>();
		for (int i = 0; items != null && i < items.length; i++) {
			list.add(items[i]);
		}
		return list;
	}

	public void addOption(MenuItem2 item) {
		ArrayList<MenuItem2> list = getOptions();
		list.add(item);
		items = list.toArray(new MenuItem2[list.size()]);
	}

	/** Marks item as the option the page shows. */
	public void selectOption(MenuItem2 item) {
		if (selected != null) {
			selected.setSelected(false);
		}
		selected = item;
		if (item != null) {
			item.setSelected(true);
		}
	}

	public MenuItem2 getSelectedOption() {
		return selected;
	}

	/** Width of the bar's own option (the menu button at the right edge); 0 without one. */
	public int getBarWidth() {
		return primary != null ? primary.getWidth() : 0;
	}
	/** Gives every option the popup's row height after the options changed. */
	public void refresh() {
		for (int i = 0; items != null && i < items.length; i++) {
			if (items[i] != null && itemHeight > 0) {
				items[i].setHeight(itemHeight);
			}
		}
		TouchGuard.repaint();
	}

	/** Lays the bar along the bottom of the page's canvas once the options are set. */
	public void finishLayout() {
		refresh();
		setWidth(com.calvolia.config2.DisplayConfig.screenWidth);
		setHeight(itemHeight > 0 ? itemHeight : Dimens.menu().getSize());
	}
}
