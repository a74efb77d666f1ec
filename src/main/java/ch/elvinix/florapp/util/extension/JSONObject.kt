package ch.elvinix.florapp.util.extension

import org.json.JSONArray
import org.json.JSONObject

// Each getter returns null when the name is missing or its value is JSON null, and throws
// JSONException like the plain getter when the value has another type.

fun JSONObject.getAnyOrNull(name: String): Any? = if (isNull(name)) null else get(name)

fun JSONObject.getStringOrNull(name: String): String? = if (isNull(name)) null else getString(name)

fun JSONObject.getIntOrNull(name: String): Int? = if (isNull(name)) null else getInt(name)

fun JSONObject.getDoubleOrNull(name: String): Double? = if (isNull(name)) null else getDouble(name)

fun JSONObject.getBooleanOrNull(name: String): Boolean? = if (isNull(name)) null else getBoolean(name)

fun JSONObject.getJSONArrayOrNull(name: String): JSONArray? = if (isNull(name)) null else getJSONArray(name)

fun JSONObject.getJSONObjectOrNull(name: String): JSONObject? = if (isNull(name)) null else getJSONObject(name)
