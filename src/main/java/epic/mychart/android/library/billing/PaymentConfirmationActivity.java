/*
 * Shows the details of a payment that has just been made. onInitialize(Bundle) reads the payment
 * response, the card and the payment context from the intent extras. In the RX_REFILL context it
 * also takes the session medication list, the refill response and the authorized refill amount.
 * The no-argument onInitialize then fills the layout from those fields, so they must already be
 * set. In the refill context it also builds a table of refilled and renewed medications. Leaving
 * the screen, through Done or finish, then brings up MedicationsActivity.
 */
package epic.mychart.android.library.billing;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.brivitra.patientengagement.core.locales.FormatterUtil;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.medications.MedicationDisplayUtils;
import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.medications.Medication;
import epic.mychart.android.library.medications.MedicationFinder;
import epic.mychart.android.library.medications.MedicationRefillResponse;
import epic.mychart.android.library.medications.MedicationsActivity;
import epic.mychart.android.library.utilities.ColorUtil2;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.Session;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * An Activity that shows the user confirmation details about a payment that was just made.
 */
public class PaymentConfirmationActivity extends TitledMyChartActivity {

    /**
     * Set from the intent extras in onInitialize(Bundle) and read when the layout is filled.
     */
    private PaymentResponse confirmationDetails;
    private CreditCard creditCard;
    /**
     * Starts false and becomes true only in onNoContent; hasRequiredData reports it.
     */
    private boolean navigationEnabled;
    /**
     * Starts false and becomes true only in onContentReady; isContentReady reports it.
     */
    private boolean backEnabled;
    /**
     * Decoded from an ordinal extra. RX_REFILL switches on the refill fields, the refill message
     * and amount, the medications table and the return to MedicationsActivity.
     */
    private BillingUtils.PaymentContext paymentContext;

    // Refill-specific members
    private ArrayList medicationList;
    private MedicationRefillResponse refillResponse;
    /**
     * Authorized amount for a refill payment. In the refill context it is shown in place of the
     * response's own amount.
     */
    private BigDecimal refillAmount;

    @Override
    protected int getLayoutResId() {
        return R.layout.wp_bil_payment_confirmation;
    }

    @Override
    protected void onRestoreContent(Bundle savedInstanceState) {

    }

    @Override
    protected boolean onRetainedState(Object retainedState) {
        return false;
    }

    @Override
    public void onInitialize(Bundle savedInstanceState) {
        super.onInitialize(savedInstanceState);

        // With no extras every field keeps its default null. The layout-filling onInitialize reads
        // paymentContext in a switch, so the extras are required.
        Bundle e = getIntent().getExtras();
        if (e != null) {
            confirmationDetails = e.getParcelable("ConfirmationDetails");
            creditCard = e.getParcelable("CreditCard");
            // The stored int indexes PaymentContext.values() by ordinal. A missing key yields 0,
            // the first constant, and a value outside the range throws
            // ArrayIndexOutOfBoundsException.
            paymentContext = BillingUtils.PaymentContext.values()[e.getInt("PaymentContext")];

            switch (paymentContext) {
                case RX_REFILL:
                    medicationList = Session.getMedicationList();
                    refillResponse = e.getParcelable("RefillPaymentResponse");
                    // BigDecimal keeps the scale of the string, so "12.50" stays 12.50. A
                    // non-numeric string throws NumberFormatException.
                    refillAmount = new BigDecimal(e.getString("RefillAuthAmount"));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onContentReady() {
        backEnabled = true;
    }

    @Override
    protected void onSaveContent(Bundle outState) {
    }

    @Override
    protected void onNoContent() {
        navigationEnabled = true;
    }

    @Override
    protected boolean isContentReady() {
        return backEnabled;
    }

    @Override
    protected boolean hasRequiredData() {
        return navigationEnabled;
    }

    @Override
    protected Object getRetainedState() {
        return null;
    }

    @Override
    public void finish() {
        // In the refill context, any call to finish starts MedicationsActivity before this screen
        // closes.
        if (paymentContext == BillingUtils.PaymentContext.RX_REFILL) {
            openMedicationsActivity();
        }
        super.finish();
    }

    @Override
    protected void onInitialize() {
        setTitle(getString(R.string.wp_billing_paymentconfirmationtitle));

        // The default success message may be replaced twice. The refill context swaps it first,
        // then a posting failure below overrides either one.
        int messageResId = R.string.wp_billing_paymentconfirmationmessage;
        switch (paymentContext) {
            case RX_REFILL:
                populateMedicationRows();
                messageResId = R.string.wp_billing_paymentconfirmationrefillauthmessage;
                break;
            default:
                break;
        }
        TextView messageTextView = (TextView) findViewById(R.id.PaymentConfirmation_SuccessMessage);
        // For a posting failure, the failure message replaces whatever message was chosen and is
        // drawn in the error color. For a card-save failure, the chosen message stays and a
        // separate notice view is shown.
        if (confirmationDetails.getResultStatus() == PaymentResponse.ResultStatus.SuccessButFailedToPostToCache) {
            messageResId = R.string.wp_billing_paymentpostingfailed;
            messageTextView.setTextColor(ColorUtil2.getColor(getResources(), R.color.wp_ErrorTextColor));
        } else if (confirmationDetails.getResultStatus() == PaymentResponse.ResultStatus.SuccessButFailedToSaveCreditCard) {
            findViewById(R.id.PaymentConfirmation_SaveCardFailed).setVisibility(View.VISIBLE);
        }
        messageTextView.setText(getString(messageResId));
        messageTextView.setVisibility(View.VISIBLE);

        // A refill shows refillAmount formatted as currency. Other payments show the response's
        // amount string through formatNumericString.
        if (paymentContext == BillingUtils.PaymentContext.RX_REFILL) {
            ((TextView) findViewById(R.id.PaymentConfirmation_Amount)).setText(
                    FormatterUtil.formatCurrency(refillAmount));
        } else {
            ((TextView) findViewById(R.id.PaymentConfirmation_Amount)).setText(
                    FormatterUtil.formatNumericString(confirmationDetails.getAmount()));
        }

        ((TextView) findViewById(R.id.PaymentConfirmation_Code)).setText(
                confirmationDetails.getConfirmationCode());
        // The date shown is the device's current date when the screen is built, not a date taken
        // from the response.
        Date now = new Date();
        ((TextView) findViewById(R.id.PaymentConfirmation_Date)).setText(
                DateUtil.formatDateType(getBaseContext(), now,
                                        DateUtil.DateFormatType.DATE));

        Button doneButton = (Button) findViewById(R.id.PaymentConfirmation_doneButton);
        // In the refill context Done only starts MedicationsActivity. Because of
        // FLAG_ACTIVITY_CLEAR_TOP, an existing instance of it in the task has the activities above
        // it, this one included, cleared. Otherwise Done calls finish.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (paymentContext == BillingUtils.PaymentContext.RX_REFILL) {
                    openMedicationsActivity();
                } else {
                    finish();
                }
            }
        });

