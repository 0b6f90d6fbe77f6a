package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertInfo;
import epic.mychart.android.library.api.alerts.IWPNewMessagesAlert;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.messages.MessagesActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.TextUtils2;
import epic.mychart.android.library.utilities.TextViewUtil;

import java.util.HashMap;

/**
 * Represents messages alerts in WebPortal
 */
public class MessagesAlert extends BaseAlert implements IWPNewMessagesAlert {
    private String messageId;           // The message id of this alert
    private String messageSubject;      // The message subject of this alert
    private String providerName;        // The provider name of this alert

    public MessagesAlert(DummyAlert alert) {
        super(alert);
        // Subject and provider may be absent. The display string falls back to the count-only
        // format when either one is empty.
        messageSubject = alert.getOptions().getSubject();
        providerName = alert.getOptions().getProviderName();
        // The message id comes from the KEY option and is only used by the single-message deep
        // link.
        messageId = alert.getOptions().get(AlertInfo.AlertInfoKey.KEY);
    }

    /**
     * Retrieve the correct intent for this alert
     *
     * @param c A context.
     *
     * @return The correct intent to launch as a result of clicking this alert.
     */
    @Override
    public Intent getIntent(Context c) {
        // A single new message deep-links straight to its details through the message id. Any
        // other count opens the message list.
        if (getCount() == 1) {
            HashMap<String, String> parameters = new HashMap<>();
            parameters.put(MessagesActivity.messageIdExtra, getMessageId());
            // The flag is always sent as the string "false", because the deep link parameters are
            // plain strings.
            parameters.put(MessagesActivity.isEncryptedExtra, Boolean.toString(false));
            String deepLinkUrl = DeepLinkManager.buildDeepLinkUrl("epichttp://",
                    DeepLinkFeatureIdentifier.MESSAGE_DETAILS, parameters);
            return DeepLinkManager.getIntentForUrl(deepLinkUrl, c);
        }
        return DeepLinkManager
                .getIntentForUrl(DeepLinkManager.buildDeepLinkUrl("epichttp://", DeepLinkFeatureIdentifier.MESSAGES, null), c);
    }

    /**
     * @return bitmap associated to the messages in your springboard.
     */
    @Override
    public Bitmap getBitmap() {
        return BaseFeatureType.MESSAGES_LIST.getBitmap();
    }

    @Override
    public int getIconResId() {
        return R.drawable.branding_springboard_messages;
    }

    @Override
    public boolean isActionable() {
        // Not actionable. Tapping still goes through getIntent, which opens a deep link.
        return false;
    }

    /**
     * @return user-viewable string representation of this alert.
     */
    @Override
    public String getDisplayString(Context c) {
        int count = getCount();
        // The detailed format needs both subject and provider. If either is missing, the
        // count-only format is used instead.
        if (TextUtils2.isEmpty(getMessageSubject()) || TextUtils2.isEmpty(getProviderName())) {
            if (TextViewUtil.shouldShowPatientName(getPatient())) {
                return c.getResources().getQuantityString(R.plurals.wp_alerts_newmessage_pt_2010, count,
                        getPatient().getNickname(), count);
            }
            return c.getResources().getQuantityString(R.plurals.wp_alerts_newmessage_2010, count, count);
        }
        if (TextViewUtil.shouldShowPatientName(getPatient())) {
            return c.getResources().getQuantityString(R.plurals.wp_alerts_newmessage_pt, count,
                    getPatient().getNickname(),
                    getProviderName(),
                    getMessageSubject(),
                    count);
        }
        return c.getResources().getQuantityString(R.plurals.wp_alerts_newmessage, count, getProviderName(),
                getMessageSubject(), count);
    }

    /**
     * @return the message id of this alert
     */
    @Override
    public String getMessageId() {
        return messageId;
    }

    /**
     * @return the message subject of this alert
     */
    @Override
    public String getMessageSubject() {
        return messageSubject;
    }

    /**
     * @return the provider name of this alert
     */
    @Override
    public String getProviderName() {
        return providerName;
    }

    @Override
    public boolean isBillingAlert() {
        return false;
    }

    @Override
    protected boolean isHiddenByPolicy() {
        return false;
    }
}
