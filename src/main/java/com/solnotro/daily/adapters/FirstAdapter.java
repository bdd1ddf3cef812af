/*
 * Builds one list row per Event showing its description, title and time, with a head image loaded
 * by xUtils BitmapUtils from the event's headImg value. Views are found once per inflated row and
 * cached in a ViewHolder tag. A loading placeholder is set on the shared BitmapUtils only when
 * that image is missing from the disk cache.
 */
package com.solnotro.daily.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.solnotro.daily.R;
import com.solnotro.daily.models.Event;

import java.util.List;

public class FirstAdapter extends ArrayAdapter<Event> {

	private BitmapUtils bitmapUtils;

	public FirstAdapter(Context context, int textViewResourceId,
			List<Event> objects) {
		super(context, textViewResourceId, objects);
		// One BitmapUtils per adapter, so its caches and display settings are shared by all rows.
		bitmapUtils = new BitmapUtils(context);
		resource = textViewResourceId;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Event event = getItem(position);

		ViewHolder viewHolder;
		View itemView;
		if (convertView == null) {
			viewHolder = new ViewHolder();

			itemView = LayoutInflater.from(getContext())
					.inflate(resource, null);
			viewHolder.desc = (TextView) itemView.findViewById(R.id.desc);
			viewHolder.title = (TextView) itemView.findViewById(R.id.title);
			viewHolder.date = (TextView) itemView.findViewById(R.id.date);
			viewHolder.head = (ImageView) itemView.findViewById(R.id.headImg);

			itemView.setTag(viewHolder);
		} else {
			// Recycled views are the rows inflated above, each carrying its ViewHolder tag.
			itemView = convertView;
			viewHolder = (ViewHolder) itemView.getTag();
		}

		viewHolder.desc.setText(event.getDesc());
		viewHolder.title.setText(event.getTitle());
		viewHolder.date.setText(event.getTime());

		// The placeholder is set on the shared BitmapUtils config, so once any uncached image is
		// seen it stays in effect for every later display, cached or not.
		if (bitmapUtils.getBitmapFileFromDiskCache(event.headImg()) == null) {
			bitmapUtils.configDefaultLoadingImage(R.drawable.my_loading);
		}

		// Loading may be asynchronous; the placeholder, if set, shows until the image is ready.
		bitmapUtils.display(viewHolder.head, event.headImg());

		return itemView;
	}

	private int resource;

	public final class ViewHolder {
		public ImageView head;
		public TextView  title;
		public TextView  date;
		public TextView  desc;
	}
}
