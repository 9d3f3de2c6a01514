/*
 * Shows a contact list inflated from a resource layout, with an alphabet side bar, a sticky
 * section header and a letter popup. The constructor builds all of it only when the PhoneBook
 * config has a cursor. initListView chooses the row layout and whether the header and side bar are
 * visible from config.theme. It then wires in a ContactListAdapter and, when headers are shown,
 * creates an AlphabetIndexer over the cursor's "nameAtoZ" column. The scroll listener keeps the
 * header letter in step with the first visible row and pushes the header up as the next section
 * arrives. LetterSelectListener jumps the list to a chosen letter through the adapter's section
 * map and shows the popup briefly.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.AlphabetIndexer;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.lcdui.PhoneBook;
import com.calvolia.mscapp.ResourceIds;
import com.calvolia.util.StringUtils;

import java.util.HashMap;

public class PhoneBookLayout extends AbsoluteLayout implements AbsoluteLayoutProvider {
    private LinearLayout headerLayout;
    private TextView headerText;
    private HashMap<String, Integer> sectionIndex;
    public ContactListAdapter adapter;
    private AlphabetIndexer alphabetIndexer;
    private PhoneBookLetterListView letterList;
    private int lastPosition = -1;
    private HideIndicatorTask hideTask;
    /**
     * Section alphabet shared by the AlphabetIndexer, the header text (section number as index)
     * and findNextSection.
     */
    private String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private RelativeLayout popupLayout;
    private TextView popupText;

    private Handler handler;
    private PhoneBook config;
    private ListView listView;
    private Activity activity;

    private RelativeLayout contentLayout;


    public PhoneBookLayout(Context context, PhoneBook component) {
        super(context);
        // The context must be an Activity, or this cast throws before anything is built.
        this.activity=(Activity)context;
        config = component;
        // Without a cursor, no child views are added and the layout stays empty.
        if (config.cursor != null) {
            initListView();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Every layout pass asks the parent to redraw, so the parent repaints after this view is
        // sized.
        if (this.getParent() instanceof View) {
            ((View) this.getParent()).invalidate();
            MscLogger.logAtLevel("DHPhone", "dev Run DHPhoneLayout.onLayout() Call parent.invalidate" +
                    " and parent is not null ", "D");
        } else {
            MscLogger.logAtLevel("DHPhone", "dev Run DHPhoneLayout.onLayout() getparent is null", "E");
        }
    }

    private void initListView() {
        try {
            LayoutInflater inflater = LayoutInflater.from(activity);
            // Every later findViewById call looks inside this inflated tree, not inside this
            // layout.
            contentLayout = (RelativeLayout)inflater.inflate(ResourceIds.layoutPhonebook, null);

            headerLayout = (LinearLayout)contentLayout.findViewById(ResourceIds.idPhonebookTopTitleLayout);
            headerText = (TextView)contentLayout.findViewById(ResourceIds.idPhonebookTopTitle);
            listView = (ListView)contentLayout.findViewById(ResourceIds.idPhonebookListView);
            letterList = (PhoneBookLetterListView)contentLayout.findViewById(ResourceIds.idPhonebookLetterListView);
            
            
            listView.setBackgroundColor(Color.parseColor(config.bgColorWhite));
            int contactItemLayout = ResourceIds.layoutPhonebookItem;
            boolean showHeader = true;
            // The result, recent and contact04 themes hide the side bar and header and turn off
            // section headers in the adapter. Contact05 and contact06 share one row layout. Any
            // theme not listed keeps the default row layout with headers shown.
            if (config.theme.equals(config.groupContact03)) {
                contactItemLayout = ResourceIds.layoutPhonebookItemContact03;
            } else if (config.theme.equals(config.groupResult01)) {
                contactItemLayout = ResourceIds.layoutPhonebookItemResult01;
                letterList.setVisibility(View.GONE);
                headerLayout.setVisibility(View.GONE);
                showHeader = false;
            } else if (config.theme.equals(config.groupRecent01)) {
                contactItemLayout = ResourceIds.layoutPhonebookItemRecent01;
                letterList.setVisibility(View.GONE);
                headerLayout.setVisibility(View.GONE);
                showHeader = false;
            } else if (config.theme.equals(config.groupContact04)) {
                contactItemLayout = ResourceIds.layoutPhonebookItem;
                letterList.setVisibility(View.GONE);
                headerLayout.setVisibility(View.GONE);
                showHeader = false;
            } else if (config.theme.equals(config.groupContact05)) {
                contactItemLayout = ResourceIds.layoutPhonebookItemContact0506;
            } else if (config.theme.equals(config.groupContact06)) {
                contactItemLayout = ResourceIds.layoutPhonebookItemContact0506;
            }
            // Header and side bar colours are set even when the theme hides them.
            headerLayout.setBackgroundColor(Color.parseColor(config.getDividerColor()));
            letterList.setLetterColor(config.getLetterColor());
            MscLogger.logMessage("DHPhoneBookLayout initListView style =" + contactItemLayout);
            adapter = new ContactListAdapter(activity, contactItemLayout, config,showHeader);
            listView.setAdapter(adapter);
            // Maps a letter to its first list position; LetterSelectListener reads it.
            sectionIndex = adapter.getSectionIndex();
            if (showHeader) {
                // The indexer exists only when headers are shown, and the scroll listener's header
                // logic depends on it.
                alphabetIndexer = new AlphabetIndexer(config.cursor,config.cursor.getColumnIndex("nameAtoZ"), letters);
            }
            // An empty contact list gets no scroll listener and no side-bar listener, so the
            // header and popup never update.
            if (config.contacts.size() > 0) {
                setupScrollListener();
                letterList.setOnLetterSelectedListener(new LetterSelectListener());
            }
            adapter.notifyDataSetChanged();

            this.addView(contentLayout);

            // Created after the views are added; hideTask and the popup views must exist before
            // any letter tap uses them.
            handler = new Handler();
            hideTask = new HideIndicatorTask();
            initPopupViews();
        } catch (Exception e) {
            MscLogger.logMessage("DHPhoneBookLayout initListView is error!");
            e.printStackTrace();
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Calls PlatformUtil2.postShowUi on every touch before the default handling runs.
        PlatformUtil2.postShowUi();
        return super.onTouchEvent(e);
    }

    private void initPopupViews() {

        // The popup is part of the inflated content and is shown or hidden by visibility only.
        popupLayout = (RelativeLayout) contentLayout.findViewById(ResourceIds.idPhonebookOverlay);
        popupText = (TextView) popupLayout.findViewById(ResourceIds.idPhonebookOverlayTextView);
    }

    private void setupScrollListener() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, final int firstVisibleItem, final int visibleItemCount,
                                 final int totalItemCount) {
                try {
                    // Walks up three levels from the list and invalidates the view there, so it
                    // redraws while the list scrolls. A failure here is only logged and header
                    // tracking goes on.
                    if (listView.getParent() instanceof View) {
                        View parentView = ((View) listView.getParent());
                        if (parentView.getParent() instanceof View) {
                            View grandParentView = ((View) parentView.getParent());
                            if (grandParentView instanceof View) {
                                ((View) grandParentView.getParent()).invalidate();
                            }
                        }
                    }
                } catch (Exception exception) {
                    MscLogger.logAtLevel("DHPhoneBookLayout", "dev invalide mTouchview failed In " +
                            "DHPhoneBookLayout.setupContactiListView", "E");
                    MscLogger.logAtLevel("DHPhoneBookLayout", "error is: " + exception, "E");
                }
                // Header tracking runs only when this check passes for alphabetIndexer, which is
                // built only for themes that show headers.
                if (!StringUtils.isEmpty(alphabetIndexer)) {
                    final int section;
                    try {
                        section = alphabetIndexer.getSectionForPosition(firstVisibleItem);
                        // The header letter and margin are reset only when the first visible row
                        // has changed since the last call.
                        if (firstVisibleItem != lastPosition) {
                            MarginLayoutParams params = (MarginLayoutParams) headerLayout.getLayoutParams();
                            // Resetting topMargin to 0 brings the header back into place after the
                            // previous section pushed it up.
                            params.topMargin = 0;
                            headerLayout.setLayoutParams(params);
                            // The section number indexes into letters, so section 2 shows "C".
                            String text = String.valueOf(letters.charAt(section));
                            headerText.setText(text);
                        }
                    } catch (Exception e) {
                        // If the section lookup fails, the header goes blank and the push-up step
                        // is skipped, but lastPosition still moves on.
                        headerText.setText(" ");
                        lastPosition = firstVisibleItem;
                        return;
                    }
                    try {
                        int nextSecPosition = alphabetIndexer.getPositionForSection(section + 1);
                        // Push-up applies only when the row just below the top one starts the next
                        // section.
                        if (nextSecPosition == firstVisibleItem + 1) {
                            View childView = view.getChildAt(0);
                            if (childView != null) {
                                int titleHeight = headerLayout.getHeight();
                                int bottom = childView.getBottom();
                                MarginLayoutParams lp = (MarginLayoutParams) headerLayout.getLayoutParams();
                                if (bottom < titleHeight) {
                                    // The header slides up by the part of the top row that no
                                    // longer covers it. A header height of 40 and a row bottom of
                                    // 25 give a topMargin of -15.
                                    float pushedDistance = bottom - titleHeight;
                                    lp.topMargin = (int) pushedDistance;
                                    headerLayout.setLayoutParams(lp);
                                } else {
                                    // Once the top row is taller than the header again, the margin
                                    // returns to 0, but layout params are set only if it actually
                                    // changed.
                                    if (lp.topMargin != 0) {
                                        lp.topMargin = 0;
                                        headerLayout.setLayoutParams(lp);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Stored so the next scroll event can tell whether the first visible row
                    // changed.
                    lastPosition = firstVisibleItem;
                }
            }
        });
    }

    private class HideIndicatorTask implements Runnable {
        @Override
        public void run() {
            // Runs on the handler about 600 ms after the last letter tap.
            popupLayout.setVisibility(View.GONE);
        }
    }

    private class LetterSelectListener implements PhoneBookLetterListView.LetterSelectListener {
        @Override
        public void onLetterSelected(String letter) {
            try {
                // Tapping a letter with no contacts jumps to the next letter that has them.
                if (!sectionIndex.containsKey(letter)) {
                    letter = findNextSection(letter);
                }
                // Unboxes the stored position; any exception here or below is caught and printed,
                // and the list does not move.
                int position = sectionIndex.get(letter);
                // Only a non-negative position scrolls the list and shows the popup.
                if (position >= 0) {
                    listView.setSelection(position);
                    popupText.setText(letter);
                    popupLayout.setVisibility(View.VISIBLE);
                    // Cancelling the pending hide first means repeated taps restart the 600 ms
                    // timer instead of hiding the popup early.
                    handler.removeCallbacks(hideTask);
                    handler.postDelayed(hideTask, 600);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Walks forward through letters until it finds one present in sectionIndex. Example: if B and
     * C are absent and D is present, "B" returns "D". A letter not in letters gives index -1, so
     * the search starts at A. Past Z it turns back to the last letter that has contacts.
     */
    public String findNextSection(String s) {
        int index = letters.indexOf(s);
        // The loop body runs only when the letter is the last one in letters. It then scans from
        // the end of letters towards the start.
        for (int i = letters.length() - 1; index + 1 >= letters.length() && i >= 0; i--) {
            if (sectionIndex.containsKey(String.valueOf(letters.charAt(i))))
                return String.valueOf(letters.charAt(i));
        }
        // Each recursive call moves forward one letter until it reaches a letter that is in
        // sectionIndex.
        String next = String.valueOf(letters.charAt(index+1));
        if (!sectionIndex.containsKey(next)) {
            next = findNextSection(next);
        }
        
        return next;
    }

    @Override
	public AbsoluteLayout asLayout() {
		return this;
	}

}
