/*
 * Persists user-chosen API and H5 host strings in SharedPreXML under fixed keys, using the
 * application context. The getters return whatever SharedPreXML.getString gives when nothing was
 * saved.
 */
package com.solrotra.hjtworker.util

import com.solrotra.hjtworker.App

class NetUtil {

    companion object {

        const val KEY_API_HOST = "api_host"
        const val KEY_H5_HOST = "h5_host"

        /*用户修改的api host*/
        fun saveApiHost(apiHost: String) {
            SharedPreXML(App.app).setString(KEY_API_HOST, apiHost)
        }

        fun getApiHost():String{
            return SharedPreXML(App.app).getString(KEY_API_HOST)
        }

        fun saveH5Host(h5Host:String){
            SharedPreXML(App.app).setString(KEY_H5_HOST, h5Host)
        }

        fun getH5Host():String{
            return SharedPreXML(App.app).getString(KEY_H5_HOST)
        }
    }
}
