package epic.mychart.android.library.billing;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Semaphore;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A class representing a web bill with summary information such a total cost, date, pdf id, etc.
 */
public class Statement implements IParcelable {
    //region Private Members

    /**
     * Serializes date parsing across statements.
     */
    private static Semaphore dateParseLock = new Semaphore(1);

    /**
     * The accountId associated with this statement.
     */
    private String accountId;

    /**
     * The accountType associated with this statement.
     */
    private BillSummary.BillingAccountType accountType;

    /**
     * The statement's balance.
     */
    private BigDecimal balance;

    /**
     * The bill number associated with this statement.
     */
    private String billNumber;

    /**
     * The statement's date.
     */
    private Date date;

    /**
     * Whether the user has viewed this statement.
     */
    private boolean viewed;

    /**
     * The statement's pdf's image path.
     */
    private String imagePath;

    private String serviceAreaName;

    //endregion

    //region Public Getters/Setters

    /** Get the Account ID associated with this statement.
     * @return The Account ID.
     */
    public String getAccountId() {
        return accountId;
    }

    /** Sets the Account ID associated with the statement.
     * @param accountId The Account ID to set.
     */
    private void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    /** Gets the accountType associated with this statement.
     * @return The accountType.
     */
    public BillSummary.BillingAccountType getAccountType() {
        return accountType;
    }

    /** Sets the accountType associated with this statement.
     * @param accountType The accountType to set.
     */
    private void setAccountType(BillSummary.BillingAccountType accountType) {
        this.accountType = accountType;
    }

    /** Get the statement balance.
     * @return The statement balance.
     */
    public BigDecimal getBalance() {
        return balance;
    }

    /** Set the statement balance.
     * @param balance The new statement balance.
     */
    private void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    /** Get the statement bill number.
     * @return The statement bill number.
     */
    public String getBillNumber() {
        return billNumber;
    }

    /** Set the bill number of the statement.
     * @param billNumber The new bill number.
     */
    private void setBillNumber(String billNumber) {
        this.billNumber = billNumber;
    }

    /** Get the statement date.
     * @return The statement date.
     */
    public Date getDate() {
        return date;
    }

    /** Set the statement date.
     * @param date The new statement date.
     */
    private void setDate(Date date) {
        this.date = date;
    }

    /** Return whether or not the statement has been viewed by the user.
     * @return True if the statement has been viewed by the user.
     */
    public boolean isViewed() {
        return viewed;
    }

    /** Set whether the statement has been viewed by the user.
     * @param isViewed The new viewed state of the statement.
     */
    public void setViewed(boolean isViewed) {
        viewed = isViewed;
    }

    /** Set the statement's PDF image path.
     * @param imagePath The new PDF image path.
     */
    private void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    /**
     * Set the name of the service area where this statement was issued.
     *
     * @param serviceAreaName The name of the service area where this statement was issued.
     */
    private void setServiceAreaName(String serviceAreaName)
    {
        this.serviceAreaName = serviceAreaName;
    }

    //endregion

    //region Constructors

    /**
     * Class constructor for a New Object.
     */
    public Statement() {
    }

    /**
     * Class constructor for an object retrieved from a Parcel
     * @param in  Parcel this object is being retrieved from
     */
    public Statement(Parcel in) {
        // Flags are read in the order writeToParcel writes them: viewed, date is null, balance is
        // null.
        boolean[] parcelFlags = new boolean[3];

        in.readBooleanArray(parcelFlags);
        setViewed(parcelFlags[0]);

        // The long is read only when the writer wrote one. Reading the optional fields out of
        // order would shift every later field.
        if(parcelFlags[1])
            setDate(null);
        else
            setDate(new Date(in.readLong()));

        if(parcelFlags[2])
            setBalance(null);
        else
            setBalance(new BigDecimal(in.readString()));

        setBillNumber(in.readString());
        setImagePath(in.readString());
        setServiceAreaName(in.readString());
        // The int is sent through getEnum as a string. A null account type is written as -1, so it
        // reads back as whatever getEnum returns for "-1".
        setAccountType(BillSummary.BillingAccountType.getEnum(Integer.toString(in.readInt())));
        setAccountId(in.readString());
    }

