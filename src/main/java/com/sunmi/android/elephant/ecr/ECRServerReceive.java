/*
 * Callback that receives each incoming message as a string.
 */
package com.sunmi.android.elephant.ecr;

public interface ECRServerReceive  {
	public void onReceive(String msg);
}
