/*
 * Shows a screen where the user picks the app language from a system-default row plus the view
 * model's list of locales, and saves the choice through a native save button. The fragment creates
 * one LanguagePickerState on first access and keeps it for as long as the fragment instance lives.
 * Every composable, the save handler and hasPendingChanges read and write that same object,
 * chiefly its selected-locale holder. The UserContext travels from newInstance through the
 * arguments bundle into the view model in onCreateView, and it supplies the header's organization
 * name. A host, either the parent fragment or the activity, receives the screen title and the
 * unsaved-changes dialog.
 */
package epic.mychart.android.library.locales

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.selection.selectable
import androidx.compose.material.Divider
import androidx.compose.material.RadioButton
import androidx.compose.material.RadioButtonDefaults
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.rememberScaffoldState
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.compat.getParcelableCompat
import com.brivitra.patientengagement.core.component.IComponentFragment
import com.brivitra.patientengagement.core.component.IComponentHost
import com.brivitra.patientengagement.core.locales.PELocale
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.core.ui.buttons.CoreButton
import com.brivitra.patientengagement.core.utilities.booleanOrNull

class LanguagePickerFragment : Fragment(), IComponentFragment {
    // Lazily created in the viewModel getter
    private var _viewModel: LanguagePickerState? = null

    // region Public Methods
    override fun hasPendingChanges(): Boolean {
        // The dialog is only shown here, not awaited. The flag is read again after showing it, so
        // the caller learns whether changes are still pending at that moment. The fragment id is
        // passed along so the dialog code can refer back to this fragment.
        if (viewModel.hasUnsavedChanges()) {
            viewModel.showUnsavedChangesDialog(requireContext(), parentFragmentManager, componentHost, id)
        }
        return viewModel.hasUnsavedChanges()
    }

    /**
     * Nothing needs releasing before unload, so this is left empty.
     */
    override fun prepareUnload() {}

    companion object {
        /**
         * The "system default" row: the app follows the device's language. It is a locale no
         * organization offers, so it never equals a row of the list.
         */
        private val FallbackLocale: PELocale = PELocale.unspecifiedLocale

        /**
         * JvmStatic lets Java callers reach the fallback locale without going through Companion.
         */
        @JvmStatic
        fun getFallbackLocale(): PELocale {
            return FallbackLocale
        }

        /**
         * Creates a new instance of [LanguagePickerFragment].
         *
         * @param userContext The [UserContext] to use for language selection context.
         * @return A new instance of [LanguagePickerFragment].
         */
        @JvmStatic
        fun newInstance(userContext: UserContext): LanguagePickerFragment {
            // The bundle key must match the one read in onCreateView. Passing the context through
            // arguments lets it be restored when the fragment is recreated.
            val fragment = LanguagePickerFragment()
            val bundle = Bundle()
            bundle.putParcelable("KEY_USER_CONTEXT", userContext)
            fragment.arguments = bundle
            return fragment
        }
    }

    // endregion
    // region Lifecycle
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Initialize ViewModel and handle arguments
        val viewModel = viewModel
        val arguments = this.arguments
        // A fragment created without arguments leaves userContext null, and the header then has no
        // organization name. The key string must stay identical to the one written in newInstance.
        viewModel.userContext = if (arguments != null) arguments.getParcelableCompat<UserContext>("KEY_USER_CONTEXT", UserContext::class.java) else null

        val host = componentHost
        // Without a host, neither the parent fragment nor the activity implementing
        // IComponentHost, the title is silently not set.
        host?.setComponentTitle(getString(R.string.wp_language_picker_title))

        // Using a compose view
        val composeView = ComposeView(requireContext())
        // Ties disposal of the composition to the destroy of the view tree lifecycle, so the
        // composition is torn down with the fragment's view rather than with the window.
        composeView.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        composeView.setContent {
            // This reads the same cached instance as the local above, because the getter only
            // creates one when none exists yet.
            MainView(this.viewModel)
        }

