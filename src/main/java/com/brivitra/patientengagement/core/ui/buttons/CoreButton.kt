/*
 * Wraps one of several concrete button views in a FrameLayout and exposes one API that forwards
 * its button properties to whichever inner IButton matches the current ButtonType. Setting type
 * removes the inner view and creates the matching implementation. It then re-attaches the stored
 * click listener and copies text, icon, tone, priority, orientation, loading, disabled and any
 * explicitly set sizes from the previous instance. Theme, corner radius and colour overrides are
 * held on the wrapper and reapplied after each rebuild, and colour overrides reach the inner
 * button only for the CUSTOM tone. The wrapper hides itself from accessibility and routes
 * descriptions, events and clicks to the inner view.
 */
package com.brivitra.patientengagement.core.ui.buttons

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ScrollView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.images.IImageDataSource
import com.brivitra.patientengagement.core.images.LocalImageDataSource
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil

class CoreButton : FrameLayout {
    /**
     * Values are mapped from the buttonType XML attribute by ordinal, so reordering constants
     * changes what existing layouts select; for example an attribute value of 2 selects LINK.
     */
    enum class ButtonType {
        STANDARD,
        FLOATING,
        LINK,
        SHORTCUT,
        ACTION_STRIP,
        SQUARE_SHORTCUT
    }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    @SuppressLint("ResourceType")
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        if (attrs != null) {
            // The styleable array is extended with two android attributes. Because they are
            // appended, their indices in the returned TypedArray are their positions in this list,
            // found with indexOf rather than generated R.styleable constants.
            var attrArray = R.styleable.CoreButton.toMutableList()
            attrArray.add(android.R.attr.textSize)
            attrArray.add(android.R.attr.text)
            val attributes = context.obtainStyledAttributes(attrs, attrArray.toIntArray())
            // -1 marks an absent enum attribute. Assigning type here already runs rebuildButton,
            // so every later setter in this block writes to an inner button of the final type.
            val buttonType = attributes.getInt(R.styleable.CoreButton_buttonType, -1)
            if (buttonType != -1) {
                type = ButtonType.values()[buttonType]
            }
            val tone = attributes.getInt(R.styleable.CoreButton_buttonTone, -1)
            if (tone != -1) {
                this.tone = ButtonTone.values()[tone]
            }
            val priority = attributes.getInt(R.styleable.CoreButton_buttonPriority, -1)
            if (priority != -1) {
                this.priority = ButtonPriority.values()[priority]
            }
            val text = attributes.getString(attrArray.indexOf(android.R.attr.text))
            if (text != null) {
                this.text = text
            }
            val buttonOrientation = attributes.getInt(R.styleable.CoreButton_buttonOrientation, -1)
            if (buttonOrientation != -1) {
                orientation = ButtonOrientation.values()[buttonOrientation]
            }
            putIconAfterText = attributes.getBoolean(R.styleable.CoreButton_putIconAfterText, false)
            // android:src is read straight from the AttributeSet as a resource id rather than from
            // the TypedArray; 0 means the attribute is absent or not a reference.
            val iconSrcReference = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0)
            if (iconSrcReference != 0) {
                setIcon(iconSrcReference)
            }

            // Color Overrides
            val toneColorOverride = attributes.getResourceId(R.styleable.CoreButton_toneColorOverride, 0)
            val textColorOverride = attributes.getResourceId(R.styleable.CoreButton_textColorOverride, 0)
            val iconColorOverride = attributes.getResourceId(R.styleable.CoreButton_iconColorOverride, 0)
            // Colour overrides are resolved from resource ids to colour ints here; they only reach
            // the inner button when tone is CUSTOM, which was already applied above.
            if (toneColorOverride != 0) {
                this.toneColorOverride = ContextCompat.getColor(context, toneColorOverride)
            }
            if (textColorOverride != 0) {
                this.textColorOverride = ContextCompat.getColor(context, textColorOverride)
            }
            if (iconColorOverride != 0) {
                this.iconColorOverride = ContextCompat.getColor(context, iconColorOverride)
            }

