package android.core

class DefaultsHolderA
