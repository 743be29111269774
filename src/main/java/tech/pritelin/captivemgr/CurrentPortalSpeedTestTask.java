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
        String url = (isHttps ? "https://" : "http://") + text.toString();
        long start = System.currentTimeMillis();
        int respCode;
        try {
            respCode = activity.portalHelper.fetchStatusCode(url);
            elapsed.element = System.currentTimeMillis() - start;
        } catch (Exception e) {
            respCode = 0;
            elapsed.element = 9999;
        }
        state.element = false;
        final int code = respCode;
        final long latency = elapsed.element;
        handler.post(() -> activity.updateCurrentSpeed(latency, code, false));
        return Unit.INSTANCE;
    }
}
