package com.solnotro.daily.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.solnotro.daily.R;
import com.solnotro.daily.views.Bimp;

/** Cells for Bimp.bmp, then one "add" cell at index Bimp.bmp.size(). */
public class GrideViewAdapter extends BaseAdapter {
	private LayoutInflater inflater;

	public GrideViewAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return Bimp.bmp.size() + 1;
	}

	public Object getItem(int position) {
		return position < Bimp.bmp.size() ? Bimp.bmp.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_published_grida, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.item_grida_image);
		if (position == Bimp.bmp.size()) {
			image.setImageResource(R.drawable.add_image_hover);
		} else {
			image.setImageBitmap(Bimp.bmp.get(position));
		}
		return convertView;
	}
}
