/*
 * View saved state that adds one int, 0 when fresh, to the base state. writeToParcel writes the
 * base state then the int, and the private parcel constructor, reached through CREATOR, reads them
 * in that order, so both must change together.
 */
package android.core

import android.os.Parcel
import android.os.Parcelable
import android.view.View

class ViewSavedState : View.BaseSavedState {
    var value: Int

    constructor(superState: Parcelable?) : super(superState) {
        this.value = 0
    }

    private constructor(source: Parcel) : super(source) {
        this.value = source.readInt()
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        super.writeToParcel(out, flags)
        out.writeInt(value)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ViewSavedState> = object : Parcelable.Creator<ViewSavedState> {
            override fun createFromParcel(source: Parcel): ViewSavedState = ViewSavedState(source)

            override fun newArray(size: Int): Array<ViewSavedState?> = arrayOfNulls(size)
        }
    }
}
