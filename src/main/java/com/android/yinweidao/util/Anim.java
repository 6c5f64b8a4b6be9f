/*
 * Builds a fixed set of TranslateAnimation objects once, in the constructor, and exposes them as
 * public fields that callers start on their own views. Most offsets are fractions of the animated
 * view's own size, so 1f means one full width or height. The show animations slide a view into
 * place, the hide animations slide it out, and moveUp lifts it by a fixed pixel distance.
 */
package com.android.yinweidao.util;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class Anim {
	private Context mContext;
	public Anim(Context context) {
		this.mContext = context;
		// The fields stay null until these three setup calls have run, so each one is usable once
		// construction finishes.
		setShowAction();
		setHideAction();
		setMove();
	}

	public Animation showDownAction;
	public Animation showUpAction;
	public Animation showLeftAction;
	public Animation showRightAction;
	public Animation hideUpAction;
	public Animation hideDownAction;
	public Animation hideRightAction;
	public Animation hideLeftAction;
	public Animation show;
	public Animation moveUp;

	private void setShowAction() {
		int DUR = 300;
		// Starts one view height above its place (fromY -1) and ends at it, so the view drops into
		// sight over 300 ms.
		showDownAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, -1f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		showDownAction.setDuration(DUR);

		// Starts one height below (fromY 1) and rises into place.
		showUpAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				1f, Animation.RELATIVE_TO_SELF, 0.0f);
		showUpAction.setDuration(200);

		// From and to are both 0, so this animation runs for 200 ms without moving the view.
		show = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		show.setDuration(200);

		// Starts one width to the right and slides into place; the start offset is 300 - 100 = 200
		// ms, and setFillAfter keeps the final position after it ends.
		showLeftAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		showLeftAction.setDuration(200);
		showLeftAction.setFillAfter(true);
		showLeftAction.setStartOffset(DUR-100);

		showRightAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				-1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		showRightAction.setDuration(200);
		showRightAction.setFillAfter(true);
		showRightAction.setStartOffset(DUR-100);
	}

	private void setHideAction() {
		// This 500 ms duration applies only to hideUpAction; the other hide animations use 200 ms.
		int DUR = 500;
		hideUpAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, -1f);
		hideUpAction.setDuration(DUR);

		hideDownAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1f);
		hideDownAction.setDuration(200);

		// Moves from place to one width left, taking the view out on that side.
		hideLeftAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, -1f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		hideLeftAction.setDuration(200);

		hideRightAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 1f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		hideRightAction.setDuration(200);
	}

	private void setMove() {
		// The Y end uses ABSOLUTE, so the view moves up 400 pixels whatever its size, and
		// setFillAfter leaves it there.
		moveUp = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.ABSOLUTE, -400f);
		moveUp.setDuration(500);
		moveUp.setFillAfter(true);
	}
}
