package android.core

import android.os.Parcel
import android.os.Parcelable
import android.view.View

class ViewSavedState : View.BaseSavedState {
    var value: Int

    constructor(superState: Parcelable?) : super(superState) {
        this.value = 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        super.writeToParcel(out, flags)
        out.writeInt(value)
    }

    companion object
}
