/*
 * Gives a view's constructor a context themed by the materialThemeOverlay found in its attributes
 * and default style. The theme written directly on the view is then applied on top, so it still
 * wins over the overlay. Everything is read from the passed context and attributes, and nothing is
 * kept between calls.
 */
package com.google.android.material.theme.overlay;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import tech.pritelin.captivemgr.R;

public class ThemeOverlayWrapper {
   /**
    * Index 0 is read as the theme and index 1 only as a fallback when index 0 is unset.
    */
   public static final int[] THEME_ATTRS = {android.R.attr.theme, R.attr.theme};
   public static final int[] OVERLAY_ATTRS = {R.attr.materialThemeOverlay};

   // Wraps the context in the overlay theme given by materialThemeOverlay, unless it already carries that theme.
   public static Context wrap(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
      TypedArray array = context.obtainStyledAttributes(attrs, OVERLAY_ATTRS, defStyleAttr, defStyleRes);
      int themeRes = array.getResourceId(0, 0);
      array.recycle();
      // A context that is already a ContextThemeWrapper with a matching theme is returned unwrapped, so nesting
      // never doubles the overlay.
      boolean hasOverlay = context instanceof ContextThemeWrapper && ((ContextThemeWrapper)context).getThemeResId() == themeRes;
      if (themeRes != 0 && !hasOverlay) {
         ContextThemeWrapper overlayContext = new ContextThemeWrapper(context, themeRes);
         // This lookup goes through the original context rather than overlayContext, and passes no
         // default style attribute or resource.
         array = context.obtainStyledAttributes(attrs, THEME_ATTRS);
         int theme = array.getResourceId(0, 0);
         // themeRes is reused for the fallback attribute; the overlay id it held is already inside
         // overlayContext.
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
