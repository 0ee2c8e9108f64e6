/*
 * Checks how people-card parameters are written and read back. json() writes the map as an array
 * of one-key objects in map order, and fromJson parses that array back into an equal map.
 * jsonForSending flattens the same map into a single JSON object, and getChangedKeys reads a JSON
 * array of key names. The last test checks that LevelResourceType.fromLong maps codes 0, 1 and 2
 * and throws for 3.
 */
package com.eltenix.analytics.internal.domain.events.people

import com.eltenix.analytics.internal.domain.events.currencyAccrual.LevelResourceType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PeopleCardTest {
    /**
     * A linkedMapOf keeps insertion order, which the expected JSON array below depends on; there
     * is one entry for each parameter class shown, with both boolean values and one empty
     * parameter.
     */
    private val params = linkedMapOf(
        "name" to PeopleParameterString("Ann"),
        "age" to PeopleParameterLong(30),
        "score" to PeopleParameterDouble(2.5),
        "vip" to PeopleParameterBoolean(true),
        "cheater" to PeopleParameterBoolean(false),
        "nick" to PeopleParameterEmpty(),
    )

    @Test
    fun jsonRoundTripsEveryType() {
        val json = params.json()
        // Each entry becomes its own one-key object, and the empty parameter is written as JSON
        // null.
        assertEquals("""[{"name":"Ann"},{"age":30},{"score":2.5},{"vip":true},{"cheater":false},{"nick":null}]""", json)
        // The parsed map equals the original even though it holds new parameter instances, so
        // every parameter class here must compare by value.
        assertEquals(params, fromJson(json))
        // An empty array gives an empty map, and a single entry is read back under its key.
        assertEquals(emptyMap<String, PeopleParameter>(), fromJson("[]"))
        assertEquals(PeopleParameterBoolean(true), fromJson("""[{"cheater":true}]""")["cheater"])
    }

    @Test
    fun sendingFormIsOneObjectAndChangedKeysAreRead() {
        // Unlike the array from json(), jsonForSending puts every key at the top level of one
        // object.
        val sent = params.jsonForSending()
        assertEquals("Ann", sent.getString("name"))
        assertEquals(30L, sent.getLong("age"))
        assertEquals(false, sent.getBoolean("cheater"))
        // The empty parameter is sent as an explicit JSON null rather than left out, and a length
        // of 6 shows that no key was dropped.
        assertEquals(true, sent.isNull("nick"))
        assertEquals(6, sent.length())
        assertEquals(listOf("age", "vip"), getChangedKeys("""["age","vip"]"""))
        // Empty text gives an empty list rather than a parse error.
        assertEquals(emptyList<String>(), getChangedKeys(""))
    }

    @Test
    fun levelResourceTypeMapsKnownCodesOnly() {
        assertEquals(listOf(LevelResourceType.Earned, LevelResourceType.Bought, LevelResourceType.Spent),
            listOf(0L, 1L, 2L).map(LevelResourceType::fromLong))
        // Codes above 2 are not mapped; fromLong throws NoSuchElementException instead of
        // returning null.
        assertThrows(NoSuchElementException::class.java) { LevelResourceType.fromLong(3) }
    }
}
