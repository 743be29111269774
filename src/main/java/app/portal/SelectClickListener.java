/*
 * Forwards a click on a view to a selection callback, passing the PortalServerItem captured at
 * construction, so each listener instance is bound to one item.
 */
package app.portal;

import android.view.View;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import tech.pritelin.captivemgr.MainActivity;

public final class SelectClickListener implements View.OnClickListener {
    public final MainActivity.PortalServerItem item;
    public final Function1 onSelect;

    public SelectClickListener(Function1 selectCallback, MainActivity.PortalServerItem portalServerItem) {
        this.onSelect = selectCallback;
        this.item = portalServerItem;
    }

    @Override
    public final void onClick(View view) {
        Function1 selectCallback = this.onSelect;
        MainActivity.PortalServerItem portalServerItem = this.item;
        // Fails at once if the callback is null, rather than calling through it.
        Intrinsics.checkNotNullParameter(selectCallback, "$onSelect");
        selectCallback.invoke(portalServerItem);
    }
}
