/*
 * Holds the language picker's state as two Compose states: selectedLocaleState is the locale in
 * effect and selectedLocaleHolder is the pending choice. applyLocale sets AppCompat's application
 * locales from the pending choice and stores or clears the organization's preference.
 * applyOrConfirmLocale sends the pending choice to applyLocale directly or through a disclaimer
 * dialog. showUnsavedChangesDialog offers to save or discard the pending choice.
 */
package epic.mychart.android.library.locales

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.material.ScaffoldState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import androidx.core.os.LocaleListCompat
import androidx.fragment.app.FragmentManager
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.component.IComponentHost
import com.brivitra.patientengagement.core.locales.PELocale
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.core.utilities.AlertUtil
import com.brivitra.patientengagement.core.utilities.StringUtilsKt
import com.brivitra.patientengagement.core.utilities.guard
import epic.mychart.android.library.general.DefaultTheme
import epic.mychart.android.library.utilities.LocaleUtil

open class LanguagePickerState(context: Context) {
    private var _userContext: UserContext? = null
    var userContext:UserContext?
        get() = _userContext
        set(value) {
            _userContext = value
        }
    /**
     * Must be assigned before it is first read, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var scaffoldState: ScaffoldState
    /**
     * Read once when the object is built, falling back to DefaultTheme when ContextProvider has no
     * current theme.
     */
    open val theme: IPETheme = ContextProvider.getCurrentTheme() ?: DefaultTheme()
    open val brandedColor: Color by lazy { Color(theme.getBrandedColor(context, IPETheme.BrandedColor.TINT_COLOR)) }
    open val availableLocales = LocaleUtil.getAllowedLocales(context)
    /**
     * Starts as the first AppCompat application locale converted to a PELocale, or the fallback
     * locale when that gives null, for example when the application locale list is empty.
     */
    open val selectedLocaleState = run {
        val currentLocales = AppCompatDelegate.getApplicationLocales()
        val currentLocale = currentLocales[0]
        val defaultLocale = currentLocale?.let { PELocale.fromJavaLocale(it) }

        mutableStateOf(defaultLocale ?: LanguagePickerFragment.getFallbackLocale())
    }
    /**
     * Lazy, so it copies selectedLocaleState's value at first access rather than at construction;
     * until it is changed, hasUnsavedChanges is false.
     */
    val selectedLocaleHolder by lazy { mutableStateOf(selectedLocaleState.value) }

    private fun applyLocale(context: Context) {
        // Without a user context or organization identifier nothing is set or stored and
        // selectedLocaleState keeps its old value, so hasUnsavedChanges stays true.
        val currentOrgIdentifier = userContext?.organization?.identifier ?: return
        // Choosing the fallback clears the stored preference and resets the application
        // locales to the system default.
        if (selectedLocaleHolder.value == LanguagePickerFragment.getFallbackLocale()) {
            // Remove user's locale preference for this org
            LocaleUtil.clearStoredLocale(context, currentOrgIdentifier)
            AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList())
        } else {
            // User selected a different locale, so update app immediately.
            val selectedLocaleList = LocaleListCompat.forLanguageTags(selectedLocaleHolder.value.code)

            AppCompatDelegate.setApplicationLocales(selectedLocaleList)

            // Store the new user preference for this org.
            LocaleUtil.storeLocaleForOrg(currentOrgIdentifier, selectedLocaleHolder.value.code)
        }

