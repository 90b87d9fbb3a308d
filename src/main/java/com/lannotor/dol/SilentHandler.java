/*
 * A Handler on a given looper that drops messages whose what is 100 and passes all others to
 * Handler.handleMessage.
 */
package com.lannotor.dol;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class SilentHandler extends Handler {
    public SilentHandler(Looper looper) {
        super(looper);
    }

    @Override
    public final void handleMessage(Message msg) {
        switch(msg.what) {
        case 100:
            break;
        default:
            super.handleMessage(msg);
            break;
        }
    }
}
