package com.solnotro.daily;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Base of the list screens. On its own it is a picker: it lists the "cs" extra under the "title"
 * extra and returns the tapped item as "type".
 */
public class CategoryActivity extends BaseActionBar implements AdapterView.OnItemClickListener {
	private String[] cs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category);
		initViews();
		initDatas();
	}

	public void initViews() {
		// menuTitleStr stays null without a title, so subclasses' menuTitle is used.
		String title = getIntent().getStringExtra("title");
		if (title != null)
			menuTitleStr = title;
	}

	public void initDatas() {
		cs = getIntent().getStringArrayExtra("cs");
		if (cs == null)
			return;
		ListView contents = (ListView) findViewById(R.id.contents);
		contents.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, cs));
		contents.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent data = new Intent();
		data.putExtra("type", cs[position]);
		setResult(RESULT_OK, data);
		finish();
	}
}
