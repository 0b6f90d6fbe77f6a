/*
 * Shows five core buttons from the binding and lets switches and taps change all of them at once.
 * The switches set icon placement, disabled, loading and orientation states. A tap on any of the
 * five buttons calls cycleToneAndPriority, which steps through tone and priority pairs kept in two
 * index fields. Four other buttons swap between a short and a long label, and the floating button
 * is linked to the scroll view. The binding exists only between onCreateView and onDestroyView.
 */
package com.brivitra.patientengagement.core.ui.buttons

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.core.component.IComponentHost
import com.brivitra.patientengagement.core.databinding.WpCoreButtonSandboxBinding

class ButtonSandboxFragment : Fragment() {

    /**
     * Index into ButtonTone.values(); it wraps before reaching the last entry.
     */
    private var toneIndex = 0
    /**
     * Index into ButtonPriority.values(); it advances only when the tone index wraps.
     */
    private var priorityIndex = 0
    private val coreButtons = arrayListOf<CoreButton>()

    private var binding: WpCoreButtonSandboxBinding? = null
    /**
     * The non-null assertion throws if it is used before onCreateView or after onDestroyView.
     */
    private val requireBinding get() = binding!!

    /**
     * From (tone 0, priority 0), taps give tone 1 and then tone 2; the third tap hits 3, which
     * equals size minus 1, so tone resets to 0 and priority becomes 1. CUSTOM, at index 3, is
     * never applied. After nine taps priority reaches 3 and wraps to 0.
     */
    fun cycleToneAndPriority() {
        toneIndex++
        if (toneIndex == ButtonTone.values().size - 1) {
            toneIndex = 0
            priorityIndex++
            if (priorityIndex == ButtonPriority.values().size) {
                priorityIndex = 0
            }
        }
        // Both values are written to every button on each call, even when only the tone changed.
        coreButtons.forEach {
            it.priority = ButtonPriority.values()[priorityIndex]
            it.tone = ButtonTone.values()[toneIndex]
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment machinery adds the returned root itself.
        binding = WpCoreButtonSandboxBinding.inflate(inflater, container, false)
        return requireBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the reference so the destroyed view hierarchy is not kept alive by the fragment.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        coreButtons.add(requireBinding.standardButton)
        coreButtons.add(requireBinding.shortcutButton)
        coreButtons.add(requireBinding.linkButton)
        coreButtons.add(requireBinding.floatingButton)
        coreButtons.add(requireBinding.actionStripButton)
        // Every button shares one cycle, so a tap on any of them changes all five.
        coreButtons.forEach {
            it.setOnClickListener { v -> cycleToneAndPriority() }
        }

        requireBinding.iconSwitch.setOnCheckedChangeListener { _, isChecked ->
            coreButtons.forEach {
                it.putIconAfterText = isChecked
            }
        }

        requireBinding.disabledSwitch.setOnCheckedChangeListener { _, isChecked ->
            coreButtons.forEach {
                it.setDisabled(isChecked)
            }
        }

        requireBinding.loadingSwitch.setOnCheckedChangeListener { _, isChecked ->
            coreButtons.forEach {
                if(isChecked){
                    // The string is passed as the accessibility announcement for the loading
                    // state.
                    it.showLoading("Example developer set loading accessibility announcement")
                }
                else{
                    it.hideLoading()
                }
            }
        }

        requireBinding.orientationSwitch.setOnCheckedChangeListener { _, isChecked ->
            coreButtons.forEach {
                // Checked means VERTICAL (icon above text); unchecked means HORIZONTAL.
                it.orientation = if (isChecked) ButtonOrientation.VERTICAL else ButtonOrientation.HORIZONTAL
            }
        }

        val longButtonPText = "This is a long string that will force the button set to be vertical"
        // Each tap swaps between the long string and this button's short label; the other three
        // buttons below follow the same pattern.
        requireBinding.wrapButtonOne.setOnClickListener { v ->
            requireBinding.wrapButtonOne.text = if (requireBinding.wrapButtonOne.text == longButtonPText) "Button" else longButtonPText
        }

        val longButtonQText = "This is a long string that will force the button set to be vertical"
        requireBinding.wrapButtonTwo.setOnClickListener { v ->
            requireBinding.wrapButtonTwo.text = if (requireBinding.wrapButtonTwo.text == longButtonQText) "Second Button" else longButtonQText
        }

        val longButtonIText = "This is a long string that will force the button set to be vertical"
        requireBinding.matchButtonOne.setOnClickListener { v ->
            requireBinding.matchButtonOne.text = if (requireBinding.matchButtonOne.text == longButtonIText) "Button One" else longButtonIText
        }

        val longButtonJText = "This is a long string that will force the button set to be vertical"
        requireBinding.matchButtonTwo.setOnClickListener { v ->
            requireBinding.matchButtonTwo.text = if (requireBinding.matchButtonTwo.text == longButtonJText) "Button Two" else longButtonJText
        }

        // Passes the screen's scroll view to the floating button.
        requireBinding.floatingButton.setScrollView(requireBinding.scrollView)

        // Only runs when the host context implements IComponentHost; otherwise the progress UI is
        // left untouched.
        if (context is IComponentHost) {
            (context as IComponentHost).run {
                setProgressVisible(false) // Disables our loading UI
                setProgressVisible(true) // Demonstrates activity-obscuring loading UI for before an activity's initial content is ready
            }
        }
    }
}
