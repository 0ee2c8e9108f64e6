/*
 * Maps level resource kinds to numeric codes; fromLong throws NoSuchElementException for any
 * unknown code.
 */
package com.eltenix.analytics.internal.domain.events.currencyAccrual

internal enum class LevelResourceType(val value: Long) {
    Earned(0),
    Bought(1),
    Spent(2);

    companion object {
        fun fromLong(value: Long): LevelResourceType {
            return values().first { it.value == value }
        }
    }
}