        // Copied only after the locale was set, which makes both states equal and turns
        // hasUnsavedChanges false.
        selectedLocaleState.value = selectedLocaleHolder.value
    }

    /**
     * Whether the pending selection differs from the locale currently applied.
     */
    fun hasUnsavedChanges(): Boolean {
        return selectedLocaleHolder.value != selectedLocaleState.value
    }

    /**
     * Renders names in the applied locale, not the pending one: under the fallback it uses
     * LocaleUtil's current Java locale. forSelectedRow picks getDisplayName over
     * getDisplayLanguage; for example, es-MX under applied English gives "Spanish (Mexico)" or
     * just "Spanish".
     */
    fun localeDisplayName(
        context: Context,
        pelocale: PELocale,
        forSelectedRow: Boolean = false
    ): String {
        // When guard yields a value for this comparison with the fallback locale, the
        // system-default secondary text is returned instead of a language name.
        guard(pelocale != LanguagePickerFragment.getFallbackLocale())?.let {
            return context.getString(R.string.wp_language_picker_system_default_row_secondary_text)
        }
        val javaLocale = pelocale.toJavaLocale()
        return if (selectedLocaleState.value == LanguagePickerFragment.getFallbackLocale()) {
            // Localize display by using default display locale.
            if (forSelectedRow) {
                javaLocale.getDisplayName(LocaleUtil.getCurrentJavaLocale())
            } else {
                javaLocale.getDisplayLanguage(LocaleUtil.getCurrentJavaLocale())
            }
        } else {
            // Localize display by using display locale matching selected locale.
            if (forSelectedRow) {
                javaLocale.getDisplayName(selectedLocaleState.value.toJavaLocale())
            } else {
                javaLocale.getDisplayLanguage(selectedLocaleState.value.toJavaLocale())
            }
        }
    }
    /**
     * Names the locale in its own language, so German gives "Deutsch" whatever locale is applied;
     * the fallback gets the system-default primary text through guard, as above.
     */
    fun localeNativeName(context: Context, pelocale: PELocale): String {
        guard(pelocale != LanguagePickerFragment.getFallbackLocale())?.let {
            return context.getString(R.string.wp_language_picker_system_default_row_primary_text)
        }
        val localeJ = pelocale.toJavaLocale()
        return localeJ.getDisplayName(localeJ)
    }
    /**
     * Applies the selected locale if it matches a supported locale; otherwise prompts the user with a disclaimer.
     */
    fun applyOrConfirmLocale(context: Context, fragmentManager: FragmentManager) {
        // The fallback never prompts, since choosing it clears the preference rather than picking
        // a language.
        if (selectedLocaleHolder.value == LanguagePickerFragment.getFallbackLocale()) {
            applyLocale(context)
            return
        }

        // Check for matching language in supported locales
        PELocale.getSupportedLocales().firstOrNull { it.matchesLanguage(selectedLocaleHolder.value) }
            ?.let {
                // The matching supported locale itself is unused; only whether one exists decides
                // that no prompt is needed.
                applyLocale(context)
                return
        }

        // Unsupported language detected - warn the user of the risks and obtain confirmation.
        showCustomLocaleDisclaimer(context, fragmentManager)
    }

    /**
     * The title, message and confirm label all name the pending locale in the applied locale; the
     * title and message also take the organization's brand name.
     */
    private fun showCustomLocaleDisclaimer(context: Context, fragmentManager: FragmentManager) {
        val title = context.getString(
            R.string.wp_language_picker_custom_locale_disclaimer_dialog_title,
            userContext?.organization?.myChartBrandName,
            localeDisplayName(context, selectedLocaleHolder.value, false)
        )
        val message = context.getString(
            R.string.wp_language_picker_custom_locale_disclaimer_dialog_text,
            userContext?.organization?.myChartBrandName,
            localeDisplayName(context, selectedLocaleHolder.value, false)
        )

        // Only the positive button applies the locale; cancelling just dismisses, so the choice
        // stays pending.
        AlertUtil.create(context, theme, title, message, true).apply {
            setPositiveButton(
                context.getString(
                    R.string.wp_language_picker_custom_locale_disclaimer_dialog_confirm_button,
                    localeDisplayName(context, selectedLocaleHolder.value, false)
                ),
                { dialog, which -> onDisclaimerConfirmed(context, dialog, which) }
            )
            setNegativeButton(
                context.getString(R.string.wp_generic_cancel),
                { dialog, which -> onDisclaimerCancelled(dialog, which) }
            )
            show(fragmentManager, null)
        }
    }

    private fun onDisclaimerConfirmed(
        context: Context,
        dialog: DialogInterface,
        which: Int
    ) {
        dialog.dismiss()
        applyLocale(context)
    }

    private fun onDisclaimerCancelled(
        dialog: DialogInterface,
        which: Int
    ) {
        dialog.dismiss()
    }

    /**
     * Both buttons pass errorCode to showComponent, when it is non-null, and then dismiss the
     * dialog; only Save applies the pending locale first, and Discard leaves selectedLocaleHolder
     * unchanged.
     */
    fun showUnsavedChangesDialog(context: Context, fragmentManager: FragmentManager, showComponent: IComponentHost?, errorCode: Int) {
        // The unspecified locale gets a fixed text; any other pending locale is named in full and
        // wrapped in bold tags inside the string built by UnsavedChangesTextLambda.
        val message = if (selectedLocaleHolder.value == PELocale.unspecifiedLocale) {
            context.getString(R.string.wp_language_picker_unsaved_changes_dialog_text_default)
        } else {
            StringUtilsKt.buildHtmlPlaceholder(
                UnsavedChangesTextLambda(context),
                localeDisplayName(context, selectedLocaleHolder.value, true),
                "<b>",
                "</b>"
            )
        }

        AlertUtil.create(
            context,
            theme,
            context.getString(R.string.wp_language_picker_unsaved_changes_dialog_title),
            message,
            true
        ).apply {
            setPositiveButton(
                context.getString(R.string.wp_generic_save),
                { dialog, which ->
                    onUnsavedSave(context, showComponent, errorCode, dialog, which)
                }
            )
            setNegativeButton(
                context.getString(R.string.wp_language_picker_unsaved_changes_dialog_negative_button),
                { dialog, which ->
                    onUnsavedDiscard(showComponent, errorCode, dialog, which)
                }
            )
            show(fragmentManager, null)
        }
    }

    private fun onUnsavedSave(
        context: Context,
        showComponent: IComponentHost?,
        errorCode: Int,
        dialog: DialogInterface,
        which: Int
    ) {
        // Runs before the host is told about errorCode; if applyLocale returns early for lack of
        // an organization, the host is still told.
        applyLocale(context)
        showComponent?.showErrorCode(errorCode)
        dialog.dismiss()
    }

    private fun onUnsavedDiscard(
        showComponent: IComponentHost?,
        errorCode: Int,
        dialog: DialogInterface,
        which: Int
    ) {
        showComponent?.showErrorCode(errorCode)
        dialog.dismiss()
    }

}
