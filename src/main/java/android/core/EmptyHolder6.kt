package android.core

class EmptyHolder6
