/*
 * Resolves the active theme by falling back from the current context theme, to the pre-login
 * theme, then to the application theme. PreviewTheme is used instead when Compose renders in
 * inspection mode.
 */
package com.brivitra.patientengagement.core.session

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalInspectionMode
import com.brivitra.patientengagement.core.component.util.getApplicationComponentAPI
import com.brivitra.patientengagement.core.component.util.getAuthenticationComponentAPI
import com.brivitra.patientengagement.core.compose.PreviewTheme

internal object PEThemeProvider {
    @JvmStatic
    fun resolveTheme(): IPETheme {
        return ContextProvider.getCurrentTheme()
            ?: getAuthenticationComponentAPI()?.currentPreLoginTheme
            ?: getApplicationComponentAPI()?.theme!!
    }

    private val isComposePreview: Boolean
        @Composable get() = LocalInspectionMode.current

    val currentTheme: IPETheme
        @Composable get() = if (isComposePreview) PreviewTheme else resolveTheme()
}
