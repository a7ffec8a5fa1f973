package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's PopupClickListener, the listener type of a PopupOverlay: told when the popup
 * is clicked. The stand-in's popup is not drawn, so it is never clicked and the listener is never called.
 */
public interface PopupClickListener {

	void onClickedPopup(int index);
}
