/* Stand-in for the Xiaomi push SDK (not served by any registry): decodes what MiPushClient broadcasts
 * (extra "type": "command", "message_arrived" or "message_clicked"; extra "message") and calls the callbacks. */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Routes a broadcast by its type extra. A register command goes to onReceiveRegisterResult, then
 * every command goes to onCommandResult. Arrived and clicked messages go to their own callbacks.
 * Other types, or messages of the wrong class, are only logged, and every callback is empty by
 * default.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_MESSAGE = "message";
    public static final String TYPE_COMMAND = "command";
    public static final String TYPE_MESSAGE_ARRIVED = "message_arrived";
    public static final String TYPE_MESSAGE_CLICKED = "message_clicked";

    @Override
    public void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra(EXTRA_TYPE);
        Object message = intent.getSerializableExtra(EXTRA_MESSAGE);
        Log.i("MiPushStub", "onReceive " + type + " " + message);
        if (TYPE_COMMAND.equals(type) && message instanceof MiPushCommandMessage) {
            MiPushCommandMessage command = (MiPushCommandMessage) message;
            if (MiPushClient.COMMAND_REGISTER.equals(command.getCommand())) {
                onReceiveRegisterResult(context, command);
            }
            onCommandResult(context, command);
        } else if (TYPE_MESSAGE_ARRIVED.equals(type) && message instanceof MiPushMessage) {
            onNotificationMessageArrived(context, (MiPushMessage) message);
        } else if (TYPE_MESSAGE_CLICKED.equals(type) && message instanceof MiPushMessage) {
            onNotificationMessageClicked(context, (MiPushMessage) message);
        }
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
