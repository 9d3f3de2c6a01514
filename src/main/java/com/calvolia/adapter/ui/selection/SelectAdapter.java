/*
 * Backs a grid of image items in which tapping a thumbnail toggles that item's selection, up to
 * maxSelect. getView recycles rows through a ViewHolder, tags each thumbnail with its item's label
 * and starts an image load. The load's callback applies a bitmap only if its parameter still
 * matches that tag. Each click updates the item's checked flag, selectedCount and selectedKeys
 * together and reports the new count to the listener. A click that would pass the limit is undone
 * and signalled by sending message 0 to the handler.
 */
package com.calvolia.adapter.ui.selection;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvolia.adapter.ui.model.Item;
import com.calvolia.lcdui.ComponentBuilder;
import com.calvolia.mscapp.ResourceIds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectAdapter extends BaseAdapter {

	Activity activity;
	List<Item> items;
	ImageLoader imageLoader;
	private Handler handler;
	private int maxSelect;
	private SelectionListener listener = null;
	final String tag = getClass().getSimpleName();
	public ArrayList<String> selectedKeys = new ArrayList<String>();
	private int selectedCount = 0;

	public SelectAdapter(Activity activity, List<Item> items, Handler handler,
			int maxSelect) {
		this.activity = activity;
		// Collections.reverse works in place, so the caller's own list is reordered as well.
		if (ComponentBuilder.initialized) {
			Collections.reverse(items);
		}
		this.items = items;
		this.imageLoader = new ImageLoader();
		this.handler = handler;
		this.maxSelect = maxSelect;
	}

	public void setListener(SelectionListener listener) {
		this.listener = listener;
	}

	public int getCount() {
		// A null list yields zero rows.
		int count = items != null ? items.size() : 0;
		return count;
	}

	public Object getItem(int position) {

		// Returns null for every position; items are only reached inside getView.
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	ImageLoader.ImageCallback imageCallback = new ImageLoader.ImageCallback() {

		public void onLoaded(ImageView imageView, Bitmap bitmap,
				Object... params) {

			if (imageView != null && bitmap != null) {
				String imagePath = (String) params[0];
				// The bitmap is applied only when the first extra parameter equals the view's
				// current tag, which getView resets on each bind. A late result for a recycled
				// thumbnail is therefore logged and dropped instead of shown.
				if (imagePath != null && imagePath.equals((String) imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				} else {
					Log.e(tag, "callback, bmp not match");
				}
			} else {
				Log.e(tag, "callback, bmp null");
			}

		}
	};

	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A new row inflates the grid item layout and caches its three views in a holder stored as
		// the row's tag; a recycled row reuses that holder.
		if (convertView == null) {

			holder = new ViewHolder();

			convertView = View.inflate(activity, ResourceIds.layoutItemImageGrid,
					null);
			holder.thumb = (ImageView) convertView
					.findViewById(ResourceIds.idImage);
			holder.checkIcon = (ImageView) convertView
					.findViewById(ResourceIds.idIsSelected);
			holder.titleView = (TextView) convertView
					.findViewById(ResourceIds.idItemImageGridText);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Item item = items.get(position);

		holder.thumb.setTag(item.label);

		imageLoader.load(holder.thumb, item.value, item.label, imageCallback);

		holder.checkIcon.setImageResource(ResourceIds.drawableIconDataSelect);

		// The checked look is redrawn on every bind, since a recycled row may still carry the
		// previous item's state.
		if (item.checked) {
			holder.checkIcon.setVisibility(View.VISIBLE);
			holder.titleView.setBackgroundResource(ResourceIds.drawableBgdRelatlyLine);
		} else {
			holder.checkIcon.setVisibility(View.GONE);
			holder.titleView.setBackgroundColor(Color.TRANSPARENT);
		}

		final ViewHolder capturedHolder = holder;
		// The listener is replaced on each bind and captures this position's item, so a recycled
		// row toggles only the item it currently shows.
		holder.thumb.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				String itemText = items.get(position).label;
				item.checked = !item.checked;
				// The count changes before the limit check. Example: with maxSelect 3 and three
				// items checked, checking a fourth gives 4 > 3. The else branch then unchecks it,
				// restores the count to 3, and sends only the handler message.
				selectedCount += item.checked ? 1 : -1;

				if (selectedCount <= maxSelect) {

					if (item.checked) {
						capturedHolder.checkIcon.setVisibility(View.VISIBLE);
						capturedHolder.titleView
								.setBackgroundResource(ResourceIds.drawableBgdRelatlyLine);
						// selectedKeys gains or loses the label along with the count; List.remove
						// drops only the first equal label.
						selectedKeys.add(itemText);

					} else {
						capturedHolder.checkIcon.setVisibility(View.GONE);
						capturedHolder.titleView
								.setBackgroundColor(Color.TRANSPARENT);
						selectedKeys.remove(itemText);
					}
					if (listener != null) {
						listener.onSelectionCountChanged(selectedCount);
					}
				} else {
					// 超出上限：撤销本次选择并通知
					item.checked = !item.checked;
					selectedCount += item.checked ? 1 : -1;

					// Message.obtain sets the message's what to 0 and targets the handler; the
					// listener is not called on this path.
					Message message = Message.obtain(handler, 0);
					message.sendToTarget();
				}

			}
		});

		return convertView;
	}

	class ViewHolder {
		private ImageView thumb;
		private ImageView checkIcon;
		private TextView titleView;
	}

	public interface SelectionListener {
		void onSelectionCountChanged(int selectionCount);
	}

}
