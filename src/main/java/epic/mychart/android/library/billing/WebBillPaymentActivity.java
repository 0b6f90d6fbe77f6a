package epic.mychart.android.library.billing;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.webapp.Parameter;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Set;

/**
 * An activity used to display the Web Billing workflow
 */
public class WebBillPaymentActivity extends JavaScriptWebViewActivity {
    private BillingUtils.PaymentContext paymentContext;

    /**
     * Gets the Intent to be used to create a new instance of this class.
     *
     * @param context The calling context.
     * @param visitCsn The csn for the visit that we want to make a payment on.
     *
     * @return An Intent that can be used to create a new instance of this class.
     */
    public static Intent createVisitPaymentIntent(Context context, String visitCsn) {
        Intent result = new Intent(context, WebBillPaymentActivity.class);
        // parseIntent turns the BillingMode int back into the context with PaymentContext.valueOf.
        // The csn is passed to the web session as an extra parameter.
        result.putExtra("BillingMode", BillingUtils.PaymentContext.VISIT_PAYMENT.getValue());
        ArrayList<Parameter> params = new ArrayList<>();
        params.add(new Parameter("csn", visitCsn));
        result.putParcelableArrayListExtra("ExtraParameters", params);
        return result;
    }

    /**
     * Returns an Intent that can be used to create a new instance of this class and to initialize it in the Rx refill state.
     *
     * @param context The calling context.
     *
     * @return The created Intent.
     */
    public static Intent createRxRefillIntent(Context context, String orderGroupKey, String state)
    {
        Intent result = new Intent(context, WebBillPaymentActivity.class);
        result.putExtra("BillingMode", BillingUtils.PaymentContext.RX_REFILL.getValue());
        ArrayList<Parameter> params = new ArrayList<>();
        params.add(new Parameter("deptid", orderGroupKey));
        params.add(new Parameter("evpid", state));
        result.putParcelableArrayListExtra("ExtraParameters", params);
        return result;
    }

    /**
     * When the native side receives an indication that the workflow is completed, or the user
     * otherwise should be directed out of the workflow, this function gets called before the
     * application is closed.
     */
    @Override
    protected void onWorkflowCompleteAndClose(Uri url)
    {
        Set<String> queryNames = url.getQueryParameterNames();

        //If it's refill, it's a special case
        if (paymentContext == BillingUtils.PaymentContext.RX_REFILL)
        {
            // Only the Rx refill flow sets a result here. Every other flow still calls
            // logoutAndExit below.
            if (queryNames.contains("success"))
            {
                //Success, or error
                if (url.getQueryParameter("success").equalsIgnoreCase("true")) //Success!
                {
                    // If success=true but there is no evpid, no result is set.
                    if (queryNames.contains("evpid"))
                    {
                        //Build the saved card from the query parameters
                        CreditCard newCard = new CreditCard();
                        Category newCategory = new Category();
                        newCategory.setValue(url.getQueryParameter("brand"));
                        newCard.setBrand(newCategory);
                        // Throws NumberFormatException if evpid is not an integer.
                        newCard.setPaymentCardId(Integer.parseInt(url.getQueryParameter("evpid")));
                        newCard.setExpirationMonth(url.getQueryParameter("expmm"));
                        newCard.setExpirationYear(url.getQueryParameter("expyy"));
                        try {
                            // The cardholder name arrives URL-encoded inside the query value, so
                            // it is decoded once more.
                            newCard.setCardHolderName(URLDecoder.decode(url.getQueryParameter("name"), "UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                            showServerError();
                        }
                        Intent i = getIntent();
                        i.putExtra("success", true);
                        i.putExtra("SelectedCard", newCard);
                        setResult(RESULT_OK, i);
                    }
                }
                else //error.
                {
                    Intent i = getIntent();
                    i.putExtra("success", false);
                    setResult(RESULT_OK, i);
                }
            }
        }

        logoutAndExit();
    }

    /**
     * Parse the intent that was used to start up the Activity and perform any necessary
     * pre-initialization operations.
     *
     * @param intent The Intent that was used to create this Activity.
     */
    @Override
    protected void parseIntent(Intent intent) {
        super.parseIntent(intent);

        buttonType = 1;
        loadingContainer = findViewById(R.id.Loading_Container);

        Bundle extras = getIntent().getExtras();
        ArrayList<Parameter> params = new ArrayList<>();
        if(extras != null)
        {
            // Without extras, paymentContext stays null and the switch below throws a
            // NullPointerException.
            paymentContext = BillingUtils.PaymentContext.valueOf(getIntent().getExtras().getInt("BillingMode"));

        }

        switch (paymentContext)
        {
            case BILL_PAYMENT:
                titleOverride = getString(R.string.wp_billing_billpaymenttitle);
                break;
            case VISIT_PAYMENT:
                titleOverride = getString(R.string.wp_billing_billpaymenttitle);
                break;
            case RX_REFILL:
                titleOverride = CustomStrings.resolveString(this, CustomStrings.StringType.RX_REFILL_BILLING_PAYMENT_TITLE);
                break;
        }

        // Replaces the empty list made above. The result is null when the intent has no
        // "ExtraParameters".
        params = intent.getParcelableArrayListExtra("ExtraParameters");

        loadWebSession(paymentContext.getWebMode(), params, true);
    }

    @Override
    protected void onInitialize()
    {
        setTitle(titleOverride);
    }

    @Override
    protected void onWorkflowComplete(Uri url) {
        super.onWorkflowComplete(url);

        if (paymentContext == BillingUtils.PaymentContext.VISIT_PAYMENT)
        {
            Intent i = new Intent();
            i.putExtra("CopayPaymentMade", true);

            // Visit payments report through setResultCode. Bill payments use the literal result
            // code 101 instead.
            setResultCode(true, i);
        }
        else if (paymentContext == BillingUtils.PaymentContext.BILL_PAYMENT)
        {
            Intent i = new Intent();
            i.putExtra("AccountPaymentMade", true);

            setResult(101, i);
        }
    }
}
