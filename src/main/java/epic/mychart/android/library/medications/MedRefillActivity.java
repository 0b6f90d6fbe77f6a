/*
 * Runs the screen where the medications chosen for refill are reviewed and a pharmacy, delivery
 * method, pickup date and time, and payment are picked before the refill request is sent. With no
 * saved content, fetchPreferredPharmacies asks the server for pharmacies, and
 * applyPharmacyResponse builds the pharmacy and delivery-method lists, auto-selects a pharmacy
 * where it can, and calls onContentReady to paint the view. Choosing a pharmacy or delivery method
 * flows through setDeliveryMethod, selectPharmacy and updateForDeliveryType, which toggle the
 * pickup and payment rows and may fetch payment information first. selectedPharmacyIndex is shared
 * by all of them: it indexes visiblePharmacies once that list exists, otherwise pharmacies, and -1
 * means nothing is selected. The request button is kept in step by validateRequest, and
 * sendRefillRequest posts the request and then shows an error, opens the payment confirmation, or
 * returns to the medications list.
 */
package epic.mychart.android.library.medications;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.brivitra.patientengagement.core.locales.FormatterUtil;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.CharacterSetInputFilter;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.billing.BillingUtils;
import epic.mychart.android.library.billing.CreditCard;
import epic.mychart.android.library.billing.PaymentConfirmationActivity;
import epic.mychart.android.library.billing.PaymentResponse;
import epic.mychart.android.library.billing.WebBillPaymentActivity;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.customobjects.ServerResponse;
import epic.mychart.android.library.customviews.CustomButton;
import epic.mychart.android.library.fragments.DatePickerFragment;
import epic.mychart.android.library.fragments.TimePickerFragment;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.medications.DeliveryMethod.DeliveryMethodType;
import epic.mychart.android.library.messages.MaxLengthToastFilter;
import epic.mychart.android.library.utilities.ColorUtil2;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.ResponseHandler;
import epic.mychart.android.library.utilities.SessionState;
import epic.mychart.android.library.utilities.SoapRequestBuilder;
import epic.mychart.android.library.utilities.StringValidator;
import epic.mychart.android.library.utilities.XmlUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The date and time pickers report back through onDateSelected, onTimeSet, onDateCancelled and
 * onPickerDismissed; a chosen date always leads to the time picker, so pickupCalendar is filled in
 * two steps.
 */
public class MedRefillActivity extends TitledMyChartActivity implements TimePickerFragment.TimePickerListener, DatePickerFragment.DatePickerListener
{
    /**
     * Read once when the activity is built. When true, the delivery method row, payment rows and
     * pickup time are active; when false, setPharmacyDeliveryOptions clears the delivery method
     * and hides the payment rows.
     */
    private final boolean isMedsDirectRefillEnabled = SessionState.isFeatureEnabled("MEDSDIRECTREFILL");
    /**
     * When true, the single free-form comments field is hidden, and only the per-medication
     * comments passed in the intent reach the request, plus the empty text of the hidden field.
     */
    private final boolean isMedLevelCommentsEnabled = SessionState.isFeatureAvailable(AuthenticateResponse.Available2017Features.MED_LEVEL_COMMENTS);

    /**
     * Stays 0 when no theme is current, so the views tinted in bindViews get color 0.
     */
    private int tintColor;

    private TableLayout medsTable;
    private View loadingView;
    private View bodyView;
    private TextView medsHeaderView;
    private TextView optionsHeaderView;

    /**
     * Set only by applyPharmacyResponse or by a restored pharmacy list. isContentReady returns it,
     * and onContentReady and onSaveContent skip the pharmacy work while it is false.
     */
    private boolean pharmacyListLoaded = false;
    /**
     * The full list: server pharmacies, optionally owning pharmacies from the intent, and any
     * free-text pharmacy appended by selectPharmacy.
     */
    private ArrayList<Pharmacy> pharmacies;
    /**
     * Subset of pharmacies offering the selected delivery method, or Pickup when none is selected.
     * It stays null until refreshVisiblePharmacies first runs, and code that finds it null falls
     * back to pharmacies.
     */
    private ArrayList<Pharmacy> visiblePharmacies;
    private boolean allowFreeTextPharmacy;
    private boolean pickupSupported;

    private CustomButton requestButton;
    private AlertDialog pharmacyDialog;
    private PharmacyListAdapter pharmacyAdapter;
    private TextView pharmacyNameView;

    /**
     * -1 means no pharmacy chosen; validateRequest, fetchPaymentInfo and the pickup and payment
     * handlers all test for it before indexing.
     */
    private int selectedPharmacyIndex;
    /**
     * Mailing address from the pharmacy settings; it is handed to the delivery method dialog, with
     * an empty string standing in for null.
     */
    private String pharmacyMessage;
    /**
     * Taken from the intent; buildPaymentInfoRequest, buildRefillRequest, mergeMedicationUpdates
     * and the unpriced rows all walk the selected medications in this order.
     */
    private ArrayList<String> medicationIds;
    /**
     * Read by position alongside the medications, so it must hold at least one entry for each
     * selected medication; a blank entry hides that row's comment and is sent as an empty comment.
     */
    private ArrayList<String> medicationComments;
    private EditText commentsField;
    private String cvv;
    private RelativeLayout paymentMethodLayout;
    private RelativeLayout paymentAmountLayout;
    private RelativeLayout pickupTimeLayout;
    private RelativeLayout deliveryMethodLayout;
    private TextView paymentMethodView;
    private TextView paymentAmountView;
    private TextView pickupTimeView;
    private TextView deliveryMethodView;
    private View paymentMethodSeparator;
    private View paymentAmountSeparator;
    private View pickupTimeSeparator;
    private View deliveryMethodSeparator;
    /**
     * Set by updateForDeliveryType. While true, validateRequest skips the delivery and payment
     * checks and isPaymentRequired returns false.
     */
    private boolean isPickup;
    /**
     * True only when a non-pickup method with payment methods has an estimated total above zero,
     * or when a single payment category was auto-selected; validateRequest then requires a card.
     */
    private boolean hasPaymentDue;

    private DeliveryMethodAdapter deliveryAdapter;
    private AlertDialog deliveryDialog;
    private ArrayList<DeliveryMethod> supportedDeliveryMethods;
    private int selectedPaymentIndex;
    private CreditCard creditCard;
    private Category selectedPaymentCategory;
    private ArrayList<Medication> medications;
    /**
     * Kept after sendRefillRequest parses it so launchConfirmation can pass it on.
     */
    private MedicationRefillResponse refillResponse;
    /**
     * Filled by fetchPaymentInfo; supplies prices for the medication rows, the preauthorization
     * amount and the total charged.
     */
    private MedRefillPaymentInfoResponse paymentInfo;
    /**
     * Survives rotation as epoch milliseconds under "PickupDateTime"; a value of 0 is read back as
     * no date.
     */
    private Date pickupDate;

    private DeliveryMethod selectedDeliveryMethod;
    /**
     * Both texts go into the request as Date and Time; they are empty until a date is picked, and
     * the time stays empty for a date-only choice.
     */
    private String pickupDateText;
    private String pickupTimeText;
    /**
     * Picks which text updatePickupTimeDisplay shows. showDatePicker clears it and the date-only
     * branch of onTimeSet sets it.
     */
    private boolean isDateOnlySelected;

    /**
     * Tells the picker callbacks why a picker is closing. LAUNCHANOTHERDIALOG means another picker
     * is about to open, so the default locale and orientation are left as they are.
     */
    private enum dialogDismissReason
    {
        CANCEL(0),
        FINISHED(1),
        LAUNCHANOTHERDIALOG(2),
        OTHER(3);

        private int value;
        dialogDismissReason(int newValue)
        {
            value = newValue;
        }

        private int getValue()
        {
            return value;
        }
    }
    /**
     * Reset to CANCEL by showDatePicker and after every dismiss callback, so a plain back-out
     * restores the locale and orientation.
     */
    private dialogDismissReason dismissReason = dialogDismissReason.CANCEL;
    private int lastPharmacyIndex = -1;
    /**
     * Created in onDateSelected with the chosen day and completed with hour and minute in
     * onTimeSet. showTimePicker and the date-only path read it, so a date must be chosen first;
     * clearPickupTime sets it to null.
     */
    private Calendar pickupCalendar;
    /**
     * Captured in onInitialize before any picker replaces the default locale, and restored by
     * onDateCancelled and onPickerDismissed.
     */
    private Locale originalLocale;


    /**
     * buildRefillRequest sends MedRefill.ordinal() as the workflow. Because the constants are
     * declared in order of their values, the ordinal and value agree: 7 for MedRefill.
     */
    public enum PaymentWorkflow
    {
        other(0),
        ProfessionalBill(1),
        HospitalBill(2),
        EVisit(3),
        Copay(4),
        Auth(5),
        SBO(6),
        MedRefill(7);

        int value;
        PaymentWorkflow(int val)
        {
            value = val;
        }
    }

    /**
     * Only the "select" prompt is drawn bold; any other placeholder, such as the no-time text, is
     * drawn normal.
     */
    private void setPlaceholderText(TextView view, int stringResource)
    {
        if (stringResource == R.string.wp_medicationrefill_select)
        {
            view.setTypeface(null, Typeface.BOLD);
        }
        else
        {
            view.setTypeface(null, Typeface.NORMAL);
        }
        view.setText(stringResource);
    }

