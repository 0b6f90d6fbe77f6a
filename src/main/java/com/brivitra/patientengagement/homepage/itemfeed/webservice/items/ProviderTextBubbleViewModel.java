/*
 * Holder for what a message bubble shows: preview text and a no-preview flag, the sender name and
 * image source, a tab color, the sent-date text, the isSenderMyChartUser flag, a sender ID and the
 * patient context. Every value comes in through the single constructor and no setters exist. The
 * class only returns the values, with no formatting or checks, so nulls pass straight through.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import com.brivitra.patientengagement.core.images.IProviderImageDataSource;
import com.brivitra.patientengagement.core.session.PatientContext;

public class ProviderTextBubbleViewModel {
    private String _messagePreview;
    private boolean _hasNoPreview;
    private String _personName;
    private IProviderImageDataSource _personImage;
    /**
     * Stored as the int it was given, with no conversion.
     */
    private int _tabColor;
    private PatientContext _patientContext;
    private String _dateSentDisplayText;
    private boolean _isSenderMyChartUser;
    private String _senderWprId;

    /**
     * patientContext is the last parameter even though it is assigned fourth, so callers must
     * follow the signature order, not the field order.
     */
    public ProviderTextBubbleViewModel(String messagePreview, boolean hasNoPreview, String personName, IProviderImageDataSource personImage, int tabColor, String dateSentDisplayText, boolean isSenderMyChartUser, String senderWprId, PatientContext patientContext) {
        _messagePreview = messagePreview;
        _hasNoPreview = hasNoPreview;
        _personName = personName;
        _personImage = personImage;
        _patientContext = patientContext;
        _tabColor = tabColor;
        _dateSentDisplayText = dateSentDisplayText;
        _isSenderMyChartUser = isSenderMyChartUser;
        _senderWprId = senderWprId;
    }

    public String getMessagePreview() {
        return _messagePreview;
    }

    public boolean hasNoPreview() {
        return _hasNoPreview;
    }

    public String getPersonName() {
        return _personName;
    }

    public IProviderImageDataSource getPersonImage() {
        return _personImage;
    }

    public int getTabColor() {
        return _tabColor;
    }

    public PatientContext getPatientContext() {
        return _patientContext;
    }

    public String getDateSentDisplayText() {
        return _dateSentDisplayText;
    }

    public boolean isSenderMyChartUser() {
        return _isSenderMyChartUser;
    }

    public String getSenderWprId() {
        return _senderWprId;
    }
}
