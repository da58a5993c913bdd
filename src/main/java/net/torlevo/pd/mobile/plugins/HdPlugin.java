/*
 * Handles calls from the Cordova web layer by action name: starting or stopping a background task
 * that listens for pushed messages, showing a toast, or ending the process. The plugin and the
 * task share state through static fields on Contants (the running flag, the current task and the
 * open connection), so stopMQ and exit can close what startMQ opened.
 */
package net.torlevo.pd.mobile.plugins;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import net.torlevo.pd.mobile.Contants;
import net.torlevo.pd.mobile.R;
import net.torlevo.pd.mobile.service.MsgAsyncTask;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class HdPlugin extends CordovaPlugin {
	/**
	 * Counts startMQ calls; each new task takes the current value as its first request code for
	 * notification intents.
	 */
	int requestCode=0;
	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		if ("startMQ".equals(action)) {
			requestCode++;
			Log.d("JASON", "startMQ");
			// Clearing the flag and cancelling the previous task stops its receive loop; the new
			// task sets the flag back to true once subscribed.
			Contants.isAmqRunning = false;
			if (Contants.task != null) {
				Contants.task.cancel(true);
			}
			NotificationManager nm = (NotificationManager) cordova
					.getActivity()
					.getSystemService(Context.NOTIFICATION_SERVICE);

			Notification notification= new Notification();
			notification.tickerText=cordova.getActivity().getBaseContext().getText(R.string.notification_name);
			// 点击通知栏项目后自动移除该通知
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			// 系统自带的声音
			notification.defaults |= Notification.DEFAULT_SOUND;
			// 设置notification的图标
			notification.icon = R.drawable.notify_icon;

			// args[0] becomes the client id the task connects with, so a missing argument throws
			// JSONException here.
			MsgAsyncTask task=new MsgAsyncTask(cordova.getActivity(),notification,nm,args.getString(0),requestCode);
			task.execute("cool man!");
			Contants.task=task;
			callbackContext.success();
			Log.d("JASON", "startMQ finished.");
			return true;
		} else if ("toast".equals(action)) {
			Toast.makeText(cordova.getActivity(), args.getString(0), Toast.LENGTH_SHORT).show();
			callbackContext.success();
			return true;
		} else if ("exit".equals(action)) {
			Contants.isAmqRunning = false;
			if (Contants.connection != null) {
				Contants.connection.disconnect();
				Contants.connection = null;
			}
			callbackContext.success();
			// success is sent first because nothing after this call runs.
			System.exit(0);
			return true;
		}else if ("stopMQ".equals(action)) {			
			Log.d("JASON", "stopMQ");
			Contants.isAmqRunning = false;
			if (Contants.connection != null) {
				Contants.connection.disconnect();
				Contants.connection = null;
			}
			if (Contants.task != null) {
				Contants.task.cancel(true);
				Contants.task = null;
			}
			callbackContext.success();
			return true;
		}
		return false;
	}
}
