/*
 * Tracks whether the soft keyboard looks open and publishes the answer as a StateFlow, but only
 * while listening is switched on. setListenKeyboard attaches or detaches one shared layout
 * listener on the fragment view's tree observer. On each layout pass, that listener compares the
 * visible window frame with the root view's height.
 */
package com.yandex.pay.presentation.addcard.views

import android.graphics.Rect
import android.view.ViewTreeObserver
import androidx.fragment.app.Fragment
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

internal sealed class KeyboardState {
    object Idle : KeyboardState()
    object KeyboardShowed : KeyboardState()
    object KeyboardHide : KeyboardState()
}

/** Follows the soft keyboard while asked to: shown when it covers over a quarter of the window. */
internal class KeyboardController(private val fragment: Fragment) {
    /**
     * Stays Idle until the first layout pass after listening starts; after that it only holds
     * KeyboardShowed or KeyboardHide.
     */
    private val state = MutableStateFlow<KeyboardState>(KeyboardState.Idle)
    val keyboardState: StateFlow<KeyboardState> = state

    private var listening = false

    private val listener = ViewTreeObserver.OnGlobalLayoutListener {
        val root = fragment.view?.rootView ?: return@OnGlobalLayoutListener
        val frame = Rect().also(root::getWindowVisibleDisplayFrame)
        // Example: a 2000 px root whose visible frame ends at 1400 hides 600 px, which is over
        // 500, so KeyboardShowed; a frame ending at 1900 hides 100 px, so KeyboardHide.
        state.value = if (root.height - frame.bottom > root.height / 4) KeyboardState.KeyboardShowed else KeyboardState.KeyboardHide
    }

    fun setListenKeyboard(listen: Boolean) {
        // With no view the call is ignored and listening keeps its old value, so the call has to
        // be repeated once the view exists.
        val observer = fragment.view?.viewTreeObserver ?: return
        if (listen == listening) return
        listening = listen
        if (listen) observer.addOnGlobalLayoutListener(listener) else observer.removeOnGlobalLayoutListener(listener)
    }
}
