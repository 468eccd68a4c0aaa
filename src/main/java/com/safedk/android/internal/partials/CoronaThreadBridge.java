/*
 * Sends a thread report to ThreadBridge under the key "com.ansca.corona" before starting the given
 * thread; starting is never blocked.
 */
package com.safedk.android.internal.partials;

import com.safedk.android.utils.Logger;

public class CoronaThreadBridge {

    public static void threadStart(Thread targetInstance) {
        Logger.d("CoronaThread|SafeDK: Partial-Thread> Lcom/safedk/android/internal/partials/CoronaThreadBridge;->threadStart(Ljava/lang/Thread;)V");
        // The report comes first, so it is sent even if start then throws
        // IllegalThreadStateException for an already started thread.
        ThreadBridge.sendThreadReport("com.ansca.corona");
        targetInstance.start();
    }
}
