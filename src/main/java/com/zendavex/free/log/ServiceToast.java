/*
 * Wraps a short Toast of fixed text in a Runnable; run it on a thread with a Looper, such as the
 * main thread.
 */
package com.zendavex.free.log;

import android.content.Context;
import android.widget.Toast;

public class ServiceToast implements Runnable {
    private String txt;
    private Context ctx;

    public ServiceToast(Context ctx, String textToToast) {
        txt = textToToast;
        this.ctx = ctx;
    }

    @Override
    public void run() {
        Toast.makeText(ctx, txt, Toast.LENGTH_SHORT).show();
    }
}
