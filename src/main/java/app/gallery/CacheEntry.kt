/*
 * Stores a file path with its creation time and makes it Parcelable: writeToParcel writes the path
 * then the time, and CREATOR reads them back in that same order.
 */
package app.gallery

import android.os.Parcel
import android.os.Parcelable

open class CacheEntry(
    val path: String,
    val createdTime: Long
): Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(path)
        parcel.writeLong(createdTime)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CacheEntry> = object : Parcelable.Creator<CacheEntry> {
            override fun createFromParcel(parcel: Parcel): CacheEntry {
                val path = parcel.readString()!!
                val createdTime = parcel.readLong()
                // Always builds a plain CacheEntry, so any subclass data is not restored.
                return CacheEntry(path, createdTime)
            }

            override fun newArray(size: Int): Array<CacheEntry?> = arrayOfNulls(size)
        }
    }
}
