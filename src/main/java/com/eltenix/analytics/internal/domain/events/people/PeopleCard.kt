/*
 * Converts people-profile parameters between a map of typed PeopleParameter values and JSON text.
 * json() writes the map as a JSON array of one-key objects, and fromJson reads that same array
 * layout back into a mutable map, turning JSON null into PeopleParameterEmpty. Boolean values read
 * back go through addPeopleParameterCheater. jsonForSending flattens the map into a single JSON
 * object, and getChangedKeys parses a JSON array of key strings.
 */
package com.eltenix.analytics.internal.domain.events.people

import com.eltenix.analytics.internal.modues.people.PeopleReservedKeys
import org.json.JSONArray
import org.json.JSONObject

/**
 * Each entry becomes its own one-key object, so a map with "age" as Long 30 and "vip" as true
 * gives [{"age":30},{"vip":true}], in the map's iteration order.
 */
fun Map<String, PeopleParameter>.json(): String{
    val array = JSONArray()
    this.forEach {
        when(it.value){
            is PeopleParameterString -> { array.put(JSONObject().accumulate(it.key, (it.value as PeopleParameterString).value)) }
            is PeopleParameterLong -> { array.put(JSONObject().accumulate(it.key, (it.value as PeopleParameterLong).value)) }
            is PeopleParameterBoolean -> { array.put(JSONObject().accumulate(it.key, (it.value as PeopleParameterBoolean).value)) }
            is PeopleParameterDouble -> { array.put(JSONObject().accumulate(it.key, (it.value as PeopleParameterDouble).value)) }
            is PeopleParameterEmpty -> { array.put(JSONObject().accumulate(it.key, JSONObject.NULL)) }
        }
    }
    return array.toString()
}

/**
 * Writes the list as a plain JSON string array, the layout getChangedKeys parses.
 */
private fun List<String>.json(): String = JSONArray().apply {
    forEach { put(it) }
}.toString()

/**
 * The value must be a Boolean or the cast throws ClassCastException; both branches store a
 * PeopleParameterBoolean with that value, replacing any earlier entry for the key.
 */
fun addPeopleParameterCheater(key: String, value: Any, param : MutableMap<String, PeopleParameter>){
    when {
        key == PeopleReservedKeys.Cheater.value -> {
            if((value as Boolean).not()) {
                param[key] =
                    PeopleParameterBoolean(false)
            }
            else{
                param[key] = PeopleParameterBoolean(true)
            }
        }
        else -> {
            param[key] =
                PeopleParameterBoolean(value as Boolean)
        }
    }
}

internal fun fromJson(json: String): MutableMap<String, PeopleParameter>{
    // Empty text and "[]" both give an empty map; any other text must parse as a JSON array, or
    // JSONArray throws JSONException.
    if(json == "" || json == "[]")
        return mutableMapOf()

    val parameters : MutableMap<String, PeopleParameter> = mutableMapOf()

    val array = JSONArray(json)
    for (indexInArray in 0 until array.length()) {
        // A non-object element makes this cast throw ClassCastException.
        val element = array.get(indexInArray) as JSONObject
        val iterator = element.keys()
        while (iterator.hasNext()) {
            val key = iterator.next()
            // Null is tested first, so JSON null becomes PeopleParameterEmpty before any type
            // check. A value of another type, such as a nested object, is skipped. When the same
            // key appears in two elements, the later one wins.
            when {
                element.isNull(key) -> { parameters[key] = PeopleParameterEmpty() }
                element[key] is Double -> { parameters[key] = PeopleParameterDouble(element[key] as Double) }
                element[key] is Long -> { parameters[key] = PeopleParameterLong(element[key] as Long) }
                element[key] is Boolean -> { addPeopleParameterCheater(key, element[key], parameters) }
                element[key] is String -> { parameters[key] = PeopleParameterString(element[key] as String) }
                // whole numbers may be parsed as Int, store them as Long
                element[key] is Int -> { parameters[key] = PeopleParameterLong((element[key] as Int).toLong()) }
            }
        }
    }

    return parameters
}

internal fun getChangedKeys(json: String): List<String>{
    // Only empty text returns early; "[]" simply parses to an empty list. Each element must be a
    // String, or the cast throws.
    if(json == "")
        return mutableListOf()

    val list : MutableList<String> = mutableListOf()

    val array = JSONArray(json)
    for (indexInArray in 0 until array.length()) {
        val element = array.get(indexInArray) as String
        list.add(element)
    }
    return list
}

/**
 * Unlike json(), all entries go into one object, for example {"age":30,"vip":true}. A
 * PeopleParameterEmpty entry is sent as JSON null.
 */
fun Map<String, PeopleParameter>.jsonForSending(): JSONObject{
    val obj = JSONObject()
    this.forEach {
        when(it.value){
            is PeopleParameterString -> { obj.accumulate(it.key, (it.value as PeopleParameterString).value) }
            is PeopleParameterLong -> { obj.accumulate(it.key, (it.value as PeopleParameterLong).value) }
            is PeopleParameterBoolean -> { obj.accumulate(it.key, (it.value as PeopleParameterBoolean).value) }
            is PeopleParameterDouble -> { obj.accumulate(it.key, (it.value as PeopleParameterDouble).value) }
            is PeopleParameterEmpty -> { obj.accumulate(it.key, JSONObject.NULL) }
        }
    }
    return obj
}
