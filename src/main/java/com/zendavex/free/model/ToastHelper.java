/*
 * Shows a long-duration toast with the text of string resource messageId.
 */
package com.zendavex.free.model;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {

    public static void showToast(int messageId, Context context) {
        Toast.makeText(context, context.getResources().getString(messageId), Toast.LENGTH_LONG).show();
    }

}
