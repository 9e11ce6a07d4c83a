/*
 * Carries one attendance pass record, with its raw fields as nullable strings, plus display-only
 * date, time and week strings and an isShowDate flag, and lets it move between Android components
 * as a Parcelable. writeToParcel writes the fields in declaration order, the Parcel constructor
 * reads them back in that same order, and the CREATOR companion calls that constructor to rebuild
 * records.
 */
package com.solrotra.hjtworker.domain

import android.os.Parcel
import android.os.Parcelable

data class GjtAttendance(
        var CWR_USERNAME: String? = null,
        var CWR_IDNUM: String? = null,
        var CWR_PRJ_NAME: String? = null,
        var CWR_COM_NAME: String? = null,
        var CWR_PASSTIME: String? = null,
        var CWR_DIRECTION: String? = null,
        var CWR_PASSMODE: String? = null,
        var CWR_WORK_NAME: String? = null,
        var CWR_TYPE: String? = null,
        var CWR_PASSPHO: String? = null,
        var RN: String? = null,
        var date: String = "",
        var time: String = "",
        var week: String = "",
        var isShowDate: Boolean = true
) : Parcelable {
    /**
     * Reads must follow writeToParcel's order exactly; a null for date, time or week becomes an
     * empty string, and any nonzero byte makes isShowDate true.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readByte() != 0.toByte()) {
    }

    /**
     * Any added field must be written here and read in the constructor at the same position.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(CWR_USERNAME)
        parcel.writeString(CWR_IDNUM)
        parcel.writeString(CWR_PRJ_NAME)
        parcel.writeString(CWR_COM_NAME)
        parcel.writeString(CWR_PASSTIME)
        parcel.writeString(CWR_DIRECTION)
        parcel.writeString(CWR_PASSMODE)
        parcel.writeString(CWR_WORK_NAME)
        parcel.writeString(CWR_TYPE)
        parcel.writeString(CWR_PASSPHO)
        parcel.writeString(RN)
        parcel.writeString(date)
        parcel.writeString(time)
        parcel.writeString(week)
        parcel.writeByte(if (isShowDate) 1 else 0)
    }

    /**
     * Zero: the record holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GjtAttendance> {
        override fun createFromParcel(parcel: Parcel): GjtAttendance {
            return GjtAttendance(parcel)
        }

        override fun newArray(size: Int): Array<GjtAttendance?> {
            return arrayOfNulls(size)
        }
    }
}
