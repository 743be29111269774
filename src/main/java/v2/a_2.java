package v2;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import tech.pritelin.captivemgr.R;

public class a_2 {
   /**
    * Index 0 is read as the theme and index 1 only as a fallback when index 0 is unset.
    */
   public static final int[] a = {16842752, R.attr.theme};
   public static final int[] b = {R.attr.materialThemeOverlay};

   // Wraps the context in the overlay theme given by materialThemeOverlay, unless it already carries that theme.
   public static Context a(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
      TypedArray array = context.obtainStyledAttributes(attrs, b, defStyleAttr, defStyleRes);
      int themeRes = array.getResourceId(0, 0);
      array.recycle();
      // A context that is already a ContextThemeWrapper with a matching theme is returned unwrapped, so nesting
      // never doubles the overlay.
      boolean isLegacy = context instanceof ContextThemeWrapper && ((ContextThemeWrapper)context).getThemeResId() == themeRes;
      if (themeRes != 0 && !isLegacy) {
         ContextThemeWrapper overlayContext = new ContextThemeWrapper(context, themeRes);
         array = context.obtainStyledAttributes(attrs, a);
         int theme = array.getResourceId(0, 0);
         themeRes = array.getResourceId(1, 0);
         array.recycle();
         // The second attribute is used only when the first resolves to 0.
         if (theme == 0) {
            theme = themeRes;
         }

         if (theme != 0) {
            // Passing true lets these values override the overlay's own.
            overlayContext.getTheme().applyStyle(theme, true);
         }

         return overlayContext;
      } else {
         return context;
      }
   }

}