    //endregion

    //region Parcelable Requirements

    /**
     * Creates, populates, and returns this object from a given Parcel
     */
    public static final Parcelable.Creator<Statement> CREATOR = new Parcelable.Creator() {
        /**
         * Instantiates a new object of this type from a given Parcel
         *
         * @param in  Parcel this object is being created from
         */
        public Statement createFromParcel(Parcel in) {
            return new Statement(in);
        }

        /**
         * Creates and returns an array of new objects of this type
         *
         * @param size  The size of the array being created
         */
        public Statement[] newArray(int size) {
            return new Statement[size];
        }
    };

    /**
     * Describes the contents of the object
     *
     * @return Bit mask indicating the set of special object types marshaled by the Parcelable
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Puts this object's data into the Parcel that will be used to create a duplicate in
     * - the constructor Statement(Parcel in)
     *
     * @param dest   Parcel to put data into
     * @param flags  flags to determine how the object gets written to the Parcel
     */
    public void writeToParcel(Parcel dest, int flags) {
        // The null flags come first so the reader knows whether the optional date and balance
        // fields follow.
        dest.writeBooleanArray(new boolean[]{viewed, date == null, balance == null});

        if (date != null)
            dest.writeLong(date.getTime());

        if (balance != null)
            dest.writeString(balance.toString());

        dest.writeString(billNumber);
        dest.writeString(imagePath);
        dest.writeString(serviceAreaName);
        // -1 stands in for a null account type, because writeInt cannot hold null.
        if(accountType != null)
            dest.writeInt(accountType.getValue());
        else
            dest.writeInt(-1);
        dest.writeString(accountId);
    }

    //endregion

    /**
     * Parses the object from a current xml document describing it
     *
     * @param parser  the parser that is currently parsing the document
     * @param rootElement  the root element of the document
     */
    @Override
    public void parseXml(XmlPullParser parser, String rootElement) throws IOException, XmlPullParserException {
        int eventType = parser.next();
        while (XmlUtil.isInElement(parser, eventType, rootElement)) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    // Tag names are matched in lowercase with Locale.US, so letter case in the XML
                    // makes no difference and the device locale cannot change the result.
                    String localName = XmlUtil.getLocalName(parser).toLowerCase(Locale.US);
                    switch (localName) {
                        case "imagepath":
                            setImagePath(parser.nextText());
                            break;
                        case "billnumber":
                            setBillNumber(parser.nextText());
                            break;
                        case "accountid":
                            setAccountId(parser.nextText());
                            break;
                        case "accounttype":
                            setAccountType(BillSummary.BillingAccountType.getEnum(parser.nextText()));
                            break;
                        case "isviewed":
                            setViewed(Boolean.parseBoolean(parser.nextText()));
                            break;
                        case "balance":
                            // A balance that fails to parse keeps the earlier value, which is null
                            // on a new object.
                            try
                            {
                                setBalance(new BigDecimal(parser.nextText()));
                            }
                            catch (NumberFormatException e)
                            {
                                //An invalid balance is ignored
                            }
                            break;
                        case "serviceareaname":
                            setServiceAreaName(parser.nextText());
                            break;
                        case "date":
                            // Only one date parse runs at a time across all statements, because
                            // the lock is a shared static semaphore with one permit. Parsing
                            // happens between acquire and release.
                            dateParseLock.acquireUninterruptibly();
                            try {
                                setDate(DateUtil.parseDate(parser.nextText()));
                            } finally {
                                dateParseLock.release();
                            }
                            break;
                        default:
                            break;
                    }
                // Execution falls through from the START_TAG case to here on purpose; the default
                // case does nothing.
                default:
                    break;
            }

            // The loop stops once XmlUtil.isInElement reports the parser has left rootElement.
            eventType = parser.next();
        }
    }
}
