/*
 * Dagger subcomponent and module for one payment sheet. The component is made from the PaymentData
 * through its factory, and it exposes AuthFacade, FinishPaymentHandler and the view model factory.
 * The module binds ViewModelFactory as the ViewModelProvider.Factory. It also puts each screen's
 * own factory into the class-keyed map that ViewModelFactory looks up.
 */
package com.yandex.pay.di.activity

import androidx.lifecycle.ViewModelProvider
import com.yandex.pay.PaymentData
import com.yandex.pay.base.architecture.boilerplates.viewmodel.IViewModelFactory
import com.yandex.pay.base.architecture.boilerplates.viewmodel.ViewModelFactory
import com.yandex.pay.base.architecture.dagger.abstrations.IViewModelComponent
import com.yandex.pay.data.auth.AuthFacade
import com.yandex.pay.presentation.YPayActivityViewModel
import com.yandex.pay.presentation.billingcontacts.BillingContactListViewModel
import com.yandex.pay.presentation.billingcontacts.edit.EditContactViewModel
import com.yandex.pay.presentation.confirm3ds.Confirm3DSViewModel
import com.yandex.pay.presentation.addcard.AddCardViewModel
import com.yandex.pay.presentation.cardlist.CardListViewModel
import com.yandex.pay.presentation.payment.FinishPaymentHandler
import com.yandex.pay.presentation.payment.PaymentViewModel
import com.yandex.pay.presentation.result.PaymentResultViewModel
import dagger.Binds
import dagger.BindsInstance
import dagger.Module
import dagger.Subcomponent
import dagger.multibindings.ClassKey
import dagger.multibindings.IntoMap
import javax.inject.Scope

/**
 * Scope of bindings that live as long as one activity component, such as Router, CardSelection and
 * PaymentResultRepository.
 */
@Scope
internal annotation class ActivityScope

/**
 * The graph of one payment sheet (one PaymentData), kept across its configuration changes.
 */
@ActivityScope
@Subcomponent(modules = [YPayActivityModule::class])
internal interface YPayActivityComponent : IViewModelComponent {
    /**
     * AuthFacade is SdkScope, so this is the SDK-wide instance, and a token set through one sheet
     * is seen by every other graph.
     */
    val authFacade: AuthFacade
    val finishPaymentHandler: FinishPaymentHandler

    @Subcomponent.Factory
    interface Factory {
        /**
         * The PaymentData becomes a binding of this graph, which is how PaymentSheetRepository
         * gets it.
         */
        fun create(@BindsInstance paymentData: PaymentData): YPayActivityComponent
    }
}

@Module
internal interface YPayActivityModule {
    /**
     * This binding becomes the viewModeFactory that IViewModelComponent requires.
     */
    @Binds
    fun viewModelFactory(factory: ViewModelFactory): ViewModelProvider.Factory

    /**
     * Each key must be the exact class passed to ViewModelFactory.create, or getValue throws. A
     * view model that has no entry here cannot be created.
     */
    @Binds
    @IntoMap
    @ClassKey(YPayActivityViewModel::class)
    fun activityViewModel(factory: YPayActivityViewModel.Factory): IViewModelFactory

    @Binds
    @IntoMap
    @ClassKey(PaymentViewModel::class)
    fun paymentViewModel(factory: PaymentViewModel.Factory): IViewModelFactory

    @Binds
    @IntoMap
    @ClassKey(BillingContactListViewModel::class)
    fun billingContactListViewModel(factory: BillingContactListViewModel.Factory): IViewModelFactory

    @Binds
    @IntoMap
    @ClassKey(EditContactViewModel::class)
    fun editContactViewModel(factory: EditContactViewModel.Factory): IViewModelFactory

    @Binds
    @IntoMap
    @ClassKey(Confirm3DSViewModel::class)
    fun confirm3DSViewModel(factory: Confirm3DSViewModel.Factory): IViewModelFactory

    @Binds
    @IntoMap
    @ClassKey(PaymentResultViewModel::class)
    fun paymentResultViewModel(factory: PaymentResultViewModel.Factory): IViewModelFactory

    @Binds
    @IntoMap
    @ClassKey(AddCardViewModel::class)
    fun addCardViewModel(factory: AddCardViewModel.Factory): IViewModelFactory

    @Binds
    @IntoMap
    @ClassKey(CardListViewModel::class)
    fun cardListViewModel(factory: CardListViewModel.Factory): IViewModelFactory
}
