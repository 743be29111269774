package app.portal;

import android.view.View;

import tech.pritelin.captivemgr.MainActivity;

public final class SelectClickListener implements View.OnClickListener {
    public final MainActivity.PortalServerItem item;
    public final q3.b_2 onSelect;

    public SelectClickListener(q3.b_2 selectCallback, MainActivity.PortalServerItem portalServerItem) {
        this.onSelect = selectCallback;
        this.item = portalServerItem;
    }

    @Override
    public final void onClick(View view) {
        q3.b_2 selectCallback = this.onSelect;
        MainActivity.PortalServerItem portalServerItem = this.item;
        u.d_2.e(selectCallback, "$onSelect");
        selectCallback.b(portalServerItem);
    }
}
