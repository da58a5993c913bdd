/*
 * Static state shared across the app: whether the MQ task is running, its MQTT connection and the
 * task itself.
 */
package net.torlevo.pd.mobile;

import net.torlevo.pd.mobile.service.MsgAsyncTask;

import org.fusesource.mqtt.client.FutureConnection;

public class Contants {
	public static volatile boolean isAmqRunning = false;
	public static FutureConnection connection;
	public static MsgAsyncTask task;
}
