/*
 * A vertical button that shows a themed label with an icon, filled from an
 * IconTextButtonViewModel. Construction inflates the layout into this view, tints the label when a
 * theme exists, and clears the text and image. Binding sets the label, then shows the model's
 * resource drawable if it has one, or else its bitmap. Unread state and style are not read here.
 * The text and image setters are public, so callers can also set these parts directly.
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
import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.shared.ViewModels.IconTextButtonViewModel;

public class VerticalIconTextButton extends LinearLayout {
    private TextView textView;
    private ImageView imageView;

    public VerticalIconTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public VerticalIconTextButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        View root = View.inflate(getContext(), R.layout.wp_vertical_icon_text_button, this);

        imageView = root.findViewById(R.id.wp_icon_text_button_image_view);
        textView = root.findViewById(R.id.wp_icon_text_button_text_view);

        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null) {
            textView.setTextColor(theme.getBrandedColor(getContext(),
                    IPETheme.BrandedColor.TINT_COLOR));
        }

        setText(null);
        setImageDrawable(null);
    }

    public void setImageBitmap(Bitmap b) {
        imageView.setImageBitmap(b);
    }

    public void setImageDrawable(Drawable d) {
        // The drawable is tinted with the theme color before it is shown.
        UiUtil.tintWithThemeColor(getContext(), d);
        imageView.setImageDrawable(d);
        // Start the animation if the drawable is animated.
        if (d instanceof Animatable) {
            ((Animatable) d).start();
        }
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setViewModel(IconTextButtonViewModel viewModel) {
        // A null model clears both the text and the image.
        if (viewModel == null) {
            setText(null);
            setImageDrawable(null);
            return;
        }

        setText(viewModel.getText(getContext()));
        Drawable drawable = viewModel.getIconDrawable(getContext());
        // A resource drawable takes priority; without one, the bitmap is shown, and a null bitmap
        // empties the image.
        if(drawable != null) {
            setImageDrawable(drawable);
        } else {
            setImageBitmap(viewModel.getIconBitmap());
        }
    }
}
