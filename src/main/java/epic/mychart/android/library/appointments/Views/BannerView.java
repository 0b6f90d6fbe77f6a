/*
 * Shows a card-style banner whose header, body, icon, colors and optional action button are each
 * driven by an observable property of a BannerViewModel. Both setViewModel entry points accept
 * only a BannerViewModel and end in the same binding method. That method unregisters this view
 * from the binding manager, then attaches one observer per property with this view as the observer
 * context. initViews caches the updated child views in the constructors, so they exist before any
 * binding happens. Pressing the action button calls the view model's bindContent.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.AppointmentLoadCallbacks;
import epic.mychart.android.library.appointments.ViewModels.BannerViewModel;
import epic.mychart.android.library.appointments.ViewModels.ItemMarker;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.utilities.TextViewUtil;

/**
 * A view that presents a banner information
 */
public class BannerView extends ConstraintLayout implements AppointmentDetailBindable, WhileYouWaitBindable {
    private CardView cardView;
    private TextView headerView;
    private TextView contentLabel;
    private ImageView iconView;
    private Button actionButton;

    @Keep
    public BannerView(Context context) {
        super(context);
        initViews();
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public BannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Entry point for the appointment detail list. Non-banner items are ignored, and banner items
     * are routed to the load-callbacks overload so both paths share one binding.
     */
    @Override
    public void setViewModel(ItemMarker item) {
        if (!(item instanceof BannerViewModel)) {
            return;
        }
        setViewModel((AppointmentLoadCallbacks) item);
    }

    @Override
    public void setViewModel(AppointmentLoadCallbacks item) {
        if (!(item instanceof BannerViewModel)) {
            return;
        }

        final BannerViewModel viewModel = (BannerViewModel) item;
        // Runs before the observers below are added, so this view's earlier registrations are
        // cleared before new ones are made.
        PEBindingManager.unregister(this);
        viewModel.headerText.addObserver(this, new IPEChangeEventListener<BannerView, DisplayText>() {
            @Override
            public void onChange(BannerView observerContext, DisplayText oldData, DisplayText newData) {
                // A null header hides the label through setTextOrHide rather than leaving the
                // previous text; the body below works the same way.
                TextViewUtil.setTextOrHide(headerView, newData == null ? null : newData.getText(observerContext.getContext()));
            }
        });
        viewModel.bodyText.addObserver(this, new IPEChangeEventListener<BannerView, DisplayText>() {
            @Override
            public void onChange(BannerView observerContext, DisplayText oldData, DisplayText newData) {
                TextViewUtil.setTextOrHide(contentLabel, newData == null ? null : newData.getText(observerContext.getContext()));
            }
        });
        viewModel.visibility.addObserver(this, new IPEChangeEventListener<BannerView, Boolean>() {
            @Override
            public void onChange(BannerView observerContext, Boolean oldData, Boolean newData) {
                // The visibility property controls only the action button. Null or false hides it,
                // and true shows it and sets a click handler that calls bindContent on the model
                // captured in this binding.
                if (newData == null || !newData.booleanValue()) {
                    actionButton.setVisibility(GONE);
                    return;
                }
                actionButton.setVisibility(VISIBLE);
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewModel.bindContent();
                    }
                });
            }
        });
        viewModel.footerText.addObserver(this, new IPEChangeEventListener<BannerView, DisplayText>() {
            @Override
            public void onChange(BannerView observerContext, DisplayText oldData, DisplayText newData) {
                // A null footer leaves the button's current text as it is; only non-null values
                // replace it.
                if (newData != null) {
                    actionButton.setText(newData.getText(observerContext.getContext()));
                }
            }
        });
        // The topPadding value is applied as the action button's background color, and
        // bottomPadding below is applied as its text color. Both skip null.
        viewModel.topPadding.addObserver(this, new IPEChangeEventListener<BannerView, Integer>() {
            @Override
            public void onChange(BannerView observerContext, Integer oldData, Integer newData) {
                if (newData != null) {
                    actionButton.setBackgroundColor(newData);
                }
            }
        });
        viewModel.bottomPadding.addObserver(this, new IPEChangeEventListener<BannerView, Integer>() {
            @Override
            public void onChange(BannerView observerContext, Integer oldData, Integer newData) {
                if (newData != null) {
                    actionButton.setTextColor(newData);
                }
            }
        });
        // Icon resource and tint are observed separately, so a new icon keeps any color filter
        // already applied.
        viewModel.iconResId.addObserver(this, new IPEChangeEventListener<BannerView, Integer>() {
            @Override
            public void onChange(BannerView observerContext, Integer oldData, Integer newData) {
                if (newData != null) {
                    iconView.setImageResource(newData);
                }
            }
        });
        viewModel.tintColor.addObserver(this, new IPEChangeEventListener<BannerView, Integer>() {
            @Override
            public void onChange(BannerView observerContext, Integer oldData, Integer newData) {
                if (newData != null) {
                    iconView.setColorFilter(newData);
                }
            }
        });
        // Background color is applied to the card view rather than to this layout. textColor
        // changes only the header label, so the body label keeps its layout color.
        viewModel.backgroundColor.addObserver(this, new IPEChangeEventListener<BannerView, Integer>() {
            @Override
            public void onChange(BannerView observerContext, Integer oldData, Integer newData) {
                if (newData != null) {
                    cardView.setBackgroundColor(newData);
                }
            }
        });
        viewModel.textColor.addObserver(this, new IPEChangeEventListener<BannerView, Integer>() {
            @Override
            public void onChange(BannerView observerContext, Integer oldData, Integer newData) {
                if (newData != null) {
                    headerView.setTextColor(newData);
                }
            }
        });
    }

    /**
     * Inflates with this view as parent, so the cached children can be found directly on this
     * layout.
     */
    private void initViews() {
        View.inflate(getContext(), R.layout.wp_banner_view, this);

        cardView = findViewById(R.id.wp_banner_card_view);
        headerView = findViewById(R.id.wp_banner_header);
        contentLabel = findViewById(R.id.wp_banner_content_label);
        iconView = findViewById(R.id.wp_banner_icon);
        actionButton = findViewById(R.id.wp_banner_action_button);
    }
}
