package com.yandex.pay.di.sdk

import android.content.Context
import com.yandex.pay.YPayConfig
import com.yandex.pay.di.session.SessionComponent
import dagger.BindsInstance
import dagger.Component
import dagger.Module
import javax.inject.Inject
import javax.inject.Scope

@Scope
internal annotation class SdkScope

/**
 * The SDK's process-wide graph, made from the application context.
 */
@SdkScope
@Component(modules = [SdkModule::class])
internal interface SdkComponent {
    val paymentSessionFacade: PaymentSessionFacade

    @Component.Factory
    interface Factory {
        fun create(@BindsInstance context: Context): SdkComponent
    }
}

@Module(subcomponents = [SessionComponent::class])
internal interface SdkModule

/**
 * One session graph per merchant config.
 */
@SdkScope
internal class PaymentSessionFacade @Inject constructor(private val sessionFactory: SessionComponent.Factory) {
    private val sessions = mutableMapOf<YPayConfig, SessionComponent>()

    fun sessionComponent(config: YPayConfig): SessionComponent = synchronized(sessions) {
        sessions.getOrPut(config) { sessionFactory.create(config) }
    }
}

/**
 * The graph of the running application (a new application, as in each test, gets a new one).
 */
internal object SdkComponentHolder {
    private var holder: Pair<Context, SdkComponent>? = null

    @Synchronized
    fun getInstance(context: Context): SdkComponent {
        val app = context.applicationContext
        return holder?.takeIf { it.first === app }?.second
            ?: DaggerSdkComponent.factory().create(app).also { holder = app to it }
    }
}
