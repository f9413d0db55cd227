/*
 * Declares the callback that receives a network call's result and method name.
 */
package com.gardelia.oye.pashto.network;

public interface NetworkCallBackInterface {

	public void callFinshed(String result, String method);
}
