package w1;

import android.view.View;

import com.google.android.material.behavior.SwipeDismissBehavior;

import i0.v;

import j0.d_2;

public class a_2 implements d_2 {
   public final SwipeDismissBehavior<?> a;

   @Override
	public boolean a(View view, d_2.a_2 data) {
		// When s rejects the view, nothing moves and false is returned.
		if (this.a.s(view)) {
			boolean isRtl;
			if (v.e_2.d(view) == 1) {
				isRtl = true;
			} else {
				isRtl = false;
			}

			int direction = this.a.c;
			// Dismiss towards the left for direction 0 in RTL or direction 1 in LTR.
			boolean dismissToLeft = direction == 0 && isRtl || direction == 1 && !isRtl;

			int width = view.getWidth();
			// The offset is a full view width, negative when dismissing left: width 300 gives
			// -300.
			v.n(view, dismissToLeft ? -width : width);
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
