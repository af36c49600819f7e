package android.core
