package com.brivitra.patientengagement.onboarding.views

import androidx.compose.ui.semantics.invisibleToUser
import androidx.compose.ui.semantics.SemanticsPropertyReceiver

/**
 * Semantics block that applies [invisibleToUser] to its receiver.
 */
internal object HideSemanticsLambdaThree : (SemanticsPropertyReceiver) -> Unit {

    /**
     * Applies invisibleToUser to whatever receiver it is given. It holds no state, so one shared object serves
     * every call.
     */
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.invisibleToUser()
    }
}
