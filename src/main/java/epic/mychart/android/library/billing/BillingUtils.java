package epic.mychart.android.library.billing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IBillingComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.PatientContext;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.models.BaseAlert;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.webapp.LoginTokenHelper;

import java.util.ArrayList;

/**
 * Utility class for retrieving static billing information.
 */
public final class BillingUtils {

    /**
     * Given a card brand ID, return the corresponding string resource describing the credit card brand.
     */
    public static int getCardBrandString(String cardBrandID) {
        // Integer.parseInt throws NumberFormatException for a null or non-numeric ID; unknown
        // numeric IDs return 0, meaning no string resource.
        switch (Integer.parseInt(cardBrandID)) {
            case 1:
                return R.string.wp_billing_cardbrandvisa;
            case 2:
                return R.string.wp_billing_cardbrandmastercard;
            case 3:
                return R.string.wp_billing_cardbrandamex;
            case 4:
                return R.string.wp_billing_cardbranddiscover;
            case 5:
                return R.string.wp_billing_cardbranddinersclub;
            default:
                return 0;
        }
    }

    /**
     * Given a card brand ID, return the corresponding icon describing the credit card brand.
     */
    public static int getCardBrandIcon(int cardBrandID) {
        // Uses the same ID numbering as getCardBrandString; unknown IDs return 0, meaning no icon.
        switch (cardBrandID) {
            case 1:
                return R.drawable.wp_card_type_visa;
            case 2:
                return R.drawable.wp_card_type_master_card;
            case 3:
                return R.drawable.wp_card_type_american_express;
            case 4:
                return R.drawable.wp_card_type_discover;
            case 5:
                return R.drawable.wp_card_type_diners_club;
            default:
                return 0;
        }
    }

    /**
     * Returns whether billing is available to the current user.
     */
    public static boolean isBillingAvailable() {
        // Billing here needs the 2018 billing feature and is turned off when the mobile-optimized
        // web version is available.
        return Session.hasFeatures2018(AuthenticateResponse.Available2018Features.MO_BILLING)
            && !LoginTokenHelper.isMobileOptimizedWebAvailable();
    }

    /**
     * Where billing blocks payments (as isCopayPayable reads isBillingAvailable), medications can
     * only be picked up (paid for at the pharmacy), not sent.
     */
    public static boolean isPickupOnly() {
        return isBillingAvailable();
    }

    /**
     * Creates an intent to the billing screen, or null if billing access is not allowed
     */
    @Nullable
    public static Intent createBillingIntent(Context context, int patientId) {
        IBillingComponentAPI api = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Billing, IBillingComponentAPI.class);

        PatientContext patientContext = ContextProvider.getInstance().createPatientContext(Session.getServer(), Session.getAuthenticateResponse(), Session.getPatientAccess(patientId));

