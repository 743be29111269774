/*
 * A zero-argument Kotlin function object whose single shared instance, when invoked, kills the
 * current process by its own pid and returns Unit.
 */
package tech.pritelin.captivemgr;

import android.os.Process;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class AppExitTask extends Lambda implements Function0 {
    public static final AppExitTask INSTANCE = new AppExitTask();

    public AppExitTask() {
        // 0 is the Lambda's arity.
        super(0);
    }

    // Ends the app's process; System.exit would end the JVM that hosts it.
    @Override
    public Object invoke() {
        Process.killProcess(Process.myPid());
        return Unit.INSTANCE;
    }
}
