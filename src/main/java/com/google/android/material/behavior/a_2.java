package com.google.android.material.behavior;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityViewCommand;

public class a_2 implements AccessibilityViewCommand {
   public final SwipeDismissBehavior<?> a;

   @Override
	public boolean perform(View view, AccessibilityViewCommand.CommandArguments data) {
		// When canSwipeDismissView rejects the view, nothing moves and false is returned.
		if (this.a.canSwipeDismissView(view)) {
			boolean isRtl;
			if (ViewCompat.getLayoutDirection(view) == 1) {
				isRtl = true;
			} else {
				isRtl = false;
			}

			int direction = this.a.swipeDirection;
			// Dismiss towards the left for direction 0 in RTL or direction 1 in LTR.
			boolean dismissToLeft = direction == 0 && isRtl || direction == 1 && !isRtl;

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

    public a_2(SwipeDismissBehavior<?> swipeDismissBehavior) {
        this.a = swipeDismissBehavior;
    }
}
