/*
 * Dagger subcomponent for one merchant config; PaymentSessionFacade makes it once per config, and
 * it is the parent of each sheet's activity component.
 */
package com.yandex.pay.di.session

import com.yandex.pay.YPayConfig
import com.yandex.pay.di.activity.YPayActivityComponent
import dagger.BindsInstance
import dagger.Subcomponent
import javax.inject.Scope

@Scope
internal annotation class SessionScope

/**
 * The graph of one merchant config (its API and data).
 */
@SessionScope
@Subcomponent
internal interface SessionComponent {
    fun activityComponentFactory(): YPayActivityComponent.Factory

    @Subcomponent.Factory
    interface Factory {
        /**
         * The config becomes a binding that PaymentSheetRepository and the sheet graphs below
         * read.
         */
        fun create(@BindsInstance config: YPayConfig): SessionComponent
    }
}