            // Corner Radius Override
            val cornerRadiusOverride = attributes.getDimensionPixelSize(R.styleable.CoreButton_cornerRadiusOverride, -1)
            // The default of -1 lets an explicit 0 through, so a zero radius is still applied as
            // an override.
            if (cornerRadiusOverride >= 0) {
                this.cornerRadiusOverride = cornerRadiusOverride.toFloat()
            }

            // Icon Size
            val iconSize = attributes.getDimensionPixelSize(R.styleable.CoreButton_iconSize, 0)
            // Only positive sizes count as set; the flag makes setAll carry this size across later
            // type changes instead of keeping the new inner button's default.
            if (iconSize > 0) {
                iconSizeSet = true
                this.iconSize = iconSize
            }

            // Text Size
            val textSize = attributes.getDimensionPixelSize(attrArray.indexOf(android.R.attr.textSize), 0)
            // Same rule as icon size: a missing or 0 textSize leaves the inner button's default.
            if (textSize > 0) {
                textSizeSet = true
                this.textSize = textSize.toFloat()
            }

            val controlTypeOverride = attributes.getInt(R.styleable.CoreButton_controlTypeOverride, -1)
            if (controlTypeOverride != -1) {
                this.controlTypeOverride = ControlType.values()[controlTypeOverride]
            }

