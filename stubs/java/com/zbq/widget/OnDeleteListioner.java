// A small replacement for the outside com.zbq.widget set, written for this project.
package com.zbq.widget;

public interface OnDeleteListioner {
	boolean isCandelete(int position);

	void onDelete(int ID);

	void onBack();
}
