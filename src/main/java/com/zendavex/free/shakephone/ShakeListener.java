/*
 * Callback that ShakePhoneBusiness invokes when its filtered acceleration passes the sensibility
 * threshold.
 */
package com.zendavex.free.shakephone;

public interface ShakeListener {

	public void onShake();
}
