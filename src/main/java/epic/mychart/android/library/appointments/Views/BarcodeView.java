/*
 * Displays a collapsible section holding a barcode image plus detail and key labels, fed by
 * observable properties of a BarcodeViewModel. setViewModel installs click handlers on the header
 * and chevron, unregisters this view from the binding manager and registers observers. Text
 * properties fill the labels, the bitmap property sizes and shows the barcode, and arrivalVisible
 * sets the initial open or closed state without an accessibility announcement. Taps flip the
 * section through toggleSection, which passes the holder's current visibility to setExpanded, so
 * that visibility is the only stored expanded state.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.AppointmentLoadCallbacks;
import epic.mychart.android.library.appointments.ViewModels.BarcodeViewModel;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.utilities.TextViewUtil;

/**
 * A view that presents a barcode, along with some explanatory labels and directions
 */
public class BarcodeView extends FrameLayout implements WhileYouWaitBindable {
    private FrameLayout rootView;
    private TextView detailLabel;
    private ImageView imageView;
    private TextView keyLabel;
    private TextView headerLabel;
    private ImageView chevronIcon;
    private LinearLayout holder;

    @Keep
    public BarcodeView(Context context) {
        super(context);
        initViews();
    }

    public BarcodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public BarcodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        View view = inflate(getContext(), R.layout.wp_barcode_view, this);

        rootView = view.findViewById(R.id.wp_barcode_root_view);
        detailLabel = view.findViewById(R.id.wp_barcode_detail_label);
        imageView = view.findViewById(R.id.wp_barcode_image_view);
        keyLabel = view.findViewById(R.id.wp_barcode_key_label);
        headerLabel = view.findViewById(R.id.wp_barcode_header_label);
        chevronIcon = view.findViewById(R.id.wp_chevron_icon);
        holder = view.findViewById(R.id.wp_barcode_holder);
    }

    /**
     * isExpanded describes the state before the change. True hides the holder, turns the chevron
     * to 0 degrees and labels it collapsed; false shows the holder, turns it to 180 degrees and
     * labels it expanded. For example, a tap while the holder is VISIBLE passes true, and the
     * section closes. shouldAnnounce is true only from toggleSection, so only user taps are read
     * out by accessibility services.
     */
    private void setExpanded (boolean isExpanded, boolean shouldAnnounce) {
        String description;
        if (isExpanded) {
            holder.setVisibility(GONE);
            chevronIcon.setRotation(0.0f);
            description = getResources().getString(R.string.wp_core_ax_section_collapsed);
            chevronIcon.setContentDescription(description);
            if (shouldAnnounce) {
                announceForAccessibility(description);
            }
        } else {
            holder.setVisibility(VISIBLE);
            chevronIcon.setRotation(180.0f);
            description = getResources().getString(R.string.wp_core_ax_section_expanded);
            chevronIcon.setContentDescription(description);
            if (shouldAnnounce) {
                announceForAccessibility(description);
            }
        }
    }

    /**
     * The tint is applied on each bind, and setOnClickListener replaces any earlier handler, so
     * repeated binds leave one handler per view.
     */
    private void setupClickListeners() {
        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null) {
            chevronIcon.setColorFilter(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        }
        headerLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSection();
            }
        });
        chevronIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSection();
            }
        });
    }

    private void toggleSection() {
        int visible = holder.getVisibility();
        setExpanded(visible == VISIBLE, true);
    }

    @Override
    public void setViewModel(AppointmentLoadCallbacks item) {
        // Items that are not a BarcodeViewModel are ignored, leaving the handlers and observers
        // from any earlier bind in place.
        if (!(item instanceof BarcodeViewModel)) {
            return;
        }
        setupClickListeners();
        BarcodeViewModel viewModel = (BarcodeViewModel) item;
        PEBindingManager.unregister(this);
        viewModel.barcodeSection.addObserver(this, new IPEChangeEventListener<BarcodeView, DisplayText>() {
            @Override
            public void onChange(BarcodeView observerContext, DisplayText oldData, DisplayText newData) {
                TextViewUtil.setTextOrHide(detailLabel, newData == null ? null : newData.getText(observerContext.getContext()));
            }
        });
        viewModel.directionsSection.addObserver(this, new IPEChangeEventListener<BarcodeView, Bitmap>() {
            @Override
            public void onChange(final BarcodeView observerContext, Bitmap oldData, final Bitmap newData) {
                // A null bitmap hides the image view; otherwise the image is shown and scaled
                // according to its shape.
                if (newData == null) {
                    imageView.setVisibility(GONE);
                } else {
                    imageView.setVisibility(VISIBLE);
                    // A square bitmap is a 2D barcode, otherwise it is a 1D barcode
                    if (newData.getHeight() == newData.getWidth()) {
                        // Adding 0.5 before the int cast rounds the pixel size to nearest: a 120.4
                        // dimension gives 120, and a 120.6 dimension gives 121. The square bitmap
                        // is scaled to that side on both axes with filtering off, that is,
                        // nearest-neighbour scaling.
                        float scale = getResources().getDimension(R.dimen.wp_appointment_2dbarcodeside) + 0.5f;
                        imageView.setImageBitmap(Bitmap.createScaledBitmap(newData, (int) scale, (int) scale, false));
                    }else {
                        // The width is switched to MATCH_PARENT, and the real pixel width is only
                        // known after the next layout pass, so scaling waits for a global layout
                        // callback.
                        ViewGroup.LayoutParams params = imageView.getLayoutParams();
                        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        // The listener removes itself after the first pass, so the bitmap is
                        // scaled once.
                        imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                int width = observerContext.imageView.getWidth();
                                // The 1D barcode is stretched to the measured width and to a fixed
                                // height from resources, rounded like the 2D side. Its aspect
                                // ratio therefore follows the container, not the source bitmap.
                                int height = (int) (BarcodeView.this.getResources().getDimension(R.dimen.wp_appointment_1dbarcodeheight) + 0.5f);
                                imageView.setImageBitmap(Bitmap.createScaledBitmap(newData, width, height, false));
                            }
                        });
                    }
                }
            }

        });
        viewModel.locationSection.addObserver(this, new IPEChangeEventListener<BarcodeView, DisplayText>() {
            @Override
            public void onChange(BarcodeView observerContext, DisplayText oldData, DisplayText newData) {
                TextViewUtil.setTextOrHide(keyLabel, newData == null ? null : newData.getText(observerContext.getContext()));
            }
        });
        viewModel.arrivalVisible.addObserver(this, new IPEChangeEventListener<BarcodeView, Boolean>() {
            @Override
            public void onChange(final BarcodeView observerContext, Boolean oldData, final Boolean newData) {
                // Sets the open or closed state from the model without announcing it. Following
                // setExpanded's first argument, true hides the holder.
                setExpanded(newData, false);
            }
        });
    }
}
