package android.core

class EmptyHolderTwo
