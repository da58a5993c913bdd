// Stand-in for Apache Cordova's CallbackContext: records that the page was answered.
package org.apache.cordova;

public class CallbackContext {
	private boolean finished;

	public void success() {
		finished = true;
	}

	public boolean isFinished() {
		return finished;
	}
}
