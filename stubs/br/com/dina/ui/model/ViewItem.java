package br.com.dina.ui.model;

import android.view.View;

/**
 * Stand-in for android-uitableview's ViewItem: one row of a UITableView made from a view of the app's own,
 * clickable unless told otherwise.
 */
public class ViewItem {

	private View view;
	private boolean clickable = true;

	public ViewItem(View view) {
		this.view = view;
	}

	public View getView() {
		return view;
	}

	public void setClickable(boolean clickable) {
		this.clickable = clickable;
	}

	public boolean isClickable() {
		return clickable;
	}
}
