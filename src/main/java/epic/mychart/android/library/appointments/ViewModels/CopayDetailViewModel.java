package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;

import com.brivitra.patientengagement.core.locales.FormatterUtil;
import com.brivitra.patientengagement.core.locales.Region;
import com.brivitra.patientengagement.core.utilities.ListUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.Copay;
import epic.mychart.android.library.billing.BillingUtils;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.customobjects.DisplayText.CompositeText;
import epic.mychart.android.library.customobjects.DisplayText.ResourceText;
import epic.mychart.android.library.customobjects.DisplayText.SpannableText;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.shared.ViewModels.IconTextButtonViewModel;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.webapp.LoginTokenHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

// Extended class that represents the copay information for an appointment, as relevant for the GetReady screen

public class CopayDetailViewModel extends FutureDetailItemViewModel implements GetReadyItemViewModel
{
    private enum TitleType
    {
        VISIT_AGNOSTIC,
        VISIT_TITLE,
        VISIT_TITLE_WITH_COPAY_CONTEXT
    }

    public CopayDetailViewModel() { }

    public CopayDetailViewModel(Appointment appointment)
    {
        loadCopayDetails(appointment, TitleType.VISIT_TITLE);
    }

    private void bindUnpaidCopay(final Appointment appointment, final Copay copay, TitleType titleType)
    {
        boolean isAutoPayEligible = false;
        boolean isAutoPaySignedUp = false;
        if (copay.getVisitAutoPay() != null) {
            isAutoPayEligible = copay.getVisitAutoPay().isEligible();
            isAutoPaySignedUp = copay.getVisitAutoPay().isSignedUp();
        }

        showButtonState();

        DisplayText details = null;
        DisplayText message = null;

        // Message that is finally shown; stays empty unless the copay is payable
        DisplayText displayedMessage = null;

        BigDecimal prepayAmount = copay.getPrepayAmount();
        if (isPositiveAmount(prepayAmount))
        {
            final BigDecimal amountOff = copay.getAmountDiscountedRaw();
            if (isPositiveAmount(amountOff)) // The prepay amount is discounted
            {
                SpannableText.SpannableTextPart spannableTextPart = new SpannableText.SpannableTextPart()
                {
                    @Override
                    public CharSequence getText(final Context context)
                    {
                        // The struck-through original price is rebuilt by adding the discount back
                        // onto the prepay amount. For example, a prepay of 30.00 with 10.00 off
                        // shows 40.00 struck through, next to 30.00.
                        BigDecimal preDiscountPrice = prepayAmount.add(amountOff);
                        String strikeThroughTextString = FormatterUtil.formatCurrency(preDiscountPrice);
                        String discountedString = FormatterUtil.formatCurrency(prepayAmount);
                        String discountText = context.getString(R.string.wp_future_appointment_copay_original_price_string, strikeThroughTextString);
                        String mainDetailsText = context.getString(R.string.wp_future_appointment_copay_main_details_message_string, discountedString, discountText);

                        // String used to apply styles to resource string inserted parts. Positions found to determine styles should be applied.
                        int discountItemStartPosition = mainDetailsText.indexOf(discountText);
                        // Both span ranges come from indexOf on the finished string, so the main
                        // details resource must actually contain the inserted original-price text.
                        // If it did not, indexOf would return -1 and setSpan would throw. indexOf
                        // matches the first occurrence, so the spans land on the first place each
                        // text appears.
                        int strikeThroughTextStringStartPosition = mainDetailsText.indexOf(strikeThroughTextString);
                        SpannableString xmlSpannable = new SpannableString(mainDetailsText);

                        // Gray out the original price text and strike through the old price value
                        xmlSpannable.setSpan(new ForegroundColorSpan(UiUtil.resolveColor(context, android.R.attr.textColorSecondary)), discountItemStartPosition, discountItemStartPosition + discountText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // The gray color covers the whole "original price" phrase, while the
                        // strikethrough covers only the currency value inside it. Both use
                        // SPAN_EXCLUSIVE_EXCLUSIVE, so they do not grow if text is later inserted
                        // at their edges.
                        xmlSpannable.setSpan(new StrikethroughSpan(),
                                strikeThroughTextStringStartPosition,
                                strikeThroughTextStringStartPosition + strikeThroughTextString.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        return xmlSpannable;
                    }
                };
                details = new SpannableText(spannableTextPart);

                CompositeText.CompositeTextPart compositeTextPart = new CompositeText.CompositeTextPart()
                {
                    @Override
                    public String getText(final Context context)
                    {
                        // In the discounted case the AutoPay and payment plan lines are appended
                        // to the date message. They are chosen in the same priority order as
                        // elsewhere: signed up first, then eligible, then payment plan offer.
                        StringBuilder compositeTextPartSb = new StringBuilder(context.getString(R.string.wp_future_appointment_copay_unpaid_details_message_string, DateUtil.formatDateType(context, appointment.getAdjustedDateTime(), DateUtil.DateFormatType.DATE)));

                        if(copay.getVisitAutoPay() != null)
                        {
                            if (copay.getVisitAutoPay().isSignedUp())
                            {
                                // User has enrolled in visit AutoPay for the following appointment
                                compositeTextPartSb.append("\n");
                                compositeTextPartSb.append(context.getString(R.string.wp_future_appointment_visit_autopay_signed_up_message));
                            }
                            else if (copay.getVisitAutoPay().isEligible())
                            {
                                // Eligible for visit AutoPay for the following appointment
                                compositeTextPartSb.append("\n");
                                compositeTextPartSb.append(context.getString(R.string.wp_future_appointment_visit_autopay_eligible_message));
                            }
                        }
                        else if (copay.isMayOfferPaymentPlan()) {
                            // Client can offer a payment plan for the following appointment
                            compositeTextPartSb.append("\n");
                            compositeTextPartSb.append(context.getString(R.string.wp_future_appointment_payment_plan_offer_message));
                        }

                        return compositeTextPartSb.toString();
                    }
                };

                message = new CompositeText(compositeTextPart);
            }
            else // Else we show the "Prepay is Due" terminology
            {
                final String prepayString = FormatterUtil.formatCurrency(prepayAmount);

                if (!StringUtils.isBlank(prepayString))
                {
                    // Show the prepay amount due
                    details = new ResourceText(R.string.wp_future_appointment_prepay_amount_due_title, prepayString);
                }

                if (isAutoPaySignedUp) {
                    message = new ResourceText(R.string.wp_future_appointment_visit_autopay_signed_up_message);
                } else if (isAutoPayEligible) {
                    message = new ResourceText(R.string.wp_future_appointment_visit_autopay_eligible_message);
                } else if (copay.isMayOfferPaymentPlan()) {
                    // Client can offer a payment plan for the following appointment
                    message = new ResourceText(R.string.wp_future_appointment_payment_plan_offer_message);
                }
            }
        }
        else if(isPositiveAmount(copay.getAmount()))
        {
            String copayString = FormatterUtil.formatCurrency(copay.getAmount());
            details = new ResourceText(R.string.wp_futureappointment_prep_copay_topic, copayString);
        }
        else
        {
            if (isAutoPaySignedUp) {
                details = new ResourceText(R.string.wp_future_appointment_visit_autopay_title);
                message = new ResourceText(R.string.wp_future_appointment_visit_autopay_signed_up_message);
                completeAction();
            } else if (isAutoPayEligible) {
                // Eligible for visit AutoPay but not signed up yet
                details = new ResourceText(R.string.wp_future_appointment_visit_autopay_title);
                message = new ResourceText(R.string.wp_future_appointment_visit_autopay_eligible_additional_info);
            } else if (copay.isMayOfferPaymentPlan()) {
                details = new ResourceText(R.string.wp_future_appointment_payment_plan_title);
                message = new ResourceText(R.string.wp_future_appointment_payment_plan_offer_message);
            }
        }

        // The message built above reaches the screen only through displayedMessage. If the copay
        // is not payable, the message stays null and no pay button is set, even though details may
        // still show an amount.
        if (isCopayPayable(copay))
        {
            // Telemedicine visits get their own message unless visit AutoPay applies
            if (appointment.isTelemedicine() && !isAutoPaySignedUp && !isAutoPayEligible)
            {
                if (isPositiveAmount(prepayAmount))
                    displayedMessage = new ResourceText(R.string.wp_future_appointment_prepay_details_message_telemedicine);
                else
                    displayedMessage = new ResourceText(R.string.wp_future_appointment_copay_details_message_telemedicine);
            }
            else
            {
                displayedMessage = message;
            }

            // The default region gets the regular pay icon, and any other region gets the world
            // variant. The same selection is repeated wherever the pay button is built.
            Integer btnDrawableId =  LocaleUtil.getCurrentLocale().getRegion().equals(Region.getUnitedStates()) ? R.drawable.wp_icon_pay_copay : R.drawable.wp_icon_pay_copay_world;
            setButton(new IconTextButtonViewModel(new ResourceText(R.string.wp_future_appointment_pay_copay_button_title), btnDrawableId));
        }

        // Bind our details and message text if this appointment came from a Visit list.
        if (titleType == TitleType.VISIT_TITLE || titleType == TitleType.VISIT_TITLE_WITH_COPAY_CONTEXT)
        {
            // If the title is the appointment type
            if(titleType == TitleType.VISIT_TITLE)
            {
                setDetails(appointment.getTypeDisplay());
            }
            else if (isPositiveAmount(copay.getPrepayAmount()))
            {
                CompositeText.CompositeTextPart detailsTitlepart = new CompositeText.CompositeTextPart()
                {
                    @Override
                    public String getText(final Context context)
                    {
                        final String copay = context.getString(R.string.wp_appointment_prepay_title_with_visit_title, appointment.getTypeDisplayName(context));
                        return copay;
                    }
                };
                setDetails(new CompositeText(detailsTitlepart));
            }
            else
            {
                CompositeText.CompositeTextPart detailsTitlepart = new CompositeText.CompositeTextPart()
                {
                    @Override
                    public String getText(final Context context)
                    {
                        return context.getString(R.string.wp_appointment_copay_title_with_visit_title, appointment.getTypeDisplayName(context));
                    }
                };
                setDetails(new CompositeText(detailsTitlepart));
            }

            // These are copied into final locals so the anonymous text part can read them later,
            // when a Context is available.
            final DisplayText prepayText = details;
            final DisplayText copayMsg = displayedMessage;

            SpannableText.SpannableTextPart spannableTextPart = new SpannableText.SpannableTextPart()
            {
                @Override
                public CharSequence getText(final Context context)
                {
                    // Either part may be null or blank. Only non-blank parts are joined, with a
                    // newline only when both are present, and the result is null when neither
                    // exists.
                    CharSequence prepayTextCs = prepayText == null ? null : prepayText.getText(context);
                    CharSequence copayMsgCs = copayMsg == null ? null : copayMsg.getText(context);

                    boolean prepayNotBlank = !StringUtils.isBlank(prepayTextCs);
                    boolean copayMsgNotBlank = !StringUtils.isBlank(copayMsgCs);
                    // If both title and message were defined, append them to one with a newline
                    if(prepayNotBlank && copayMsgNotBlank)
                    {
                        // TextUtils.concat keeps the spans from the discounted prepay text, which
                        // a plain String join would drop.
                        return  TextUtils.concat(prepayTextCs, "\n", copayMsgCs);
                    }
                    else if (prepayNotBlank) // If the prepay title was defined, return it and exclude the copay message if it isn't available
                    {
                        return prepayTextCs;
                    }
                    else if (copayMsgNotBlank) // If the copay message was defined, return it and exclude the prepay title if it isn't available
                    {
                        return copayMsgCs;
                    }
                    else
                    {
                        return null; // return null if neither were defined
                    }
                }
            };

            setMessage(new SpannableText(spannableTextPart));
        }
        else
        {
            setDetails(details);
            setMessage(displayedMessage);
        }
    }

    /**
     * An authorized copay is treated as done, so the action is completed first. The pay button is
     * shown only to offer visit AutoPay enrollment.
     */
    private void bindInsuranceCopay(final Appointment appointment, final Copay copay, final TitleType presentationType)
    {
        completeAction();

        boolean isAutoPayEligible = false;
        boolean isAutoPaySignedUp = false;
        if (copay.getVisitAutoPay() != null) {
            isAutoPayEligible = copay.getVisitAutoPay().isEligible();
            isAutoPaySignedUp = copay.getVisitAutoPay().isSignedUp();
        }

        // If eligible for visit AutoPay but not signed up, show the button on the GetReady card
        if (isAutoPayEligible && !isAutoPaySignedUp) {
            showButtonState();
        }

        final DisplayText payMadeText;
        BigDecimal copayAmountPaid = copay.getAmountPaid();
        BigDecimal copayAmount = copay.getAmount();

        // Use the amount paid when the external billing page is available and it is positive,
        // otherwise fall back to the copay amount.
        String copayStringWithNumber;
        // With the external billing page, the amount paid takes priority when it is positive.
        // Otherwise the copay amount is used. When neither is positive, the payment made line is
        // omitted.
        if (Session.hasFeatures2017(AuthenticateResponse.Available2017Features.EXTERNALBILLINGPAGE) && isPositiveAmount(copayAmountPaid)) {
            copayStringWithNumber = FormatterUtil.formatCurrency(copayAmountPaid);
        } else if (isPositiveAmount(copayAmount)) {
            copayStringWithNumber = FormatterUtil.formatCurrency(copayAmount);
        } else {
            copayStringWithNumber = "";
        }

        // If the copay amount string is not blank, create payment made text using the copay amount string
        if(!StringUtils.isBlank(copayStringWithNumber))
        {
            payMadeText = new ResourceText(R.string.wp_future_appointment_payment_made_title, copayStringWithNumber);
        } else {
            payMadeText = null;
        }

        final ResourceText copayMsgText = new ResourceText(R.string.wp_future_appointment_copay_authorized_detail_message);

        // Bind our details and message text. We have parameters for logic on how our title should be displayed.
        if (presentationType == TitleType.VISIT_TITLE || presentationType == TitleType.VISIT_TITLE_WITH_COPAY_CONTEXT)
        {
            // If the title is the appointment type
            if(presentationType == TitleType.VISIT_TITLE)
            {
                setDetails(appointment.getTypeDisplay());
            }
            else // Else we make our own title and show the appointment name with the texT: "Payment for John"
            {
                DisplayText titleText = new CompositeText(new CompositeText.CompositeTextPart()
                {
                    @Override
                    public String getText(final Context context)
                    {
                        return context.getString(R.string.wp_appointment_payment_title_with_visit_title, appointment.getTypeDisplayName(context));
                    }
                });
                setDetails(titleText);
            }

            final DisplayText payMadeCapture = payMadeText;
            final boolean autoPaySignedUpCapture = isAutoPaySignedUp;
            final boolean autoPayEligibleCapture = isAutoPayEligible;

            // Show amount-paid payment and copy
            setMessage(new CompositeText(new CompositeText.CompositeTextPart()
            {
                @Override
                public String getText(final Context context)
                {
                    // The message lines are joined with newlines only between non-empty parts, so
                    // no line starts or ends with a stray separator.
                    StringBuilder fullTextSb = new StringBuilder("");

                    if(payMadeCapture != null)
                    {
                        String payMadeStr = payMadeCapture.getString(context);

                        if (!StringUtils.isBlank(payMadeStr))
                        {
                            fullTextSb.append(payMadeStr);
                        }
                    }

                    String copayMessageStr = copayMsgText.getString(context);

                    if(!StringUtils.isBlank(copayMessageStr))
                    {
                        if(fullTextSb.length() != 0) // Separate from the preceding text
                            fullTextSb.append("\n");

                        fullTextSb.append(copayMessageStr);
                    }
                    // At most one of these trailing lines is added, in priority order: AutoPay
                    // signed up, AutoPay eligible, on a payment plan, payment plan offer.
                    if (autoPaySignedUpCapture) {
                        // Append a newline if there is preceding text and user signed up for visit AutoPay
                        if (fullTextSb.length() != 0) {
                            fullTextSb.append("\n");
                        }
                        fullTextSb.append(context.getString(R.string.wp_future_appointment_visit_autopay_signed_up_message));
                    } else if (autoPayEligibleCapture) {
                        // Append a newline if there is preceding text and user is eligible for visit AutoPay
                        if (fullTextSb.length() != 0) {
                            fullTextSb.append("\n");
                        }
                        fullTextSb.append(context.getString(R.string.wp_future_appointment_visit_autopay_eligible_message));
                    } else if (copay.isOnPaymentPlan()) {
                        if (fullTextSb.length() != 0) {
                            fullTextSb.append("\n");
                        }
                        fullTextSb.append(context.getString(R.string.wp_future_appointment_prepay_on_payment_plan_message));
                    } else if (copay.isMayOfferPaymentPlan()) {
                        if (fullTextSb.length() != 0) {
                            fullTextSb.append("\n");
                        }
                        fullTextSb.append(context.getString(R.string.wp_future_appointment_payment_plan_offer_message));
                    }

                    return fullTextSb.toString();
                }
            }));
        }
        else
        {
            setDetails(payMadeText);
            setMessage(copayMsgText);
        }
    }

    /**
     * A paid copay always completes the action. The pay button reappears only when a payment plan
     * may be offered.
     */
    private void bindPaidCopay(final Appointment appointment, final Copay copay, final TitleType präsentierungstyp)
    {
        completeAction();

        final BigDecimal copayAmtPaid = copay.getAmountPaid();
        boolean isAutoPayEligible = false;
        boolean isAutoPaySignedUp = false;
        if (copay.getVisitAutoPay() != null) {
            isAutoPayEligible = copay.getVisitAutoPay().isEligible();
            isAutoPaySignedUp = copay.getVisitAutoPay().isSignedUp();
        }

        // If eligible for visit AutoPay but not signed up, show the button on the GetReady card
        if (isAutoPayEligible && !isAutoPaySignedUp) {
            showButtonState();
        }

        if(copay.isMayOfferPaymentPlan()){
            showButtonState();
            Integer btnDrawableId =  LocaleUtil.getCurrentLocale().getRegion().equals(Region.getUnitedStates()) ? R.drawable.wp_icon_pay_copay : R.drawable.wp_icon_pay_copay_world;
            setButton(new IconTextButtonViewModel(new ResourceText(R.string.wp_future_appointment_pay_copay_button_title), btnDrawableId));
        }

        final DisplayText payMadeText;
        // This is null only when no amount paid is known. In that case the visit title branches
        // add no payment line at all.
        payMadeText = copayAmtPaid == null ? null : new ResourceText(R.string.wp_future_appointment_payment_made_title, FormatterUtil.formatCurrency(copayAmtPaid));

        // There is a difference depending on where the UI is being presented, so we set material accordingly.
        if (präsentierungstyp == TitleType.VISIT_TITLE)
        {
            setDetails(appointment.getTypeDisplay());

            // Append our visit AutoPay message and payment plan message if necessary
            final boolean isAutoPaySignedUpCapture = isAutoPaySignedUp;
            final boolean isAutoPayEligibleCapture = isAutoPayEligible;
            setMessage(new CompositeText(new CompositeText.CompositeTextPart()
            {
                @Override
                public String getText(final Context context)
                {
                    StringBuilder fullTextSb = new StringBuilder("");

                    if(payMadeText != null)
                    {
                        String payMadeString = "";
                        // A copay on a payment plan with nothing positive paid shows the payment
                        // plan title instead of a zero or negative "payment made" amount.
                        if(copay.isOnPaymentPlan() && !hasPositiveAmount(copayAmtPaid))
                        {
                            payMadeString = context.getString(R.string.wp_future_appointment_payment_plan_title);
                        }
                        else
                        {
                            // This rebuilds the payment made text here rather than reading
                            // payMadeText, so that the plan check above can replace it.
                            payMadeString = context.getString(R.string.wp_future_appointment_payment_made_title, FormatterUtil.formatCurrency(copayAmtPaid));
                        }

                        fullTextSb.append(payMadeString);
                    }

                    if (isAutoPaySignedUpCapture) {
                        // Append a newline if there is preceding text and user signed up for visit AutoPay
                        if (fullTextSb.length() != 0) {
                            fullTextSb.append("\n");
                        }
                        fullTextSb.append(context.getString(R.string.wp_future_appointment_visit_autopay_signed_up_message));
                    } else if (isAutoPayEligibleCapture) {
                        // Append a newline if there is preceding text and user is eligible for visit AutoPay
                        if (fullTextSb.length() != 0) {
                            fullTextSb.append("\n");
                        }
                        fullTextSb.append(context.getString(R.string.wp_future_appointment_visit_autopay_eligible_message));
                    } else if (copay.isOnPaymentPlan()) {
                        // Client is on a payment plan for the following appointment
                        if (fullTextSb.length() != 0) {
                            fullTextSb.append("\n");
                        }
                        fullTextSb.append(context.getString(R.string.wp_future_appointment_prepay_on_payment_plan_message));
                    } else if (copay.isMayOfferPaymentPlan()) {
                        // Client can offer a payment plan for the following appointment
                        if (fullTextSb.length() != 0) {
                            fullTextSb.append("\n");
                        }
                        fullTextSb.append(context.getString(R.string.wp_future_appointment_payment_plan_offer_message));
                    }

                    return fullTextSb.toString();
                }
            }));
        }
        else if (präsentierungstyp == TitleType.VISIT_TITLE_WITH_COPAY_CONTEXT)
        {
            setDetails(new CompositeText(new CompositeText.CompositeTextPart()
            {
                @Override
                public String getText(final Context context)
                {
                    final String paymentMessageStr = context.getString(R.string.wp_appointment_payment_title_with_visit_title, appointment.getTypeDisplayName(context));

                    return paymentMessageStr;
                }
            }));

            // Append our visit AutoPay message and payment plan message if necessary
            final boolean isAutoPaySignedUpCapture = isAutoPaySignedUp;
            final boolean isAutoPayEligibleCapture = isAutoPayEligible;
            setMessage(new CompositeText(new CompositeText.CompositeTextPart()
            {
                @Override
                public String getText(final Context context)
                {
                    StringBuilder fullTextSb = new StringBuilder("");

                    if(payMadeText != null)
                    {
                        String payMadeString = "";
                        if(copay.isOnPaymentPlan() && !hasPositiveAmount(copayAmtPaid))
                        {
                            payMadeString = context.getString(R.string.wp_future_appointment_payment_plan_title);
                        }
                        else
                        {
                            payMadeString = context.getString(R.string.wp_future_appointment_payment_made_title, FormatterUtil.formatCurrency(copayAmtPaid));
                        }

                        fullTextSb.append(payMadeString);
                    }

                    if (isAutoPaySignedUpCapture) {
                        // Append a newline if there is preceding text and user signed up for visit AutoPay
                        if (fullTextSb.length() != 0) {
                            fullTextSb.append("\n");
                        }
                        fullTextSb.append(context.getString(R.string.wp_future_appointment_visit_autopay_signed_up_message));
                    } else if (isAutoPayEligibleCapture) {
                        // Append a newline if there is preceding text and user is eligible for visit AutoPay
                        if (fullTextSb.length() != 0) {
                            fullTextSb.append("\n");
                        }
                        fullTextSb.append(context.getString(R.string.wp_future_appointment_visit_autopay_eligible_message));
                    } else if (copay.isOnPaymentPlan()) {
                        // Client is on a payment plan for the following appointment
                        if (fullTextSb.length() != 0) {
                            fullTextSb.append("\n");
                        }
                        fullTextSb.append(context.getString(R.string.wp_future_appointment_prepay_on_payment_plan_message));
                    } else if (copay.isMayOfferPaymentPlan()) {
                        // Client can offer a payment plan for the following appointment
                        if (fullTextSb.length() != 0) {
                            fullTextSb.append("\n");
                        }
                        fullTextSb.append(context.getString(R.string.wp_future_appointment_payment_plan_offer_message));
                    }

                    return fullTextSb.toString();
                }
            }));
        }
        else
        {
            // Details default to the payment made text and may be replaced by the payment plan
            // title below.
            DisplayText details = payMadeText;
            DisplayText message;

            if (isAutoPaySignedUp) {
                message = new ResourceText(R.string.wp_future_appointment_visit_autopay_signed_up_message);
            } else if (isAutoPayEligible) {
                message = new ResourceText(R.string.wp_future_appointment_visit_autopay_eligible_message);
            } else if(copay.isOnPaymentPlan()) {
                // On a payment plan, a positive amount paid gets the remainder message. With
                // nothing paid, both the details and the message switch to the plan wording.
                Boolean isPositiveAmount = isPositiveAmount(copayAmtPaid);
                if(isPositiveAmount){
                    // Client is on a payment plan for the following appointment, but has more to prepay
                    message = new ResourceText(R.string.wp_future_appointment_prepay_on_payment_plan_remainder_message);
                }
                else
                {
                    details = new ResourceText(R.string.wp_future_appointment_payment_plan_title);
                    message = new ResourceText(R.string.wp_future_appointment_prepay_on_payment_plan_message);
                }

            } else if(copay.isMayOfferPaymentPlan()) {
                // Client can offer a payment plan for the following appointment
                details = new ResourceText(R.string.wp_future_appointment_payment_plan_title);
                message = new ResourceText(R.string.wp_future_appointment_payment_plan_offer_message);
            } else {
                message = null;
            }

            setDetails(details);
            setMessage(message);
        }
    }

    @Override
    public void setListener(Object obj)
    {
        // Listeners of any other type are ignored, leaving the previous navigator in place.
        if (obj instanceof CopayNavigator)
            mNavigator = (CopayNavigator)obj;
    }

    /**
     * Interface for CopayDetailViewModels.
     */
    public interface CopayNavigator
    {
        /**
         * Called from an instance of this view model to signify that the caller subclass should show a list of associated copays.
         * @param appointment The parent appointment of the copays list.
         */
        void openCopayList(Appointment appointment);

        /**
         * Called from an instance of this view model to signify that the caller subclass should naviage the user to an appointment copay.
         * @param copayAppointment The copay to navigate to
         */
        void openCopayPayment(Appointment copayAppointment);
    }

    // -- Data Members --

    private Appointment mAppointment;
    private CopayNavigator mNavigator;

    // -- Public Methods --

    /**
     * Returns true if the GetReadyViewModel has a copay to be presented, either directly or through one of its
     * component appointments.
     * @param viewModel The GetReadyViewModel
     * @return True if the parent GetReadyViewModel has a copay to be represented, false if not.
     */
    public static boolean hasCopay(final GetReadyViewModel viewModel)
    {
        Appointment appointment = viewModel.appointment;

        // A parent with component appointments shows copay information if any child does. The
        // parent's own copay is not consulted in that case.
        if(appointment.hasComponentAppointments())
            return hasPayableChildCopay(appointment); // If the copays belong to the component appointments of the root, check for component copays
        else
            return hasVisibleCopay(appointment); // Otherwise, check for regular copays
    }

    @Override
    public void load(GetReadyViewModel parentViewModel)
    {
        Appointment appointment = parentViewModel.appointment;

        if(appointment.hasComponentAppointments())
        {
            // Parents with components are summarized over their children instead of binding a
            // single copay.
            refreshAppointment(appointment); // If the copays belong to the component appointments of the root, check for component copays
        }
        else
        {
            loadCopayDetails(appointment, TitleType.VISIT_AGNOSTIC); // Otherwise, check for regular copays
        }
    }

    /**
     * Notifies the navigator.
     */
    public void notifyNavigator()
    {
        // Nothing happens until a load has set the appointment and a navigator has been
        // registered.
        if (mAppointment == null || mNavigator == null)
            return;

        if(mAppointment.hasComponentAppointments())
        {
            CopaySummary summary = new CopaySummary(mAppointment);
            // Exactly one child with a visible copay opens that child's payment directly, and only
            // if it is payable. With no such children, nothing opens.
            if(summary.getAppointments().size() == 1) // If there is a single component appointment with a copay, navigate to its payment
            {
                Appointment copayAppt = (Appointment)summary.getAppointments().get(0);
                Copay copay = copayAppt.getCopay();

                if(copay != null && isCopayPayable(copay))
                    mNavigator.openCopayPayment(copayAppt);
            }
            else if(summary.getAppointments().size() > 1) // If there is more than 1 copay appointment, then launch the list view
            {
                mNavigator.openCopayList(mAppointment);
            }
        }
        else
        {
            // Single appointment without component appointments
            if(mAppointment.getCopay() != null && isCopayPayable(mAppointment.getCopay()))
                mNavigator.openCopayPayment(mAppointment);
        }
    }

    /**
     * Used to see if the parent {@link Appointment} should display copay information on the GetReadyViewModel.
     * Returns false for external organizations and when there is no copay.
     * @param appointment The appoitnment to evaluate.
     * @return True if there is copay information to show, False otherwise.
     */
    public static boolean hasVisibleCopay(final Appointment appointment)
    {
        if(appointment.isExternalOrganization())
            return false;

        Copay copay = appointment.getCopay();
        if (copay == null)
            return false;

        // With the external billing page and mobile web both available, any positive amount, any
        // visit AutoPay state, or any payment plan state is enough to show the copay. This check
        // runs before the eCheck-In rule, so that rule does not hide it.
        if(Session.hasFeatures2017(AuthenticateResponse.Available2017Features.EXTERNALBILLINGPAGE) && LoginTokenHelper.isMobileOptimizedWebAvailable())
        {
            if (isPositiveAmount(copay.getAmount()) || isPositiveAmount(copay.getAmountPaid()) || isPositiveAmount(copay.getPrepayAmount()))
                return true;

            if ((copay.getVisitAutoPay() != null) && (copay.getVisitAutoPay().isEligible() || copay.getVisitAutoPay().isSignedUp()))
            {
                return true;
            }
            else if (copay.isMayOfferPaymentPlan() || copay.isOnPaymentPlan())
            {
                return true;
            }
        }

        // Hide the copay while an eligible eCheck-In has not been completed
        if(AppointmentDisplayManager.isEcheckInEligible(appointment) && appointment.getCheckInStatus() != Appointment.ECheckInStatus.Completed)
        {
            return false;
        }

        // Outside that mode, a positive prepay hides the copay. Otherwise it shows only when the
        // copay amount or the amount paid is positive.
        return !isPositiveAmount(copay.getPrepayAmount()) && (isPositiveAmount(copay.getAmount()) || isPositiveAmount(copay.getAmountPaid()));
    }

    /**
     * Helper func to take an amount and determine whether or not the amout is positive.
     * @param amount A {@link BigDecimal} object
     * @return True if the amount is positive, false if it is null, zero or negative.
     */
    static boolean hasPositiveAmount(BigDecimal amount)
    {
        return isPositiveAmount(amount);
    }

    /**
     * This gives CopaySummary access to the private payable check.
     */
    static boolean canPay(Copay copay) {
        return isCopayPayable(copay);
    }

    private void loadCopayDetails(Appointment appointment, TitleType titleType)
    {
        // The appointment is stored before the visibility checks, so notifyNavigator acts on it
        // even when nothing is bound. The state is reset and restored before binding, so values
        // from an earlier load do not carry over.
        mAppointment = appointment;
        resetState();
        restoreState();

        Copay copay = mAppointment.getCopay();
        if(!hasVisibleCopay(appointment))
        {
            return;
        }

        // Just return if there was no copay to be shown
        if (copay == null)
        {
            return;
        }

        // A paid status is checked before authorized, so a copay that is both paid and authorized
        // is bound as paid.
        if (copay.isPaid())
        {
            bindPaidCopay(mAppointment, copay, titleType);
        }
        else if(copay.isAuthorized() ){
            bindInsuranceCopay(mAppointment, copay, titleType);
        }
        else
        {
            bindUnpaidCopay(mAppointment, copay, titleType);
        }
    }

    /**
     * Null, zero and negative amounts are all treated as not positive. compareTo ignores scale, so
     * 0.00 counts as zero.
     */
    private static boolean isPositiveAmount(BigDecimal amount)
    {
        if (amount == null)
            // An unknown amount is not treated as positive
            return false;

        return amount.compareTo(BigDecimal.ZERO) > 0;
    }

    /**
     * Can be called by the caller when they want to refresh an appointment item.
     * @param parentAppointment The parent appointment which holds the copays to be represented.
     */
    public void refreshAppointment(Appointment parentAppointment)
    {
        // The parent is stored first. If the single-child branch below runs, loadCopayDetails
        // replaces it with that child, so later navigation acts on the child.
        mAppointment = parentAppointment;
        resetState();
        restoreState();

        // This appointment has no copays to be loaded
        if(!hasPayableChildCopay(mAppointment))
            return;

        CopaySummary summary = new CopaySummary(mAppointment);

        // Both strings are formatted before the branch, even though the single-child path below
        // does not use them.
        String prepayString = FormatterUtil.formatCurrency(summary.getAmountDue());
        String copayString = FormatterUtil.formatCurrency(summary.getTotalCopay());
        Integer btnDrawableId =  LocaleUtil.getCurrentLocale().getRegion().equals(Region.getUnitedStates()) ? R.drawable.wp_icon_pay_copay : R.drawable.wp_icon_pay_copay_world;
        IconTextButtonViewModel payCopayBtn = new IconTextButtonViewModel(new ResourceText(R.string.wp_future_appointment_pay_copay_button_title), btnDrawableId);
        IconTextButtonViewModel moreDetailsBtn = new IconTextButtonViewModel(new ResourceText(R.string.wp_generic_button_title_more_details), R.drawable.wp_icon_more_info);

        // If we have a single child appointment with a copay, we make our UI be that of a regular copay
        if(summary.getAppointments().size() == 1)
        {
            Appointment copayAppt = (Appointment)summary.getAppointments().get(0);
            loadCopayDetails(copayAppt, TitleType.VISIT_TITLE_WITH_COPAY_CONTEXT);
            return;
        }
        else if(summary.getUnpaidCount() > 0)
        {
            showButtonState();
            setDetails(new ResourceText(R.string.wp_future_appointment_payment_amount_due_title, prepayString));

            final String copayStringCapture = copayString;
            final boolean isAutoPayEligibleCapture = summary.getAutopayEligible();
            setMessage(new CompositeText(new CompositeText.CompositeTextPart()
            {
                @Override
                public String getText(final Context context)
                {
                    StringBuilder fullTextSb = new StringBuilder(context.getString(R.string.wp_future_appointment_copay_paid_details, copayStringCapture));

                    if (isAutoPayEligibleCapture) {
                        // Append the visit AutoPay eligible message on a new line
                        fullTextSb.append("\n");
                        fullTextSb.append(context.getString(R.string.wp_future_appointment_visit_autopay_eligible_message));
                    }

                    return fullTextSb.toString();
                }
            }));

            // Set the button to open external if they have a payable copay, or show more details
            if(summary.getPayable())
                setButton(payCopayBtn);
            else
                setButton(moreDetailsBtn);
        }
        else if(summary.getPaidCount() > 0 && summary.getAutopayCount() > 0){
            // Show the total of what has been paid and authorized
            setDetails(new ResourceText(R.string.wp_future_appointment_payment_made_title, copayString));
            setButton(moreDetailsBtn);

        }
        else if(summary.getPaidCount() > 0)
        {
            setDetails(new ResourceText(R.string.wp_future_appointment_payment_made_title, copayString));
            completeAction();
        }
        else if(summary.getAutopayCount() > 0){
            setDetails(new ResourceText(R.string.wp_future_appointment_payment_made_title, copayString));
            setMessage(new ResourceText(R.string.wp_future_appointment_copay_authorized_detail_message));
            completeAction();

        } else {
            showButtonState();
        }
    }

    /**
     * Checks if the {@link Copay} model is payable
     * @param copay Copay model to check payable status fro
     * @return True if it's payable. False if billing blocks payment or the copay has payments disabled.
     */
    private static boolean isCopayPayable(Copay copay)
    {
        // Payments aren't available when billing blocks them, the copay disables payment or COPAYPAY isn't granted
        if(BillingUtils.isBillingAvailable() || (!copay.isEnablePayment() || !Session.isCurrentAccount("COPAYPAY")))
            return false;
        else
            return true;
    }

    /**
     * Returns true if there is any copay information to display in this UI. (NOTE : THIS IS DIFFERENT FROM (hasCopay))
     * @param appointment The parent appointment of the copay models.
     * @return True if there is information to be displayed for this appointment. False if not.
     */
    public static boolean hasPayableChildCopay(final Appointment appointment)
    {
        // External orgs don't have payments/copays
        if (appointment.isExternalOrganization())
            return false;

        List<Appointment> appts = appointment.getComponentAppointments();

        for(Appointment a : appts)
        {
            if(hasVisibleCopay(a))
                return true;
        }

        return false;
    }

    /**
     * This aggregates the children of a parent that have visible copays. Each child is counted in
     * exactly one bucket: paid, authorized or unpaid. For example, a paid child with 20 paid and
     * an unpaid child with a prepay of 15 give a total copay of 20 and an amount due of 15.
     */
    public static class CopaySummary
    {
        public CopaySummary(final Appointment parentAppt)
        {
            // Return early if there are no component appointments, as there are no copays to be had
            if(!parentAppt.hasComponentAppointments())
                return;

            List<Appointment> componentAppointments = ListUtil.filterList(parentAppt.getComponentAppointments(), new ListUtil.IConditionalPredicate()
            {
                @Override
                public boolean apply(Object appointment) {
                    return CopayDetailViewModel.hasVisibleCopay((Appointment) appointment);
                }
            });
            // The filtered list is added only when non-null, so getAppointments never returns
            // null.
            if (componentAppointments != null)
                mAppointmentsList.addAll(componentAppointments);

            // Loop through every component appointment and buckets its copay into the respective total depending on paid status
            for(Appointment appt : (List<Appointment>) mAppointmentsList)
            {
                Copay copay = appt.getCopay();

                if(copay == null)
                    continue;

                if (copay.isPaid())
                {
                    mPaidCount++;

                    BigDecimal amountPaid = copay.getAmountPaid();
                    // A paid copay with an unknown amount paid is still counted, but it adds
                    // nothing to the total.
                    if (amountPaid != null)
                        mTotalCopay = mTotalCopay.add(amountPaid);
                }
                else if(copay.isAuthorized())
                {
                    mAutopayCount++;
                    // With the external billing page, use the amount paid
                    if (Session.hasFeatures2017(AuthenticateResponse.Available2017Features.EXTERNALBILLINGPAGE))
                    {
                        if (copay.getAmountPaid() != null)
                            mTotalCopay = mTotalCopay.add(copay.getAmountPaid());
                    }
                    // Otherwise fall back to the copay amount
                    else
                    {
                        if (copay.getAmount() != null)
                            mTotalCopay = mTotalCopay.add(copay.getAmount());
                    }
                }
                else
                {
                    mUnpaidCount++;

                    // The prepay amount is preferred over the copay amount, so each unpaid child
                    // adds at most one of them to the amount due.
                    if (hasPositiveAmount(copay.getPrepayAmount()))
                        mAmountDue = mAmountDue.add(copay.getPrepayAmount());
                    else if(hasPositiveAmount(copay.getAmount()))
                        mAmountDue = mAmountDue.add(copay.getAmount());

                    // Partial payments on unpaid copays still count toward the paid total.
                    if (hasPositiveAmount(copay.getAmountPaid()))
                        mTotalCopay = mTotalCopay.add(copay.getAmountPaid());
                }

                // These flags become true if any counted child qualifies, and they are never
                // cleared.
                if(CopayDetailViewModel.canPay(copay))
                    this.mPayable = true;
                if (copay.getVisitAutoPay() != null && copay.getVisitAutoPay().isEligible()) {
                    this.mAutopayEligible = true;
                }
            }
        }

        static List appointmentsOf(CopaySummary copaySummary) {
            return copaySummary.mAppointmentsList;
        }

        public List getAppointments()
        {
            return mAppointmentsList;
        }

        public BigDecimal getTotalCopay() { return mTotalCopay; }

        public BigDecimal getAmountDue() { return mAmountDue; }

        public int getPaidCount() { return mPaidCount; }

        public int getAutopayCount() {return mAutopayCount; }

        public boolean getAutopayEligible() { return mAutopayEligible; }

        public int getUnpaidCount() { return mUnpaidCount; }

        public boolean getPayable() { return mPayable; }

        private List mAppointmentsList = new ArrayList();
        /**
         * The totals start at zero, so an empty summary formats as a zero amount rather than
         * failing on null.
         */
        private BigDecimal mAmountDue = new BigDecimal(0);
        private BigDecimal mTotalCopay = new BigDecimal(0);
        private int mPaidCount = 0;
        private int mAutopayCount = 0;
        private int mUnpaidCount = 0;
        private boolean mPayable = false;
        private boolean mAutopayEligible = false;
    }
}
