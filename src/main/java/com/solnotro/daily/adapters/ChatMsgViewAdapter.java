package com.solnotro.daily.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solnotro.daily.R;
import com.solnotro.daily.models.Event;

import java.util.List;

/** System log rows: the time above the description. */
public class ChatMsgViewAdapter extends ArrayAdapter<Event> {

	public ChatMsgViewAdapter(Context context, List<Event> objects) {
		super(context, 0, objects);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.chatting_item_msg_text_left, parent, false);
		}
		Event e = getItem(position);
		((TextView) convertView.findViewById(R.id.tv_sendtime)).setText(e.getTime());
		((TextView) convertView.findViewById(R.id.tv_chatcontent)).setText(e.getDesc());
		return convertView;
	}
}
