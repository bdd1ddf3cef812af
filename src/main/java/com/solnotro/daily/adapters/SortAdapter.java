package com.solnotro.daily.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solnotro.daily.R;
import com.solnotro.daily.models.SortModel;

import java.util.List;

/** Search results grouped by kind; the kind label shows on the first row of each kind. */
public class SortAdapter extends BaseAdapter {
	private List<SortModel> list;
	private Context mContext;

	public SortAdapter(Context mContext, List<SortModel> list) {
		this.mContext = mContext;
		this.list = list;
	}

	public void updateListView(List<SortModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return list.size();
	}

	public SortModel getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.search_item, parent, false);
		}
		SortModel sm = list.get(position);
		TextView catalog = (TextView) convertView.findViewById(R.id.catalog);
		String kind = sm.getSortLetters();
		if (position == 0 || !kind.equals(list.get(position - 1).getSortLetters())) {
			catalog.setVisibility(View.VISIBLE);
			catalog.setText(kind);
		} else {
			catalog.setVisibility(View.GONE);
		}
		((TextView) convertView.findViewById(R.id.title)).setText(sm.getName());
		return convertView;
	}
}
