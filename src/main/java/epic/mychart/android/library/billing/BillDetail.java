/*
 * Holds the detail of a bill: statements, recent payments, account demographics, an optional
 * payment plan, and the amounts inherited from PaymentAmounts. parseXml builds it by walking child
 * elements up to the given end tag and choosing an action by lowercased tag name. The private
 * Parcel constructor builds it by reading back what writeToParcel writes, in the same order. The
 * two statement flags are set only by parseXml.
 */
package epic.mychart.android.library.billing;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.ItemList;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BillDetail extends PaymentAmounts implements IParcelable
{
	public static final Parcelable.Creator<BillDetail> CREATOR = new Parcelable.Creator<BillDetail>()
	{
		public BillDetail createFromParcel(Parcel in)
		{
			return new BillDetail(in);
		}

		public BillDetail[] newArray(int size)
		{
			return new BillDetail[size];
		}
	};

	private ItemList statements;
	private AccountDemographics accountDemographics;
	private ItemList recentPayments;
	private boolean recentStatementsEnabled;
	private boolean unviewableStatementsAvailable;

	/**
	 * Parcel layout: demographics, payment plan, statements bundle, recent payments bundle, a
	 * one-element boolean array marking a null total, the total text when present, then the amount
	 * due text.
	 */
	private BillDetail(Parcel src)
	{
		// Read accountDemographics, paymentPlan, statements, and recentPayments
		accountDemographics = src.readParcelable(AccountDemographics.class.getClassLoader());
		paymentPlan = src.readParcelable(PaymentPlan.class.getClassLoader());
		setStatements(new ItemList(src.readBundle()));
		setRecentPayments(new ItemList(src.readBundle()));

		// One flag is enough here: true means totalAmount was null and no string follows it.
		boolean areaNull[] = new boolean[1];

		// Read totalAmount
		src.readBooleanArray(areaNull);
		if (areaNull[0])
		{
			setTotalAmount(null);
		}
		else
		{
			setTotalAmount(new BigDecimal(src.readString()));
		}

		// A null amount due is written as an empty string; parsing it throws
		// NumberFormatException, so the field stays null.
		try
		{
			amountDue = new BigDecimal(src.readString());
		}
		catch (NumberFormatException e)
		{
			// Number doesn't exist. Leave it null.
		}
	}

	public BillDetail()
	{

	}

	private void setAccountDemographics(AccountDemographics accountDemographics)
	{
		this.accountDemographics = accountDemographics;
	}

	private void setRecentPayments(ItemList recentPayments)
	{
		this.recentPayments = recentPayments;
	}

	private void setRecentStatementsEnabled(boolean recentStatementsEnabled)
	{
		this.recentStatementsEnabled = recentStatementsEnabled;
	}

	private void setUnviewableStatementsAvailable(boolean unviewableStatementsAvailable)
	{
		this.unviewableStatementsAvailable = unviewableStatementsAvailable;
	}
	
	public boolean isUnviewableStatementsAvailable()
	{
		return unviewableStatementsAvailable;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public ItemList getStatements()
	{
		return statements;
	}

	public void setStatements(ItemList statements)
	{
		this.statements = statements;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeParcelable(accountDemographics, flags);
		dest.writeParcelable(paymentPlan, flags);
		// statements and recentPayments must be non-null here because toBundle is called on them
		// directly.
		dest.writeBundle(statements.toBundle());
		dest.writeBundle(recentPayments.toBundle());

		boolean areaNull[] = new boolean[1];

		if (totalAmount == null)
		{
			areaNull[0] = true;
		}
		else
		{
			areaNull[0] = false;
		}

		dest.writeBooleanArray(areaNull);

		// The total text is written only when the flag says non-null, to match the reader, which
		// reads it only when the flag is false.
		if (totalAmount != null)
		{
			dest.writeString(totalAmount.toString());
		}
		if (amountDue == null)
		{
			dest.writeString("");
		}
		else
		{
			dest.writeString(amountDue.toString());
		}
	}

	/**
	 * Reads from just after the start tag until endTag. Nested objects are passed their own end
	 * tag names, such as "Statements" or "PaymentPlan".
	 */
	@Override
	public void parseXml(XmlPullParser xpp, String endTag) throws IOException, XmlPullParserException
	{
		int eventType = xpp.next();
		// Have already located the start tag, so continue until we get to
		// the corresponding end tag.
		while (XmlUtil.isInElement(xpp, eventType, endTag))
		{
			// Only start parsing a record if the start tag has been reached.
			if (eventType == XmlPullParser.START_TAG)
			{
				// Lowercasing with Locale.US makes matching case-insensitive and independent of
				// the device locale; for example, "AmountDue" becomes "amountdue".
				String tagName = XmlUtil.getLocalName(xpp).toLowerCase(Locale.US);

				// Unlisted tags are skipped without reading their text, so their child start tags
				// are still seen by this loop.
				switch (tagName)
				{
				case "statements":
				{
					ItemList list = XmlUtil.parseCustomObject(xpp, "Statement", "Statements", Statement.class);
					this.setStatements(list);
					break;
				}
				case "paymentplan":
				{
					PaymentPlan plan = new PaymentPlan();
					plan.parseXml(xpp, "PaymentPlan");
					this.setPaymentPlan(plan);
					break;
				}
				// Non-numeric text such as "N/A" is ignored, and any earlier amount is kept.
				case "amountdue":
					try
					{
						this.setAmountDue(new BigDecimal(xpp.nextText()));
					}
					catch (NumberFormatException e)
					{
						// If not a number, ignore.
					}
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
				// AccountDemographics.parseXml does nothing, so the children of this element are
				// handled by this same loop.
				case "accountdemographics":
					AccountDemographics demo = new AccountDemographics();
					demo.parseXml(xpp, "AccountDemographics");
					this.setAccountDemographics(demo);
					break;
				case "recentpayments":
				{
					ItemList list = XmlUtil.parseCustomObject(xpp, "RecentPayment", "RecentPayments", RecentPayment.class);
					this.setRecentPayments(list);
					break;
				}
				// Boolean.valueOf returns true only for "true" in any case; any other text,
				// including "1", gives false.
				case "recentstatementsenabled":
					this.setRecentStatementsEnabled(Boolean.valueOf(xpp.nextText()));
					break;
				case "unviewablestatementsavailable":
					this.setUnviewableStatementsAvailable(Boolean.valueOf(xpp.nextText()));
					break;
				}
			}
			eventType = xpp.next();
		}
	}
}
