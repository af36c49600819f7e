/*
 * Serializable map of asset fields, seeded with the constructor url under the "url" key.
 */
package com.melnoto.sdk.media

import java.io.Serializable

class AssetData(url: String?) : Serializable {
    val data: HashMap<String, Any?> = HashMap()

    /**
     * A missing key gives null, and a value that is not a String gives an empty string instead of
     * throwing.
     */
    fun getValue(field: String): String? {
        return try {
            (if(data.containsKey(field)) data[field] else null) as String?
        }catch (_: ClassCastException) {
            ""
        }
    }

    init {
        data["url"] = url
    }
}
