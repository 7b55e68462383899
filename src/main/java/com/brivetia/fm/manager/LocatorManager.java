/*
 * Asks the AMap location client for a single low-power position fix and passes the result to a
 * caller-supplied ILoctionResult as two strings. start releases any earlier client, stores the
 * callback, registers this object as listener and begins locating. onLocationChanged reports the
 * longitude and latitude, or two empty strings when the fix carries an error code. destory
 * releases the client and does nothing when no client exists.
 */
package com.brivetia.fm.manager;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

public class LocatorManager implements AMapLocationListener {

    Context context;

    /**
     * Receives the fix; each start call replaces it.
     */
    ILoctionResult loctionResult = null;

    //声明mLocationClient对象
    private AMapLocationClient locationClient = null;
    //声明mLocationOption对象
    private AMapLocationClientOption locationOption = null;

    /**
     * A null context fails here with NullPointerException instead of failing later inside the
     * location client.
     */
    public LocatorManager(Context context){
       if(context == null){
           throw new NullPointerException("context is null");
       }

        this.context = context;
    }

    /**
     * Each call releases the previous client before it creates a new one.
     */
    public LocatorManager start(ILoctionResult r){

        destory();
        this.loctionResult = r;

        //初始化AMAP
        locationClient = new AMapLocationClient(context);
        //初始化AMapLocationClientOption对象
        locationOption = new AMapLocationClientOption();

        //设置定位模式为低功耗模式，Battery_Saving
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);

        //设置定位参数
        locationOption.setOnceLocation(true);
        // Asks for one fix only and no address lookup, so each start gives at most one callback,
        // with coordinates only.
        locationOption.setNeedAddress(false);
        // 设置定位监听
        locationClient.setLocationListener(this);

        // The option is applied after the listener is set and before startLocation, so it governs
        // this run.
        locationClient.setLocationOption(locationOption);

        // 启动定位
        locationClient.startLocation();

        return this;
    }

    public void destory() {
        if(locationClient != null){
            locationClient.onDestroy();
            // Nulling both fields makes a second destory call skip onDestroy.
            locationClient = null;
            locationOption = null;
        }
    }

    /**
     * 定位成功后响应函数
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {

        // A missing callback or a null location produces no callback at all.
        if(loctionResult != null && aMapLocation != null){
            // A failed fix (error code other than 0) has no position: both values are empty, as
            // before any fix.
            if(aMapLocation.getErrorCode() != 0){
                loctionResult.onLocation("", "");
                return;
            }
            double longitude = aMapLocation.getLongitude();//获取经度
            double latitude=  aMapLocation.getLatitude();//获取纬度

            // Values go out longitude first, then latitude; for example 116.4 and 39.9 arrive as
            // "116.4" and "39.9".
            loctionResult.onLocation(longitude + "", "" + latitude);
        }
    }

    public interface ILoctionResult{
        /**
         * Varargs, but onLocationChanged always passes exactly two values.
         */
        void onLocation(String... values);
    }
}
