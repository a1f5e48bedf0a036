// Stand-in for the unavailable Azure Notification Hubs SDK: only the members this app calls.
package com.microsoft.windowsazure.notifications;

import android.content.Context;
import android.os.Bundle;

/**
 * Receives the data of an incoming push notification.
 */
public abstract class NotificationsHandler {

    public abstract void onReceive(Context context, Bundle bundle);
}
