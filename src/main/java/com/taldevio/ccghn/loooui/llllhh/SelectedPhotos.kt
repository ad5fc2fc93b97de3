package com.taldevio.ccghn.loooui.llllhh

import android.os.Parcel
import android.os.Parcelable

/**
 * The photos picked for a screen, by path, as an intent carries them.
 */
class SelectedPhotos(var paths: ArrayList<String>?) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeStringList(paths)

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<SelectedPhotos> {
        override fun createFromParcel(source: Parcel) = SelectedPhotos(source.createStringArrayList())

        override fun newArray(size: Int) = arrayOfNulls<SelectedPhotos>(size)
    }
}
