/*
 * Parcelable holder for an account's name, address, phone and an item list. It is filled from a
 * Parcel or through setters; parseXml does nothing, so it is never filled from XML.
 */
package epic.mychart.android.library.billing;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class AccountDemographics implements IParcelable
{
    public static final Parcelable.Creator<AccountDemographics> CREATOR = new Parcelable.Creator<AccountDemographics>()
    {
        public AccountDemographics createFromParcel(Parcel in)
        {
            return new AccountDemographics(in);
        }
        
        public AccountDemographics[] newArray(int size)
        {
            return new AccountDemographics[size];
        }
    };
	
    /**
     * Raw List with no setter; it stays null after the no-argument constructor and is filled only
     * when read from a Parcel.
     */
    private List items;
    private String name;
    private String address;
    private String phone;
    
    public AccountDemographics() { }

    /**
     * Reads in the order writeToParcel writes: name, address, phone, then the list. Changing one
     * side needs the same change on the other.
     */
    public AccountDemographics(Parcel src)
    {
        setName(src.readString());
        setAddress(src.readString());
        setPhone(src.readString());
        items = new ArrayList();
        src.readStringList(items);
    }
    
    public void setName(String name)
    {
        this.name = name;
    }
    
    public void setAddress(String address)
    {
        this.address = address;
    }
    
    public void setPhone(String phone)
    {
        this.phone = phone;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(phone);
        dest.writeList(items);
    }
    
    /**
     * Leaves the parser where it is, so BillDetail.parseXml goes on through this element's
     * children itself.
     */
    @Override
    public void parseXml(XmlPullParser xpp, String endTag) 
    {
        // Demographics are not read from XML.
    }
}
