package android.core

class PlaceholderOne
