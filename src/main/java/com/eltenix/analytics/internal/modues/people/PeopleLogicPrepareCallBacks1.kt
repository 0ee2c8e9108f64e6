/*
 * Wraps a PeopleLogic as a (Boolean) -> Unit function, forwarding each call's flag unchanged.
 */
package com.eltenix.analytics.internal.modues.people

// Callback bound to PeopleLogic.generatePeopleEvent
private class PeopleLogicPrepareCallBacks1(private val receiver: PeopleLogic): Function1<Boolean, Unit> {
    override operator fun invoke(p1: Boolean) = receiver.generatePeopleEvent(p1)
}
