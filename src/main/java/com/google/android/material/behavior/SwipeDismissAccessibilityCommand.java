/*
 * An accessibility action that dismisses a view at once instead of by a swipe gesture. It asks the
 * SwipeDismissBehavior whether the view may go, picks a side from the behavior's swipeDirection
 * and the view's layout direction, then shifts the view a full width sideways and makes it fully
 * transparent.
 */
package com.google.android.material.behavior;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityViewCommand;

public class SwipeDismissAccessibilityCommand implements AccessibilityViewCommand {
   public final SwipeDismissBehavior<?> behavior;

   @Override
	public boolean perform(View view, AccessibilityViewCommand.CommandArguments data) {
		// When canSwipeDismissView rejects the view, nothing moves and false is returned.
		if (this.behavior.canSwipeDismissView(view)) {
			boolean isRtl = ViewCompat.getLayoutDirection(view) == ViewCompat.LAYOUT_DIRECTION_RTL;

			// Any direction value other than the two checked below dismisses towards the right.
			int direction = this.behavior.swipeDirection;
			// Dismiss towards the left for start-to-end in RTL or end-to-start in LTR.
			boolean dismissToLeft = direction == SwipeDismissBehavior.SWIPE_DIRECTION_START_TO_END && isRtl
					|| direction == SwipeDismissBehavior.SWIPE_DIRECTION_END_TO_START && !isRtl;

			int width = view.getWidth();
			// The offset is a full view width, negative when dismissing left: width 300 gives
			// -300.
			ViewCompat.offsetLeftAndRight(view, dismissToLeft ? -width : width);
			view.setAlpha(0.0F);
			return true;
		} else {
			return false;
		}
	}

    public SwipeDismissAccessibilityCommand(SwipeDismissBehavior<?> swipeDismissBehavior) {
        this.behavior = swipeDismissBehavior;
    }
}
