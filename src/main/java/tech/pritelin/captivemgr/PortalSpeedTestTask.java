/*
 * Times one entry of the activity's portalServers list and refreshes its row. invoke fetches on
 * the calling thread and writes response code, latency and loading=false into the shared item. It
 * then posts notifyItemChanged for that position to the handler, so the row is rebound from the
 * handler's thread with the new values. The static timeFetch is also used by
 * CurrentPortalSpeedTestTask for the typed address.
 */
package tech.pritelin.captivemgr;

import android.os.Handler;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import refs.ElapsedTimeRef;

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
        ElapsedTimeRef elapsed = new ElapsedTimeRef();
        // The item's fields are written from this thread and read back when the row is rebound
        // after the post below.
        server.respCode = timeFetch(activity, isHttps, server.address, elapsed);
        server.latency = elapsed.element;
        server.loading = false;
        handler.post(() -> {
            RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
            // When the RecyclerView has no adapter, nothing is notified, but the item still holds
            // the new values.
            if (adapter != null) {
                adapter.notifyItemChanged(index - 1);
            }
        });
        return Unit.INSTANCE;
    }

    /**
     * Fetches the address with the scheme in front and returns the response code, 0 when the fetch
     * fails. The time it took goes into elapsed; a failure gives 9999, the latency that the views
     * show as the timeout text.
     */
    static int timeFetch(MainActivity activity, boolean isHttps, String address, ElapsedTimeRef elapsed) {
        String url = (isHttps ? "https://" : "http://") + address;
        // Wall-clock start: a fetch that starts at 1000 ms and ends at 1085 ms stores 85 in
        // elapsed.
        long start = System.currentTimeMillis();
        try {
            int respCode = activity.portalHelper.fetchStatusCode(url);
            elapsed.element = System.currentTimeMillis() - start;
            return respCode;
        } catch (Exception e) {
            elapsed.element = 9999;
            return 0;
        }
    }
}
