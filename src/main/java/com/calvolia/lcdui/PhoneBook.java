/*
 * Backs a phone book list component. It reads contact rows from a data set's database cursor into
 * layout entries, holds the theme and colour settings the list view uses, and forwards item clicks
 * to the page script. setDataSet starts a background load; loadContacts then closes the old cursor
 * under loadLock, fills contacts and asks the layout manager to rebuild the view. dispose closes
 * the cursor and the databases and clears selfRef, so a load that runs afterwards does nothing.
 */
package com.calvolia.lcdui;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.db.DbManager;
import com.calvolia.adapter.dhs.DHS_DataSet;
import com.calvolia.adapter.dhs.DHS_PhoneBookItem;
import com.calvolia.adapter.ui.androidLayout.LayoutEntry;
import com.calvolia.adapter.ui.androidLayout.PhoneBookLayout;
import com.calvolia.adapter.ui.androidLayout.PhoneBookLetterListView;
import com.calvolia.css.CssStyleDeclaration;
import com.calvolia.css.CssUtils;
import com.calvolia.mscapp.ResourceIds;
import com.calvolia.net2.Callback;
import com.calvolia.script.ScriptBridge;
import com.calvolia.script.Window2;
import com.calvolia.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PhoneBook extends Component {
    /**
     * Holds the cursor of the loaded data set so that dispose can close it; loadContacts leaves it
     * on its first row.
     */
    public Cursor cursor;

    public DHS_DataSet dataSet;

    public int pageStart;
    
    public String label;
    
    public int pageEnd;
    
    public DbManager loader;

    public Drawable avatar;

    public Drawable icon;
    
    public String subtitle;

    private SQLiteDatabase database;

    /**
     * Serialises background loads, so closing an old cursor and filling contacts from two
     * setDataSet calls never interleave.
     */
    private final Object loadLock = new Object();

    /**
     * Theme keys: each is registered in groupKeys, and setTheme accepts only these values.
     */
    public String groupContact01 = "contact01";

    public String groupContact02 = "contact02";

    public String groupContact03 = "contact03";

    public String groupContact04 = "contact04";

    public String groupContact05 = "contact05";

    public String groupContact06 = "contact06";

    public String groupResult01 = "result01";

    public String groupRecent01 = "recent01";

    /**
     * Filled on a background thread by loadContacts, with one entry per cursor row.
     */
    public List<LayoutEntry> contacts = new ArrayList<LayoutEntry>();

    public ArrayList<String> groupKeys = new ArrayList<String>();

    public String bgColorWhite = "#F0F8FF";

    public String bgColorIce = "#F0F8FF";

    public String bgColorBlue = "#DFF0FF";

    public String bgColorLavender = "#F8F6FF";

    public String headerColor = "#919191";

    public String dividerColor = "#D6D9DB";

    public String letterColor = "#808080";

    /** Pressed row colour, the right-hand image paths (normal, pressed) and the level title colours. */
    public String leftBgColorDown, rightBackground, rightBackgroundDown;
    public int levelBgColor, levelColor;
    
    /**
     * Points at this instance until dispose clears it; loadContacts checks it so that nothing is
     * loaded after disposal.
     */
    public PhoneBook selfRef;
    
    /**
     * Target of the script calls for this component; sendItem only fires when its clickHandler is
     * set.
     */
    public com.calvolia.script.PhoneBook phoneBookHelper;

    public PhoneBook() {
        setSelected(true);
        selfRef = this;

        phoneBookHelper = new com.calvolia.script.PhoneBook();
        // contact01 is the default theme.
        theme = groupContact01;

        groupKeys.add(groupContact01);
        groupKeys.add(groupContact02);
        groupKeys.add(groupContact03);
        groupKeys.add(groupContact04);
        groupKeys.add(groupContact05);
        groupKeys.add(groupContact06);
        groupKeys.add(groupResult01);
        groupKeys.add(groupRecent01);
    }

    /**
     * Closes the previous data set's cursor, if it has one, in the background before loading.
     * Contacts are filled asynchronously, so the list is still the old or partial one when this returns.
     */
    public void setDataSet(final DHS_DataSet dataSet) {
        // The new data set is stored before the task runs, so when calls overlap only the newest
        // one loads. An older task still closes its previous cursor.
        final DHS_DataSet previous = this.dataSet;
        this.dataSet = null;
        this.dataSet = dataSet;

        PlatformUtil2.runAsync(new Callback() {
            @Override
            public Object call(final Object paramObject) {
                synchronized (loadLock) {
                    if (previous != null && previous.cursor != null) {
                        previous.cursor.close();
                    }
                    // Loading is skipped when another setDataSet has replaced this data set in the
                    // meantime.
                    if (dataSet == PhoneBook.this.dataSet) {
                        loadContacts(dataSet);
                    }
                }
                return null;
            }
        }, null);
    }

    /**
     * Columns 0 to 13 are read in fixed positions, and column 12 is reduced to its index letter.
     * The list is cleared first, so an empty cursor leaves no contacts. Afterwards the cursor is
     * rewound to its first row and the phone book's view is laid out again. An exception is only
     * logged and may leave the list partly filled.
     */
    private void loadContacts(DHS_DataSet dataSet) {
        try {
            if (selfRef != null) {
                // Storing the cursor here is what lets dispose close it.
                cursor = dataSet.cursor;
                contacts.clear();

                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        String theTitle = cursor.getString(0);
                        String theImagePath = cursor.getString(1);
                        String theSubtitle = cursor.getString(2);
                        String theUrl = cursor.getString(3);
                        String theLink = cursor.getString(4);
                        String theTarget = cursor.getString(5);
                        String theColor = cursor.getString(6);
                        String theBackground = cursor.getString(7);
                        String theFontSize = cursor.getString(8);
                        String theAlign = cursor.getString(9);
                        String theAction = cursor.getString(10);
                        String theIcon = cursor.getString(11);
                        
                        String theSummary = cursor.getString(12);
                        theSummary = indexLetter(theSummary);

                        String theTip = cursor.getString(13);

                        LayoutEntry entry = new LayoutEntry();

                        entry.setTitle(theTitle);
                        entry.setImagePath(theImagePath);
                        entry.setSubtitle(theSubtitle);
                        entry.setUrl(theUrl);
                        entry.setLink(theLink);
                        entry.setTarget(theTarget);
                        entry.setColor(theColor);
                        entry.setBackground(theBackground);
                        entry.setFontSize(theFontSize);
                        entry.setAlign(theAlign);
                        entry.setAction(theAction);
                        entry.setIcon(theIcon);
                        
                        entry.setSummary(theSummary);
                        entry.setTip(theTip);

                        contacts.add(entry);
                    } while (cursor.moveToNext());

                    cursor.moveToFirst();
                    MscLogger.logMessage("Component_PhoneBook   initPoneBook   mCursor size = " + cursor.getCount());
                }
                // The list view is built from the cursor: a new one is made now the rows are here.
                com.calvolia.adapter.ui.androidLayout.DHLayoutManager.getInstance().layoutComponent(this);
            }
        } catch (Exception e) {
            MscLogger.logMessage("Component_PhoneBook   initPoneBook   add contacts error !");
            e.printStackTrace();
        }
    }

    /**
     * Takes the first character upper-cased and keeps it only if it is a letter from A to Z. For
     * example, "zhang" gives "Z", while "3com" or a non-Latin first character gives an empty
     * string, as does an empty value.
     */
    private String indexLetter(String letter) {
        if (!StringUtils.isEmpty(letter)) {
            letter = letter.substring(0, 1).toUpperCase();
            if (letter.matches("[A-Z]")) {
                return letter;
            }
        }
        return "";
    }

    /**
     * The script call runs on a new thread and only when the click handler is set. Whether the
     * current frame's script handle is a Window2 is checked when that thread runs, not when
     * sendItem is called. The item and the text are passed as the call's arguments.
     */
    public void sendItem(LayoutEntry entry, String text) {
        final DHS_PhoneBookItem item = new DHS_PhoneBookItem(entry);

        if (phoneBookHelper != null && phoneBookHelper.clickHandler != null) {
            new Thread(new Runnable() {
                public void run() {
                    if (UiManager.getCurrentFrame().scriptHandle instanceof Window2) {
                        ScriptBridge.invoke(UiManager.getCurrentFrame().scriptHandle, phoneBookHelper, 29, new Object[] {
                            item, text
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * A null drawable falls back to the bundled default avatar resource.
     */
    public void setAvatar(Drawable drawable) {
        if (drawable != null) {
            avatar = drawable;
        } else {
            avatar = PlatformUtil2.context.getResources().getDrawable(ResourceIds.drawablePhonebookMan);
        }
    }

    /**
     * A null drawable falls back to the bundled dial icon resource.
     */
    public void setIcon(Drawable drawable) {
        if (drawable != null) {
            icon = drawable;
        } else {
            icon = PlatformUtil2.context.getResources().getDrawable(ResourceIds.drawablePhonebookDialIcon);
        }
    }

    /**
     * The theme stays unchanged for null or empty text, text that parses to nothing, or a theme
     * value not in groupKeys. Declarations with no theme entry select contact01.
     */
    public void setTheme(String theme) {
        if (theme == null || theme.equals("")) {
            return;
        }

        CssStyleDeclaration setting = CssUtils.parseDeclarations(theme);
        if (setting == null) {
            return;
        }

        String key = setting.getValueOrDefault("theme", groupContact01);
        if (groupKeys.contains(key)) {
            this.theme = key;
        }
    }

    public String getHeaderColor() {
        return headerColor;
    }

    public void setHeaderColor(String headerColor) {
        this.headerColor = headerColor;
    }

    public String getDividerColor() {
        return dividerColor;
    }

    public void setDividerColor(String dividerColor) {
        this.dividerColor = dividerColor;
    }

    public String getLetterColor() {
        return letterColor;
    }

    /**
     * The colour is also pushed to the letter index view when the layout is a phone book layout
     * that has one; otherwise it is only stored.
     */
    public void setLetterColor(String letterColor) {
        this.letterColor = letterColor;

        if (getLayout() instanceof PhoneBookLayout) {
            PhoneBookLetterListView mIndexListView = (PhoneBookLetterListView) ((PhoneBookLayout) getLayout()).findViewById(ResourceIds.idPhonebookLetterListView);
            if (mIndexListView != null) {
                mIndexListView.setLetterColor(letterColor);
            }
        }
    }

    @Override
    public void dispose() {
        // Base disposal runs first, then the cursor, the loader's database and this component's
        // own database are closed.
        super.dispose();

        // 关闭数据集
        if (cursor != null) {
            cursor.close();
        }

        if (loader != null) {
            loader.closeDatabase();
        }

        if (database != null) {
            database.close();
        }

        // Clearing selfRef makes any later background load return without touching the list.
        if (selfRef != null) {
            icon = null;
            avatar = null;
            // 置空通讯录解析数据集
            selfRef.dataSet = null;
            // 置空引用
            selfRef = null;
        }
    }
}
