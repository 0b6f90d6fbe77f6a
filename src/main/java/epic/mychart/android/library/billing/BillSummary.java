/*
 * Summary of one billing account: its type, its outstanding and due amounts, whether payment is
 * accepted, whether there is new information, and the account, latest payment, latest statement
 * and payment plan. parseXml fills it from child elements up to endTag and drops a statement
 * without a date or a plan without a next due date. The Parcel constructor mirrors writeToParcel
 * field by field. The nested BillingAccountType enum maps the server's digit codes to PB, HB and
 * SBO.
 */
package epic.mychart.android.library.billing;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The object representation of a MyChart bill summary 
 *
 */
public class BillSummary extends PaymentAmounts implements IParcelable
{
	public static final Parcelable.Creator<BillSummary> CREATOR = new Parcelable.Creator<BillSummary>()
	{
	    public BillSummary createFromParcel(Parcel in)
	    {
		    return new BillSummary(in);
	    }
	
	    public BillSummary[] newArray(int size)
	    {
		    return new BillSummary[size];
	    }
	};
	
	private BillingAccountType billingAccountType; 
	private boolean acceptPayment;
	private boolean hasNewInfo;
	
	private Account account;
	private RecentPayment recentPayment;
	private Statement recentStatement;
	
	/**
	 * Parcel layout, the same in writeToParcel: a three-element boolean array (total-is-null
	 * marker, acceptPayment, hasNewInfo), the total text if present, the account type name, the
	 * account, recent payment, payment plan and recent statement, then the amount due text.
	 */
	public BillSummary(Parcel src)
	{
		boolean areaNull[] = new boolean[3];
		
		// Read totalAmount
		src.readBooleanArray(areaNull);
		if(areaNull[0]) 
		{
			this.setTotalAmount(null);
		}
		else
		{
			this.setTotalAmount(new BigDecimal(src.readString()));
		}
		
		// Indexes 1 and 2 hold the booleans themselves, not null markers.
		this.setAcceptPayment(areaNull[1]);
		this.setHasNewInfo(areaNull[2]);
		
		// A null type was written as an empty string, which valueOf rejects with
		// IllegalArgumentException, so the field is set back to null.
		try{this.billingAccountType = BillingAccountType.valueOf(src.readString());}catch(java.lang.IllegalArgumentException e){this.billingAccountType = null;}
		
		this.account = (Account) src.readParcelable(Account.class.getClassLoader());
		this.recentPayment = (RecentPayment) src.readParcelable(RecentPayment.class.getClassLoader());
		this.paymentPlan = (PaymentPlan) src.readParcelable(PaymentPlan.class.getClassLoader());
		this.recentStatement = (Statement) src.readParcelable(Statement.class.getClassLoader());
		
		// An empty amount due string fails to parse and leaves the field null.
		try
		{
			this.amountDue = new BigDecimal(src.readString());
		}
		catch (NumberFormatException e) 
		{
			// Number doesn't exist. Leave it null.
		}
	}
	
	public BillSummary() {}
	
	public void setAcceptPayment(boolean acceptPayment)
	{
		this.acceptPayment = acceptPayment;
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}
	
	public void setAccount(Account account)
	{
	    this.account = account;
	}

	public void setBillingAccountType(BillingAccountType billingAccountType)
	{
	    this.billingAccountType = billingAccountType;
	}

	public void setHasNewInfo(boolean hasNewInfo)
	{
	    this.hasNewInfo = hasNewInfo;
	}

	public void setRecentPayment(RecentPayment recentPayment)
	{
	    this.recentPayment = recentPayment;
	}

