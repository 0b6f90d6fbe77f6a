package com.brivitra.patientengagement.core.ui.buttons

import android.content.Context
import android.graphics.Color
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView

import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView
import com.brivitra.patientengagement.core.utilities.UiUtil

import java.lang.ref.WeakReference

import kotlin.math.abs
import kotlin.math.hypot

/**
 * A view representing a button containing an icon, an elevation shadow, and a background with rounded corners.
 * A square button's background changes color when it is pressed.
 */
class SquareShortcutButton : FrameLayout, IButton {
  override var cornerRadius: Float = 0f
    set(value) {
      field = value
      _applyCornerRadius(value)
      invalidate()
    }

  override var theme: IPETheme? = ContextProvider.getCurrentTheme()
    set(value) {
      field = value
      _applyTone()
    }

  override var logStatementLock: Boolean = false

  override var buttonOrientation: ButtonOrientation = ButtonOrientation.VERTICAL
    set(value) {
      field = value
      // Only logs the mismatch; the value is still stored.
      if (buttonOrientation == ButtonOrientation.HORIZONTAL) {
        CoreButtonUtils.logIfDebug(logStatementLock, "ButtonType SQUARE_SHORTCUT does not support ButtonOrientation.HORIZONTAL.")
      }
    }

  override var buttonPriority: ButtonPriority = ButtonPriority.PRIMARY
    set(value) {
      field = value
      // A TERTIARY value is stored without recoloring, so the earlier colors stay until something
      // else reapplies them.
      if (value == ButtonPriority.TERTIARY) {
        CoreButtonUtils.logIfDebug(logStatementLock, "ButtonType SQUARE_SHORTCUT does not support TERTIARY priority.")
      } else {
        _applyTone()
      }
    }

  override var buttonTone: ButtonTone = ButtonTone.POSITIVE
    set(value) {
      field = value
      _applyTone()
    }

  override var toneColor: Int = Color.WHITE
    set(value) {
      field = value
      _applyColors()
    }

  override var textColor: Int = Color.WHITE
    set(value) {
      field = value
      _applyColors()
    }

  override var iconColor: Int? = null
    set(value) {
      field = value
      _applyColors()
    }

  override var iconSize: Int = 0
    set(value) {
      field = value
      _applyIconSize(iconSize)
    }

  override var putIconAfterText: Boolean = false
    set(value) {
      field = value
      if (value) {
        CoreButtonUtils.logIfDebug(logStatementLock, "ButtonType SQUARE_SHORTCUT does not support putIconAfterText=true.")
      }
      _applyTextLayout()
    }

  /**
   * Whether the button is disabled; a disabled button cannot be pressed.
   */
  override var isDisabled: Boolean = false
    set(value) {
      field = value
      _applyDisabledState()
    }

  /**
   * Whether the button is loading; a loading button cannot be pressed.
   */
  override var isLoading: Boolean = false
    set(value) {
      field = value
      _applyLoadingState()
    }

  private var recyclerViewRef: WeakReference<RecyclerView?> = WeakReference(null)
  private var textLayoutMode: Int = 0
  private var hasMovedBeyondSlop = false
  private var downX = 0f
  private var downY = 0f
  private var touchSlop = 0f
  private var pressedElevation: Float = 0f // Set elevation on press.
  private val defaultElevation: Float = resources.getDimension(R.dimen.wp_square_shortcut_button_elevation) // Elevation on release.
  private lateinit var backgroundView: FrameLayout
  private lateinit var backgroundShape: ShapeDrawable
  override lateinit var iconView: ImageLoaderImageView
  override lateinit var buttonTextView: TextView
  private lateinit var containingLayout: LinearLayout
  private var backgroundColor: Int = Color.WHITE
  private var loadingIndicator = ProgressBar(context)

  override var buttonText: String
    get() = buttonTextView.text.toString()
    set(value) {
      buttonTextView.text = value
    }

