/*
 * Binds a FutureDetailItemViewModel to a header label, a detail label and an accessory area that
 * shows one of an action button, a loading indicator or a completion image. setViewModel clears
 * earlier bindings and then observes four values: details text feeds the header, message text
 * feeds the detail label, state picks the accessory child, and button data sets the button's icon
 * and text. The state and button observers both write activeView to record which accessory child
 * is showing. In the button state, a tap on the button calls onActionClick, which subclasses
 * override.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Keep;

import com.brivitra.patientengagement.core.images.LocalImageDataSource;
import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.GetReadyItemViewModel;
import epic.mychart.android.library.appointments.ViewModels.FutureDetailItemViewModel;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.shared.ViewModels.IconButtonViewModel;

/**
 * A {@link FrameLayout} subclass that contains an item in an appointment detail view. These items
 * consist of a header label, a detail label, and an accessory area showing an action button, a
 * loading indicator, or a completion image, all bound to a {@link FutureDetailItemViewModel}.
 */
public class FutureDetailItemView extends FrameLayout implements ListDetailBindable {

    /**
     * Null until setViewModel runs; showButton and the button observer read it to check the
     * current state and button data.
     */
    private FutureDetailItemViewModel viewModel;

    private TextView headerLabel;
    private TextView detailLabel;
    private ImageView actionCompleteImage;
    private CoreButton actionButton;
    private ProgressBar loadingIndicator;
    private RelativeLayout accessoryContainer;

    @Keep
    public FutureDetailItemView(Context context) {
        super(context);
        initViews();
    }

    public FutureDetailItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public FutureDetailItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Accessory child currently shown: actionButton, loadingIndicator, actionCompleteImage, or
     * null when the container is collapsed.
     */
    private View activeView;

    /**
     * The argument must be non-null because it is dereferenced below. The field is assigned before
     * the observers are added because the state and button observers read sender.viewModel.
     */
    public void setViewModel(FutureDetailItemViewModel viewModel) {
        this.viewModel = viewModel;

        // Clears bindings held for this view before new observers are added, so a reused view
        // follows only the latest view model.
        PEBindingManager.unregister(this);

        viewModel.getDetailsData().observe(this, new IPEChangeEventListener<FutureDetailItemView, DisplayText>() {
            @Override
            public void onChange(FutureDetailItemView sender, DisplayText oldValue, DisplayText newValue) {
                sender.headerLabel.setText(newValue == null ? null : newValue.getText(sender.getContext()));
            }
        });
        viewModel.getMessageData().observe(this, new IPEChangeEventListener<FutureDetailItemView, DisplayText>() {
            @Override
            public void onChange(FutureDetailItemView sender, DisplayText oldValue, DisplayText newValue) {
                sender.detailLabel.setText(newValue == null ? null : newValue.getText(getContext()));
            }
        });
        viewModel.getState().observe(this, new IPEChangeEventListener<FutureDetailItemView, FutureDetailItemViewModel.State>() {
            @Override
            public void onChange(FutureDetailItemView sender, FutureDetailItemViewModel.State oldValue, FutureDetailItemViewModel.State newValue) {

                // A null state is shown as loading, so the spinner appears until a real state
                // arrives.
                if (newValue == null) {
                    sender.showLoading();
                    return;
                }

                // The switch has no default, so any other state value leaves the accessory as it
                // was.
                switch (newValue) {
                    case DISPLAYING_BUTTON:
                        sender.showButton();
                        break;
                    case LOADING:
                        sender.showLoading();
                        break;
                    case ACTION_COMPLETE:
                        sender.showActionComplete();
                        break;
                }
            }
        });

        viewModel.getButtonData().observe(this, new IPEChangeEventListener<FutureDetailItemView, IconButtonViewModel>() {
            @Override
            public void onChange(FutureDetailItemView sender, IconButtonViewModel oldValue, IconButtonViewModel newValue) {
                if (newValue != null) {
                    // Prefers a drawable icon. Without one, the bitmap is wrapped in a
                    // BitmapDrawable and passed as an image source together with the unread flag.
                    // A null button leaves the previous icon and text in place.
                    Drawable iconDrawable = newValue.getIconDrawable(getContext());
                    if (iconDrawable == null) {
                        Bitmap parsedBitmap = newValue.getIconBitmap();
                        BitmapDrawable resDrawable = new BitmapDrawable(getResources(), parsedBitmap);
                        LocalImageDataSource drawableResource = new LocalImageDataSource(resDrawable);
                        sender.actionButton.setImageSource(drawableResource, newValue.isUnread(), null);
                    } else {
                        sender.actionButton.setIcon(iconDrawable);
                    }
                    sender.actionButton.setText(newValue.getText(getContext()));
                }
                // Visibility changes only in the DISPLAYING_BUTTON state. For example, button data
                // that arrives during LOADING updates the text but stays hidden. A later switch to
                // DISPLAYING_BUTTON runs showButton, which reads the stored button data.
                if (sender.viewModel != null && sender.viewModel.getState().getValue() == FutureDetailItemViewModel.State.DISPLAYING_BUTTON) {
                    if (newValue == null) {
                        sender.accessoryContainer.setVisibility(GONE);
                        sender.actionButton.setVisibility(GONE);
                        sender.activeView = null;
                    } else {
                        sender.accessoryContainer.setVisibility(VISIBLE);
                        // The check skips setting visibility again when the button is already the
                        // active child.
                        if (sender.activeView != sender.actionButton) {
                            sender.actionButton.setVisibility(VISIBLE);
                            sender.activeView = sender.actionButton;
                        }
                    }
                }
            }
        });
    }

