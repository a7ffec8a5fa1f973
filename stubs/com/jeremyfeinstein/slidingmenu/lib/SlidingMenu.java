package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingMenu library's SlidingMenu: a view that holds the screen's content with a menu
 * behind it on the left and a secondary menu on the right. All three are children of this view, so they are
 * in the window of the activity that shows it. A shown menu is simply made visible over the content (and the
 * other one hidden); there is no sliding, dragging or animation, so the look setters only keep their values.
 */
public class SlidingMenu extends FrameLayout {

	public static final int LEFT_RIGHT = 2;
	public static final int TOUCHMODE_FULLSCREEN = 1;

	private FrameLayout content;
	private FrameLayout menu;
	private FrameLayout secondaryMenu;

	private int mode;
	private boolean slidingEnabled = true;
	private int touchModeAbove;
	private int shadowWidthRes;
	private int shadowDrawableRes;
	private int secondaryShadowDrawableRes;
	private int behindOffsetRes;
	private float behindScrollScale;
	private float fadeDegree;

	public SlidingMenu(Context context) {
		super(context);
		content = new FrameLayout(context);
		menu = new FrameLayout(context);
		secondaryMenu = new FrameLayout(context);
		menu.setVisibility(View.GONE);
		secondaryMenu.setVisibility(View.GONE);
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// The menus fill the whole view and cover the content entirely, whereas the library slides
		// the content aside and leaves a strip of it, set by the behind offset, in view.
		addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(secondaryMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** The screen's content: the layout inflated into the content area, replacing what was there. */
	public void setContent(int res) {
		inflateInto(content, res);
	}

	/** The menu behind the content on the left. */
	public void setMenu(int res) {
		inflateInto(menu, res);
	}

	public void setSecondaryMenu(int res) {
		inflateInto(secondaryMenu, res);
	}

	private void inflateInto(ViewGroup area, int res) {
		area.removeAllViews();
		LayoutInflater.from(getContext()).inflate(res, area, true);
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setSlidingEnabled(boolean b) {
		slidingEnabled = b;
	}

	public void setTouchModeAbove(int i) {
		touchModeAbove = i;
	}

	public void setShadowWidthRes(int resId) {
		shadowWidthRes = resId;
	}

	public void setShadowDrawable(int resId) {
		shadowDrawableRes = resId;
	}

	public void setSecondaryShadowDrawable(int resId) {
		secondaryShadowDrawableRes = resId;
	}

	public void setBehindOffsetRes(int resID) {
		behindOffsetRes = resID;
	}

	public void setBehindScrollScale(float f) {
		behindScrollScale = f;
	}

	public void setFadeDegree(float f) {
		fadeDegree = f;
	}

	/** Opens the left menu if no menu is open, else closes the open one. */
	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			show(menu, secondaryMenu);
		}
	}

	public void showSecondaryMenu() {
		show(secondaryMenu, menu);
	}

	/** Closes both menus. */
	public void showContent() {
		menu.setVisibility(View.GONE);
		secondaryMenu.setVisibility(View.GONE);
	}

	private void show(View shown, View other) {
		other.setVisibility(View.GONE);
		shown.setVisibility(View.VISIBLE);
	}

	/** True while a menu, left or right, is open. */
	public boolean isMenuShowing() {
		return menu.getVisibility() == View.VISIBLE || isSecondaryMenuShowing();
	}

	/** True while the right menu is open. */
	public boolean isSecondaryMenuShowing() {
		return secondaryMenu.getVisibility() == View.VISIBLE;
	}
}
