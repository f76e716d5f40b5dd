/*
 * Broadcast receiver that reacts only to connectivity-change broadcasts and shows a short toast
 * naming the current link: none, Wi-Fi or mobile. It looks up mobile and Wi-Fi network info
 * separately, and Wi-Fi wins when both are connected.
 */
package com.mirazo.trainticket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.widget.Toast;

public class NetStateReceiver extends BroadcastReceiver {
  
    @Override  
    public void onReceive(Context context, Intent intent) {  
           
    	// A null intent or any other action is ignored, so registering this receiver for extra
    	// actions has no effect.
    	if (intent == null || !TextUtils.equals(intent.getAction(), ConnectivityManager.CONNECTIVITY_ACTION)) {
    		return ;
    	}
    	
    	ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo infoMobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    	NetworkInfo infoWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    	
    	boolean isMobileConnected = false;
    	if (infoMobile != null && infoMobile.isConnected()) {
    		isMobileConnected = true;
    	}
    	
    	// A null NetworkInfo, as on a device without that radio, counts as not connected. With
    	// both links up, the Wi-Fi branch fires and no mobile toast is shown.
    	if (!isMobileConnected && (infoWifi == null || !infoWifi.isConnected())) {
    		Toast.makeText(context.getApplicationContext(), "当前无网络连接", Toast.LENGTH_SHORT).show();
    	} else if (infoWifi != null && infoWifi.isConnected()){
    		Toast.makeText(context.getApplicationContext(), "当前是wifi网络", Toast.LENGTH_SHORT).show();
    	} else if (isMobileConnected){
    		Toast.makeText(context.getApplicationContext(), "当前是2g/3g/4g网络", Toast.LENGTH_SHORT).show();
    	}
           
    } 
       
}
