/*
 * Times a fetch of the address typed in the box. It raises the shared testing flag, calls
 * PortalSpeedTestTask.timeFetch on the calling thread, then lowers the flag. Latency and response
 * code are posted through the handler, so activity.updateCurrentSpeed runs on the handler's
 * thread. timeFetch catches its own exceptions, so the flag is always lowered.
 */
package tech.pritelin.captivemgr;

import android.os.Handler;
import android.text.Editable;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import refs.ElapsedTimeRef;
import refs.TestingStateRef;

public final class CurrentPortalSpeedTestTask extends Lambda implements Function0 {
    public final boolean isHttps;
    public final Editable text;
    public final ElapsedTimeRef elapsed;
    public final TestingStateRef state;
    public final MainActivity activity;
    public final Handler handler;

    public CurrentPortalSpeedTestTask(boolean isHttps, Editable text, ElapsedTimeRef elapsed, TestingStateRef state, MainActivity activity, Handler handler) {
        super(0);
        this.isHttps = isHttps;
        this.text = text;
        this.elapsed = elapsed;
        this.state = state;
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public Object invoke() {
        state.element = true;
        // The box is read when the task runs.
        int respCode = PortalSpeedTestTask.timeFetch(activity, isHttps, text.toString(), elapsed);
        state.element = false;
        // Copying into a local fixes the value the posted lambda shows, even if the shared box
        // changes before the post runs.
        long latency = elapsed.element;
        handler.post(() -> activity.updateCurrentSpeed(latency, respCode, false));
        return Unit.INSTANCE;
    }
}