        // Card Details
        ImageView cardImage = (ImageView) findViewById(R.id.PaymentConfirmation_CardBrand);
        TextView cardNameTextView = (TextView) findViewById(R.id.PaymentConfirmation_CardTitle);
        TextView cardLast4DigitsTextView = (TextView) findViewById(
                R.id.PaymentConfirmation_CardLast4Digits);
        TextView cardExpirationDateTextView = (TextView) findViewById(
                R.id.PaymentConfirmation_CardExpirationDate);
        ImageView checkmarkImage = (ImageView) findViewById(R.id.PaymentConfirmation_CardCheckmark);

        cardNameTextView.setText(creditCard.getCardHolderName());
        // A number formatter is used for the month, with at least two integer digits, so 3
        // becomes "03". Integer.parseInt throws if the expiration month is not numeric.
        NumberFormat expirationMonthFormat = FormatterUtil.getNumberFormat();
        expirationMonthFormat.setMinimumIntegerDigits(2);
        cardExpirationDateTextView.setText(getString(R.string.wp_billing_creditcardexpirationdate,
                                                     expirationMonthFormat.format(Integer.parseInt(creditCard.getExpirationMonth())),
                                                     creditCard.getExpirationYear()));
        // All three views are made visible first. The last-four view is then hidden again when
        // there are no digits to show.
        cardExpirationDateTextView.setVisibility(View.VISIBLE);
        cardLast4DigitsTextView.setVisibility(View.VISIBLE);
        checkmarkImage.setVisibility(View.VISIBLE);
        if (StringUtils.isBlank(creditCard.getLastFourDigits())) {
            cardLast4DigitsTextView.setVisibility(View.GONE);
        } else {
            cardLast4DigitsTextView.setText(
                    getString(R.string.wp_billing_creditcardlastfour, creditCard.getLastFourDigits()));
        }
        // The brand value is a string parsed as an int, so a non-numeric value throws. An icon id
        // of 0 means no icon, and the image then keeps the visibility set in the layout.
        int cardImageId = BillingUtils.getCardBrandIcon(Integer.parseInt(creditCard.getBrand().getValue()));
        if (cardImageId != 0) {
            cardImage.setVisibility(View.VISIBLE);
            cardImage.setImageResource(cardImageId);
        }

