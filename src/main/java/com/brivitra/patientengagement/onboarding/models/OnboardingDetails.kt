/*
 * Describes one onboarding screen as data: header title and image, body text, button labels with
 * their callbacks, and flags that choose the flow and its step dots. Only the positive button text
 * and action are required; the negative button, body link and step-dot lists default to absent.
 */
package com.brivitra.patientengagement.onboarding.models

import androidx.annotation.DrawableRes
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone

/**
 * Both step-dot lists default to null, and hasNextStep and hasPreviousStep default to true, so a
 * screen counts as mid-flow unless told otherwise.
 */
data class OnboardingDetails(
    val onboardingStep: Int,
    val headerTitle: String,
    @param:DrawableRes val headerImage: Int,
    val bodyCaption: String,
    val bodyContent: String,
    val bodyLinkAction: (() -> Unit)? = null,
    val positiveButtonText: String,
    val negativeButtonText: String? = null,
    val positiveButtonAction: () -> Unit,
    val negativeButtonAction: (() -> Unit)? = null,
    val negativeButtonPriority: ButtonPriority = ButtonPriority.TERTIARY,
    val negativeButtonTone: ButtonTone = ButtonTone.NEUTRAL,
    val showProgressIndicator: Boolean,
    val isPreLoginOnboarding: Boolean = false,
    val isHomePageOnboarding: Boolean = false,
    val preLoginStepDots: List<IOnboardingComponentAPI.PreLoginOnboardingSteps>? = null,
    val midLoginStepDots: List<IOnboardingComponentAPI.MidLoginOnboardingSteps>? = null,
    val hasNextStep: Boolean = true,
    val hasPreviousStep: Boolean = true,
    @param:DrawableRes val extraHeaderImages: List<Int>? = null,
)
