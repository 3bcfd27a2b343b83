package com.jalretor.india.models

import org.json.JSONArray

/**
 * One category of the playlist: its id, its name and its stations (the cat_list array).
 */
class Category {
    var id: Int? = null
    var name: String? = null
    var stations: JSONArray? = null
}