        // With no current theme, the background, title colors and checkmark keep their layout
        // defaults.
        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null) {
            findViewById(R.id.PaymentConfirmation_Root).setBackgroundColor(
                    theme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR));

            int tintColor = theme.getBrandedColor(this, IPETheme.BrandedColor.TINT_COLOR);
            ((TextView) findViewById(R.id.PaymentConfirmation_TableTitle)).setTextColor(tintColor);
            ((TextView) findViewById(R.id.PaymentConfirmation_CardDetailsTitle))
                    .setTextColor(tintColor);
            checkmarkImage.setColorFilter(tintColor);
        }
    }

    /**
     * Makes the table visible and fills it with two optional sections, refilled medications and
     * then renewed medications. Each section is a label row followed by one row per medication,
     * and an empty list adds nothing for its section. Medications are looked up by id in
     * medicationList.
     */
    private void populateMedicationRows() {
        TableLayout table = (TableLayout) findViewById(
                R.id.PaymentConfirmation_MedicationsTable);
        table.setVisibility(View.VISIBLE);
        LayoutInflater inflater = getLayoutInflater();
        IPETheme theme = ContextProvider.getCurrentTheme();

        // size() is called on the result straight away, so the refill response must return a
        // non-null list.
        ArrayList<Medication> refillMedications = refillResponse.getRefilledMedications();
        if (refillMedications.size() > 0) {
            TableRow row = (TableRow) inflater.inflate(R.layout.wp_med_refill_meds_row, table,
                                                       false);
            // Inflated with attachToRoot false so the row's layout parameters apply, then added
            // explicitly with addView.
            View label = inflater.inflate(R.layout.wp_med_refill_meds_label, row, false);
            TextView tv = (TextView) label.findViewById(R.id.PaymentConfirmation_RefillMedsLabel);
            if (theme != null) {
                tv.setTextColor(theme.getBrandedColor(this, IPETheme.BrandedColor.TINT_COLOR));
            }
            tv.setText(CustomStrings.resolveString(this,
                                                   CustomStrings.StringType.RX_REFILL_BILLING_MEDICATION_LABEL));
            row.addView(label);
            table.addView(row);

            for (Medication refillMed : refillMedications) {
                // Refilled items are matched by id against the session list; one that was not
                // found is named from the refill response itself.
                Medication medication = MedicationFinder.findById(refillMed.getId(),
                                                                  medicationList);
                row = (TableRow) inflater.inflate(R.layout.wp_med_name_row, table, false);
                TextView medNameTextView = (TextView) row.findViewById(R.id.confirmation_medname);
                TextView medCommonNameTextView = (TextView) row.findViewById(
                        R.id.confirmation_medcommonname);
                // A medication found in the session list is preferred for the display name;
                // otherwise the entry from the refill response is used.
                medNameTextView.setText(MedicationDisplayUtils.getMedicationDisplayName(medication != null ? medication : refillMed, this));

                String medCommonName = MedicationDisplayUtils.getMedicationSubtext(medication, this);
                if (!StringUtils.isBlank(medCommonName)) {
                    medCommonNameTextView.setVisibility(View.VISIBLE);
                    medCommonNameTextView.setText(medCommonName);
                } else {
                    medCommonNameTextView.setVisibility(View.GONE);
                }
                table.addView(row);
            }
        }

        // Renewed medications come from getRarMedications and are handled the same way as refills,
        // apart from how the common name is shown.
        ArrayList<Medication> renewMedications = refillResponse.getRarMedications();
        if (renewMedications.size() > 0) {
            TableRow row = (TableRow) inflater.inflate(R.layout.wp_med_renew_meds_row, table,
                                                       false);
            View label = inflater.inflate(R.layout.wp_med_renew_meds_label, row, false);
            TextView tv = (TextView) label.findViewById(R.id.PaymentConfirmation_RenewMedsLabel);
            if (theme != null) {
                tv.setTextColor(theme.getBrandedColor(this, IPETheme.BrandedColor.TINT_COLOR));
            }
            tv.setText(CustomStrings.resolveString(this,
                                                   CustomStrings.StringType.RX_REFILL_BILLING_RENEW_LABEL));
            row.addView(label);
            table.addView(row);

            for (Medication refillMed : renewMedications) {
                // Unlike the refill loop, med.getCommonName() is called directly here, so a
                // medication missing from the session list is named from the refill response and
                // shows no common name.
                Medication med = MedicationFinder.findById(refillMed.getId(), medicationList);

                row = (TableRow) inflater.inflate(R.layout.wp_med_name_row, table, false);
                TextView medNameTextView = (TextView) row.findViewById(R.id.confirmation_medname);
                TextView medCommonNameTextView = (TextView) row.findViewById(
                        R.id.confirmation_medcommonname);
                medNameTextView.setText(MedicationDisplayUtils.getMedicationDisplayName(med != null ? med : refillMed, this));

                // The common name is wrapped in a resource format string. Blank or missing names
                // hide the subtitle row.
                if (med != null && !StringUtils.isBlank(med.getCommonName())) {
                    medCommonNameTextView.setVisibility(View.VISIBLE);
                    medCommonNameTextView.setText(
                            getString(R.string.wp_medicationrefill_medcommonname, med.getCommonName()));
                } else {
                    medCommonNameTextView.setVisibility(View.GONE);
                }
                table.addView(row);
            }
        }
    }

    /**
     * Starts MedicationsActivity with FLAG_ACTIVITY_CLEAR_TOP but does not finish this activity
     * itself.
     */
    private void openMedicationsActivity() {
        Intent i = new Intent(this, MedicationsActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }
}
