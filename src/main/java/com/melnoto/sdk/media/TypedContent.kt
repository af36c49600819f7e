/*
 * Internal pairing of an asset type with its string content.
 */
package com.melnoto.sdk.media

internal class TypedContent(val type: AssetType, val content: String)
