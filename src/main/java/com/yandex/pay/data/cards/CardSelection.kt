package com.yandex.pay.data.cards

import com.yandex.pay.di.activity.ActivityScope
import com.yandex.pay.models.domain.CardId
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow

/** The card chosen (or bound) in this sheet; the sheet pays with it, else with the backend's default card. */
@ActivityScope
internal class CardSelection @Inject constructor() {
    val cardId = MutableStateFlow<CardId?>(null)
}
