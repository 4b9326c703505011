/*
 * Receives Mi push callbacks. Three of them only call the base method and log, while
 * onCommandResult stores the first argument of a successful register command under register_id
 * through DeviceManager. That is the same key the app's other push paths write.
 */
package com.mibetix.jelly.xiaomi;

import android.content.Context;
import android.util.Log;

import com.branozo.client.jni.DeviceManager;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class MFMipushMessageReceiver extends PushMessageReceiver {
    
	
	private static final String TAG = "MFMipushMessageReceiver";

	@Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
		super.onNotificationMessageClicked(context, message);
		Log.i(TAG, "onNotificationMessageClicked");
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    	super.onNotificationMessageArrived(context, message);
    	Log.i(TAG, "onNotificationMessageArrived");
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
    	super.onCommandResult(context, message);
    	
    	if ( null == message ) {
    		return;
    	}
    	
    	Log.i(TAG, "onCommandResult "+ message.toString());
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // cmdArg1 is null when the argument list is null or empty, and that null is then stored.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        // Only result code 0 with the register command stores anything; other commands and other
        // codes are just logged above.
        if (message.getResultCode() == 0L && "register".equals(command)) {
            //保存注册 id
            DeviceManager.putStringSharedPreferences("register_id", cmdArg1);
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    	super.onReceiveRegisterResult(context, message);
    	Log.i(TAG, "onReceiveRegisterResult");
    }
}
