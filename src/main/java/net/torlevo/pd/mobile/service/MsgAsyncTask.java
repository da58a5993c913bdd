/*
 * Listens on a background thread for messages from an MQTT broker and turns each one into a status
 * bar notification. doInBackground connects, subscribes to one topic and loops, handing each
 * payload to onProgressUpdate through publishProgress, which parses it on the UI thread and posts
 * the notification. The loop runs while the shared Contants flag stays true, and the connection is
 * placed on Contants so other code can disconnect it.
 */
package net.torlevo.pd.mobile.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import java.net.URISyntaxException;

import net.torlevo.pd.mobile.Contants;
import net.torlevo.pd.mobile.NotifActivity;
import net.torlevo.pd.mobile.R;
import net.torlevo.pd.mobile.entity.TsMessage;
import net.torlevo.pd.mobile.util.WbUtils;

import org.fusesource.mqtt.client.FutureConnection;
import org.fusesource.mqtt.client.MQTT;
import org.fusesource.mqtt.client.Message;
import org.fusesource.mqtt.client.QoS;
import org.fusesource.mqtt.client.Topic;

public class MsgAsyncTask extends AsyncTask<String, String, String> {
	private Context ctx;
	private int requestCode;
	private String deviceId;
	private Notification notification;
	private NotificationManager nm;
	/**
	 * Grows by one per message, so each message gets its own notification instead of replacing the
	 * last one.
	 */
	private int notificationId=100;

	public MsgAsyncTask(Context ctx,Notification notification,NotificationManager nm,String deviceId,int requestCode){
		this.ctx=ctx;
		this.requestCode=requestCode;
		this.deviceId=deviceId;
		this.nm=nm;
		this.notification=notification;
	}
	private FutureConnection connection;
	@Override
	protected String doInBackground(String... params) {
		Log.d("JASON", "doInBackground");
		try {
			MQTT mqtt = new MQTT();
			String BROKER_HOST = (String) ctx
					.getText(R.string.BROKER_HOST);
			// A port resource that is not a number throws here and ends the task through the
			// general catch.
			int BROKER_PORT = Integer.valueOf(ctx
					.getText(R.string.BROKER_PORT).toString());
			mqtt.setHost(BROKER_HOST, BROKER_PORT);
			mqtt.setUserName("mobile");
			mqtt.setPassword("MQTT_PASSWORD_PLACEHOLDER");
			// Keeping the session, with the device id as client id, lets the broker hold this
			// device's subscription between connections.
			mqtt.setCleanSession(false);

			mqtt.setClientId(deviceId);
			// 断网后是否保留最新一条消息
			mqtt.setWillRetain(true);
			// 断网后消息等级
			mqtt.setWillQos(QoS.AT_LEAST_ONCE);
			// 心跳包间隔
			mqtt.setKeepAlive((short) 30);
			Log.d("JASON", BROKER_HOST);
			// 链接到服务器
			
			connection = mqtt.futureConnection();
			Contants.connection=connection;
			connection.connect().await();
			Topic[] topics = { new Topic("HD/MSG/ALL/PTP", QoS.AT_LEAST_ONCE) };
			connection.subscribe(topics).await();
			Contants.isAmqRunning=true;
			// The flag is checked only after a message arrives, so clearing it does not end a
			// receive that is still waiting.
			while (Contants.isAmqRunning) {// 循环接受消息
				Message message = connection.receive().await();
				// 消息回调
				publishProgress(new String(message.getPayload(), "utf-8"));
				Log.d("JASON","MQTTFutureClient.Receive Message Topic Title :" + message.getTopic() + " context :" + new String(message.getPayload(), "utf-8"));
				message.ack();
			}
			connection.disconnect();
			return "\nreceive finish.";//处理完成并且返回结果
		} catch (URISyntaxException e) {
			if (connection != null) {
				connection.disconnect();
			}
			e.printStackTrace();
			return "\nreceive finish.";//处理完成并且返回结果
		} catch (Exception e) {
			if (connection != null) {
				connection.disconnect();
			}
			e.printStackTrace();
			return "\nreceive finish.";//处理完成并且返回结果
		}finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	@Override
	protected void onProgressUpdate(String... val) {
		super.onProgressUpdate(val);
		// 当前系统的当前时间
		notification.when = System.currentTimeMillis();
		Log.d("JASON", val[0]);
		TsMessage msg = WbUtils.fromJson(val[0], TsMessage.class);
		if(msg==null){
			return;
		}
		// A type such as "A,B" becomes type "A" and jump URL "B"; with limit -1, "A," gives an
		// empty jump URL, and parts after the second are dropped.
		if(msg.getMessagetype().indexOf(",")!=-1){
			String str[]=msg.getMessagetype().split(",", -1);
			msg.setMessagetype(str[0]);
			msg.setJumpUrl(str[1]);
		}

		Log.d("JASON", "content="+val[0]);
		// 创建一个启动其他程序的Intent
		Intent intent = new Intent(ctx, NotifActivity.class);
		
		intent.putExtra("msg", msg);

		// A new request code per message keeps FLAG_CANCEL_CURRENT from replacing the intents, and
		// so the msg extras, of earlier notifications.
		PendingIntent pi = PendingIntent.getActivity(ctx,requestCode++, intent,PendingIntent.FLAG_CANCEL_CURRENT);
		// 下面需要再通知栏内顶部显示的通知信息

		// 点击通知后的动作，这里是打开一个 intent
		notification.setLatestEventInfo(ctx, msg.getMessagetype()+":"+msg.getTitle()+"-"+msg.getAuthor(), msg.getContent(), pi);
		nm.notify(notificationId++, notification);

	}

	@Override
	protected void onPostExecute(String result) {
	}
}