            // Recycle TypedArray
            attributes.recycle()
        }
        // Accessibility services skip the wrapper itself, so only the inner view, which receives
        // the content description and events, is focused.
        importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        // Always rebuilds at the end; when type came from XML this is a second rebuild that copies
        // everything read above into a fresh inner button of the same type.
        rebuildButton()
    }
            
    /**
     * Initialised before the constructor body runs, so a StandardButton already exists for the
     * attribute setters above; it is replaced on each rebuild.
     */
    private var innerButton: IButton = StandardButton(context)

    val icon: Drawable?
        get() = innerButton.iconView.getDrawable()

    var text: String?
        get() = innerButton.buttonText
        set(value) = applyText(value)

    /**
     * Each assignment, even to the current value, discards and recreates the inner view.
     */
    var type: ButtonType = ButtonType.STANDARD
        set(value) {
            field = value
            rebuildButton()
        }

    fun setIcon(iconResourceId: Int) {
        // mutate gives this button its own drawable state, so tinting it does not change other
        // users of the same resource drawable.
        val icon = ContextCompat.getDrawable(context, iconResourceId)?.mutate()
        innerButton.iconView.image = icon
        innerButton.updateIconLayout(true)
        setStartIconAsAnimation()
    }

    fun setIcon(icon: Drawable?) {
        innerButton.iconView.image = icon?.mutate()
        innerButton.updateIconLayout(true)
        setStartIconAsAnimation()
    }

    /**
     * Reads come from the inner button, so a rejected assignment (VERTICAL on FLOATING) leaves the
     * previous value visible to the getter.
     */
    var orientation: ButtonOrientation
        get() = innerButton.buttonOrientation
        set(orientation) {
            setButtonOrientation(orientation)
        }

    fun setScrollView(view: ScrollView) {
        // Scroll views are only forwarded to a floating StandardButton; for any other type the
        // call is logged and dropped.
        if (innerButton is StandardButton && type == ButtonType.FLOATING) {
            (innerButton as StandardButton).setScrollView(view)
        } else {
            Log.d("CoreButton", "setScrollView can only be set on ButtonType FLOATING")
        }
    }

    fun setScrollView(view: NestedScrollView) {
        if (innerButton is StandardButton && type == ButtonType.FLOATING) {
            (innerButton as StandardButton).setScrollView(view)
        } else {
            Log.d("CoreButton", "setScrollView can only be set on ButtonType FLOATING")
        }
    }

    fun setText(textResourceId: Int) {
        text = context.getString(textResourceId)
    }

    fun setRecyclerView(recyclerView: RecyclerView?) {
        // A SquareShortcutButton also accepts a RecyclerView; a null view is passed on unchanged.
        if (innerButton is StandardButton && type == ButtonType.FLOATING) {
            (innerButton as StandardButton).setRecyclerView(recyclerView)
        } else if (innerButton is SquareShortcutButton) {
            (innerButton as SquareShortcutButton).setRecyclerView(recyclerView)
        } else {
            Log.d("CoreButton", "setRecyclerView can only be set on ButtonType FLOATING")
        }
    }

    var priority: ButtonPriority
        get() = innerButton.buttonPriority
        set(priority) {
            applyPriority(priority)
        }

    fun setDisabled(disabled: Boolean) {
        innerButton.isDisabled = disabled
    }

    var tone: ButtonTone
        get() = innerButton.buttonTone
        set(tone) {
            applyTone(tone)
        }

    var iconSize: Int
        get() = innerButton.iconSize
        set(iconSize) {
            iconSizeSet = true
            innerButton.iconSize = iconSize
        }

    var textSize: Float
        get() = innerButton.buttonTextSize
        set(textSize) {
            textSizeSet = true
            innerButton.buttonTextSize = textSize
        }

    var putIconAfterText: Boolean
        get() = innerButton.putIconAfterText
        set(putImageAfterText) {
            innerButton.putIconAfterText = putImageAfterText
        }

    /**
     * Wraps the caller's processor so each loaded image is first passed to it and then, if
     * requested and an icon colour exists, tinted with the inner button's icon colour; the same
     * image instance is returned.
     */
    fun setImageSource(source: IImageDataSource, applyTintToIcon: Boolean, iconProcessor: ImageLoaderImageView.IImageProcessor?) {
        innerButton.iconView.loadImageWithProgress(source, null, null, null, ImageLoaderImageView.IImageProcessor { image ->
            iconProcessor?.process(image)
            if (applyTintToIcon && innerButton.iconColor != null) {
                DrawableCompat.setTint(image, innerButton.iconColor!!)
            }
            image
        }, true)
        // Sources other than LocalImageDataSource show the icon view at once while loading with
        // progress; local ones go through updateIconLayout with the tint flag.
        if (source !is LocalImageDataSource) {
            innerButton.iconView.visibility = VISIBLE
        } else {
            innerButton.updateIconLayout(applyTintToIcon)
        }
        setStartIconAsAnimation()
    }

    /**
     * Records whether a size came from XML or a setter; setAll copies sizes only when these are
     * true.
     */
    private var iconSizeSet: Boolean = false
    private var textSizeSet: Boolean = false
    /**
     * Kept so the listener can be re-attached to each new inner view created by rebuildButton.
     */
    private var storedClickListener: OnClickListener? = null

    /** Allows themeOverride to be set  */
    var themeOverride: IPETheme? = null
        set(value) {
            // Null assignments are ignored, so once set, a theme override cannot be removed
            // through this property.
            if (value != null) {
                field = value
                applyTheme()
            }
        }

    /**
     * Clearing an override with null writes nothing to the inner button; the colour applied
     * earlier remains there.
     */
    var toneColorOverride: Int? = null
        set(value) {
            field = value
            applyColorOverrides()
        }

    var textColorOverride: Int? = null
        set(value) {
            field = value
            applyColorOverrides()
        }

    var iconColorOverride: Int? = null
        set(value) {
            field = value
            applyColorOverrides()
        }

    /**
     * Like themeOverride, null is ignored rather than resetting the radius.
     */
    var cornerRadiusOverride: Float? = null
        set(value) {
            if (value != null) {
                field = value
                applyCornerRadius()
            }
        }

    /**
     * Changes only the role text appended to the content description, not the button's look.
     */
    var controlTypeOverride: ControlType? = null
        set(value) {
            field = value
            updateContentDescription()
        }

    fun showLoading(accessibilityMessage: String) {
        setIsLoading(true)

        // The message is announced only when a screen reader is running; the loading state is set
        // either way.
        if (AccessibilityUtil.isScreenReaderActive(context)) {
            AccessibilityUtil.announce(context, accessibilityMessage)
        }
    }

    fun hideLoading() {
        setIsLoading(false)
    }

    fun getTextIsEllipsized(): Boolean {
        return innerButton.textIsEllipsized
    }

    fun getTextIsMultiline(): Boolean {
        return innerButton.textIsMultiline
    }

    fun getTextAlpha(): Float {
        return innerButton.buttonTextView.alpha
    }

    fun setTextAlpha(alpha: Float) {
        innerButton.buttonTextView.alpha = alpha
    }

    fun getTextViewVisibility(): Int {
        return innerButton.buttonTextView.visibility
    }

    fun setTextViewVisibility(visibility: Int) {
        innerButton.buttonTextView.visibility = visibility
    }

    /**
     * Returning false means the wrapper never consumes touches itself; clicks are handled by the
     * inner view, which holds the listener.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return false
    }

    /**
     * Forwarded so accessibility events come from the inner view, which is the one exposed to
     * accessibility services.
     */
    override fun sendAccessibilityEvent(eventType: Int) {
        (innerButton as View).sendAccessibilityEvent(eventType)
    }

    /**
     * The View superclass constructor can reach this and setOnClickListener before property
     * initialisers have assigned innerButton, so the null check can be true at runtime despite the
     * non-null type.
     */
    @Suppress("SENSELESS_COMPARISON")
    override fun setContentDescription(contentDescription: CharSequence?) {
        super.setContentDescription(contentDescription)
        if (innerButton != null) {
            updateContentDescription()
        }
    }

    @Suppress("SENSELESS_COMPARISON")
    override fun setOnClickListener(clickListener: OnClickListener?) {
        // The listener is stored even when it cannot yet be attached, and rebuildButton attaches
        // it later.
        storedClickListener = clickListener
        if (innerButton != null) {
            (innerButton as View).setOnClickListener(clickListener)
        }
    }

    private fun applyColorOverrides() {
        // With another tone the overrides are stored but not written. Each non-null override is
        // written separately, so unset ones leave the inner button's own colour.
        if (tone == ButtonTone.CUSTOM) {
            toneColorOverride?.let { innerButton.toneColor = it }
            textColorOverride?.let { innerButton.textColor = it }
            iconColorOverride?.let { innerButton.iconColor = it }
        }
    }

    private fun applyPriority(priority: ButtonPriority) {
        // FLOATING with TERTIARY is rejected with a log and the priority stays as it was,
        // including when setAll copies a TERTIARY priority from an old button.
        if (type == ButtonType.FLOATING && priority == ButtonPriority.TERTIARY) {
            Log.d("CoreButton", "ButtonType FLOATING does not support TERTIARY priority.")
        } else {
            innerButton.buttonPriority = priority
            applyColorOverrides()
        }
    }

    private fun applyText(text: String?) {
        // Null text becomes an empty string on the inner button, and the content description is
        // rebuilt so it follows the new text.
        innerButton.buttonText = text ?: ""
        updateContentDescription()
    }

    private fun applyTone(tone: ButtonTone) {
        innerButton.buttonTone = tone
        applyColorOverrides()
    }

    /**
     * Order matters: the old inner button is kept to copy from, and the new view is added and
     * given the stored listener before state is copied. logStatementLock is held true only while
     * setAll runs.
     */
    private fun rebuildButton() {
        removeAllViews()

        val previousButton = innerButton
        when (type) {
            ButtonType.STANDARD -> innerButton = StandardButton(context)

            ButtonType.FLOATING -> {
                innerButton = StandardButton(context)
                // Elevation and the clipping flags below are set on the wrapper itself.
                elevation = context.resources.getDimension(R.dimen.wp_floating_button_elevation)
            }

            ButtonType.LINK -> innerButton = LinkButton(context)

            ButtonType.SHORTCUT -> innerButton = ShortcutButton(context)

            ButtonType.ACTION_STRIP -> innerButton = ActionStripButton(context)

            ButtonType.SQUARE_SHORTCUT -> {
                innerButton = SquareShortcutButton(context)
                clipChildren = false
                clipToPadding = false
            }
        }
        addView(innerButton as View)
        storedClickListener?.let { (innerButton as View).setOnClickListener(it) }
        innerButton.logStatementLock = true
        setAll(previousButton)
        innerButton.logStatementLock = false
    }

    private fun updateContentDescription() {
        // An explicit content description takes precedence over the button text, and the role
        // string is then appended directly with no separator, for example text "Save" followed by
        // the button role string.
        val replacement = (contentDescription ?: text).toString()
        val controlTypeText = when (controlTypeOverride) {
            ControlType.BUTTON -> resources.getString(R.string.wp_core_button_content_description)
            ControlType.LINK -> resources.getString(R.string.wp_core_link_content_description)
            // Without an override, the role follows the type: LINK reads as a link and every other
            // type as a button.
            null -> {
                if (type == ButtonType.LINK) {
                    resources.getString(R.string.wp_core_link_content_description)
                } else {
                    resources.getString(R.string.wp_core_button_content_description)
                }
            }
        }
        (innerButton as View).contentDescription = replacement + controlTypeText
    }

    private fun applyCornerRadius() {
        cornerRadiusOverride?.let { innerButton.cornerRadius = it }
    }

    private fun applyTheme() {
        themeOverride?.let { innerButton.theme = it}
    }

    /**
     * Starts an animated icon, such as an AnimatedVectorDrawable, if it is not already running;
     * static drawables are left alone.
     */
    private fun setStartIconAsAnimation() {
        if (innerButton.iconView.drawable is Animatable) {
            val animatableDrawable = innerButton.iconView.drawable as Animatable
            if (!animatableDrawable.isRunning) {
                animatableDrawable.start()
            }
        }
    }

    // Used when switching the button type
    private fun setAll(oldButton: IButton) {
        // These use values stored on the wrapper, so they can run first; colour overrides are
        // written again when tone is copied below, because the tone setter reapplies them.
        applyTheme()
        applyColorOverrides()
        applyCornerRadius()

        // Orientation goes through the setter, so a VERTICAL orientation copied onto a FLOATING
        // type is rejected and the new button keeps its default.
        orientation = oldButton.buttonOrientation
        text = oldButton.buttonText
        // The old drawable instance is mutated and reused on the new icon view, not reloaded from
        // a resource or image source.
        setIcon(oldButton.iconView.drawable)
        tone = oldButton.buttonTone
        priority = oldButton.buttonPriority
        putIconAfterText = oldButton.putIconAfterText
        setIsLoading(oldButton.isLoading)
        // Disabled state is copied from the old button's isDisabled value.
        setDisabled(oldButton.isDisabled)
        // Without an explicit size, the new type keeps its own default rather than inheriting the
        // old button's.
        if (iconSizeSet) {
            iconSize = oldButton.iconSize
        }
        if (textSizeSet) {
            textSize = oldButton.buttonTextSize
        }
    }

    private fun setButtonOrientation(orientation: ButtonOrientation) {
        // FLOATING does not take VERTICAL; the request is logged and ignored.
        if (orientation == ButtonOrientation.VERTICAL && type == ButtonType.FLOATING) {
            Log.d("CoreButton", "ButtonType FLOATING does not support VERTICAL orientation.")
        } else {
            innerButton.buttonOrientation = orientation
        }
    }

    private fun setIsLoading(isLoading: Boolean) {
        innerButton.isLoading = isLoading
    }
}
