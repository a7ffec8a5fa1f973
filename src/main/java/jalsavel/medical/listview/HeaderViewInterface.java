/*
 * Lets an adapter fill the pinned header view with one group's data.
 */
package jalsavel.medical.listview;

import android.view.View;

public interface HeaderViewInterface {
	
	public void setHeaderData(View view, int groupPosition);
	
}
