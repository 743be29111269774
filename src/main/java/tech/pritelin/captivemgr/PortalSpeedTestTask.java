package tech.pritelin.captivemgr;

import android.os.Handler;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class PortalSpeedTestTask extends Lambda implements Function0 {
    public final boolean isHttps;
    public final MainActivity activity;
    /**
     * 1-based: the item is portalServers[index - 1].
     */
    public final int index;
    public final Handler handler;
    public final RecyclerView recyclerView;

    public PortalSpeedTestTask(boolean isHttps, MainActivity activity, int index, Handler handler, RecyclerView recyclerView) {
        super(0);
        this.isHttps = isHttps;
        this.activity = activity;
        this.index = index;
        this.handler = handler;
        this.recyclerView = recyclerView;
    }

    @Override
    public Object invoke() {
        MainActivity.PortalServerItem server = activity.portalServers[index - 1];
        String url = (isHttps ? "https://" : "http://") + server.address;
        long start = System.currentTimeMillis();
        try {
            server.respCode = activity.portalHelper.fetchStatusCode(url);
            server.latency = System.currentTimeMillis() - start;
        } catch (Exception e) {
            // 9999 is the latency that the list shows as the timeout text.
            server.respCode = 0;
            server.latency = 9999;
        }
        server.loading = false;
        handler.post(() -> {
            RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyItemChanged(index - 1);
            }
        });
        return Unit.INSTANCE;
    }
}
