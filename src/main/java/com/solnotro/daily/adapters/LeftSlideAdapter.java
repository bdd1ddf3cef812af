package com.solnotro.daily.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.utils.IconUtils;
import com.zbq.widget.OnDeleteListioner;
import com.solnotro.daily.R;
import com.solnotro.daily.models.Event;

import java.util.List;

/** Card rows: icon, title (or desc) and desc, with a delete control. */
public class LeftSlideAdapter extends ArrayAdapter<Event> {
	private OnDeleteListioner mOnDeleteListioner;

	public LeftSlideAdapter(Context context, List<Event> objects) {
		super(context, 0, objects);
	}

	public void setOnDeleteListioner(OnDeleteListioner listener) {
		mOnDeleteListioner = listener;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.card_list_item, parent, false);
		}
		Event e = getItem(position);
		String title = e.titleForSearch();
		((TextView) convertView.findViewById(R.id.title)).setText(title);
		((TextView) convertView.findViewById(R.id.desc)).setText(e.getDesc());
		((ImageView) convertView.findViewById(R.id.headImg)).setImageResource(
				IconUtils.getIcon(title == null ? "" : title, R.drawable.icon));
		convertView.findViewById(R.id.deleteBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnDeleteListioner != null) {
					mOnDeleteListioner.onDelete(position);
				}
			}
		});
		return convertView;
	}
}