  override var buttonTextSize: Float
    get() = buttonTextView.textSize
    set(value) {
      // The value is in pixels, matching what the getter returns.
      buttonTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, value)
    }

  override val textIsMultiline: Boolean
    get() = buttonTextView.lineCount > 1

  override val textIsEllipsized: Boolean
    get() = buttonTextView.layout?.let {
      // Only the last line is checked, since under end ellipsizing that is the only line that gets
      // truncated.
      val ellipsisCount = buttonTextView.layout.getEllipsisCount(buttonTextView.lineCount - 1)
      return ellipsisCount > 0
    } ?: false

  /**
   * Creates a [SquareShortcutButton] with no XML attributes.
   * @param context The context of the view
   */
  constructor(context: Context) : super(context, null, 0) {
    View.inflate(context, R.layout.wp_core_square_shortcut_button, this)
    clipChildren = false
    clipToPadding = false
    backgroundView = this.findViewById(R.id.wp_shortcut_background)
    iconView = this.findViewById(R.id.wp_shortcut_icon)
    buttonTextView = this.findViewById(R.id.wp_shortcut_text)
    containingLayout = this.findViewById(R.id.containing_linear_layout)

    backgroundShape = ShapeDrawable()
    UiUtil.applyColorFilter(backgroundShape, backgroundColor)
    backgroundView.background = backgroundShape

    // The current session theme comes first; the application component's theme is only a fallback
    // and may also be null.
    if (this.theme == null) {
      val provider = ComponentAPIProvider.getInstance().getApi(
        ComponentAPIKey.MyChartRef,
        IApplicationComponentAPI::class.java
      )
      provider?.let {
        theme = it.theme
      }
    }

    CoreButtonUtils.hideLoadingIndicator(loadingIndicator)
    backgroundView.addView(loadingIndicator)

    // These go through the property setters so the icon layout params and pixel text size are
    // actually applied.
    iconSize = resources.getDimensionPixelSize(R.dimen.wp_shortcut_button_icon_size)
    buttonTextSize = resources.getDimension(R.dimen.wp_shortcut_button_text_size)

    // The outline follows the current cornerRadius, so the elevation shadow matches the rounded
    // background.
    outlineProvider = object : ViewOutlineProvider() {
      override fun getOutline(view: View, outline: Outline) {
        outline.setRoundRect(0, 0, view.width, view.height, cornerRadius)
      }
    }

    // Set touch slop threshold
    touchSlop = UiUtil.dpToPx(context, 48f)

    // Apply defaults
    _applyCornerRadius(UiUtil.dpToPx(context, 8f))
    _applyTone()
  }

  /**
   * Creates a [SquareShortcutButton] with XML attributes.
   * @param context The context of the view
   * @param attrs Attributes defined in XML
   */
  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0) {
    View.inflate(context, R.layout.wp_core_square_shortcut_button, this)
    clipChildren = false
    clipToPadding = false
    backgroundView = this.findViewById(R.id.wp_shortcut_background)
    iconView = this.findViewById(R.id.wp_shortcut_icon)
    buttonTextView = this.findViewById(R.id.wp_shortcut_text)
    containingLayout = this.findViewById(R.id.containing_linear_layout)

    backgroundShape = ShapeDrawable()
    UiUtil.applyColorFilter(backgroundShape, backgroundColor)
    backgroundView.background = backgroundShape

    if (this.theme == null) {
      val provider = ComponentAPIProvider.getInstance().getApi(
        ComponentAPIKey.MyChartRef,
        IApplicationComponentAPI::class.java
      )
      provider?.let {
        theme = it.theme
      }
    }

    CoreButtonUtils.hideLoadingIndicator(loadingIndicator)
    backgroundView.addView(loadingIndicator)

    iconSize = resources.getDimensionPixelSize(R.dimen.wp_shortcut_button_icon_size)
    buttonTextSize = resources.getDimension(R.dimen.wp_shortcut_button_text_size)

    outlineProvider = object : ViewOutlineProvider() {
      override fun getOutline(view: View, outline: Outline) {
        outline.setRoundRect(0, 0, view.width, view.height, cornerRadius)
      }
    }

    // Set touch slop threshold
    touchSlop = UiUtil.dpToPx(context, 48f)

    // Apply defaults
    _applyCornerRadius(UiUtil.dpToPx(context, 8f))
    _applyTone()
  }

  /**
   * Creates a [SquareShortcutButton] with XML attributes and a style defined in the AttributeSets
   * @param context The context of the view
   * @param attrs Attributes defined in XML
   * @param defStyleAttr Style defined in the AttributeSets
   */
  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
    context,
    attrs,
    defStyleAttr
  ) {
    View.inflate(context, R.layout.wp_core_square_shortcut_button, this)
    clipChildren = false
    clipToPadding = false
    backgroundView = this.findViewById(R.id.wp_shortcut_background)
    iconView = this.findViewById(R.id.wp_shortcut_icon)
    buttonTextView = this.findViewById(R.id.wp_shortcut_text)
    containingLayout = this.findViewById(R.id.containing_linear_layout)

    backgroundShape = ShapeDrawable()
    UiUtil.applyColorFilter(backgroundShape, backgroundColor)
    backgroundView.background = backgroundShape

    if (this.theme == null) {
      val provider = ComponentAPIProvider.getInstance().getApi(
        ComponentAPIKey.MyChartRef,
        IApplicationComponentAPI::class.java
      )
      provider?.let {
        theme = it.theme
      }
    }

    CoreButtonUtils.hideLoadingIndicator(loadingIndicator)
    backgroundView.addView(loadingIndicator)

    iconSize = resources.getDimensionPixelSize(R.dimen.wp_shortcut_button_icon_size)
    buttonTextSize = resources.getDimension(R.dimen.wp_shortcut_button_text_size)

    outlineProvider = object : ViewOutlineProvider() {
      override fun getOutline(view: View, outline: Outline) {
        outline.setRoundRect(0, 0, view.width, view.height, cornerRadius)
      }
    }

    // Set touch slop threshold
    touchSlop = UiUtil.dpToPx(context, 48f)

    // Apply defaults
    _applyCornerRadius(UiUtil.dpToPx(context, 8f))
    _applyTone()
  }

  /**
   * Applies the corner radius to the shape.
   * @param radius The radius to be applied to the shape
   */
  private fun _applyCornerRadius(radius: Float) {
    // RoundRectShape needs an x and y radius for each of the four corners, so 8 values in all.
    val cornerRadii = floatArrayOf(
      radius,
      radius,
      radius,
      radius,
      radius,
      radius,
      radius,
      radius
    )
    val shape = RoundRectShape(cornerRadii, null, null)
    backgroundShape.shape = shape
  }

  /**
   * Applies an icon size to the icon element of this square shortcut button.
   * @param size The width and height dimension for the icon
   */
  private fun _applyIconSize(size: Int) {
    iconView.layoutParams.width = size
    iconView.layoutParams.height = size
  }

  /**
   * Applies the background tone color, text color and icon color.
   */
  private fun _applyColors() {
    // TERTIARY leaves backgroundColor unchanged, so the previous color stays in use.
    when (buttonPriority) {
      ButtonPriority.PRIMARY -> {
        backgroundColor = toneColor
      }
      ButtonPriority.SECONDARY -> {
        backgroundColor = Color.WHITE
      }
      ButtonPriority.TERTIARY -> {
        // Do nothing; this case is not supported.
      }
    }

    UiUtil.applyColorFilter(backgroundShape, backgroundColor)
    buttonTextView.setTextColor(textColor)
    // When iconColor is null the existing tint is left on the drawable.
    iconView.drawable?.apply {
      iconColor?.let { DrawableCompat.setTint(this, it) }
    }
    // The spinner uses the icon color when one is set and the text color otherwise, so it stays
    // visible on the background.
    loadingIndicator.indeterminateDrawable.setTint(iconColor ?: textColor)
  }

  /**
   * Applys the text layout positioning in relation to the icon.
   */
  private fun _applyTextLayout() {
    CoreButtonUtils.applyTextPadding(buttonOrientation, buttonTextView, putIconAfterText, textLayoutMode)
    invalidate()
  }

  /**
   * Applys the button tone to the background when the button tone property is changed.
   */
  private fun _applyTone() {
    // While disabled, tone changes are skipped so the disabled colors stay in place; enabling
    // again reapplies the current tone through _applyDisabledState.
    if (isDisabled) {
      return
    }

    when (buttonTone) {
      ButtonTone.POSITIVE -> {
        // With a null theme the POSITIVE colors fall back to white and the text color, and the
        // NEGATIVE background falls back to white; the other forced colors throw.
        toneColor = theme?.getBrandedColor(context, IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR)
          ?: Color.WHITE
        textColor = Color.BLACK
        iconColor = if (buttonPriority == ButtonPriority.PRIMARY) {
          theme?.getBrandedColor(
            context,
            IPETheme.BrandedColor.POSITIVE_BUTTON_TEXT_COLOR
          ) ?: textColor
        } else {
          // For non-primary buttons the icon takes the tone color, because the background is white
          // in that case.
          toneColor
        }
      }
      ButtonTone.NEGATIVE -> {
        toneColor = theme?.getBrandedColor(context, IPETheme.BrandedColor.NEGATIVE_BUTTON_COLOR)
          ?: Color.WHITE
        textColor = Color.BLACK
        iconColor = if (buttonPriority == ButtonPriority.PRIMARY) {
          theme?.getBrandedColor(
            context,
            IPETheme.BrandedColor.NEGATIVE_BUTTON_TEXT_COLOR
          )!!
        } else {
          toneColor
        }
      }
      ButtonTone.NEUTRAL -> {
        toneColor = theme?.getBrandedColor(context, IPETheme.BrandedColor.NEUTRAL_BUTTON_COLOR)!!
        textColor = Color.BLACK
        iconColor = if (buttonPriority == ButtonPriority.PRIMARY) {
          theme?.getBrandedColor(
            context,
            IPETheme.BrandedColor.NEUTRAL_BUTTON_TEXT_COLOR
          )!!
        } else {
          toneColor
        }
      }
      // CUSTOM leaves toneColor and textColor as they were so callers can set them directly.
      ButtonTone.CUSTOM -> {
        // Clear the icon color and tint; the colors are set manually for this tone.
        iconColor = null
        iconView.drawable?.setTintList(null)
      }
    }
    // Now apply the values we determined from tone.
    _applyColors()
  }

  /**
   * The icon keeps its place above the text; a new drawable only needs the button's colors.
   */
  override fun updateIconLayout(tintIcon: Boolean) {
    if (tintIcon) {
      _applyColors()
    }
  }

  /**
   * Only pressing reapplies colors; release is handled by setPressed, which restores
   * backgroundColor.
   */
  fun applyPressedColors(isPressed: Boolean) {
    if (isPressed) {
      _applyColors()
    }
  }

  /**
   * With no RecyclerView attached, touches are handled only by the FrameLayout; once one is set,
   * every event is also copied to it so the list can scroll from a drag that starts on this
   * button.
   */
  override fun onTouchEvent(event: MotionEvent): Boolean {
    val recyclerView = recyclerViewRef.get()
    if (recyclerView == null) {
      return super.onTouchEvent(event)
    }

    when (event.action) {
      MotionEvent.ACTION_DOWN -> {
        // Each new gesture starts unmoved; the origin recorded here is what later move events are
        // measured against.
        hasMovedBeyondSlop = false
        downX = event.x
        downY = event.y
      }
      MotionEvent.ACTION_MOVE -> {
        val dx = abs(event.x - downX)
        val dy = abs(event.y - downY)
        // Straight-line distance from the down point, so a diagonal drag counts as well; touchSlop
        // is 48dp, so a drag of 30px right and 40px down moves 50px and only passes the threshold
        // where 50px exceeds 48dp.
        if (hypot(dx.toDouble(), dy.toDouble()) > touchSlop) {
          hasMovedBeyondSlop = true
        }
      }
    }

    // Forwarding happens for every action, including down and up, so the RecyclerView sees the
    // whole gesture; the button still receives the event afterwards and keeps its pressed state.
    forwardTouchToRecyclerView(recyclerView, event)
    return super.onTouchEvent(event)
  }

  /**
   * A tap that turned into a drag past touchSlop produces no click; the flag is cleared here so
   * the next gesture starts fresh even if no down event resets it.
   */
  override fun performClick(): Boolean {
    if (hasMovedBeyondSlop) {
      hasMovedBeyondSlop = false
      return false
    }
    return super.performClick()
  }

  /**
   * Held weakly so this button does not keep a detached list alive; passing null turns forwarding
   * off.
   */
  fun setRecyclerView(recyclerView: RecyclerView?) {
    recyclerViewRef = WeakReference(recyclerView)
  }

  /**
   * Forwards touch events to the associated RecyclerView, offset by this button's position on screen.
   */
  private fun forwardTouchToRecyclerView(recyclerView: RecyclerView, event: MotionEvent) {
    // Event coordinates are relative to this button; adding the button's screen offset from the
    // RecyclerView moves them into the RecyclerView's own coordinate space.
    val recyclerViewLocation = IntArray(2)
    recyclerView.getLocationOnScreen(recyclerViewLocation)

    val buttonLocation = IntArray(2)
    getLocationOnScreen(buttonLocation)

    val offsetX = buttonLocation[0] - recyclerViewLocation[0]
    val offsetY = buttonLocation[1] - recyclerViewLocation[1]

    // A copy is offset so the original event, which super.onTouchEvent still uses, keeps
    // button-relative coordinates.
    val ev = MotionEvent.obtain(event)
    ev.offsetLocation(offsetX.toFloat(), offsetY.toFloat())
    recyclerView.dispatchTouchEvent(ev)
  }

  /**
   * Applys a disabled button state to the background, the text color, and the icon color when the disabled property is changed.
   */
  private fun _applyDisabledState() {
    backgroundView.isEnabled = !isDisabled && !isLoading
    // The view stays disabled while loading even after the disabled flag clears.
    isEnabled = !isDisabled && !isLoading

    if (isDisabled) {
      val buttonTextColor = ContextCompat.getColor(context, R.color.wp_DisabledButtonTextColor)
      val buttonBackgroundColor = ContextCompat.getColor(context, R.color.wp_DisabledButtonColor)

      backgroundColor = buttonBackgroundColor
      UiUtil.applyColorFilter(backgroundShape, buttonBackgroundColor)
      buttonTextView.setTextColor(buttonTextColor)
      iconView.drawable?.let { drawable ->
        DrawableCompat.setTint(drawable, buttonTextColor)
      }
      loadingIndicator.indeterminateDrawable.setTint(buttonTextColor)
    } else {
      backgroundColor = when (buttonPriority) {
        ButtonPriority.PRIMARY -> toneColor
        ButtonPriority.SECONDARY -> Color.WHITE
        ButtonPriority.TERTIARY -> Color.TRANSPARENT
      }
      _applyTone()
    }
  }

  /**
   * Applys a loading state to the button's display and disables pressing while loading.
   */
  private fun _applyLoadingState() {
    backgroundView.isEnabled = !isLoading && !isDisabled
    // The view stays disabled while the disabled flag is set, even after loading clears.
    isEnabled = !isDisabled && !isLoading
    iconView.visibility = if (isLoading) {
      View.GONE
    } else {
      View.VISIBLE
    }
    loadingIndicator.visibility = if (isLoading) {
      View.VISIBLE
    } else {
      View.GONE
    }
    invalidate()
  }

  override fun setLayoutParams(params: ViewGroup.LayoutParams?) {
    super.setLayoutParams(params)
  }

  /**
   * Override setPressed to control drawable color and elevation on press/release.
   */
  override fun setPressed(pressed: Boolean) {
    super.setPressed(pressed)
    if (pressed) {
      // Blend the background color 10% toward white
      val newOverlayColor = ColorUtils.blendARGB(backgroundColor, Color.WHITE, 0.1f)
      UiUtil.applyColorFilter(backgroundShape, newOverlayColor)

      // pressedElevation stays 0 unless it is set elsewhere, so pressing flattens the shadow;
      // release restores the dimension resource value.
      backgroundView.elevation = pressedElevation
      buttonTextView.paintFlags = buttonTextView.paintFlags or Paint.UNDERLINE_TEXT_FLAG
      invalidate()
    } else {
      UiUtil.applyColorFilter(backgroundShape, backgroundColor)
      backgroundView.elevation = defaultElevation
      // Clears only the underline bit and keeps any other paint flags.
      buttonTextView.paintFlags = buttonTextView.paintFlags and Paint.UNDERLINE_TEXT_FLAG.inv()
      invalidate()
    }
  }
}
