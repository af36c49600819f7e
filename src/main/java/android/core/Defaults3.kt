package android.core

internal class Defaults3
