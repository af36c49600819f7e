package android.core

class ArgsHolder
