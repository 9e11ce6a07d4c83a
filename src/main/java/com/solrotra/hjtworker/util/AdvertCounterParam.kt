/*
 * Holds the four fields of an advert counter request and copies them into a new mutable map, using
 * each property's own name as its key.
 */
package com.solrotra.hjtworker.util

import java.util.HashMap

class AdvertCounterParam {
    var usType: String = ""
    var usVal: String = ""
    var usSign: String = ""
    var usTime: String = ""

    fun toMap(): MutableMap<String, String> {
        val map = HashMap<String, String>()
        map["usType"] = usType
        map["usVal"] = usVal
        map["usSign"] = usSign
        map["usTime"] = usTime
        return map
    }
}
