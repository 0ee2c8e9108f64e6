package com.eltenix.analytics.internal.domain.events.people

/**
 * A typed value of a people-profile parameter.
 */
sealed class PeopleParameter

data class PeopleParameterString(val value: String) : PeopleParameter()

data class PeopleParameterLong(val value: Long) : PeopleParameter()

data class PeopleParameterBoolean(val value: Boolean) : PeopleParameter()

data class PeopleParameterDouble(val value: Double) : PeopleParameter()

/** A parameter without a value, written as JSON null. */
class PeopleParameterEmpty : PeopleParameter() {
    override fun equals(other: Any?) = other is PeopleParameterEmpty
    override fun hashCode() = 0
}
