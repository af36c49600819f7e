package android.core

class PlaceholderTwo
