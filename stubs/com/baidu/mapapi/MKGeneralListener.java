/*
 * Stand-in for the Baidu map SDK's listener type (the map SDK is not served): the SDK reports its
 * network and key-check errors through it.
 */
package com.baidu.mapapi;

public interface MKGeneralListener {

	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
