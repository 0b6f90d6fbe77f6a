/*
 * A horizontal button that shows a themed label beside either an icon or an unread indicator,
 * filled from an IconTextButtonViewModel. Construction inflates the layout into this view, tints
 * the label and clears the text and image. setViewModel picks one of two modes. A non-null unread
 * style styles the indicator and hides the image. Otherwise the icon drawable is shown if the
 * model has one, or else its bitmap, and the indicator is hidden.
 */
package epic.mychart.android.library.shared.Views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.UnreadIndicatorView;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.shared.ViewModels.IconTextButtonViewModel;

public class HorizontalIconTextButton extends LinearLayout {
    private TextView textView;
    private ImageView imageView;
    private UnreadIndicatorView unreadIndicator;

    public HorizontalIconTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public HorizontalIconTextButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        View root = View.inflate(getContext(), R.layout.wp_horizontal_icon_text_button, this);
        // With clipping off, children can draw past this view's bounds and its padding.
        setClipChildren(false);
        setClipToPadding(false);

        imageView = root.findViewById(R.id.wp_icon_text_button_image_view);
        unreadIndicator = root.findViewById(R.id.wp_icon_text_button_unread_indicator_view);
        textView = root.findViewById(R.id.wp_icon_text_button_text_view);

        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null) {
            textView.setTextColor(theme.getBrandedColor(getContext(),
                    IPETheme.BrandedColor.TINT_COLOR));
        }

        // The button starts empty until a view model is bound.
        setText(null);
        setImageDrawable(null);
    }

    private void setImageBitmap(Bitmap b) {
        imageView.setImageBitmap(b);
    }

    /**
     * Sets the drawable for this button.
     */
    private void setImageDrawable(Drawable d) {
        // The drawable is tinted with the theme color before it is shown, and an animated drawable
        // is started so it plays at once.
        UiUtil.tintWithThemeColor(getContext(), d);
        imageView.setImageDrawable(d);
        if (d instanceof Animatable) {
            ((Animatable) d).start();
        }
    }

    private void setText(String text) {
        textView.setText(text);
    }

    /**
     * Lets callers set the unread state directly. setViewModel never reads the model's unread
     * flag.
     */
    public void setUnread(boolean unread) {
        unreadIndicator.setUnread(unread);
    }

    public void setViewModel(IconTextButtonViewModel viewModel) {
        // A null model clears the text and image but leaves the indicator and visibility as they
        // were.
        if (viewModel == null) {
            setText(null);
            setImageDrawable(null);
            return;
        }

        textView.setText(viewModel.getText(getContext()));
        UnreadIndicatorView.UnreadIndicatorStyle style = viewModel.getUnreadStyle();
        if(style != null) {
            unreadIndicator.setStyle(style);
            imageView.setVisibility(GONE);
        } else {
            // A resource drawable takes priority over the bitmap. A null bitmap clears the image.
            Drawable drawable = viewModel.getIconDrawable(getContext());
            if (drawable != null) {
                setImageDrawable(drawable);
            } else {
                setImageBitmap(viewModel.getIconBitmap());
            }
            unreadIndicator.setVisibility(GONE);
        }
        // On each bind, the label is announced as a button to accessibility services.
        AccessibilityUtil.setAccessibilityRole(textView, AccessibilityUtil.Role.BUTTON);
    }
}
