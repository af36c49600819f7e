/*
 * Holds the fields of one parsed VAST ad as a plain mutable object. Scalar fields start as null,
 * false or -1 and are assigned directly. Each URL list is a fixed ArrayList that starts empty and
 * is only appended to.
 */
package com.melnoto.sdk.model

import com.melnoto.sdk.internal.vast.core.vpaid.models.vast.Icon

@Suppress("MemberVisibilityCanBePrivate")
class VastAd {
    var adId: Int? = null
    var title: String? = null
    var description: String? = null
    var isWrapper = false
    var clickThroughUrl: String? = null
    var adSystem: String? = null
    var skipOffset = -1
    var icon: Icon? = null

    val videoFileUrls = arrayListOf<String>()

    val impressionUrls = arrayListOf<String>()

    val errorUrls = arrayListOf<String>()
    val clickTrackingUrls = arrayListOf<String>()
    val companionUrls = arrayListOf<String>()

    val mediaFileUrls = arrayListOf<String>()

    val trackingUrls = arrayListOf<String>()

    /** List of viewable urls */
    val viewableUrls = arrayListOf<String>()

    /** List of pause urls */
    val pauseUrls = arrayListOf<String>()

    /** List of mute urls */
    val muteUrls = arrayListOf<String>()

    val extensions = arrayListOf<String>() // VAST extensions

    /**
     * Appends without clearing or removing duplicates, so adding the same list twice stores each
     * URL twice.
     */
    fun addTrackingUrls(urls: ArrayList<String>) {
        trackingUrls.addAll(urls)
    }

    fun addVideoFileUrls(videoFileUrlsList: ArrayList<String>) {
        videoFileUrls.addAll(videoFileUrlsList)
    }
}
