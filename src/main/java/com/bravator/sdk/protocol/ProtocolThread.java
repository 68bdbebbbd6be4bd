/*
 * Looper thread that creates AdProtocol's workerHandler, so queued ad requests run here one at a
 * time, in order.
 */
package com.bravator.sdk.protocol;

import android.os.Looper;

public final class ProtocolThread extends Thread {
    AdProtocol protocol;

    public ProtocolThread(AdProtocol protocol) {
        super();
        this.protocol = protocol;
    }

    @Override
    public final void run() {
        Looper.prepare();
        this.protocol.workerHandler = new RequestHandler(this);
        Looper.loop();
    }
}
