/*
 * Themed button that colors itself as positive, negative or neutral, chosen from an XML attribute
 * at construction or by a later applyStyle call. Both constructors read the style from the
 * attributes, falling back to POSITIVE. They then pass it to applyStyle, which takes the current
 * theme from ContextProvider, or the default theme, and sets a background tint list and a text
 * color from the matching branded colors.
 */
package epic.mychart.android.library.customviews;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.general.DefaultTheme;

public class CustomButton extends AppCompatButton {

    /**
     * Declaration order matters: the integer attribute customButtonStyle is used as an index into
     * values(), so 0 selects POSITIVE, 1 NEGATIVE and 2 NEUTRAL.
     */
    public enum ButtonStyle { POSITIVE, NEGATIVE, NEUTRAL }

    //region Constructors
    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyleAttributes(context, attrs);
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyStyleAttributes(context, attrs);
    }
    //endregion

    //region Style application
    private void applyStyleAttributes(Context context, AttributeSet attrs) {
        // POSITIVE is used when the view is built with a null AttributeSet.
        ButtonStyle buttonStyle = ButtonStyle.POSITIVE;

        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.CustomButton);
            // When the attribute is not set, getInt returns the default 0, which selects POSITIVE.
            buttonStyle = ButtonStyle.values()[ta.getInt(R.styleable.CustomButton_customButtonStyle, 0)];
            // The TypedArray is recycled right after the one value is read, as the platform
            // requires for obtained attribute arrays.
            ta.recycle();
        }

        applyStyle(context, buttonStyle);
    }

    /**
     * Enabled buttons get the branded color for the style, and disabled buttons get the fixed
     * disabled-button color. Any style other than NEGATIVE or NEUTRAL takes the positive color.
     */
    private void applyBackgroundTint(Context context, IPETheme currentTheme, ButtonStyle buttonStyle) {
        int defaultBackgroundColor = context.getResources().getColor(R.color.wp_DisabledButtonColor);
        int brandedBackgroundColor;
        switch (buttonStyle) {
            case NEGATIVE:
                brandedBackgroundColor = currentTheme.getBrandedColor(context, IPETheme.BrandedColor.NEGATIVE_BUTTON_COLOR);
                break;
            case NEUTRAL:
                brandedBackgroundColor = currentTheme.getBrandedColor(context, IPETheme.BrandedColor.NEUTRAL_BUTTON_COLOR);
                break;
            default:
                brandedBackgroundColor = currentTheme.getBrandedColor(context, IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR);
                break;
        }

        // Each colors[i] pairs with states[i]; the negated entry -state_enabled matches when the
        // view is not enabled.
        int[] colors = new int[] { brandedBackgroundColor, defaultBackgroundColor, brandedBackgroundColor };
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_enabled },
                new int[] { -android.R.attr.state_enabled },
                new int[] { android.R.attr.state_pressed }
        };
        ColorStateList colorList = new ColorStateList(states, colors);

        setBackgroundTintList(colorList);
    }

    /**
     * Text color is a single value for all states, unlike the background tint, so it does not
     * change when the button is disabled.
     */
    private void applyTextColor(Context context, IPETheme currentTheme, ButtonStyle buttonStyle) {
        int textColor;

        switch (buttonStyle) {
            case NEGATIVE:
                textColor = currentTheme.getBrandedColor(context, IPETheme.BrandedColor.NEGATIVE_BUTTON_TEXT_COLOR);
                break;
            case NEUTRAL:
                textColor = currentTheme.getBrandedColor(context, IPETheme.BrandedColor.NEUTRAL_BUTTON_TEXT_COLOR);
                break;
            default:
                textColor = currentTheme.getBrandedColor(context, IPETheme.BrandedColor.POSITIVE_BUTTON_TEXT_COLOR);
                break;
        }

        setTextColor(textColor);
    }
    //endregion

    //region Public API
    /**
     * Apply the specified {@link ButtonStyle} to this button.
     * @param style The {@link ButtonStyle} defining the button's style.
     */
    public void applyStyle(Context context, ButtonStyle style) {
        // The theme is looked up on every call, so calling applyStyle again after the theme
        // changes recolors the button.
        IPETheme currentTheme = ContextProvider.getCurrentTheme();

        if(currentTheme == null) {
            currentTheme = DefaultTheme.getInstance();
        }

        applyBackgroundTint(context, currentTheme, style);
        applyTextColor(context, currentTheme, style);
    }

    /**
     * Enables or disables the button.
     * @param pseudoState If true, the button is enabled.
     */
    public void setPseudoEnabled(boolean pseudoState) {
        // Only forwards to setEnabled; the disabled entry in the tint list is what changes the
        // button's look.
        setEnabled(pseudoState);
    }
    //endregion
}