    /**
     * Runs from every constructor, so the cached child views are set before any view model is
     * bound.
     */
    private void initViews() {
        inflate(getContext(), R.layout.wp_future_appointment_detail_item_view, this);

        headerLabel = findViewById(R.id.wp_header_label);
        detailLabel = findViewById(R.id.wp_detail_label);
        actionCompleteImage = findViewById(R.id.wp_action_complete_image_view);
        actionButton = findViewById(R.id.wp_icon_text_button);
        loadingIndicator = findViewById(R.id.wp_loading_indicator);
        accessoryContainer = findViewById(R.id.wp_accessory_view_container);
    }

    /**
     * Performs an action when the action button is clicked.
     */
    protected void onActionClick() { }

    /**
     * The button's click listener is removed so a tap cannot reach onActionClick once the action
     * is complete.
     */
    private void showActionComplete() {
        accessoryContainer.setVisibility(VISIBLE);

        actionButton.setVisibility(GONE);
        actionButton.setOnClickListener(null);

        loadingIndicator.setVisibility(GONE);
        actionCompleteImage.setVisibility(VISIBLE);
        activeView = actionCompleteImage;
    }

    /**
     * The listener is cleared while loading, so taps do nothing until the button state returns.
     */
    private void showLoading() {
        accessoryContainer.setVisibility(VISIBLE);

        actionButton.setVisibility(GONE);
        actionButton.setOnClickListener(null);

        actionCompleteImage.setVisibility(GONE);
        loadingIndicator.setVisibility(VISIBLE);
        activeView = loadingIndicator;
    }

    private void showButton() {
        // The button shows only when button data exists. Otherwise the whole accessory container
        // collapses to GONE and activeView becomes null.
        boolean shouldShowValue = viewModel != null && viewModel.getButtonData().getValue() != null;
        accessoryContainer.setVisibility(shouldShowValue ? VISIBLE : GONE);

        actionCompleteImage.setVisibility(GONE);
        loadingIndicator.setVisibility(GONE);
        if(shouldShowValue) {
            actionButton.setVisibility(VISIBLE);
            // This listener is the only path to onActionClick, and it is attached only here.
            actionButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    onActionClick();
                }
            });
            activeView = actionButton;
        } else {
            actionButton.setVisibility(GONE);
            actionButton.setOnClickListener(null);
            activeView = null;
        }
    }

    /**
     * Sets the viewModel for this detail item view if it is a {@link FutureDetailItemViewModel}.
     * @param viewModel the view model defining the content of this view
     */
    @Override
    public void setViewModel(GetReadyItemViewModel viewModel) {
        // Other view model types are ignored and the current binding stays in place. The cast
        // selects the FutureDetailItemViewModel overload, which does the binding.
        if (viewModel instanceof FutureDetailItemViewModel) {
            this.setViewModel((FutureDetailItemViewModel)viewModel);
        }
    }
}
