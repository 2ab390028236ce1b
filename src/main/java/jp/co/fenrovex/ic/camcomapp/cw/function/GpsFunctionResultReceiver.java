package jp.co.fenrovex.ic.camcomapp.cw.function;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

/**
 * Receives ImageLinkThread's GPS send and clear results and passes them to the handler of the
 * screen that started the job: "ImageLinkGpsMessage" picks the message what, "ImageLinkGpsValue"
 * goes in arg1 and "ImageLinkGpsFaile" in arg2. The system makes a new receiver for each
 * broadcast, so the handler is shared by all instances.
 */
public class GpsFunctionResultReceiver extends BroadcastReceiver {
    private static final GpsFunctionResultReceiver instance = new GpsFunctionResultReceiver();
    private static Handler handler;

    public static GpsFunctionResultReceiver getInstance() {
        return instance;
    }

    public void setHandler(Handler h) {
        handler = h;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String message = intent.getStringExtra("ImageLinkGpsMessage");
        int what;
        if ("GpsInfoError".equals(message)) {
            what = 1002;
        } else if ("GpsInfoProgress".equals(message)) {
            what = 1003;
        } else if ("GpsInfoComplete".equals(message)) {
            what = 1004;
        } else if ("GpsInfoCancel".equals(message)) {
            what = 1005;
        } else if ("GpsInfoCardLockError".equals(message)) {
            what = 1006;
        } else if ("GpsInfoObejctCount".equals(message)) {
            what = 1007;
        } else {
            return;
        }
        Handler h = handler;
        if (h != null) {
            h.sendMessage(Message.obtain(h, what, intent.getIntExtra("ImageLinkGpsValue", 0),
                    intent.getIntExtra("ImageLinkGpsFaile", 0)));
        }
    }
}
