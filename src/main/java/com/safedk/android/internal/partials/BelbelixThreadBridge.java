/*
 * Reports each thread start and each executor submission under "com.belbelix" through
 * ThreadBridge.sendThreadReport, then hands off unchanged. Nothing is gated, and because the
 * report comes first it is sent even if start or execute then throws.
 */
package com.safedk.android.internal.partials;

import com.safedk.android.utils.Logger;

import java.util.concurrent.Executor;

public class BelbelixThreadBridge {
    public static void threadStart(Thread thread) {
    	Logger.d("BelbelixThread|SafeDK: Partial-Thread> Lcom/safedk/android/internal/partials/BelbelixThreadBridge;->threadStart(Ljava/lang/Thread;)V");
		ThreadBridge.sendThreadReport("com.belbelix");
    	thread.start();
    }
    
    public static void executorExecute(Executor executor, Runnable runnable) {
    	Logger.d("BelbelixThread|SafeDK: Partial-Thread> Lcom/safedk/android/internal/partials/BelbelixThreadBridge;->executorExecute(Ljava/util/concurrent/Executor;Ljava/lang/Runnable;)V");
		ThreadBridge.sendThreadReport("com.belbelix");
		executor.execute(runnable);
    }
}
