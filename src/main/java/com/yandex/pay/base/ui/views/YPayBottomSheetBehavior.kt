package com.yandex.pay.base.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * The sheet's behavior (layout_behavior of the sheet view): also tells of a tap outside the sheet.
 */
internal class YPayBottomSheetBehavior<V : View>(context: Context, attrs: AttributeSet?) :
    BottomSheetBehavior<V>(context, attrs) {

    private var onClickOutside: () -> Unit = {}

    init {
        // hiding the sheet closes it
        isHideable = true
    }

    fun setOnClickOutsideFromBottomSheet(listener: () -> Unit) {
        onClickOutside = listener
    }

    override fun onInterceptTouchEvent(parent: CoordinatorLayout, child: V, event: MotionEvent): Boolean {
        // a touch that starts outside the sheet reaches the behavior here only on ACTION_DOWN
        if (event.actionMasked == MotionEvent.ACTION_DOWN &&
            !parent.isPointInChildBounds(child, event.x.toInt(), event.y.toInt())
        ) {
            onClickOutside()
        }
        return super.onInterceptTouchEvent(parent, child, event)
    }

    companion object {
        @Suppress("UNCHECKED_CAST")
        fun <V : View> from(view: V): YPayBottomSheetBehavior<V> = BottomSheetBehavior.from(view) as YPayBottomSheetBehavior<V>
    }
}

internal class YPayBottomSheetCallback(
    private val onStateChanged: (View, Int) -> Unit,
) : BottomSheetBehavior.BottomSheetCallback() {
    override fun onStateChanged(bottomSheet: View, newState: Int) = onStateChanged.invoke(bottomSheet, newState)

    override fun onSlide(bottomSheet: View, slideOffset: Float) {}
}
