// Stand-in for Apache Cordova's CordovaInterface: the host hands its activity to the plugin.
package org.apache.cordova;

import android.app.Activity;

public interface CordovaInterface {
	Activity getActivity();
}
