/*
 * Holds a total, an amount due and a payment plan, set through protected setters; no getters exist
 * here, so subclasses and same-package code read the fields directly.
 */
package epic.mychart.android.library.billing;

import java.math.BigDecimal;

/**
 * Class containing the elements which indicate the user's payment status
 */
public class PaymentAmounts
{
    protected BigDecimal totalAmount;
    protected BigDecimal amountDue;
    protected PaymentPlan paymentPlan;

    protected void setAmountDue(BigDecimal newAmount) { this.amountDue = newAmount; }
    protected void setTotalAmount(BigDecimal totalAmount) { this.totalAmount = totalAmount; }
    protected void setPaymentPlan(PaymentPlan plan) { this.paymentPlan = plan; }
}
