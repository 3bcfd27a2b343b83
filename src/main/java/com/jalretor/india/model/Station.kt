package com.jalretor.india.model

import com.google.gson.annotations.SerializedName

/**
 * A station of the playing list. Gson writes it with the same keys the lists read back.
 */
class Station(
    @SerializedName("ch_id") val id: String? = null,
    @SerializedName("ch_name") val name: String? = null,
    @SerializedName("ch_url") val url: String? = null,
    @SerializedName("ch_image") val image: String? = null
)
