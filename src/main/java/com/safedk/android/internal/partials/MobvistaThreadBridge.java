/*
 * Wraps Mobvista thread starts and executor submissions: each call logs a debug line, sends a
 * thread report tagged "com.mobvista", then runs the original call.
 */
package com.safedk.android.internal.partials;

import com.safedk.android.utils.Logger;

import java.util.concurrent.Executor;

public class MobvistaThreadBridge {

	// SDK: Mobvista
	// Desc: Report thread usage by Mobvista.
    public static void threadStart(Thread targetInstance) {
        Logger.d("MobvistaThread|SafeDK: Partial-Thread> Lcom/safedk/android/internal/partials/MobvistaThreadBridge;->threadStart(Ljava/lang/Thread;)V");
        ThreadBridge.sendThreadReport("com.mobvista");
        targetInstance.start();
    }

    public static void executorExecute(Executor targetInstance, Runnable runnable) {
        Logger.d("MobvistaThread|SafeDK: Partial-Thread> Lcom/safedk/android/internal/partials/MobvistaThreadBridge;->executorExecute(Ljava/util/concurrent/Executor;Ljava/lang/Runnable;)V");
        // Nothing is gated here; the report is sent before the runnable is handed on.
        ThreadBridge.sendThreadReport("com.mobvista");
        targetInstance.execute(runnable);
    }
}
