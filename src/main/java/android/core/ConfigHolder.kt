package android.core

class ConfigHolder
