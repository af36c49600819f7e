package android.core

class DefaultsHolderB
