/*
 * Runs one Baidu location request. initLocation sets the options and registers the listener, and
 * the caller then starts the client. The first result unregisters the listener and stops the
 * client, then updates the shared Constants location fields and posts an EventBus event. Because
 * the listener detaches itself, another request needs initLocation again before start.
 */
package com.solrotra.hjtworker.util

import android.content.Context
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.solrotra.hjtworker.domain.MessageEvent
import org.greenrobot.eventbus.EventBus

/**
 * 百度单次定位：成功时记下城市/区县并发 10103（data = BDLocation），失败发 10119
 */
class BDLocationUtils(context: Context) {
    val mLocationClient = LocationClient(context.applicationContext)

    private val listener = object : BDAbstractLocationListener() {
        override fun onReceiveLocation(location: BDLocation?) {
            // Detaching first means no later fix reaches this listener.
            mLocationClient.unRegisterLocationListener(this)
            mLocationClient.stop()
            val type = location?.locType ?: 0
            // Only GPS, network and offline fixes count as success; a null location or any other
            // type posts the failure event, whose payload may be null.
            if (location != null && (type == BDLocation.TypeGpsLocation
                        || type == BDLocation.TypeNetWorkLocation || type == BDLocation.TypeOffLineLocation)) {
                Constants.CURR_LOCATION_CITY = location.city ?: ""
                Constants.CURR_LOCATION_DISTRICT = location.district ?: ""
                Constants.CURR_LOCATION_AD_CODE = location.adCode ?: ""
                // The city code is stored only when it parses as a number; otherwise the previous
                // value stays.
                location.cityCode?.toLongOrNull()?.let { Constants.CURR_LOCATION_CITY_CODE = it }
                EventBus.getDefault().post(MessageEvent(EventCode.GET_LOCATION_CITY, "定位成功", location))
            } else {
                LogUtils.e("定位失败 locType = $type")
                EventBus.getDefault().post(MessageEvent(EventCode.GET_LOCATION_CITY_FAIL, "定位失败", location))
            }
        }
    }

    /** 设置参数（高精度、需要地址、单次定位）并注册回调，返回 client，调用方再 start() */
    fun initLocation(): LocationClient {
        val option = LocationClientOption()
        option.setOpenGps(true)
        option.setCoorType("bd09ll")
        option.setScanSpan(0)
        option.setIsNeedAddress(true)
        mLocationClient.setLocOption(option)
        mLocationClient.registerLocationListener(listener)
        return mLocationClient
    }
}
