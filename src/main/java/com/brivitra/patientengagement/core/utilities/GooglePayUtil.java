/*
 * Checks whether the device can pay through the Google Play services Wallet API and reports a
 * single yes or no to an IGooglePayListener. checkReadyToPay builds an isReadyToPay JSON request
 * from the private builders: API version, a card method with its auth methods and card networks.
 * It then rules out devices failing two DeviceUtil checks, converts the JSON into an
 * IsReadyToPayRequest and asks a PaymentsClient. It reports true only for a successful task whose
 * result is TRUE.
 */
package com.brivitra.patientengagement.core.utilities;

import android.app.Activity;

import com.brivitra.patientengagement.core.mychartweb.IGooglePayListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.Wallet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePayUtil {

    private static PaymentsClient createPaymentsClient(Activity activity) {
        Wallet.WalletOptions walletOptions = new Wallet.WalletOptions.Builder()
                .setEnvironment(1)
                .build();
        return Wallet.getPaymentsClient(activity, walletOptions);
    }

    private static JSONArray buildAllowedAuthMethods() {
        return new JSONArray()
                .put("PAN_ONLY")
                .put("CRYPTOGRAM_3DS");
    }

    private static JSONArray buildAllowedCardNetworks() {
        return new JSONArray()
                .put("AMEX")
                .put("DISCOVER")
                .put("INTERAC")
                .put("JCB")
                .put("MASTERCARD")
                .put("VISA");
    }

    private static JSONObject buildCardPaymentMethod() throws JSONException {
        JSONObject cardPaymentMethod = new JSONObject();
        cardPaymentMethod.put("type", "CARD");

        JSONObject parameters = new JSONObject();
        parameters.put("allowedAuthMethods", buildAllowedAuthMethods());
        parameters.put("allowedCardNetworks", buildAllowedCardNetworks());
        cardPaymentMethod.put("parameters", parameters);

        return cardPaymentMethod;
    }

    private static JSONObject buildBaseRequest() throws JSONException {
        return new JSONObject()
                .put("apiVersion", 2)
                .put("apiVersionMinor", 0);
    }

    private static JSONObject buildIsReadyToPayRequest() {
        try {
            JSONObject isReadyToPayRequest = buildBaseRequest();

            JSONArray allowedPaymentMethods =
                    new JSONArray()
                            .put(buildCardPaymentMethod());

            isReadyToPayRequest.put("allowedPaymentMethods", allowedPaymentMethods);

            return isReadyToPayRequest;
        } catch (JSONException e) {
            // A JSON failure becomes null rather than an exception, and checkReadyToPay reports
            // null as unsupported.
            return null;
        }
    }

    public static void checkReadyToPay(Activity activity, final IGooglePayListener listener) {
        // With no listener there is no one to answer, so the whole check is skipped, including the
        // Wallet call.
        if(listener == null) {
            return;
        }

        JSONObject readyToPayRequest;
        readyToPayRequest = buildIsReadyToPayRequest();
        // Any of these conditions answers false at once without creating a PaymentsClient. The
        // DeviceUtil checks run only once the request JSON exists.
        if (readyToPayRequest == null || StringUtils.isBlank(readyToPayRequest.toString())
                || !DeviceUtil.supportsCustomTabs(activity)
                || DeviceUtil.isAlwaysFinishActivitiesEnabled(activity)) {
            listener.onSupportChecked(false);
            return;
        }

        IsReadyToPayRequest request = IsReadyToPayRequest.fromJson(readyToPayRequest.toString());
        if(request != null) {
            PaymentsClient paymentsClient = createPaymentsClient(activity);
            Task<Boolean> task = paymentsClient.isReadyToPay(request);
            // isSuccessful is tested first because getResult throws for a failed task. The
            // listener is scoped to the activity, so the Tasks API drops it when the activity
            // stops, and then no answer is delivered.
            task.addOnCompleteListener(activity, completedTask -> listener.onSupportChecked(completedTask.isSuccessful() && Boolean.TRUE.equals(completedTask.getResult())));
        } else {
            listener.onSupportChecked(false);
        }
    }
}
