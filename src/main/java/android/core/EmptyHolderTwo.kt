package android.core

class EmptyHolderTwo
{
    /** The form the companion holders are made in (ResultResolver); the marker is not kept. */
    constructor(marker: Any?)
}