    /**
     * Resets the typeface because the same views may earlier have shown a bold placeholder.
     */
    private void setTextValue(TextView view, String value)
    {
        view.setTypeface(null, Typeface.NORMAL);
        view.setText(value);
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP makes an existing medications activity in the back stack come to the
     * front and clears everything above it, this screen included.
     */
    private void openMedications()
    {
        Intent medications = new Intent(this, MedicationsActivity.class);
        medications.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(medications);
    }

    /**
     * Paints the screen from the loaded state. It runs at the end of applyPharmacyResponse and
     * does nothing for pharmacies until pharmacyListLoaded is set, then ends by re-checking
     * whether the request button may be enabled.
     */
    @Override
    protected void onContentReady()
    {
        // Make sure a preferred pharmacy request was made
        if (pharmacyListLoaded)
        {
            // With no pharmacies and no free-text entry nothing can be requested, so the request
            // section and button are hidden in favor of the configured empty message.
            if (pharmacies.size() == 0 && !allowFreeTextPharmacy)
            {
                // If there are no pharmacies for any of the selected meds, display "None Available" message
                TextView noPharmacies = findViewById(R.id.medicationrefill_pharmaciesEmpty);
                noPharmacies.setText(CustomStrings.getString(this, CustomStrings.StringType.RX_REFILL_NO_AVAILABLE_PHARMACIES));
                noPharmacies.setVisibility(View.VISIBLE);

                // Hide the other layout details and the request button
                findViewById(R.id.medicationrefill_requestView).setVisibility(View.GONE);
                requestButton.setVisibility(View.GONE);
            }
            else
            {
                // The index refers to visiblePharmacies once that list exists, otherwise to the
                // full list.
                if (selectedPharmacyIndex != -1)
                {
                    Pharmacy selectedPharmacy;
                    if (visiblePharmacies != null)
                    {
                        selectedPharmacy = visiblePharmacies.get(selectedPharmacyIndex);
                    }
                    else
                    {
                        // If there's no delivery method selected, just use the entire pharmacy list
                        selectedPharmacy = pharmacies.get(selectedPharmacyIndex);
                    }

                    setTextValue(pharmacyNameView, selectedPharmacy.getName());

                    // If there are no pharmacies for any of the selected meds, grey out the pharmacy name
                    if (pharmacies.size() == 0 && !allowFreeTextPharmacy)
                    {
                        pharmacyNameView.setTextColor(ColorUtil2.getColor(this, R.color.wp_SubtleTextColor));
                    }
                }
                else
                {
                    setRequestEnabled(false);
                }

                // A restored delivery method is applied again, which rebuilds the visible
                // pharmacies and may fetch payment information. The saved pickup date is shown
                // again only for the Pickup method.
                if (selectedDeliveryMethod != null)
                {
                    setDeliveryMethod(selectedDeliveryMethod);
                    if(selectedDeliveryMethod.getDeliveryMethodType() == DeliveryMethod.DeliveryMethodType.Pickup)
                    {
                        if(pickupDate != null)
                        {
                            setPickupDateTime(pickupDate);
                        }
                    }
                }
            }
        }

        // Check if we can activate the button if enabled
        setRequestEnabled(validateRequest(false));
    }

    @Override
    protected boolean isContentReady()
    {
        return pharmacyListLoaded;
    }

    /**
     * Uses the keys written by onSaveContent. The pharmacy fields are restored only when a list
     * was saved, and restoring one marks the list as loaded so no new fetch is needed.
     */
    @Override
    protected void onRestoreContent(Bundle savedInstanceState)
    {
        // Get the pharmacy list if we already loaded it
        ArrayList<Pharmacy> pharmacyList = savedInstanceState.getParcelableArrayList("ParcelPharmacyList");
        if (pharmacyList != null)
        {
            pharmacies = pharmacyList;
            selectedPharmacyIndex = savedInstanceState.getInt("SelectedPharmacyIndex");
            allowFreeTextPharmacy = savedInstanceState.getBoolean("AllowFreeTextPharmacy");
            pharmacyListLoaded = true;
            visiblePharmacies = savedInstanceState.getParcelableArrayList("ParcelVisiblePharmacyList");
            supportedDeliveryMethods = savedInstanceState.getParcelableArrayList("ParcelSupportedDeliveryMethods");
        }

        // Rebuild the saved pickup date
        long savedTime = savedInstanceState.getLong("PickupDateTime");
        // Bundle.getLong returns 0 for a missing key, so 0 is read as no saved date.
        if (savedTime != 0)
        {
            pickupDate = new Date(savedTime);
        }

        String smallKey = ".medications.MedRefillActivity#selectedDeliveryMethod";
        Object smallParcelable = savedInstanceState.getParcelable(smallKey);

        // The instanceof test also rejects null, so the field is set only from a stored
        // DeliveryMethod.
        if (smallParcelable != null && smallParcelable instanceof DeliveryMethod)
        {
            selectedDeliveryMethod = (DeliveryMethod)smallParcelable;
        }
    }

    /**
     * Writes the state that onRestoreContent reads back; the pharmacy fields are written only
     * after the list has loaded.
     */
    @Override
    protected void onSaveContent(Bundle savedInstanceState)
    {
        // Save the pharmacy list if it's been loaded
        if (pharmacyListLoaded)
        {
            savedInstanceState.putParcelableArrayList("ParcelPharmacyList",pharmacies);
            savedInstanceState.putInt("SelectedPharmacyIndex",selectedPharmacyIndex);
            savedInstanceState.putBoolean("AllowFreeTextPharmacy",allowFreeTextPharmacy);
            savedInstanceState.putParcelableArrayList("ParcelVisiblePharmacyList", visiblePharmacies);
            savedInstanceState.putParcelableArrayList("ParcelSupportedDeliveryMethods", supportedDeliveryMethods);
        }

        // Save the chosen pickup date if it's been set.
        if(pickupDate != null)
        {
            savedInstanceState.putLong("PickupDateTime",pickupDate.getTime());
        }

        if (selectedDeliveryMethod != null)
        {
            savedInstanceState.putParcelable(".medications.MedRefillActivity#selectedDeliveryMethod", selectedDeliveryMethod);
        }
    }

    @Override
    protected boolean onRetainedState(Object savedState)
    {
        return false;
    }

    @Override
    protected Object getRetainedState()
    {
        return null;
    }

    @Override
    protected boolean hasRequiredData()
    {
        return false;
    }

    /**
     * Coming back (from the payment page, with its card) keeps the choices made; the pharmacies are
     * not fetched again.
     */
    @Override
    protected boolean shouldReloadOnResume()
    {
        return false;
    }

    @Override
    protected int getLayoutResId()
    {
        return R.layout.wp_med_refill;
    }

    /**
     * tintColor must be read before bindViews, because bindViews applies it to the header and
     * value views.
     */
    @Override
    protected void onInitialize()
    {
        setTitle(CustomStrings.getString(this, CustomStrings.StringType.RX_REFILL_DETAILS_HEADER));

        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null)
        {
            tintColor = theme.getBrandedColor(this, IPETheme.BrandedColor.TINT_COLOR);
        }
        bindViews();

        // Caps the general comments at 500 characters, and the toast that appears at the limit
        // quotes that same number. CharacterSetInputFilter further limits which characters may be
        // typed.
        commentsField.setFilters(new InputFilter[]{new MaxLengthToastFilter(this, 500, getString(R.string.wp_medicationrefill_refillCommentsMaxlength, String.valueOf(500))), new CharacterSetInputFilter(this)});

        if(isMedsDirectRefillEnabled)
        {
            deliveryMethodLayout.setVisibility(View.VISIBLE);
            deliveryMethodSeparator.setVisibility(View.VISIBLE);
        }

        if(isMedLevelCommentsEnabled)
        {
            commentsField.setVisibility(View.GONE);
        }
        else
        {
            commentsField.setVisibility(View.VISIBLE);
        }

        // No payment information exists yet, so the rows are drawn without prices.
        populateMedicationRows(false);
        updatePickupTimeDisplay();
    }

    /**
     * super runs first and the fields are set afterwards. The intent must carry extras holding the
     * ids and the comments lists, because getExtras() is dereferenced with no check.
     */
    @Override
    public void onInitialize(Bundle savedInstanceState)
    {
        super.onInitialize(savedInstanceState);

        // Initialize this.
        selectedPharmacyIndex = -1;
        // Empty texts mean no pickup time, and buildRefillRequest sends them as they are.
        pickupDateText = "";
        pickupTimeText = "";

        medications = SessionState.getMedications();
        medicationIds = getIntent().getExtras().getStringArrayList("MedicationIDsList");
        medicationComments = getIntent().getExtras().getStringArrayList("RefillCommentsList");
        // Saved before showDatePicker or showTimePicker changes Locale's default.
        originalLocale = Locale.getDefault();
    }

    /**
     * Request code 2 is the one startPaymentActivity uses. On success the returned card is shown
     * as brand and expiry.
     */
    @Override
    protected void onActivityResultHandled(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == 2 && resultCode == RESULT_OK)
        {
            Bundle bundle = data.getExtras();
            if (bundle.getBoolean("success"))
            {
                creditCard = (CreditCard)bundle.getParcelable("SelectedCard");

                // Display the credit card on the selected payment option
                String expirationDate = getString(R.string.wp_billing_creditcardexpirationdate, FormatterUtil.getNumberFormat().format(Integer.parseInt(creditCard.getExpirationMonth())), creditCard.getExpirationYear());
                // The expiry month string is parsed to an int so the locale number format can
                // render it; for example, "03" becomes 3 and is then formatted for the current
                // locale.
                setTextValue(paymentMethodView, getString(BillingUtils.getCardBrandString(creditCard.getBrand().getValue())) + " " + expirationDate);
            }
        }

