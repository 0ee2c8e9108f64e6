/*
 * Shows a MainButton under an optional license-agreement text whose annotated fragment becomes a
 * tappable, recoloured link. updateState drives both parts: it shows or hides the text, rebuilding
 * the spanned text each time it is shown, and passes the state on to the button. Clicks on the
 * button and on the link go to two nullable callbacks that are read only at click time, so they
 * can be reassigned after setup.
 */
package com.yandex.pay.presentation.views

import android.content.Context
import android.text.Annotation
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannedString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.res.ResourcesCompat
import com.yandex.pay.base.R
import com.yandex.pay.core.utils.hide
import com.yandex.pay.core.utils.show
import com.yandex.pay.databinding.YpayViewBottomBarWithAgrementBinding
import com.yandex.pay.presentation.views.buttons.MainButton

internal class BottomBarWithAgreementView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    private val binding: YpayViewBottomBarWithAgrementBinding = YpayViewBottomBarWithAgrementBinding
        .inflate(
            /* inflater = */ LayoutInflater.from(context),
            /* parent = */ this,
            /* attachToParent = */ true,
        )

    private val mainButton: MainButton = binding.barContent.ypayButton

    var mainButtonTitle: String
        get() = mainButton.title
        set(value) {
            mainButton.title = value
        }
    var onMainButtonClick: (() -> Unit)? = null
    var onLicenseAgreementTextClick: (() -> Unit)? = null

    /**
     * Built by the caller and applied in one updateState call, so visibility of the agreement text
     * and the button state change together.
     */
    data class State(
        val showLicenseAgreement: Boolean,
        val mainButtonState: MainButton.State,
    )

    init {
        binding.barContent.ypayButton.setOnClickListener {
            onMainButtonClick?.invoke()
        }
    }

    private fun updateLicenseAgreementText(showLegal: Boolean) {
        if (showLegal) {
            binding.ypayLicenseAgreementText.show()
            // Without LinkMovementMethod, taps on the TextView never reach the ClickableSpan.
            binding.ypayLicenseAgreementText.movementMethod = LinkMovementMethod.getInstance()
            binding.ypayLicenseAgreementText.text = getLicenseAgreementText()
        } else {
            binding.ypayLicenseAgreementText.hide()
        }
    }

    fun updateState(state: State) {
        updateLicenseAgreementText(state.showLicenseAgreement)
        binding.barContent.ypayButton.update(state.mainButtonState)
    }

    private fun getLicenseAgreementText(): CharSequence {
        // The cast needs the resource to hold markup such as an annotation tag; a plain resource
        // comes back as String, and the cast would then throw ClassCastException.
        val spannedText = context.getText(R.string.ypay_license_agreement_text) as SpannedString
        val spannable = SpannableString(spannedText)
        val clickableSpan = LicenseAgreementClickableSpan()
        val annotations = spannedText.getSpans(0, spannedText.length, Annotation::class.java)

        // Only the first annotation whose value matches the constant is used; if none matches, the
        // text is returned without a link or colour.
        val licenseAgreementAnnotation: Annotation? = annotations?.find {
            it.value == LICENSE_AGREEMENT_LINK_ANNOTATION
        }

        if (licenseAgreementAnnotation != null) {

            // Start and end are taken from the annotation in the original text; the copy keeps the
            // same offsets, so they also mark the same range in spannable.
            spannable.setSpan(
                clickableSpan,
                spannedText.getSpanStart(licenseAgreementAnnotation),
                spannedText.getSpanEnd(licenseAgreementAnnotation),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
            )

            // The colour is resolved against the current theme, so it follows the active light or
            // dark resources.
            spannable.setSpan(
                ForegroundColorSpan(
                    ResourcesCompat.getColor(
                        /* resources = */ resources,
                        /* id = */ R.color.ypay_text_primary,
                        /* theme = */ context.theme,
                    ),
                ),
                spannedText.getSpanStart(licenseAgreementAnnotation),
                spannedText.getSpanEnd(licenseAgreementAnnotation),
                0,
            )
        }

        return spannable
    }

    /**
     * Declared inner so that onClick can read the view's current onLicenseAgreementTextClick.
     */
    private inner class LicenseAgreementClickableSpan : ClickableSpan() {
        override fun onClick(widget: View) {
            onLicenseAgreementTextClick?.invoke()
        }

        override fun updateDrawState(ds: TextPaint) {
            // Because super is not called, the default link colour and underline are never
            // applied, so the ForegroundColorSpan colour shows.
            ds.isUnderlineText = false
        }
    }

    private companion object {
        @Deprecated(
            message = "Костыль, потому-что в модуле com.yandex.pay.base " +
                    "нет доступа к кастомной аннотации компоненте com.yandex.pay:ui:audit",
        )
        /**
         * Must equal the value attribute of the annotation tag in ypay_license_agreement_text, or
         * no link is created.
         */
        private const val LICENSE_AGREEMENT_LINK_ANNOTATION = "license_agreement_link"
    }
}