        // A missing billing component or any access result other than ACCESS_ALLOWED yields null,
        // so callers must check the return value.
        if (api != null && api.checkBillingAccess(patientContext) == ComponentAccessResult.ACCESS_ALLOWED) {
            return ComponentActivity.createIntent(context, api.getBillingWebFragment(context, patientContext));
        } else {
            return null;
        }
    }

    /**
     * Creates an intent to the billing screen for the alert's patient
     */
    @Nullable
    public static Intent createBillingIntentForAlert(Context context, BaseAlert alert) {
        return BillingUtils.createBillingIntent(context, alert.getPatientIndex());
    }

    /**
     * Creates an intent to the payment screen, or null if payment access is not allowed
     */
    @Nullable
    public static Intent createPaymentIntent(Context context, int patientId) {
        IBillingComponentAPI api = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Billing, IBillingComponentAPI.class);

        PatientContext patientContext = ContextProvider.getInstance().createPatientContext(Session.getServer(), Session.getAuthenticateResponse(), Session.getPatientAccess(patientId));

        // Payment access is checked separately from billing access, so a patient can have one
        // without the other.
        if (api != null && api.checkPaymentAccess(patientContext) == ComponentAccessResult.ACCESS_ALLOWED) {

            return ComponentActivity.createIntent(
                context,
                api.getStatementFragment(context, patientContext)
            );
        }
        else {
            return null;
        }
    }

    /**
     * Creates an intent to the payment screen for the alert's patient
     */
    @Nullable
    public static Intent createPaymentIntentForAlert(Context context, BaseAlert alert) {
        return createPaymentIntent(context, alert.getPatientIndex());
    }

    /**
     * Replaces the fragment arguments of the given billing launch intent with web arguments
     * built from its query parameters.
     */
    public static void addBillingWebArgs(Context context, String orgId, Intent i) {
        // Intents without query parameters are left untouched.
        ArrayList existingQueryParams = i.getParcelableArrayListExtra("queryparameters");
        if (existingQueryParams == null) {
            return;
        }
        // The query parameters are read a second time here; this list is the one passed on to
        // build the arguments.
        ArrayList queryParameters = i.getParcelableArrayListExtra("queryparameters");

        IBillingComponentAPI api = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Billing, IBillingComponentAPI.class);
        if (api == null) {
            return;
        }

        Bundle originalArgs = i.getBundleExtra("fragmentArguments");
        // Without existing fragment arguments nothing is replaced, so webmanager settings are
        // never lost by the swap.
        if (originalArgs != null) {
            Bundle webArguments = api.buildBillingSummaryArgs(context, orgId, queryParameters);

            // This will copy "webmanager" args in originalArgs to webArguments
            BaseFeatureType.mergeExistingWebManagerArgsIntoNewBundle(originalArgs, webArguments);

            // The old arguments are removed before the new bundle, which carries the merged
            // webmanager values, is put in.
            i.removeExtra("fragmentArguments");
            i.putExtra("fragmentArguments", webArguments);
        }
    }

    /**
     * Replaces the fragment arguments of the given billing launch intent with web arguments
     * built from its query parameters.
     */
    public static void applyBillingWebArgs(Context context, String orgId, Intent i) {
        // Same flow as addBillingWebArgs, but builds the general billing arguments instead of the
        // summary arguments.
        ArrayList existingQueryParams = i.getParcelableArrayListExtra("queryparameters");
        if (existingQueryParams == null) {
            return;
        }
        ArrayList queryParameters = i.getParcelableArrayListExtra("queryparameters");

        IBillingComponentAPI api = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Billing, IBillingComponentAPI.class);
        if (api == null) {
            return;
        }

        Bundle originalArgs = i.getBundleExtra("fragmentArguments");
        if (originalArgs != null) {
            // The third argument is passed as null; only the org ID and query parameters feed the
            // new bundle.
            Bundle webArguments = api.buildBillingArgs(context, orgId, null, queryParameters);

            // This will copy "webmanager" args in originalArgs to webArguments
            BaseFeatureType.mergeExistingWebManagerArgsIntoNewBundle(originalArgs, webArguments);

            i.removeExtra("fragmentArguments");
            i.putExtra("fragmentArguments", webArguments);
        }
    }


    /**
     * Payment flows, each with a fixed integer code used to convert to and from ints.
     */
    public enum PaymentContext {
        BILL_PAYMENT(0),
        VISIT_PAYMENT(1),
        RX_REFILL(2);

        int value;

        /**
         * Codes that match no constant fall back to BILL_PAYMENT rather than failing; for example
         * valueOf(7) returns BILL_PAYMENT.
         */
        public static PaymentContext valueOf(int context) {
            for (PaymentContext pc : PaymentContext.values()) {
                if (pc.getValue() == context) {
                    return pc;
                }
            }
            return BILL_PAYMENT;
        }

        PaymentContext(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }

        /**
         * Returns the web mode corresponding to this payment context.
         */
        public String getWebMode() {
            // Looks the constant up again by its own code, so every constant reaches one of the
            // named cases.
            switch (valueOf(value)) {
                case BILL_PAYMENT:
                    return "makepayment";
                case VISIT_PAYMENT:
                    return "visitpayment";
                case RX_REFILL:
                    return "rxrefillpayment";
                default:
                    return null;
            }
        }
    }
}
