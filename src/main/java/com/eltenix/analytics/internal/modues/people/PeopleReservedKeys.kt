package com.eltenix.analytics.internal.modues.people

/**
 * People-profile keys that the analytics module reserves for itself.
 */
enum class PeopleReservedKeys(val value: String) {
    Cheater("cheater")
}
