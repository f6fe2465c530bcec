/*
 * Turns a device URL into a device object and offers a helper that splits a URL's query-like tail
 * into key/value pairs.
 */
package com.velnorel.dtsdk;

import app.velnotro.W70Device;

import android.util.Log;

import com.velnorel.deviceshub.base.Devices;

import wifi.transfer.StorageConstants;

import java.util.HashMap;

public class DevicesHub {

    public static HashMap<String,String> getParamsFormURL(String url){
        HashMap<String,String> mapValue = new HashMap<>();
        int index = url.indexOf("://");
        if (index < 0 || url.length() <= index + 3)
            return mapValue;

        String params = url.substring(index+3);

        if (!params.contains("&"))
        {
            String[] keyValue = params.split("=");
            if (keyValue.length >= 2)
                mapValue.put(keyValue[0],keyValue[1]);
        }else {
            String[] keyValues = params.split("&");
            for (String pair:keyValues) {
                String[] keyValue = pair.split("=");
                if (keyValue.length >= 2)
                    mapValue.put(keyValue[0],keyValue[1]);
            }
        }
        return mapValue;
    }
    public static Devices open(String deviceURL) {
        if (deviceURL.startsWith("w70://")){
            getParamsFormURL(deviceURL);
            // The address is the fixed StorageConstants.DEVICE_ADDRESS, not a value taken from the
            // URL.
            return new W70Device(StorageConstants.DEVICE_ADDRESS,"7070","false");
        }
        Log.e("DevicesHub","open fail");
        return null;
    }
}
