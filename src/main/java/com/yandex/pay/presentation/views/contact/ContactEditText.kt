package com.yandex.pay.presentation.views.contact

import android.content.Context
import android.util.AttributeSet
import androidx.core.widget.doAfterTextChanged
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

/** A field of the contact form: its hint (android:hint), its text and the error line under it. */
internal class ContactEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : TextInputLayout(context, attrs) {

    private val editText = TextInputEditText(getContext()).also { addView(it) }

    data class EditTextState(val text: String, val error: ErrorState = ErrorState.Valid)

    sealed class ErrorState {
        data class Error(val message: String) : ErrorState()
        object Valid : ErrorState()
    }

    /** [handler] gets the text after each change. */
    fun setFieldHandler(handler: (String) -> Unit) {
        editText.doAfterTextChanged { handler(it.toString()) }
    }

    /** The text is set only when it differs, so typing keeps its cursor. */
    fun update(state: EditTextState) {
        if (editText.text.toString() != state.text) editText.setText(state.text)
        error = (state.error as? ErrorState.Error)?.message
    }
}
