/*
 * Event-type codes live as string constants in an internal companion, so they are reachable only
 * inside this module and compare as text, not numbers.
 */
package com.solrotra.hjtworker.domain

class EventType<T> {
    internal companion object{
        val EVENT_TYPE_1:String = "1"
        val EVENT_TYPE_2:String = "2"
        val EVENT_TYPE_3:String = "3"
        val EVENT_TYPE_4:String = "4"
        val EVENT_TYPE_5:String = "5"
        val EVENT_TYPE_6:String = "6"
        val EVENT_TYPE_7:String = "7"
        val EVENT_TYPE_8:String = "8"
        val EVENT_TYPE_9:String = "9"
        val EVENT_TYPE_10:String = "10"
        val EVENT_TYPE_11:String = "11"
        val EVENT_TYPE_12:String = "12"
        val EVENT_TYPE_13:String = "13"
        val EVENT_TYPE_14:String = "14"
        /**
         * The codes jump from 14 to 20, so no values 15 to 19 are defined here.
         */
        val EVENT_TYPE_20:String = "20"
        val EVENT_TYPE_21:String = "21"
        val EVENT_TYPE_22:String = "22"
    }
}