	public void setRecentStatement(Statement recentStatement)
	{
	    this.recentStatement = recentStatement;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// These need to be pulled out separately because they can be null.
		boolean areaNull[] = new boolean[3];
		if(totalAmount == null) 
		{
			areaNull[0] = true;
		}
		else
		{
			areaNull[0] = false;
		}
		// These indexes must match the ones the reader uses.
		areaNull[1] = acceptPayment;
		areaNull[2] = hasNewInfo;
		dest.writeBooleanArray(areaNull);
		
		if(totalAmount != null)
			dest.writeString(totalAmount.toString());
		
		// name() is written rather than getValue() because the reader restores the type with
		// valueOf.
		if(this.billingAccountType == null)
		{
			dest.writeString("");
		}
		else
		{
			dest.writeString(this.billingAccountType.name());
		}

		dest.writeParcelable(this.account, flags);
		dest.writeParcelable(this.recentPayment, flags);
		dest.writeParcelable(this.paymentPlan, flags);
		dest.writeParcelable(this.recentStatement, flags);
		
		if(this.amountDue == null)
		{
			dest.writeString("");
		}
		else
		{
			dest.writeString(this.amountDue.toString());
		}
	}

	/**
	 * Walks child elements until endTag, matching lowercased names. A value that is missing or
	 * cannot be parsed leaves the field as it was.
	 */
	@Override
	public void parseXml(XmlPullParser xpp, String endTag) throws IOException, XmlPullParserException
	{
		int eventType = xpp.next();
		while (XmlUtil.isInElement(xpp, eventType, endTag))
		{
			// Only start parsing a record if the start tag has been reached.
			if (eventType == XmlPullParser.START_TAG)
			{
				String tagName = XmlUtil.getLocalName(xpp).toLowerCase(Locale.US);
				
				switch(tagName)
				{
					case "billingaccounttype":
						// XML carries the numeric code, so "1" maps to HB; an unknown code sets
						// the type to null.
						this.setBillingAccountType(BillingAccountType.getEnum(xpp.nextText()));
						break;
					case "outstandingbalance":
						try
						{
							this.setTotalAmount(new BigDecimal(xpp.nextText()));
						}
						catch (NumberFormatException e)
						{
							// If not number, ignore.
						}
						break;
					case "acceptpayment":
						this.setAcceptPayment(Boolean.valueOf(xpp.nextText()));
						break;
					case "account":
						Account acct = new Account();
						acct.parseXml(xpp, "Account");
						this.setAccount(acct);
						break;
					case "recentpayment":
						RecentPayment payment = new RecentPayment();
						payment.parseXml(xpp, "RecentPayment");
						this.setRecentPayment(payment);
						break;
					case "hasnewinfo":
						this.setHasNewInfo(Boolean.valueOf(xpp.nextText()));
						break;
					case "amountdue":
						try
						{
							this.setAmountDue(new BigDecimal(xpp.nextText()));
						}
						catch (NumberFormatException e)
						{
							// If not number, ignore.
						}
						break;
					case "recentstatement":
						Statement stmt = new Statement();
						stmt.parseXml(xpp, "RecentStatement");
						// The statement is kept only if it has a date; otherwise any earlier
						// recentStatement stays.
						if(stmt.getDate() != null)
						{
						    this.setRecentStatement(stmt);
						}
						break;

					case "paymentplan":
						PaymentPlan plan = new PaymentPlan();
						plan.parseXml(xpp, "PaymentPlan");
						// The plan is kept only if it has a next payment due date.
						if(plan.getNextPaymentDueDate() != null)
						{
							this.setPaymentPlan(plan);
						}
						break;

				}
			}
			eventType = xpp.next();
		}
	}
	
	/**
	 * Each constant has two forms: its name, used in Parcels, and its numeric code, used in XML
	 * through getEnum and returned by getValue.
	 */
	public enum BillingAccountType
	{
		PB(0),
		HB(1),
		SBO(2);
		
		/**
		 * The code for this constant; for example, SBO holds 2.
		 */
		int value;
		private BillingAccountType(int value)
		{
			this.value = value;
		}
		
		/**
		 * Maps "0", "1" and "2" to PB, HB and SBO, and any other text, such as "3" or " 1",
		 * returns null. s must be non-null, because a switch on a null String throws
		 * NullPointerException.
		 */
		public static BillingAccountType getEnum(String s) 
		{
			switch (s){
				case "0":
					return PB;
				case "1":
					return HB;
				case "2":
					return SBO;
			}
			return null;
		}

		public int getValue()
		{
			return this.value;
		}
	}
}
