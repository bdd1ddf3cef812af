/*
 * Shows the about screen: sets the layout and the menu title resource, then fills the email, qq
 * and version text views from static Paths fields.
 */
package com.solnotro.daily;

import android.os.Bundle;
import android.widget.TextView;

import com.utils.Paths;

public class AboutMe extends CategoryActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_me);
		menuTitle = R.string.about_me;
		((TextView) findViewById(R.id.emailVal)).setText(Paths.email);
		((TextView) findViewById(R.id.qqVal)).setText(Paths.qq);
		((TextView) findViewById(R.id.versionVal)).setText(Paths.version);
	}
}
