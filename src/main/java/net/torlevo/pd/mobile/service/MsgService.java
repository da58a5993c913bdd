/*
 * Runs as a started service that, when created, asks for location updates and shows each new
 * position in a toast with the device's phone number. The listener is kept in a field so onDestroy
 * can unregister it.
 */
package net.torlevo.pd.mobile.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

public class MsgService extends Service {
	private LocationListener listener;
	  
    @Override  
    public IBinder onBind(Intent arg0) {  
        // Returning null means the service cannot be bound, only started.
        return null;  
    }  
  
    @Override  
    public void onCreate() {  
    	TelephonyManager phoneMgr=(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
    	Log.d("JASON", String.valueOf(phoneMgr.getLine1Number()));
        Log.d("JASON","onCreate" );        
        LocationManager manager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        // getLine1Number can return null, in which case the toast shows "null" in its place.
        final String phoneNumber=phoneMgr.getLine1Number();
        // With neither provider enabled, only a toast is shown and no listener is registered, so
        // onDestroy has nothing to remove.
        if(!manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) && !manager.isProviderEnabled(LocationManager.GPS_PROVIDER))
        {
        	Toast.makeText(MsgService.this, "请开启网络或GPS!", Toast.LENGTH_LONG).show();
        }
        else
        {
	        // Prefers the network provider and falls back to GPS; a minimum time and distance of 0
	        // deliver every update the provider sends.
	        manager.requestLocationUpdates(manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER, 0,0, listener = new LocationListener() {		
				
				/* 位置发生改变时调用 */
				public void onLocationChanged(Location location) {
					Toast.makeText( MsgService.this, phoneNumber + ","+ location.getProvider() + "," + location.getLatitude() 
							+ "," + location.getLongitude(), Toast.LENGTH_LONG).show();
					Log.d("JASON", location.getAccuracy()+"---"+location.getLatitude() +"-"+location.getLongitude());
				}
				/* provider的在可用、暂时不可用和无服务三个状态直接切换时触发此函数 */
				public void onStatusChanged(String provider, int status,
						Bundle extras) {
				}
				/* provider被用户开启时触发此函数，比如GPS被打开 */
				public void onProviderEnabled(String provider) {
				}
				/* provider被用户关闭时触发此函数，比如GPS被关闭 */
				public void onProviderDisabled(String provider) {
				}
			});
	        
        }
    }  
    
    @Override
    public void onDestroy() {
    	if (listener != null) {
    		((LocationManager)getSystemService(Context.LOCATION_SERVICE)).removeUpdates(listener);
    	}
    	super.onDestroy();
    }

    @Override  
    public void onStart(Intent intent, int startId) {   
    	Log.d("JASON","onStart" );          
    }  
}