        //Return the view
        return composeView
    }

    // region Composables
    @Composable
    private fun MainView(viewModel: LanguagePickerState) {
        // rememberScaffoldState returns the same state across recompositions. It is copied onto
        // the view model each time so that code holding only the view model can reach the
        // scaffold.
        viewModel.scaffoldState = rememberScaffoldState()

        Scaffold(
            scaffoldState = viewModel.scaffoldState
        ) { innerPadding ->

            Box(
                modifier = Modifier
                    .padding(innerPadding)
                    .fillMaxHeight()
                    .background(colorResource(R.color.wp_ExtremelyLightGrey))
            ) {
                //Content
                LazyColumn(content = MainViewLazyColumnLambda(this@LanguagePickerFragment, viewModel))

                // Drawn after the list inside the Box, so the button sits on top of the list
                // content, pinned to the bottom edge.
                BottomSaveButton(viewModel, Modifier.align(Alignment.BottomCenter))
            }
        }
    }

    // endregion
    // region Private Methods
    private val componentHost: IComponentHost?
        private get() = if (parentFragment is IComponentHost) {
            // The parent fragment is checked first, so a hosting fragment takes precedence over an
            // activity that also implements the interface.
            parentFragment as? IComponentHost?
        } else if (activity is IComponentHost) {
            activity as? IComponentHost?
        } else null

    /**
     * requireContext throws when the fragment is not attached, so the first access must happen
     * while attached. Later accesses return the cached instance and keep the selection across view
     * recreation.
     */
    private val viewModel: LanguagePickerState
        get() {
            var viewModel = _viewModel
            if (viewModel == null) {
                viewModel = LanguagePickerState(requireContext())
                _viewModel = viewModel
            }
            return viewModel
        }

    private fun isLocaleSelected(viewModel: LanguagePickerState, selectedLocale: PELocale): Boolean {
        // With no row matching the holder's value, every row shows as unselected.
        return selectedLocale == viewModel.selectedLocaleHolder.value
    }

    private fun setSelectedLocale(selectedLocale: PELocale) {
        // All rows read this one holder through isLocaleSelected, so choosing a row implicitly
        // deselects whichever row held the value before.
        viewModel.selectedLocaleHolder.value = selectedLocale
    }

    // The list items (MainViewItemOneLambda, MainViewItemTwoLambda) call the header and content
    // views in their compiled form, with the composer and change flags.
    private val headerView: @Composable (LanguagePickerState) -> Unit = { LanguagePickerHeaderView(it) }
    private val contentView: @Composable (LanguagePickerState) -> Unit = { LanguagePickerContentView(it) }

    /**
     * Entry point for the list items. It passes the view model, the composer and the change flags
     * unchanged to the stored header lambda.
     */
    internal fun invokeLanguagePickerHeaderView(viewModel: LanguagePickerState, composer: Composer, changed: Int) {
        headerView.asContent<Function3<LanguagePickerState, Composer, Int, Unit>>().invoke(viewModel, composer, changed)
    }

    /**
     * Same forwarding as the header entry point, but it targets the content lambda.
     */
    internal fun invokeLanguagePickerContentView(viewModel: LanguagePickerState, composer: Composer, changed: Int) {
        contentView.asContent<Function3<LanguagePickerState, Composer, Int, Unit>>().invoke(viewModel, composer, changed)
    }

    @Composable
    private fun BottomSaveButton(viewModel: LanguagePickerState, modifier: Modifier) {
        // The early return fires whenever booleanOrNull yields a non-null value for the
        // unsaved-changes flag. Only a null result lets the surface and button below be drawn.
        booleanOrNull(viewModel.hasUnsavedChanges())?.let { return }

        // Bottom Save Button Container
        Surface(
            modifier = modifier
                .shadow(32.dp)
                .fillMaxWidth(),
            color = Color.White
        ) {
            // The shadow on the surrounding surface separates the button area from the list
            // scrolling beneath it.
            SaveButton()
        }
    }

    @Composable
    private fun LanguagePickerContentView(viewModel: LanguagePickerState) {
        // Supplies a branded-color ripple as the default indication, which the selectable rows
        // below use for their touch feedback.
        CompositionLocalProvider(
            LocalIndication provides ripple(color = viewModel.brandedColor)
        ) {
            Column(modifier = Modifier
                .fillMaxSize()
                .padding(16.dp)) {
                // Fallback locale option first
                LanguageRadioRowView(viewModel, getFallbackLocale(), false)

                // Selectable locale options
                val localePickerOptions = viewModel.availableLocales
                // A divider goes under every row except the last. With 3 locales, indices 0 and 1
                // satisfy index < 2 and get a divider, while index 2 does not. The fallback row
                // never gets one.
                localePickerOptions.forEachIndexed { index, locale ->
                    LanguageRadioRowView(viewModel, locale, index < localePickerOptions.size - 1)
                }
            }
        }
    }

    @Composable
    private fun LanguagePickerHeaderView(viewModel: LanguagePickerState) {
        val context = LocalContext.current

        Column(
            modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 8.dp, bottom = 8.dp)
        ) {
            // This is null when the user context or its organization is missing, and it is passed
            // to the format string as it is.
            val organizationName = viewModel.userContext?.organization?.organizationName

            // Header Text
            val headerText = context.getString(R.string.wp_language_picker_description, organizationName)
            Text(
                text = headerText,
                modifier = Modifier
                    .fillMaxWidth(),
                fontSize = 16.sp,
                textAlign = TextAlign.Start,
                color = colorResource(R.color.wp_DarkGrey)
            )
        }
    }

    @Composable
    private fun LanguageRadioRowView(
        viewModel: LanguagePickerState,
        locale: PELocale,
        showDivider: Boolean = true
    ) {
        // The context is needed because the view model builds both locale names from resources.
        val context = LocalContext.current

        // Option Container
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier
                .selectable(
                    selected = isLocaleSelected(viewModel, locale),
                    role = Role.RadioButton,
                    onClick = { setSelectedLocale(locale) }
                )
                .padding(4.dp)
        ) {
            // RadioButton with Selection Theming
            RadioButton(
                selected = isLocaleSelected(viewModel, locale),
                onClick = null,
                colors = RadioButtonDefaults.colors(
                    selectedColor = viewModel.brandedColor,
                    disabledColor = Color.Gray
                )
            )

            // The weight lets long locale names wrap inside the row instead of pushing past the
            // radio button.
            Column(
                modifier = Modifier.weight(1f), // Set locale option width to all the available width, with a limit from the radio button size
                horizontalAlignment = Alignment.Start) {
                // Locale Name in their own locale
                Text(text = viewModel.localeNativeName(context, locale),
                     modifier = Modifier
                         .wrapContentHeight(Alignment.CenterVertically)
                         .padding(start = 8.dp),
                     fontSize = 16.sp
                )
                // The second, smaller line shows the display name of the locale below the native
                // name.
                Text(
                    text = viewModel.localeDisplayName(context, locale, true),
                    modifier = Modifier
                        .wrapContentHeight(Alignment.CenterVertically)
                        .padding(start = 8.dp),
                    fontSize = 12.sp,
                    color = colorResource(R.color.wp_Grey)
                )
            }
        }

        // Divider
        if (showDivider) {
            // The 32dp indent starts the divider past the radio button, so it lines up under the
            // text.
            Divider(startIndent = 32.dp,
                    modifier = Modifier.padding(top = 4.dp, bottom = 4.dp, end = 16.dp)
            )
        }
    }

    @Composable
    private fun SaveButton() {
        // The factory runs once, when the view is first created. The button's properties and click
        // listener are therefore fixed at creation and are not reapplied on recomposition.
        AndroidView(
            factory = { context -> createSaveButton(context) },
            modifier = Modifier
                .fillMaxWidth()
                .padding(8.dp))
    }

    // endregion
    // region Private Methods
    private fun createSaveButton(context: Context): CoreButton {
        // The button is created enabled, and its click is routed to onSaveClicked with the
        // factory's context.
        return CoreButton(context).apply {
            type = CoreButton.ButtonType.STANDARD
            text = context.getString(R.string.wp_generic_save)
            priority = ButtonPriority.PRIMARY
            tone = ButtonTone.POSITIVE
            setDisabled(false)
            setOnClickListener { view: View? ->
                onSaveClicked(context, view)
            }
        }
    }

    private fun onSaveClicked(context: Context, view: View?) {
        // The view model decides whether to apply the locale at once or to ask first. The parent
        // fragment manager is where any confirmation it shows gets attached.
        viewModel.applyOrConfirmLocale(context, parentFragmentManager)
    }

    // endregion
}
