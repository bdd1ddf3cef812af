// A small replacement for the outside com.zbq.widget set, written for this project.
package com.zbq.widget;

public interface ListViewonSingleTapUpListenner {
	void onSingleTapUp();
}
