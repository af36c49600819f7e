package android.core

class DefaultsHolder6
