/*
 * Singleton Handler on the main looper that forwards each message to one listener as two strings:
 * the message code and a long value built from arg1 and arg2.
 */
package com.sytenix.janussdk.plugin;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class TiPhoneEventHandler extends Handler {
    private static TiPhoneEventHandler gInst = null;
    private OnEventListener listener;

    private TiPhoneEventHandler(Looper loop){
        super(loop);
    }

    /**
     * Created lazily, and synchronized so that concurrent first calls share one instance.
     */
    public static synchronized TiPhoneEventHandler getInst() {
        if (gInst == null) {
            Looper looper = Looper.getMainLooper();
            gInst = new TiPhoneEventHandler(looper);
        }
        return gInst;
    }

    @Override
    public void handleMessage(Message msg){
        if(listener != null) {
            // arg1 fills the upper 32 bits, and arg2 is added with its sign. For example, arg1 1
            // and arg2 5 give 4294967301, while arg2 -1 gives 4294967295.
            long arg = (long)msg.arg1 << 32;
            arg += msg.arg2;
            listener.onEventChange(""+(msg.what), ""+arg);
        }
    }

    public void setEventListener(OnEventListener l) {
        listener = l;
    }

}
