package android.core

class Placeholder
