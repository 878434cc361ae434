/*
 * Removes a posted notification through the system NotificationManager, using the same id it was
 * posted with.
 */
package com.dorvarix.android.flip.util;

import android.app.NotificationManager;
import android.content.Context;

public class NotificationUtils {

    public static void removeNotification(int id, Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(id);
    }
}