        // Runs for every result, including a cancelled payment page, so the button state reflects
        // whether a card is now set.
        setRequestEnabled(validateRequest(false));
    }

    /**
     * Runs when there is no saved content to restore; the fetch ends in applyPharmacyResponse.
     */
    @Override
    protected void onNoContent()
    {
        // Load the preferred pharmacies for the selected medications
        fetchPreferredPharmacies();
    }

    /**
     * All view lookups come after the theme check, so when no theme is current none of the view
     * fields are assigned.
     */
    private void bindViews()
    {
        IPETheme theme = ContextProvider.getCurrentTheme();
        if(theme == null)
        {
            return;
        }
        int bkgColor = theme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR);

        View layout = findViewById(R.id.medicationRefillRoot);
        layout.setBackgroundColor(bkgColor);

        medsHeaderView = findViewById(R.id.medicationrefill_medsheader);
        if(medsHeaderView != null)
        {
            medsHeaderView.setBackgroundColor(bkgColor);
            medsHeaderView.setTextColor(tintColor);
        }

        optionsHeaderView = findViewById(R.id.medicationrefill_optionsheader);
        if(optionsHeaderView != null)
        {
            optionsHeaderView.setBackgroundColor(bkgColor);
            optionsHeaderView.setTextColor(tintColor);
        }

        // Medication view
        loadingView = findViewById(R.id.medicationrefill_loading);
        medsTable = findViewById(R.id.medicationrefill_medsTable);

        // Pharmacy view
        pharmacyNameView = findViewById(R.id.medicationrefill_pharmacyName);
        if(pharmacyNameView != null)
        {
            pharmacyNameView.setTextColor(tintColor);
        }
        pickupTimeView = findViewById(R.id.medicationrefill_refillPickupTime);
        if(pickupTimeView != null)
        {
            pickupTimeView.setTextColor(tintColor);
        }
        commentsField = findViewById(R.id.medicationrefill_comments);

        // Request button at bottom
        requestButton = findViewById(R.id.medicationrefill_requestButton);
        // A tap always goes through refillRequest, which validates with messages shown.
        requestButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                refillRequest(v);
            }
        });

        bodyView = findViewById(R.id.medicationrefill_body);
        paymentMethodView = findViewById(R.id.medicationrefill_paymentMethodName);
        if(paymentMethodView != null)
        {
            paymentMethodView.setTextColor(tintColor);
        }
        paymentAmountView = findViewById(R.id.medicationrefill_paymentAmount);
        deliveryMethodView = findViewById(R.id.medicationrefill_refillDeliveryMethod);
        paymentMethodLayout = findViewById(R.id.medicationrefill_selectPaymentMethod);
        pickupTimeLayout = findViewById(R.id.medicationrefill_selectPickupTime);
        deliveryMethodLayout = findViewById(R.id.medicationrefill_selectDeliveryMethod);
        paymentAmountLayout = findViewById(R.id.medicationrefill_paymentAmountLayout);

        if(paymentAmountView != null)
        {
            paymentAmountView.setTextColor(tintColor);
        }

        deliveryMethodSeparator = findViewById(R.id.medicationrefill_rowSeparatorDeliveryMethod);
        paymentAmountSeparator = findViewById(R.id.medicationrefill_rowSeparatorPaymentAmount);
        paymentMethodSeparator = findViewById(R.id.medicationrefill_rowSeparatorPaymentMethod);
        pickupTimeSeparator = findViewById(R.id.medicationrefill_rowSeparatorPickupTime);
    }

    /**
     * Draws one row per medication. With prices, the rows follow the order list in paymentInfo;
     * otherwise they follow medicationIds. Comments are taken by row position in either case, so
     * with prices they pair correctly only when the server returns the orders in the order of
     * medicationIds.
     */
    private void populateMedicationRows(boolean showPrices)
    {
        LayoutInflater inflater = getLayoutInflater();

        // Cleared first so that repeated calls replace the rows instead of adding to them.
        medsTable.removeAllViews();

        int i = 0;
        // Get pricing information from the payment info response if it's available
        if (paymentInfo != null && showPrices)
        {
            ArrayList<MedRefillOrder> orders = paymentInfo.getMedRefillOrders();
            // If we have pricing information... use it
            if(orders != null)
            {
                // The price column appears only if at least one order has a price. For example,
                // with A at 5.00 and B with no price, A shows the formatted amount and B the
                // no-amount text; if neither has a price, the column stays empty for both.
                boolean showPrice = false;
                for(MedRefillOrder order : orders)
                {
                    if(order.getEstimatedPrice() != null)
                    {
                        showPrice = true;
                        break;
                    }
                }

                for(MedRefillOrder order : orders)
                {
                    // Orders are sent and answered by their order ids, not the medications' ids.
                    Medication med = null;
                    // There is no break, so the last medication with the same order id wins. If
                    // none matches, med stays null and is passed to the display helpers as null.
                    for (Medication candidate : medications)
                    {
                        if (order.getOrderId().equals(candidate.getOrderId()))
                        {
                            med = candidate;
                        }
                    }
                    TableRow row = (TableRow)inflater.inflate(R.layout.wp_med_name_with_price, medsTable, false);
                    TextView name = row.findViewById(R.id.medname);
                    TextView subText = row.findViewById(R.id.medcommonname);
                    TextView price = row.findViewById(R.id.medprice);

                    setTextValue(name, MedicationDisplayUtils.getMedicationDisplayName(med, this));

                    //Set the comment if they are present in the intent
                    TextView commentView = row.findViewById(R.id.medcomment);
                    String comment = medicationComments.get(i++);
                    if(StringValidator.isEmpty(comment))
                    {
                        commentView.setVisibility(View.GONE);
                    }
                    else
                    {
                        setTextValue(commentView, getString(R.string.wp_medicationrefill_commentText, comment));
                        commentView.setTypeface(null, Typeface.ITALIC);
                        commentView.setVisibility(View.VISIBLE);
                    }

                    String subTextString = MedicationDisplayUtils.getMedicationSubtext(med, this);
                    if (!StringUtils.isBlank(subTextString))
                    {
                        subText.setVisibility(View.VISIBLE);
                        setTextValue(subText, subTextString);
                    }
                    else
                    {
                        subText.setVisibility(View.GONE);
                    }

                    // If we have the pricing information for this row... load it
                    if (showPrice)
                    {
                        if(order.getEstimatedPrice() != null)
                        {
                            setTextValue(price, FormatterUtil.formatCurrency(order.getEstimatedPrice()));
                        }
                        else
                        {
                            setTextValue(price, getString(R.string.wp_billing_accountsummarynoamount));
                        }
                    }

                    medsTable.addView(row);
                }
            }
        }
        //else there is no pricing info... just show an empty cost
        else
        {
            // MedicationFinder looks each id up in the session's medication list; a row is drawn
            // for every id, whether or not it is found.
            for(String s : medicationIds)
            {
                Medication med = MedicationFinder.findById(s, medications); //med with id s

                TableRow row = (TableRow)inflater.inflate(R.layout.wp_med_name_with_price, medsTable, false);
                TextView name = row.findViewById(R.id.medname);
                TextView subText = row.findViewById(R.id.medcommonname);

                setTextValue(name, MedicationDisplayUtils.getMedicationDisplayName(med, this));

                //Set the comment if they are present in the intent
                TextView commentView = row.findViewById(R.id.medcomment);
                String comment = medicationComments.get(i++);
                if(StringValidator.isEmpty(comment))
                {
                    commentView.setVisibility(View.GONE);
                }
                else
                {
                    setTextValue(commentView, getString(R.string.wp_medicationrefill_commentText, comment));
                    commentView.setTypeface(null, Typeface.ITALIC);
                    commentView.setVisibility(View.VISIBLE);
                }

                String subTextString = MedicationDisplayUtils.getMedicationSubtext(med, this);
                if (!StringUtils.isBlank(subTextString))
                {
                    subText.setVisibility(View.VISIBLE);
                    setTextValue(subText, subTextString);
                }
                else
                {
                    subText.setVisibility(View.GONE);
                }
                medsTable.addView(row);

            }
        }
    }

    /**
     * The payment page is opened for the selected visible pharmacy's department, with the current
     * card id if one is set so that it can be preselected. Its answer returns through
     * onActivityResultHandled with code 2.
     */
    private void startPaymentActivity()
    {
        Pharmacy pharmacy = visiblePharmacies.get(selectedPharmacyIndex);
        String cardId = creditCard != null ? String.valueOf(creditCard.getPaymentCardId()) : "";
        Intent intent = WebBillPaymentActivity.createRxRefillIntent(this, pharmacy.getDepartmentId(), cardId);
        startActivityForResult(intent, 2);
    }

    /**
     * Compares only delivery method types. selectedDeliveryMethod must be set before calling.
     */
    private boolean pharmacySupportsMethod(Pharmacy pharmacy)
    {
        for(DeliveryMethod meth : pharmacy.getDeliveryMethods())
        {
            if(meth.getDeliveryMethodType() == selectedDeliveryMethod.getDeliveryMethodType())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * The first failing check wins, in this order: no medications, no pharmacy, no delivery
     * method, no card. For example, with direct refill on, a pharmacy and Mail chosen, payment
     * methods present, hasPaymentDue true and no card, the payment-method message is picked. The
     * method also sets the button state itself.
     */
    private boolean validateRequest(boolean showMessage)
    {
        int errorStringResource = -1;

        if(medicationIds.size() == 0)
        {
            errorStringResource = R.string.wp_medicationrefill_noMedsSelected;
        }
        else if (selectedPharmacyIndex == -1)
        {
            errorStringResource = R.string.wp_medicationrefill_pharmacyRequired;
        }
        else if (isMedsDirectRefillEnabled)
        {
            // The !isPickup test must come before the getPaymentMethods call: the else-if is
            // reached with a null delivery method only when isPickup is true, and then the
            // short-circuit stops the call.
            if (selectedDeliveryMethod == null && !isPickup)
            {
                errorStringResource = R.string.wp_medicationrefill_deliveryMethodRequired;
            }
            else if(creditCard == null && !isPickup && selectedDeliveryMethod.getPaymentMethods() != null && hasPaymentDue)
            {
                errorStringResource = R.string.wp_medicationrefill_paymentMethodRequired;
            }
        }

        if (errorStringResource != -1)
        {
            if(showMessage)
            {
                showMessage(errorStringResource);
            }

            setRequestEnabled(false);
            return false;
        }
        else
        {
            setRequestEnabled(true);
            return true;
        }
    }

    /**
     * Quietly does nothing until medications and a pharmacy are chosen. The request runs without
     * blocking, and on success it stores paymentInfo and calls showSelectedPharmacy, which redraws
     * the delivery-specific rows with the new amounts.
     */
    private void fetchPaymentInfo()
    {
        // If no medications are selected
        if (medicationIds.size() == 0)
        {
            return;
        }

        // If the preferred pharmacy has not been selected
        if(selectedPharmacyIndex == -1)
        {
            return;
        }

        CustomAsyncTask refillConnector = new CustomAsyncTask(this, new ResponseHandler()
        {
            @Override
            public void onSuccess(Object result)
            {
                handleResponse((String) result);
            }

            @Override
            public void onError(ServerResponse error)
            {
                MedRefillActivity.this.onDeviceLoadFailed(error, true);
            }

            public void handleResponse(String response)
            {
                // Convert response to a MedRefillPaymentInfoResponse object
                paymentInfo = (MedRefillPaymentInfoResponse) XmlUtil.parse(response, "RefillPaymentInformationResponse", MedRefillPaymentInfoResponse.class);
                showSelectedPharmacy();
            }
        });
        refillConnector.setNamespace(CustomAsyncTask.Namespace.MyChart_2012_Service);
        refillConnector.setBlocking(false);

        //build the request
        String request = buildPaymentInfoRequest();
        refillConnector.sendPost("medication/refillpaymentinformation", request, SessionState.getCurrentUser());
    }

    /**
     * Fetches the lists of preferred pharmacies from the server
     */
    private void fetchPreferredPharmacies()
    {
        // The loading view stays up until applyPharmacyResponse calls setLoading(false); errors go
        // to onDeviceLoadFailed.
        setLoading(true);

        CustomAsyncTask connector = new CustomAsyncTask(this, new ResponseHandler()
        {
            @Override
            public void onSuccess(Object result)
            {
                handleResponse((String) result);
            }

            @Override
            public void onError(ServerResponse error)
            {
                MedRefillActivity.this.onDeviceLoadFailed(error, true);
            }

            public void handleResponse(String response)
            {
                // Convert response to a PreferredPharmaciesResponse object
                PharmacySettings pharmSettings = (PharmacySettings) XmlUtil.parse(response, "PreferredPharmaciesResponse", PharmacySettings.class);

                applyPharmacyResponse(pharmSettings);
            }
        });

        connector.setBlocking(false);

        PreferredPharmacyRequest ppr = new PreferredPharmacyRequest(medicationIds);
        connector.setNamespace(ppr.getNamespace());

        // One service namespace takes the medication ids as a POST body; for any other namespace,
        // a GET to the endpoint is sent with no body.
        if (ppr.getNamespace().equals(CustomAsyncTask.Namespace.MyChart_2018_Service))
        {
            connector.sendPost(ppr.getPreferredPharmaciesEndpoint(), ppr.buildPreferredPharmaciesRequest(), SessionState.getCurrentUser());
        }
        else
        {
            connector.sendGet(ppr.getPreferredPharmaciesEndpoint(), SessionState.getCurrentUser());
        }
    }

    /**
     * Turns the settings into the pharmacy list and the delivery methods, picks a starting
     * pharmacy, and then marks the content loaded. A null server list becomes empty, so the later
     * size checks hold.
     */
    private void applyPharmacyResponse(PharmacySettings pharmacySettings)
    {
        ArrayList<Pharmacy> pharmList = pharmacySettings.getPreferredPharmacies();
        if(pharmList == null)
        {
            // No pharmacy information returned
            pharmList = new ArrayList<>(0);
        }
        allowFreeTextPharmacy = pharmacySettings.isAllowFreeTextPharmacy();
        pickupSupported = pharmacySettings.isShowPickupDateTime();

        // The intent must then carry "FillPharmacies". Each one not already in the list, judged by
        // Pharmacy.equals, is inserted at index 0. For example, an intent list [P1, P2] and a
        // server list [S] give [P2, P1, S].
        if (pharmacySettings.isOwningPharmacyIncluded())
        {
            ArrayList<Pharmacy> prefPharm = getIntent().getExtras().getParcelableArrayList("FillPharmacies");
            pharmacies = prefPharm;

            for (Pharmacy pharm : prefPharm)
            {
                // Skip pharmacies without a pickup time when the settings require one
                if (pharmacySettings.isIntegratedOnly() && !pharm.isIntegrated())
                {
                    continue;
                }

                if (!pharmList.contains(pharm))
                {
                    pharmList.add(0, pharm);
                }
            }
        }

        pharmacies = pharmList;
        // With no pharmacies and no free-text entry, nothing is selected and onContentReady shows
        // the empty message.
        if(pharmacies.size() > 0 || allowFreeTextPharmacy)
        {
            // Collect the delivery methods offered by these pharmacies.
            collectDeliveryMethods(pharmacies);

            //Set the common pharmacy if we have one
            Pharmacy commonPharmacy = null;
            // The common pharmacy is matched by id against the full list, and its position becomes
            // selectedPharmacyIndex.
            String commonPharmacyID = getIntent().getExtras().getString("CommonPharmacyID");
            if (!StringUtils.isBlank(commonPharmacyID))
            {
                int count = 0;
                for (Pharmacy pharm : pharmacies)
                {
                    if (pharm.getId().equals(commonPharmacyID))
                    {
                        commonPharmacy = pharm;
                        selectedPharmacyIndex = count;
                        break;
                    }
                    ++count;
                }
            }

            //If there's only one pharmacy and none is selected yet... select it.
            if (pharmacies.size() == 1 && selectedPharmacyIndex == -1)
            {
                // A lone pharmacy is auto-selected only when no common pharmacy matched.
                selectedPharmacyIndex = 0;
                commonPharmacy = pharmacies.get(0);
            }

            // With a chosen pharmacy, its delivery methods decide the initial method; with null,
            // updateDeliveryMethods falls back to the first supported method.
            if (commonPharmacy != null)
            {
                setPharmacyDeliveryOptions(commonPharmacy);
                setRequestEnabled(validateRequest(false));
            }
            else
            {
                setPharmacyDeliveryOptions(null);
            }
        }
        pharmacyMessage = pharmacySettings.getMailingAddress();

        // The flag must be set before onContentReady, which skips its pharmacy work while the flag
        // is false.
        pharmacyListLoaded = true;
        setLoading(false);
        onContentReady();
    }

    /**
     * With direct refill off, the delivery row is hidden and the payment state cleared, so the
     * request goes out with no delivery method and no payment.
     */
    private void setPharmacyDeliveryOptions(Pharmacy selectedPharmacy)
    {
        if(isMedsDirectRefillEnabled)
        {
            updateDeliveryMethods(selectedPharmacy);
        }
        else
        {
            deliveryMethodLayout.setVisibility(View.GONE);
            deliveryMethodSeparator.setVisibility(View.GONE);
            selectedDeliveryMethod = null;
            resetPaymentState();
        }
    }

    /**
     * Hides the pickup and payment rows, clears the delivery method, payment category, card and
     * due flag, and finishes by re-validating so the button matches the cleared state.
     */
    private void resetPaymentState()
    {
        pickupTimeLayout.setVisibility(View.GONE);
        paymentMethodLayout.setVisibility(View.GONE);
        paymentAmountLayout.setVisibility(View.GONE);
        paymentMethodSeparator.setVisibility(View.GONE);
        paymentAmountSeparator.setVisibility(View.GONE);
        pickupTimeSeparator.setVisibility(View.GONE);

        selectedPaymentIndex = 0;
        lastPharmacyIndex = -1;
        isPickup = false;
        setPlaceholderText(paymentMethodView, R.string.wp_medicationrefill_select);

        selectedDeliveryMethod = null;
        selectedPaymentCategory = null;
        creditCard = null;
        hasPaymentDue = false;
        validateRequest(false);
    }

    /**
     * The parameter shadows the field, so the field is assigned explicitly. It is stored first
     * because refreshVisiblePharmacies, refreshPharmacySelection and pharmacySupportsMethod all
     * read the field.
     */
    private void setDeliveryMethod(DeliveryMethod selectedDeliveryMethod)
    {
        MedRefillActivity.this.selectedDeliveryMethod = selectedDeliveryMethod;
        setTextValue(deliveryMethodView, MedicationDisplayUtils.getDeliveryMethodText(this, selectedDeliveryMethod.getDeliveryMethodType()));
        refreshVisiblePharmacies(selectedDeliveryMethod);
        refreshPharmacySelection();

        if(selectedDeliveryMethod.getDeliveryMethodType()!= DeliveryMethod.DeliveryMethodType.Pickup
            && selectedDeliveryMethod.getPaymentMethods() != null)
        {
            // For example, an estimated total of 12.50 makes payment due, while 0 or a missing
            // total does not. For Pickup, or a method without payment methods, the earlier value
            // is kept.
            hasPaymentDue = paymentInfo != null && paymentInfo.getTotalEstimatedPrice() != null && paymentInfo.getTotalEstimatedPrice().compareTo(BigDecimal.ZERO) > 0;
        }

        updateForDeliveryType(selectedDeliveryMethod.getDeliveryMethodType());
        setRequestEnabled(validateRequest(false));
    }

    /**
     * Posts the refill, blocking with a progress message, and sorts the answer into an error, a
     * payment confirmation or success. Throughout the handler, msgToDisplay of -1 means no error
     * so far.
     */
    private void sendRefillRequest()
    {
        CustomAsyncTask connector = new CustomAsyncTask(this, getString(R.string.wp_medicationrefill_sendingRequest), new ResponseHandler()
        {
            @Override
            public void onSuccess(Object result)
            {
                handleResponse((String) result);
            }

            @Override
            public void onError(ServerResponse error)
            {
                MedRefillActivity.this.onDeviceLoadFailed(error, true);
            }

            public void handleResponse(String response)
            {
                // Convert response to an MedicationRefillResponse object
                refillResponse = (MedicationRefillResponse) XmlUtil.parse(response,"MedicationRefillResponse", MedicationRefillResponse.class);

                int msgToDisplay = -1;

                // If there's an empty response, something went wrong in the server.
                if (refillResponse == null)
                {
                    msgToDisplay = R.string.wp_medications_refill_network_error;
                }

                // The payment result is checked only with direct refill on, a payment response
                // present, and a non-pickup order whose total is above zero with a payment
                // category chosen. Only Declined and Undefined give a message here, and on this
                // path the overall status string is not read.
                if(msgToDisplay < 0
                    && isMedsDirectRefillEnabled
                    && (refillResponse.getPaymentResponse() != null)
                    && isPaymentRequired(true))
                {
                    if (refillResponse.getPaymentResponse().getResultStatus() == PaymentResponse.ResultStatus.Declined)
                    {
                        msgToDisplay = R.string.wp_billing_paymentdeclined;
                    }
                    else if (refillResponse.getPaymentResponse().getResultStatus() == PaymentResponse.ResultStatus.Undefined)
                    {
                        msgToDisplay = R.string.wp_medications_refill_error;
                    }
                }
                else if (msgToDisplay < 0)
                {
                    // Status strings are compared ignoring case. For example, "pickuptimetoosoon"
                    // gives the too-soon message, "SUCCESS" gives none, and any other value or
                    // null gives the generic refill error.
                    String status = refillResponse.getStatus();
                    if (status != null)
                    {
                        if (status.equalsIgnoreCase("PickupTimeTooSoon"))
                        {
                            msgToDisplay = R.string.wp_medications_pickup_time_too_soon_error;
                        }
                        else if( status.equalsIgnoreCase("PickupTimeOutsideWorkingHours"))
                        {
                            msgToDisplay = R.string.wp_medications_pickup_time_outside_hours_error;
                        }
                        else if (!status.equalsIgnoreCase("Success"))
                        {
                            msgToDisplay = R.string.wp_medications_refill_error;
                        }
                    }
                    else
                    {
                        msgToDisplay = R.string.wp_medications_refill_error;
                    }
                }

                // We need to update the meds with any changed state
                if (refillResponse != null)
                {
                    // Medication state is merged even when an error will be shown, so the local
                    // list follows whatever the server changed.
                    mergeMedicationUpdates(refillResponse.getRefilledMedications(), refillResponse.getRarMedications());
                }

                // If there was an error and we have an error string resource; display the message
                if(msgToDisplay > 0)
                {
                    // The check is > 0, which relies on resource ids being positive, since -1
                    // stands for no error.
                    showMessage(msgToDisplay);
                }
                // If a payment was made, display the confirmation.
                else if (isMedsDirectRefillEnabled
                            && isPaymentRequired(false))
                {
                    // This test uses the preauthorization amount, whereas the payment-status check
                    // above used the estimated total.
                    launchConfirmation(refillResponse.getPaymentResponse());
                }
                else
                {
                    setRequestEnabled(false);

                    // If the request was successful... let the user know
                    String message = CustomStrings.getString(MedRefillActivity.this, CustomStrings.StringType.RX_REFILL_REQUEST_SUCCESS);
                    // The success text comes from the configurable strings, not from a fixed
                    // resource.
                    Toast.makeText(MedRefillActivity.this, message, Toast.LENGTH_LONG).show();

                    // If the refill was successful... return the user to the My Medications activity
                    openMedications();
                }
                // Runs after every branch, so the button ends up enabled even after the success
                // path disabled it.
                setRequestEnabled(true);
            }
        });

        //build the request
        String sb = buildRefillRequest();
        // Blocking, unlike the two fetches, so the progress message stays up until the server
        // answers.
        connector.setBlocking(true);
        connector.setNamespace(CustomAsyncTask.Namespace.MyChart_2012_Service);

        connector.sendPost("medication/refillRequest", sb, SessionState.getCurrentUser());
    }

    /**
     * Builds one entry per delivery type, taken from the first pharmacy in list order that offers
     * it, then sorts them. leftover holds the types not yet seen. For example, A {Pickup, Mail}
     * and B {Mail, Courier} give Pickup and Mail from A and Courier from B. Entries are added to
     * any existing list, not to a new one.
     */
    private void collectDeliveryMethods(List<Pharmacy> pharmacies)
    {
        if (supportedDeliveryMethods == null)
        {
            supportedDeliveryMethods = new ArrayList<>();
        }

        List<DeliveryMethodType> leftoverDeliveryTypesForSelectedMeds = new ArrayList<>(Arrays.asList(DeliveryMethodType.values()));

        if (allowFreeTextPharmacy)
        {
            // A free-text pharmacy can only be a pickup, so a plain Pickup entry is added first,
            // and the pharmacies' own Pickup entries are then skipped.
            supportedDeliveryMethods.add(new DeliveryMethod(DeliveryMethod.DeliveryMethodType.Pickup));
            leftoverDeliveryTypesForSelectedMeds.remove(DeliveryMethod.DeliveryMethodType.Pickup);
        }

        // Iterate over each pharmacy and track the first entry of each supported type
        for(Pharmacy pharm : pharmacies)
        {
            // Iterate over delivery types and add them to the methods list
            for (DeliveryMethod pharmDeliveryOption : pharm.getDeliveryMethods())
            {
                if(leftoverDeliveryTypesForSelectedMeds.contains(pharmDeliveryOption.getDeliveryMethodType()))
                {
                    // When billing allows pickup only, other delivery methods are not offered
                    if (pharmDeliveryOption.getDeliveryMethodType() == DeliveryMethod.DeliveryMethodType.Pickup || !BillingUtils.isPickupOnly())
                    {
                        // When billing is pickup-only, a non-pickup type is still removed from
                        // leftover, so no later pharmacy can add it either.
                        supportedDeliveryMethods.add(pharmDeliveryOption);
                    }
                    leftoverDeliveryTypesForSelectedMeds.remove(pharmDeliveryOption.getDeliveryMethodType());
                }
                if (leftoverDeliveryTypesForSelectedMeds.size() != 0)
                {
                    continue;
                }
                // Once every type has been seen, the remaining pharmacies are not examined.
                sortDeliveryMethods();
                return;
            }
        }
        sortDeliveryMethods();
    }

    /**
     * A negative part clears the pickup time. Otherwise the chosen day keeps the current time of
     * day; for example, picking yesterday puts pickupCalendar before 23:59:59.999 of yesterday,
     * which reopens the date picker with the error text, while any moment today passes on to the
     * time picker.
     */
    @Override
    public boolean onDateSelected(DatePickerFragment fragment, int year, int month, int day)
    {
        // Negative values mean the user chose not to specify a date
        if ( (year < 0) || (month < 0) || (day < 0))
        {
            // FINISHED lets the dismiss callback restore the locale and orientation.
            dismissReason = dialogDismissReason.FINISHED;
            clearPickupTime();
        }
        else
        {
            pickupCalendar = Calendar.getInstance(LocaleUtil.getCurrentJavaLocale());
            pickupCalendar.set(Calendar.YEAR, year);
            pickupCalendar.set(Calendar.MONTH, month);
            pickupCalendar.set(Calendar.DATE, day);

            Calendar cal = Calendar.getInstance(LocaleUtil.getCurrentJavaLocale());
            DateUtil.setToStartOfDay(cal);
            // Allow any date from today on
            cal.add(Calendar.MILLISECOND, -1);

            //if date is in the past display an error message
            if (pickupCalendar.before(cal))
            {
                // LAUNCHANOTHERDIALOG keeps the locale and portrait lock in place while the next
                // picker opens.
                dismissReason = dialogDismissReason.LAUNCHANOTHERDIALOG;
                showDatePicker(true);
            }
            else
            {
                dismissReason = dialogDismissReason.LAUNCHANOTHERDIALOG;
                showTimePicker(false);
            }
        }
        return true;
    }

    /**
     * A negative part keeps the date only. Otherwise hour and minute are set and compared with
     * now; for example, picking 14:00 today at 14:30 reopens the time picker with the error text.
     * Seconds and milliseconds stay as they were when the date was chosen.
     */
    @Override
    public boolean onTimeSet(TimePickerFragment fragment, int hour, int minutes)
    {
        // Negative values mean the user chose not to specify a time: user
        // chose to select date only
        if ((hour < 0) || (minutes < 0))
        {
            dismissReason = dialogDismissReason.FINISHED;
            // A negative time means the user chose a date only; only the date text is sent and the
            // time text is cleared.
            setPickupDateOnly(pickupCalendar.getTime());
        }
        else
        {
            // pickupCalendar is non-null here because this picker is opened only after
            // onDateSelected has built it.
            pickupCalendar.set(Calendar.HOUR_OF_DAY, hour);
            pickupCalendar.set(Calendar.MINUTE, minutes);
            if (pickupCalendar.before(Calendar.getInstance(LocaleUtil.getCurrentJavaLocale())))
            {
                dismissReason = dialogDismissReason.LAUNCHANOTHERDIALOG;
                showTimePicker(true);
            }
            else
            {
                dismissReason = dialogDismissReason.FINISHED;
                setPickupDateTime(pickupCalendar.getTime());
            }
        }
        return true;
    }

    /**
     * Gives the pharmacy name, a newline, then the hours or the no-hours text. With
     * showErrorString, it is combined with the future-time error through a format resource that
     * makes the error bold.
     */
    public CharSequence buildPharmacyDescription(Pharmacy pharmacy, boolean showErrorString)
    {
        String description = (pharmacy.getName() + "\n");

        if (!StringUtils.isBlank(pharmacy.getHours()))
        {
            description += pharmacy.getHours();
        }
        else
        {
            description += getString(R.string.wp_medicationrefill_noPharmacyHour);
        }

        if (StringUtils.isBlank(description))
        {
            description = getString(R.string.wp_medicationrefill_noPharmacyHour);
        }

        if (showErrorString)
        {
            String errorString = getString(R.string.wp_datetimepicker_errorPickFuture);
            return UiUtil.formatStyledText(this, new String[]{description, errorString}, R.string.wp_medicationrefill_datepicker_pastdateselected, new CharacterStyle[][]{null, {new StyleSpan(Typeface.BOLD)}});
        }

        return description;
    }

    /**
     * Sets the app's locale as the default and locks portrait; the dismiss callbacks undo both.
     * The picker opens on pickupDate or today and allows only future dates. visiblePharmacies must
     * exist and hold selectedPharmacyIndex.
     */
    public void showDatePicker(boolean showErrorString)
    {
        Locale.setDefault(LocaleUtil.getCurrentJavaLocale());
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        dismissReason = dialogDismissReason.CANCEL;

        isDateOnlySelected=false;
        Pharmacy selectedPharmacy = visiblePharmacies.get(selectedPharmacyIndex);

        Calendar calendar = Calendar.getInstance(LocaleUtil.getCurrentJavaLocale());
        if(pickupDate != null)
        {
            calendar.setTime(pickupDate);
        }

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        CharSequence description = buildPharmacyDescription(selectedPharmacy, showErrorString);

        DatePickerFragment datePickerFragment = new DatePickerFragment(year, month, day, DatePickerFragment.AllowedDateType.Future, null);
        datePickerFragment.setMessage(description);
        datePickerFragment.setAcceptButton(getString(R.string.wp_medicationrefill_alert_date_positive));
        datePickerFragment.show(getSupportFragmentManager(), "MedRefillActivity#launchDatePicker");
    }

    /**
     * pickupCalendar must already hold the chosen day. The title shows that day in relative form,
     * and the picker starts at pickupDate's time or now.
     */
    public void showTimePicker(boolean showErrorString)
    {
        Locale.setDefault(LocaleUtil.getCurrentJavaLocale());
        Pharmacy selectedPharmacy = visiblePharmacies.get(selectedPharmacyIndex);

        TimePickerFragment.AllowedTimeType type = TimePickerFragment.AllowedTimeType.All;
        //If they selected today, only allow future times
        if (DateUtil.isToday(pickupCalendar.getTime()))
        {
            // Only for today are past times blocked in the picker itself; onTimeSet checks against
            // now again.
            type = TimePickerFragment.AllowedTimeType.Future;
        }

        Calendar calendar = Calendar.getInstance(LocaleUtil.getCurrentJavaLocale());
        if(pickupDate != null)
        {
            calendar.setTime(pickupDate);
        }

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minutes = calendar.get(Calendar.MINUTE);

        CharSequence description = buildPharmacyDescription(selectedPharmacy, showErrorString);
        TimePickerFragment datePickerFragment = TimePickerFragment.newInstance(hour, minutes, type, null);
        datePickerFragment.setMessage(description);
        datePickerFragment.setTitle(DateUtil.format(this, pickupCalendar.getTime(), DateUtil.DateFormatType.RELATIVE));
        datePickerFragment.show(getSupportFragmentManager(), "MedRefillActivity#launchTimePicker");
    }

    /**
     * Shows or hides the pickup and payment rows for the given type and sets isPickup. Other types
     * fall through the default case, which changes nothing.
     */
    private void updateForDeliveryType(DeliveryMethod.DeliveryMethodType deliveryMethodType)
    {
        switch (deliveryMethodType)
        {
            case Mail:
            case Courier:
            {
                pickupTimeLayout.setVisibility(View.GONE);
                pickupTimeSeparator.setVisibility(View.GONE);
                isPickup = false;

                // Payment rows need a delivery method, payment information and a pharmacy; without
                // them the rows are drawn unpriced and the payment rows are left as they were.
                if(selectedDeliveryMethod != null && paymentInfo != null && selectedPharmacyIndex != -1)
                {
                    // The method is looked up on the selected visible pharmacy, so its own payment
                    // categories are used; visiblePharmacies must be built and must offer this
                    // type.
                    DeliveryMethod selected = findDeliveryMethod(selectedDeliveryMethod.getDeliveryMethodType(), visiblePharmacies.get(selectedPharmacyIndex));
                    List<Category> categories = selected.getPaymentMethods();

                    // For example, two categories with a preauthorization of 20.00 show the amount
                    // and the payment row, and a preauthorization of 0 or null hides both.
                    if(categories != null
                            && categories.size() > 0
                            && paymentInfo.getTotalPreauthorizationAmount() != null
                            && paymentInfo.getTotalPreauthorizationAmount().compareTo(BigDecimal.ZERO) > 0)
                    {
                        paymentAmountLayout.setVisibility(View.VISIBLE);
                        paymentAmountSeparator.setVisibility(View.VISIBLE);
                        setTextValue(paymentAmountView, FormatterUtil.formatCurrency(paymentInfo.getTotalPreauthorizationAmount()));

                        paymentMethodLayout.setVisibility(View.VISIBLE);
                        paymentMethodSeparator.setVisibility(View.VISIBLE);
                        if (categories.size() == 1)
                        {
                            // If there's only one payment method, auto-select it.
                            selectedPaymentCategory = categories.get(0);
                            // Prices appear in the rows only on this single-category path.
                            populateMedicationRows(true);
                            hasPaymentDue = true;
                        }
                    }
                    else
                    {
                        paymentAmountLayout.setVisibility(View.GONE);
                        paymentAmountSeparator.setVisibility(View.GONE);
                        paymentMethodLayout.setVisibility(View.GONE);
                        paymentMethodSeparator.setVisibility(View.GONE);
                        populateMedicationRows(false);
                        setRequestEnabled(true);
                    }
                }
                else
                {
                    populateMedicationRows(false);
                }
                break;
            }
            case Pickup:
            {
                paymentMethodLayout.setVisibility(View.GONE);
                paymentMethodSeparator.setVisibility(View.GONE);
                paymentAmountLayout.setVisibility(View.GONE);
                paymentAmountSeparator.setVisibility(View.GONE);

                Pharmacy currentPharmacy = null;
                // As in onContentReady, the visible list is used when built and the full list
                // otherwise.
                if(selectedPharmacyIndex != -1 && visiblePharmacies != null)
                {
                     currentPharmacy = visiblePharmacies.get(selectedPharmacyIndex);
                }
                else if(selectedPharmacyIndex != -1 && pharmacies.size() > 0)
                {
                    // If there's no delivery method selected, just use the entire pharmacy list
                    currentPharmacy = pharmacies.get(selectedPharmacyIndex);
                }

                // The pickup time row appears only when the settings allow a pickup time and the
                // chosen pharmacy is integrated.
                if (selectedPharmacyIndex != -1 && pickupSupported && currentPharmacy != null && currentPharmacy.isIntegrated())
                {
                    pickupTimeLayout.setVisibility(View.VISIBLE);
                    pickupTimeSeparator.setVisibility(View.VISIBLE);
                }
                else
                {
                    pickupTimeLayout.setVisibility(View.GONE);
                    pickupTimeSeparator.setVisibility(View.GONE);
                }
                populateMedicationRows(false);
                updatePickupTimeDisplay();
                // Set after the rows are redrawn and before validation, so validateRequest skips
                // the delivery and payment checks.
                isPickup = true;
                setRequestEnabled(validateRequest(false));
                break;
            }
            default:
                	break;
        }
    }

    /**
     * Called from setDeliveryMethod after the visible list has been rebuilt, so the index refers
     * to the new list. If the pharmacy offers the method, the payment rows are refreshed now or
     * after payment information arrives.
     */
    private void refreshPharmacySelection()
    {
        // If we don't have a selected pharmacy; populate the text accordingly.
        if (selectedPharmacyIndex != -1)
        {
            Pharmacy selectedPharmacy = visiblePharmacies.get(selectedPharmacyIndex);
            if (pharmacySupportsMethod(selectedPharmacy))
            {
                // Populate the payment information for the selected pharmacy
                if(paymentInfo != null)
                {
                    updateForDeliveryType(selectedDeliveryMethod.getDeliveryMethodType());
                }
                else
                {
                    fetchPaymentInfo();
                }

            }
            setTextValue(pharmacyNameView, selectedPharmacy.getName());
        }
        else
        {
            setPlaceholderText(pharmacyNameView, R.string.wp_medicationrefill_select);
        }
    }

    /**
     * isTotal picks the total amount, otherwise the authorization amount. A missing amount means
     * no payment is required.
     */
    private boolean isPaymentRequired(boolean isTotal)
    {
        // For example, Pickup always gives false, and Mail with a category chosen and an amount of
        // 20.00 gives true; a zero or null amount, or no category, gives false.
        if(paymentInfo == null)
        {
            return false;
        }

        BigDecimal authPayment = isTotal ? paymentInfo.getTotalEstimatedPrice() : paymentInfo.getTotalPreauthorizationAmount();
        return !isPickup
                && (selectedPaymentCategory != null)
                && (authPayment != null)
                && (authPayment.compareTo(BigDecimal.ZERO) > 0);
    }

    /**
     * Handles a choice from the pharmacy dialog. index -1 with nothing new clears the choice; an
     * existing pharmacy with an id fetches payment information when direct refill is on; a
     * free-text pharmacy is appended to both lists and becomes the selection. It uses
     * pharmacyAdapter from the open dialog.
     */
    private void selectPharmacy(int index, Pharmacy newPharmacy)
    {
        selectedPharmacyIndex = index;

        if(index == -1 && newPharmacy == null)
        {
            setPlaceholderText(pharmacyNameView, R.string.wp_medicationrefill_select);
            setRequestEnabled(false);
        }
        else if(newPharmacy == null && !visiblePharmacies.get(index).isIdEmpty())
        {
            // An existing pharmacy was selected
            if (isMedsDirectRefillEnabled)
            {
                // The payment response path ends in showSelectedPharmacy, which redraws the name
                // and rows.
                fetchPaymentInfo();
            }
            else
            {
                showSelectedPharmacy();
                setRequestEnabled(true);
            }
        }
        else
        {
            // If this pharmacy doesn't exist yet, we need to add it
            if(newPharmacy != null)
            {
                // Add the newly selected pharmacy to the end of the list
                pharmacies.add(newPharmacy);
                // Both lists receive the new pharmacy, so the selected index, which is into
                // visiblePharmacies, stays valid.
                visiblePharmacies.add(newPharmacy);

                // Select the last entry
                selectedPharmacyIndex = visiblePharmacies.size() - 1;
                pharmacyAdapter.setSelectedIndex(selectedPharmacyIndex);

                // Update the display name
                setTextValue(pharmacyNameView, newPharmacy.getName());
            }
            else
            {
                setTextValue(pharmacyNameView, visiblePharmacies.get(index).getName());
            }

            setRequestEnabled(true);
        }
    }

    /**
     * Copies the server's state onto each selected medication. A match is found with indexOf, so
     * Medication.equals decides it, and the changed list wins over the unchanged one. Four fields
     * are copied, a pending refill re-enables the medication, and the whole list is then written
     * back to the session.
     */
    private void mergeMedicationUpdates(ArrayList<Medication> changedMeds, ArrayList<Medication> unchangedMeds)
    {
        // We need to sync the local state with the server state
        for (String medId : medicationIds)
        {
            Medication localMed = MedicationFinder.findById(medId, medications);
            Medication latestMedState = null;

            // See if this med is in the changedMeds list and apply state if so
            if (changedMeds != null)
            {
                int index = changedMeds.indexOf(localMed);
                if (index != -1)
                {
                    latestMedState = changedMeds.get(index);
                }
            }

            // See if this med is in the unchanged list and apply state if so
            if (latestMedState == null && unchangedMeds != null)
            {
                int index = unchangedMeds.indexOf(localMed);
                if (index != -1)
                {
                    latestMedState = unchangedMeds.get(index);
                }
            }

            if (latestMedState != null && localMed != null)
            {
                //apply the model update
                localMed.setLastUpdateInstant(latestMedState.getLastUpdateInstant());
                localMed.setStatus(latestMedState.getStatus());
                localMed.setRefillPending(latestMedState.isRefillPending());
                localMed.setRefillComment(latestMedState.getRefillComment());

                // A medication whose refill is now pending is set back to enabled.
                if(localMed.isRefillPending())
                {
                    localMed.setDisabled(false);
                }
            }
        }

        // Update local state...
        SessionState.setMedications(medications);
    }

    /**
     * Rebuilds the visible list with the pharmacies offering the method, or Pickup when it is
     * null, each added at most once because of the break. The selected pharmacy is then found
     * again by indexOf. For example, with A offering Pickup, B offering Mail and B selected,
     * switching to Pickup leaves [A]; B's index becomes -1 and the single entry is then
     * auto-selected.
     */
    private void refreshVisiblePharmacies(DeliveryMethod deliveryMethod)
    {
        Pharmacy selected = null;

        // If the visible pharmacies is null that means we haven't populated it yet.
        if(visiblePharmacies == null)
        {
            // On the first build the selection still points into the full list.
            visiblePharmacies = new ArrayList<>();
            selected = selectedPharmacyIndex != -1 ? pharmacies.get(selectedPharmacyIndex) : null;
        }
        else if (!visiblePharmacies.isEmpty())
        {
            // If a pharmacy is already selected, store its information and clear the visible list.
            selected = selectedPharmacyIndex != -1 ? visiblePharmacies.get(selectedPharmacyIndex) : null;
            // When the list exists but is empty, selected stays null, and the old index is left as
            // it is.
            visiblePharmacies.clear();
        }

        for(Pharmacy pharm : pharmacies)
        {
            for (DeliveryMethod pharmDeliveryOption : pharm.getDeliveryMethods())
            {
                if(deliveryMethod != null)
                {
                    if(deliveryMethod.getDeliveryMethodType() == pharmDeliveryOption.getDeliveryMethodType())
                    {
                        visiblePharmacies.add(pharm);
                        break;
                    }
                }
                else
                {
                    // No delivery method selected, assume pickup
                    if(DeliveryMethod.DeliveryMethodType.Pickup == pharmDeliveryOption.getDeliveryMethodType())
                    {
                        visiblePharmacies.add(pharm);
                        break;
                    }
                }
            }
        }

        if(selected != null)
        {
            selectedPharmacyIndex = visiblePharmacies.indexOf(selected);
        }

        // A single visible pharmacy is selected automatically only when nothing is selected.
        if(selectedPharmacyIndex == -1 && visiblePharmacies.size() == 1)
        {
            selectedPharmacyIndex = 0;
        }
    }

    /**
     * Sets the delivery method row. With no methods, the row is hidden and the screen is treated
     * as pickup. A single method is set and shown in the subtle color, and selectDeliveryMethod
     * then opens no dialog. With several methods, the pharmacy's first matching method is used, or
     * the first method when no pharmacy is given.
     */
    private void updateDeliveryMethods(Pharmacy selectedPharmacy)
    {
        if (supportedDeliveryMethods == null || supportedDeliveryMethods.isEmpty())
        {
            deliveryMethodLayout.setVisibility(View.GONE);
            deliveryMethodSeparator.setVisibility(View.GONE);
            selectedDeliveryMethod = null;
            updateForDeliveryType(DeliveryMethodType.Pickup);
        }
        else
        {
            deliveryMethodLayout.setVisibility(View.VISIBLE);
            deliveryMethodSeparator.setVisibility(View.VISIBLE);
            deliveryMethodView.setVisibility(View.VISIBLE);

            // If only one delivery method is available; auto-select it
            if (supportedDeliveryMethods.size() == 1)
            {
                setTextValue(deliveryMethodView, MedicationDisplayUtils.getDeliveryMethodText(this,supportedDeliveryMethods.get(0).getDeliveryMethodType()));
                deliveryMethodView.setTextColor(ColorUtil2.getColor(this, R.color.wp_SubtleTextColor));
                selectedDeliveryMethod = supportedDeliveryMethods.get(0);
                updateForDeliveryType(supportedDeliveryMethods.get(0).getDeliveryMethodType());
            }
            else
            {
                if (selectedPharmacy != null)
                {
                    selectedDeliveryMethod = findMatchingDeliveryMethod(selectedPharmacy);
                    setTextValue(deliveryMethodView, MedicationDisplayUtils.getDeliveryMethodText(this,selectedDeliveryMethod.getDeliveryMethodType()));
                    deliveryMethodView.setTextColor(ColorUtil2.getColor(this, R.color.wp_SubtleTextColor));
                    // This tint call comes after the subtle color, so the tint is what shows.
                    deliveryMethodView.setTextColor(tintColor);
                    updateForDeliveryType(selectedDeliveryMethod.getDeliveryMethodType());
                }
                else
                {
                    selectedDeliveryMethod = supportedDeliveryMethods.get(0);
                    setTextValue(deliveryMethodView, MedicationDisplayUtils.getDeliveryMethodText(this,selectedDeliveryMethod.getDeliveryMethodType()));
                    deliveryMethodView.setTextColor(tintColor);
                    updateForDeliveryType(selectedDeliveryMethod.getDeliveryMethodType());
                }
            }
        }
    }

    /**
     * Hands the card, payment result, refill response, selected medications and authorization
     * amount to the confirmation page. It then sets RESULT_OK with Success = 1 and finishes, so
     * going back does not return to this screen.
     */
    private void launchConfirmation(PaymentResponse response)
    {
        Intent paymentConfirmation = new Intent(this, PaymentConfirmationActivity.class);
        paymentConfirmation.putExtra("CreditCard", creditCard);
        paymentConfirmation.putExtra("ConfirmationDetails", response);
        paymentConfirmation.putExtra("PaymentContext", BillingUtils.PaymentContext.RX_REFILL.ordinal());
        paymentConfirmation.putExtra("RefillPaymentResponse", refillResponse);
        paymentConfirmation.putStringArrayListExtra("SelectedMeds", medicationIds);
        paymentConfirmation.putExtra("RefillAuthAmount",paymentInfo.getTotalPreauthorizationAmount().toString());
        startActivity(paymentConfirmation);

        Intent success = new Intent();
        success.putExtra("Success",1);
        success.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        setResult(Activity.RESULT_OK,success);

        finish();
    }

    /**
     * Every enable and disable goes through here. A tap still reaches refillRequest, which
     * validates with messages shown.
     */
    private void setRequestEnabled(boolean enabled)
    {
        requestButton.setPseudoEnabled(enabled);
    }

    /**
     * Builds the XML sent to ask for prices, with one order id per selected medication and the
     * selected visible pharmacy's id. Each selected id must be found in the session list. The
     * order elements are written with a namespace different from the outer request.
     */
    private String buildPaymentInfoRequest()
    {
        StringBuilder rb = new StringBuilder();

        rb.append(XmlUtil.openTagWithNamespace("RefillPaymentInformationRequest",CustomAsyncTask.Namespace.MyChart_2012_Service));
        rb.append(XmlUtil.openTag("MedicationOrders"));

        for(String id : medicationIds)
        {
            Medication med = MedicationFinder.findById(id, medications); //med with this id
            rb.append(XmlUtil.openTagWithNamespace("MedicationForRefill",CustomAsyncTask.Namespace.MyChart_2011_Service));
            rb.append(XmlUtil.element("OrderID", med.getOrderId()));
            rb.append(XmlUtil.closeTag("MedicationForRefill"));
        }

        rb.append(XmlUtil.closeTag("MedicationOrders"));
        String selectedPharmacyID = selectedPharmacyIndex != -1 ? visiblePharmacies.get(selectedPharmacyIndex).getId() : "";
        rb.append(XmlUtil.element("PharmacyID", selectedPharmacyID));
        rb.append(XmlUtil.closeTag("RefillPaymentInformationRequest"));
        return rb.toString();
    }

    /**
     * Builds the refill SOAP request: medications with their comments, pharmacy, pickup texts and
     * general comments, and, with direct refill on, the delivery method and payment. Any exception
     * is reported through onDeviceLoadFailed, and the method then returns an empty string.
     */
    private String buildRefillRequest()
    {
        String request = "";
        try
        {
            SoapRequestBuilder refillRequest = new SoapRequestBuilder(CustomAsyncTask.Namespace.MyChart_2012_Service);
            refillRequest.startEnvelope();
            refillRequest.startRequest("MedicationRefill");
            refillRequest.startElement("MedicationsForRefill", CustomAsyncTask.Namespace.MyChart_2011_Service);

            int i = 0;
            for(String id : medicationIds)
            {
                Medication med = MedicationFinder.findById(id, medications);

                refillRequest.startElement("MedicationForRefill",CustomAsyncTask.Namespace.MyChart_2011_Service);
                refillRequest.addElement("OrderID",med.getOrderId(),CustomAsyncTask.Namespace.MyChart_2011_Service);
                refillRequest.addElement("LastUpdateInstant",med.getLastUpdateInstant(),CustomAsyncTask.Namespace.MyChart_2011_Service);
                // Comments are taken by position, so the comment list must hold an entry for each
                // selected id; a blank entry is sent as an empty string.
                String comment = medicationComments.get(i++);
                if(StringUtils.isBlank(comment))
                {
                    comment = "";
                }
                refillRequest.addElement("Comment", comment, CustomAsyncTask.Namespace.MyChart_2011_Service);
                refillRequest.endElement("MedicationForRefill",CustomAsyncTask.Namespace.MyChart_2011_Service);
            }

            refillRequest.endElement("MedicationsForRefill",CustomAsyncTask.Namespace.MyChart_2011_Service);

            //grab the pharmacy information for the request.
            String selectedPharmacyID = "";
            String pharmacyName = "";

            if(selectedPharmacyIndex != -1)
            {
                // A free-text pharmacy has an empty id, so only its name identifies it to the
                // server.
                Pharmacy selectedPharmacy = visiblePharmacies != null ? visiblePharmacies.get(selectedPharmacyIndex) : pharmacies.get(selectedPharmacyIndex);
                pharmacyName = selectedPharmacy.getName();
                selectedPharmacyID = selectedPharmacy.isIdEmpty() ? "" : selectedPharmacy.getId();
            }

            refillRequest.addElement("PharmacyID", selectedPharmacyID ,CustomAsyncTask.Namespace.MyChart_2011_Service);
            refillRequest.addElement("PharmacyName", pharmacyName, CustomAsyncTask.Namespace.MyChart_2011_Service);
            refillRequest.addElement("Date", pickupDateText, CustomAsyncTask.Namespace.MyChart_2011_Service);
            refillRequest.addElement("Time", pickupTimeText, CustomAsyncTask.Namespace.MyChart_2011_Service);
            refillRequest.addElement("Comments", commentsField.getText().toString(), CustomAsyncTask.Namespace.MyChart_2011_Service);

            if (isMedsDirectRefillEnabled)
            {
                // With no delivery method chosen, the type id "1" is sent.
                refillRequest.addElement("DeliveryMethod",selectedDeliveryMethod != null ? Integer.toString(selectedDeliveryMethod.getDeliveryMethodType().getID()) : "1", CustomAsyncTask.Namespace.MyChart_2011_Service);

                // The amount charged is the estimated total, while the screen and the confirmation
                // use the preauthorization amount.
                if (isPaymentRequired(true))
                {
                    refillRequest.addElement("PaymentMethod", selectedPaymentCategory.getId(), CustomAsyncTask.Namespace.MyChart_2011_Service);
                    refillRequest.addValue("Amount", paymentInfo.getTotalEstimatedPrice().toString());
                    // A card id of -1 means the card has not been stored yet
                    if(creditCard.getPaymentCardId() == -1)
                    {
                        // A new card is written out in full, with its store choice; a saved card
                        // is sent by id, with StoreCard false.
                        creditCard.serializeTo(refillRequest);
                        refillRequest.addValue("StoreCard", Boolean.toString(creditCard.shouldStoreCard()));
                    }
                    else
                    {
                        refillRequest.addValue("CardID",Integer.toString(creditCard.getPaymentCardId()));
                        refillRequest.addValue("StoreCard", Boolean.toString(false));
                    }
                    refillRequest.addValue("Cvv", cvv);
                    refillRequest.addValue("Workflow", Integer.toString(PaymentWorkflow.MedRefill.ordinal()));
                    refillRequest.addValue("TransactionType", "1");
                }
                else
                {
                    refillRequest.addValue("Amount", "0");
                }
            }

            refillRequest.endRequest("MedicationRefill");
            refillRequest.endEnvelope();
            request = refillRequest.toString();
        }
        catch (Exception e)
        {
            ServerResponse error = new ServerResponse();
            error.setException(e);
            onDeviceLoadFailed(error, false);
        }
        return request;
    }

    /**
     * Swaps the loading view and the form body.
     */
    private void setLoading(boolean isLoading)
    {
        if (isLoading)
        {
            loadingView.setVisibility(View.VISIBLE);
            bodyView.setVisibility(View.GONE);
        }
        else
        {
            loadingView.setVisibility(View.GONE);
            bodyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The keyboard is hidden before validating, so it does not hide the message or progress shown
     * next.
     */
    public void refillRequest(View view)
    {
        // Hide keyboard
        InputMethodManager imm= (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(commentsField.getWindowToken(), 0);

        if(validateRequest(true))
        {
            sendRefillRequest();
        }
    }

    /**
     * Returns the pharmacy's first method of that type, or null when it offers none.
     */
    private DeliveryMethod findDeliveryMethod(DeliveryMethodType type, Pharmacy pharm)
    {
        for(DeliveryMethod dm : pharm.getDeliveryMethods())
        {
            if(dm.getDeliveryMethodType() == type)
            {
                return dm;
            }
        }
        return null;
    }

    /**
     * The pharmacy's own method order decides the match, but the entry returned is the one from
     * supportedDeliveryMethods. For example, a pharmacy listing Mail then Pickup gets the
     * supported Mail entry; the result is null when nothing matches.
     */
    private DeliveryMethod findMatchingDeliveryMethod(Pharmacy pharm)
    {
        for(DeliveryMethod dm : pharm.getDeliveryMethods())
        {
            for(DeliveryMethod deliveryMethod : supportedDeliveryMethods)
            {
                if(dm.getDeliveryMethodType() == deliveryMethod.getDeliveryMethodType())
                {
                    return deliveryMethod;
                }
            }
        }
        return null;
    }

    /**
     * Enum compareTo orders by declaration, so the methods appear in the order the
     * DeliveryMethodType constants are declared.
     */
    private void sortDeliveryMethods()
    {
        if(supportedDeliveryMethods == null)
        {
            return;
        }

        Collections.sort(supportedDeliveryMethods, new Comparator<DeliveryMethod>()
        {
            @Override
            public int compare(DeliveryMethod lhs, DeliveryMethod rhs)
            {
                return lhs.getDeliveryMethodType().compareTo(rhs.getDeliveryMethodType());
            }
        });
    }

    /**
     * Opens a chooser only when there are at least two methods. The dialog and adapter are built
     * once and reused, so the initial selection comes from the first opening, and later openings
     * only refresh the adapter; a choice goes through setDeliveryMethod.
     */
    public void selectDeliveryMethod(View view)
    {
        if(supportedDeliveryMethods == null || supportedDeliveryMethods.size() <= 1)
        {
            return;
        }

        if (deliveryDialog == null)
        {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
            LayoutInflater layoutInflater = getLayoutInflater();
            @SuppressLint("InflateParams") @SuppressWarnings("ConstantConditions") View menuList = layoutInflater.inflate(R.layout.wp_simple_list, null);

            alertBuilder.setCancelable(true);
            alertBuilder.setTitle(R.string.wp_medicationrefill_deliveryMethod);
            deliveryAdapter = new DeliveryMethodAdapter(this, supportedDeliveryMethods, pharmacyMessage != null ? pharmacyMessage : "", supportedDeliveryMethods.indexOf(selectedDeliveryMethod));
            ListView deliveryMethodList = menuList.findViewById(R.id.Simple_List);
            deliveryMethodList.setAdapter(deliveryAdapter);
            deliveryMethodList.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    DeliveryMethod dm = (DeliveryMethod)deliveryAdapter.getItem(position);
                    deliveryAdapter.setSelectedPosition(position);
                    setDeliveryMethod(dm);
                    deliveryDialog.dismiss();
                }
            });

            alertBuilder.setView(menuList);
            deliveryDialog = alertBuilder.create();
        }

        deliveryAdapter.notifyDataSetChanged();
        deliveryDialog.show();
    }

    /**
     * Opens the payment page only once a delivery method and pharmacy are set and the method has
     * payment methods; without payment methods nothing happens.
     */
    public void selectPaymentMethod(View view)
    {
        if(selectedDeliveryMethod == null)
        {
            //user has not selected a delivery method
            showMessage(R.string.wp_medicationrefill_deliveryMethodRequired);
            return;
        }

        if (selectedPharmacyIndex == -1)
        {
            showMessage(R.string.wp_medicationrefill_pharmacyRequired);
            return;
        }

        DeliveryMethod dm = selectedDeliveryMethod;
        if(dm.getPaymentMethods() == null)
        {
            return;
        }

        startPaymentActivity();
    }

    /**
     * LAUNCHANOTHERDIALOG means another picker is opening, so only the reason is reset; otherwise
     * the default locale and free rotation are restored. onPickerDismissed follows the same rule.
     */
    @Override
    public void onDateCancelled()
    {
        switch (dismissReason)
        {
            case LAUNCHANOTHERDIALOG:
                dismissReason = dialogDismissReason.CANCEL;
                break;
            default:
                Locale.setDefault(originalLocale);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                dismissReason = dialogDismissReason.CANCEL;
                break;
        }
    }

    @Override
    public void onPickerDismissed(boolean dismissed)
    {
        switch (dismissReason)
        {
            case LAUNCHANOTHERDIALOG:
                dismissReason = dialogDismissReason.CANCEL;
                break;
            default:
                Locale.setDefault(originalLocale);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                dismissReason = dialogDismissReason.CANCEL;
                break;
        }
    }

    /**
     * Puts back the no-time placeholder, so the request goes out with empty Date and Time.
     */
    public void clearPickupTime()
    {
        pickupDate = null;
        pickupDateText = "";
        pickupTimeText = "";
        pickupCalendar = null;
        setPlaceholderText(pickupTimeView, R.string.wp_medicationrefill_notimeselect);
    }

    /**
     * A pharmacy is required because the pickers show its hours.
     */
    public void selectPickupDateTime(View view)
    {
        // If there's no pharmacy selected display a message to the user.
        if (selectedPharmacyIndex == -1)
        {
            showMessage(R.string.wp_medicationrefill_pharmacyRequired);
            return;
        }

        showDatePicker(false);
    }

    /**
     * Refreshes the texts and view from pickupDate. With no date the view keeps its current text,
     * and with direct refill off the pickup row is hidden.
     */
    private void updatePickupTimeDisplay()
    {
        if (isMedsDirectRefillEnabled)
        {
            if (pickupDate != null)
            {
                pickupDateText = DateUtil.formatDate(this, pickupDate);
                if(isDateOnlySelected)
                {
                    setTextValue(pickupTimeView, pickupDateText);
                }
                else
                {
                    pickupTimeText = DateUtil.format(this, pickupDate, DateUtil.DateFormatType.TIME);
                    setTextValue(pickupTimeView, getString(R.string.wp_medicationrefill_pickupDateTime, pickupDateText, pickupTimeText));
                }
            }
        }
        else
        {
            pickupTimeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the date-only flag and empties the time text, so only Date is filled in the request.
     */
    private void setPickupDateOnly(Date date)
    {
        isDateOnlySelected = true;
        pickupDate = date;
        pickupDateText = DateUtil.formatDate(this, date);
        pickupTimeText = "";
        setTextValue(pickupTimeView, pickupDateText);
    }

    /**
     * Keeps the date and time texts sent in the request in step with the view.
     */
    private void setPickupDateTime(Date date)
    {
        isDateOnlySelected = false;
        pickupDate = date;
        pickupDateText = DateUtil.formatDate(this, date);
        pickupTimeText = DateUtil.format(this, date, DateUtil.DateFormatType.TIME);
        setTextValue(pickupTimeView, getString(R.string.wp_medicationrefill_pickupDateTime, pickupDateText, pickupTimeText));
    }

    /**
     * Builds a new pharmacy dialog each time. A row tap applies a listed pharmacy at once; Done
     * applies the typed free-text pharmacy or a changed selection; Cancel drops the typed text.
     * Portrait is locked while it is open, and the dismiss listener restores rotation.
     */
    public void selectPharmacyList(View view)
    {
        if(pharmacies.size() <= 0 && !allowFreeTextPharmacy)
        {
            return;
        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        LayoutInflater layoutInflater = getLayoutInflater();

        @SuppressLint("InflateParams") @SuppressWarnings("ConstantConditions") View menuList = layoutInflater.inflate(R.layout.wp_med_pharmacy_list, null);
        alertBuilder.setCancelable(true);
        alertBuilder.setTitle(R.string.wp_medicationrefill_pharmacyselect);


        // The visible list is built here if no delivery method has built it yet, using the current
        // method or Pickup.
        if (visiblePharmacies == null || visiblePharmacies.isEmpty())
        {
            refreshVisiblePharmacies(selectedDeliveryMethod);
        }

        // With direct refill on, typing a pharmacy name is allowed only for pickup; otherwise the
        // settings alone decide.
        final boolean isSingleSelect = isMedsDirectRefillEnabled ? allowFreeTextPharmacy && isPickup : allowFreeTextPharmacy;
        pharmacyAdapter = new PharmacyListAdapter(this, R.layout.wp_med_pharmacy_row, visiblePharmacies, selectedPharmacyIndex, isSingleSelect);
        ListView pharmacyList = menuList.findViewById(R.id.medicationpharmacylist_list);
        pharmacyList.setAdapter(pharmacyAdapter);

        pharmacyList.setItemsCanFocus(true);
        pharmacyList.setSelectionFromTop(selectedPharmacyIndex, 0);
        pharmacyList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                pharmacyAdapter.setSelectedIndex(position);
                pharmacyAdapter.notifyDataSetChanged();

                // If the selection was positive; make the change.
                if (position < visiblePharmacies.size())
                {
                    // If the selected pharmacy differs from the last; select it.
                    if (selectedPharmacyIndex != pharmacyAdapter.getSelectedIndex())
                    {
                        // Reached only when the selection changed; the typed text is cleared after
                        // it is applied.
                        selectPharmacy(pharmacyAdapter.getSelectedIndex(),pharmacyAdapter.getFreeTextPharmacy());
                        pharmacyAdapter.clearFreeText();
                    }
                    pharmacyDialog.dismiss();
                    showSelectedPharmacy();
                }
            }
        });

        pharmacyList.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // When the user starts dragging the list, focus is taken from any edit field in
                // it.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
                {
                    View focusedView = getCurrentFocus();
                    if (focusedView != null && focusedView instanceof EditText)
                    {
                        focusedView.clearFocus();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            { /* Interface not used */ }
        });
        // Apply the selection, including a newly entered pharmacy
        alertBuilder.setPositiveButton(R.string.wp_generic_done, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // The adapter's free text is committed first, so hasFreeText and
                // getFreeTextPharmacy see what was typed.
                pharmacyAdapter.commitFreeText();
                if (pharmacyAdapter.hasFreeText() || selectedPharmacyIndex != pharmacyAdapter.getSelectedIndex())
                {
                    selectPharmacy(pharmacyAdapter.getSelectedIndex(), pharmacyAdapter.getFreeTextPharmacy());
                    pharmacyAdapter.clearFreeText();
                }
                pharmacyDialog.dismiss();
            }
        });

        alertBuilder.setNegativeButton(R.string.wp_generic_cancel, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    pharmacyAdapter.clearFreeText();
                    pharmacyDialog.dismiss();
                }
            }
        );

        alertBuilder.setView(menuList);

        pharmacyDialog = alertBuilder.create();
        pharmacyDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            public void onDismiss(DialogInterface dialog)
            {
                // Reset runs however the dialog closes, so the next opening starts fresh.
                pharmacyAdapter.reset();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        });

        pharmacyAdapter.notifyDataSetChanged();

        pharmacyDialog.show();
        Window window = pharmacyDialog.getWindow();
        // Clearing these flags lets the soft keyboard appear for the text field inside the
        // dialog's list.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Needs a valid index into visiblePharmacies. It shows the name and, when a delivery method is
     * set, redraws the pickup and payment rows through updateForDeliveryType.
     */
    private void showSelectedPharmacy()
    {
        // Display the selected pharmacy information/cost
        Pharmacy selectedPharmacy = visiblePharmacies.get(selectedPharmacyIndex);
        setTextValue(pharmacyNameView,selectedPharmacy.getName());

        // If the pharmacy changed; refresh the delivery options
        if(selectedDeliveryMethod != null)
        {
            updateForDeliveryType(selectedDeliveryMethod.getDeliveryMethodType());
        }
    }
}
