/*
 * Builds one list row per Event: the description, a weekday title, a short time and the type text,
 * plus a strip of circular icons found in the description. The row's head image is the last icon
 * found, taken from the description or, when that yields fewer than two, from the type; with none
 * it falls back to the app icon. Views are cached in a ViewHolder tag so recycled rows skip the
 * lookups.
 */
package com.solnotro.daily.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.utils.CircleImageView;
import com.utils.IconUtils;
import com.solnotro.daily.R;
import com.solnotro.daily.models.Event;

import java.util.ArrayList;
import java.util.List;

public class EventAdapter extends ArrayAdapter<Event> {

	private Context ctx;
	private List<Integer> icons;// 图片标识

	public EventAdapter(Context context, int textViewResourceId,
			List<Event> objects) {
		super(context, textViewResourceId, objects);
		ctx = context;
		// Kept here because getView inflates rows from this layout id itself.
		resource = textViewResourceId;
	}

	@SuppressLint("ResourceAsColor")
	public View getView(int position, View convertView, ViewGroup parent) {
		Event event = getItem(position);

		String typeStr = event.getType();

		icons = new ArrayList<Integer>();
		ViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new ViewHolder();

			convertView = LayoutInflater.from(getContext())
					.inflate(resource, null);
			viewHolder.event_contents = (LinearLayout) convertView
					.findViewById(R.id.event_contents);
			viewHolder.desc = (TextView) convertView.findViewById(R.id.desc);
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.type = (TextView) convertView.findViewById(R.id.type);
			viewHolder.bottom = (TextView) convertView
					.findViewById(R.id.bottom);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.desc.setText(event.getDesc());
		viewHolder.title.setText(event.week(ctx));
		viewHolder.bottom.setText(event.getShortTime());

		// 从contents中获取icon
		viewHolder.event_contents.removeAllViews();

		icons = IconUtils.getIcons(event.getDesc());

		// Sizes are raw pixels: each icon gets 100 by 100 with a 5-pixel margin, and one params
		// object is shared by all of them.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(100,
				100);
		params.setMargins(5, 5, 5, 5);
		for (Integer icon : icons) {
			CircleImageView iv = new CircleImageView(ctx);
			iv.setMaxHeight(100);
			iv.setMaxWidth(100);
			iv.setAdjustViewBounds(true);
			iv.setImageResource(icon);
			iv.setLayoutParams(params);
			iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

			viewHolder.event_contents.addView(iv);
		}

		typeStr = typeStr == null ? "" : typeStr;

		viewHolder.type.setText(typeStr);
		viewHolder.bottom.setText(event.getShortTime());

		// Example: a description with one icon and a type with none leaves icons empty, so the
		// head shows R.drawable.icon; a description with three icons keeps them and shows the
		// third.
		if (icons.size() < 2) {
			icons = IconUtils.getIcons(event.getType());
		}

		// Not cached in the ViewHolder, so it is looked up on every call.
		ImageView home_headicon = (ImageView) convertView
				.findViewById(R.id.headImg);
		home_headicon.setImageResource(icons.size() > 0 ? icons.get(icons
				.size() - 1) : R.drawable.icon);

		return convertView;
	}

	private int resource;

	public final class ViewHolder {
		public LinearLayout       event_contents;
		public TextView           title;
		public TextView           bottom;
		public TextView           type;
		public TextView           desc;
	}
}
