package android.core

/** The editor as the views and nodes talk to it, under the name they use: the controller API. */
typealias EventListener = ControllerApi
