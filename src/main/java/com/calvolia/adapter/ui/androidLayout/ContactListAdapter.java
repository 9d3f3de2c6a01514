package com.calvolia.adapter.ui.androidLayout;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvolia.lcdui.PhoneBook;
import com.calvolia.mscapp.ResourceIds;
import com.calvolia.util.ImageUtil;

import java.util.HashMap;

/**
 * Rows of the phone book list, one per contact of the PhoneBook, in the item layout of its theme.
 * A row shows what its layout has a view for; with showHeader the first contact of each index
 * letter carries that letter above it. A tap on a row (or on its dial icon) goes to the page's
 * onclick handler.
 */
public class ContactListAdapter extends BaseAdapter {

    private final Activity activity;
    private final int itemLayout;
    private final PhoneBook config;
    private final boolean showHeader;
    private final HashMap<String, Integer> sectionIndex = new HashMap<String, Integer>();

    public ContactListAdapter(Activity activity, int itemLayout, PhoneBook config, boolean showHeader) {
        this.activity = activity;
        this.itemLayout = itemLayout;
        this.config = config;
        this.showHeader = showHeader;
        buildSectionIndex();
    }

    /**
     * Each index letter with the position of its first contact. The same map is refilled by
     * notifyDataSetChanged.
     */
    public HashMap<String, Integer> getSectionIndex() {
        return sectionIndex;
    }

    private void buildSectionIndex() {
        sectionIndex.clear();
        for (int i = 0; i < config.contacts.size(); i++) {
            String letter = config.contacts.get(i).getSummary();
            if (!sectionIndex.containsKey(letter)) {
                sectionIndex.put(letter, i);
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        buildSectionIndex();
        super.notifyDataSetChanged();
    }

    public int getCount() {
        return config.contacts.size();
    }

    public Object getItem(int position) {
        return config.contacts.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(itemLayout, parent, false);
        final LayoutEntry entry = config.contacts.get(position);

        View sortKeyLayout = row.findViewById(ResourceIds.idPhonebookSortKeyLayout);
        if (sortKeyLayout != null) {
            String letter = entry.getSummary();
            Integer first = sectionIndex.get(letter);
            boolean header = showHeader && first != null && first == position;
            sortKeyLayout.setVisibility(header ? View.VISIBLE : View.GONE);
            setText(row, ResourceIds.idPhonebookSortKeyItem, letter);
        }
        setText(row, ResourceIds.idPhonebookName, entry.getSubtitle());
        setText(row, ResourceIds.idPhonebookEname, entry.getUrl());
        setText(row, ResourceIds.idPhonebookMobile, entry.getColor());
        setText(row, ResourceIds.idPhonebookOrganization, entry.getBackground());
        setText(row, ResourceIds.idPhonebookLevel, entry.getLink());
        setText(row, ResourceIds.idPhonebookEmail, entry.getTarget());
        setText(row, ResourceIds.idPhonebookDialTime, entry.getFontSize());
        setText(row, ResourceIds.idPhonebookDialTimes, entry.getAlign());

        ImageView photo = (ImageView) row.findViewById(ResourceIds.idPhonebookPhoto);
        if (photo != null) {
            // The contact's own picture, else the phone book's avatar.
            Bitmap picture = entry.getImagePath().length() > 0
                    ? ImageUtil.decodeScaled(entry.getImagePath(), 96, 96) : null;
            if (picture != null) {
                photo.setImageBitmap(picture);
            } else {
                photo.setImageDrawable(config.avatar);
            }
        }
        ImageView dial = (ImageView) row.findViewById(ResourceIds.idPhonebookItemRight);
        if (dial != null) {
            if (config.icon != null) {
                dial.setImageDrawable(config.icon);
            }
            dial.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    config.sendItem(entry, "icon");
                }
            });
        }
        row.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                config.sendItem(entry, "item");
            }
        });
        return row;
    }

    private static void setText(View row, int id, String text) {
        View view = row.findViewById(id);
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }
}
