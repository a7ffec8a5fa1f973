/*
 * Plays a combined slide-and-fade on a view. Both public methods build a vertical translation
 * measured in multiples of the view's own height plus an alpha ramp, then hand both to one helper
 * that runs them together with a shared duration and start delay.
 */
package jalsavel.medical;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

/**
 * 动画：从下方滑入淡入，向上方滑出淡出
 */
public class KSAnimation {

	/**
	 * 从下方滑入并淡入
	 */
	public void slideFadeIn(View view, long durationMillis, long delayMillis) {
		// Starts one full view height below its resting place (Y factor 1) and ends at it, with no
		// horizontal movement.
		TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
		AlphaAnimation alpha = new AlphaAnimation(0, 1);
		start(view, translate, alpha, durationMillis, delayMillis);
	}

	/**
	 * 向上方滑出并淡出
	 */
	public void slideFadeOut(View view, long durationMillis, long delayMillis) {
		// Moves from its resting place to one full view height above it (Y factor -1).
		TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
		AlphaAnimation alpha = new AlphaAnimation(1, 0);
		start(view, translate, alpha, durationMillis, delayMillis);
	}

	private void start(View view, Animation translate, Animation alpha, long durationMillis, long delayMillis) {
		// The true argument makes both children share the set's interpolator, and the duration and
		// offset set on the set apply to each child.
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(translate);
		set.addAnimation(alpha);
		set.setDuration(durationMillis);
		set.setStartOffset(delayMillis);
		view.startAnimation(set);
	}
}
