/*
 * Builds a full-width popup that lists three fixed city names and forwards any row tap to the
 * caller's click listener. The constructor inflates the layout and fills its list. It then
 * installs that view as the popup content and sets the width, height, focus, animation and a
 * translucent background. The caller still has to show the popup.
 */
package com.solnotro.daily.modals;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.solnotro.daily.R;

@SuppressLint("InflateParams")
public class TopSelectWindow extends PopupWindow {  
    private View mMenuView;  
    private ListView listView;
  
    public TopSelectWindow(Activity context, OnClickListener itemsOnClick) {  
        super(context);  
        LayoutInflater inflater = (LayoutInflater) context  
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        mMenuView = inflater.inflate(R.layout.top_pop_window, null);
        listView = (ListView)mMenuView.findViewById(R.id.contents);
        // The listener is given only the tapped row view, not its position, so the chosen city can
        // only be recovered from that row's text.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,android.R.layout.simple_list_item_1,new String[]{"北京","保定","石家庄"});  
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				itemsOnClick.onClick(view);
			}
        	
        });
        this.setContentView(mMenuView);  
        this.setWidth(LayoutParams.MATCH_PARENT);  
        this.setHeight(LayoutParams.WRAP_CONTENT);  
        this.setFocusable(true);  
        this.setAnimationStyle(R.style.AnimTop);  
        // A non-null background drawable lets the focusable popup be dismissed by touching outside
        // it; the alpha of b0 makes it a semi-transparent black.
        ColorDrawable dw = new ColorDrawable(0xb0000000);  
        this.setBackgroundDrawable(dw);  
    }   
}
