/*
 * Represents a category with a value string, a numeric id parsed from that value when possible,
 * and a display name. It is filled from XML by parseXml, rebuilt from a Parcel, and written out as
 * XML by appendTo. Equality and hashing use only the value, so two instances with the same value
 * but different names compare equal.
 */
package epic.mychart.android.library.customobjects;

import android.os.Parcel;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.custominterfaces.NamedXmlItem;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Category implements IParcelable, NamedXmlItem
{
	public static final Creator<Category> CREATOR = new Creator<Category>()
	{
		@Override
		public Category createFromParcel(Parcel in)
		{
			return new Category(in);
		}

		@Override
		public Category[] newArray(int size)
		{
			return new Category[size];
		}
	};
	private String m_sValue = "";
	private String m_sName = "";
	/**
	 * Stays -1 until setValue receives a string that Long.parseLong accepts.
	 */
	private long m_CategoryId = -1;
	private boolean m_blnIdParsed = false;

	public Category()
	{
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them: id, value, name, then a
	 * one-element boolean array holding the parsed flag.
	 */
	public Category(Parcel in)
	{
		boolean[] data = new boolean[1];

		m_CategoryId = in.readLong();
		m_sValue = in.readString();
		m_sName = in.readString();
		//noinspection deprecation
		in.readBooleanArray(data);
		m_blnIdParsed = data[0];
	}

	public String getValue()
	{
		return m_sValue;
	}

	public long getId()
	{
		return m_CategoryId;
	}

	/**
	 * The value is stored even when it is not numeric; in that case the id and parsed flag keep
	 * their earlier state, so "abc" on a new object leaves the id at -1.
	 */
	public void setValue(String sValue)
	{
		m_sValue = sValue;
		try
		{
			m_CategoryId = Long.parseLong(sValue);
			m_blnIdParsed = true;
		}
		catch (Exception ignored)
		{
		}
	}

	public void setName(String sName)
	{
		m_sName = sName;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public void appendTo(String sParentName, String sIdElementName, StringBuilder sbXml, boolean blnIncludeName)
	{
		// When the name is excluded, an empty Name element is still written.
		String sName = blnIncludeName? m_sName: "";

		sbXml.append(XmlUtil.openTag(sParentName));
		sbXml.append(XmlUtil.wrapElement(sIdElementName, m_sValue));
		sbXml.append(XmlUtil.wrapElement("Name", sName));
		sbXml.append(XmlUtil.wrapEndTag(sParentName));
	}

	@Override
	public boolean equals(Object o)
	{
		if (o == null)
		{
			return false;
		}
		else if (o == this)
		{
			return true;
		}
		else if (o instanceof Category)
		{
			return (((Category) o).getValue().equals(m_sValue));
		}
		return false;
	}

	@Override
	public String getName()
	{
		return this.m_sName;
	}

	@Override
	public int hashCode()
	{
		int hash = 31;
		// Depends only on the value, matching equals: 31 * 5 + value.hashCode() gives 155 plus the
		// string's hash.
		hash = hash * 5 + m_sValue.hashCode();
		return hash;
	}

	@Override
	public String toString()
	{
		return m_sName;
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeLong(m_CategoryId);
		out.writeString(m_sValue);
		out.writeString(m_sName);
		out.writeBooleanArray(new boolean[]{m_blnIdParsed});
	}

	@Override
	public void parseXml(XmlPullParser parser, String sItemName) throws IOException, XmlPullParserException
	{
		int intEventType = parser.next();
		// Loops until the end of the element named sItemName; Index, Value, ID and ObjectID all
		// set the value, so a later one overwrites an earlier one.
		while (XmlUtil.isInElement(parser, intEventType, sItemName))
		{
			if (intEventType == XmlPullParser.START_TAG)
			{
				String sElementName = XmlUtil.getLocalName(parser);
				if (sElementName.equals("Index") || sElementName.equals("Value") || sElementName.equals("ID") || sElementName.equals("ObjectID"))
				{
					this.setValue(parser.nextText());
				}
				else if (sElementName.equals("Name"))
				{
					this.setName(parser.nextText());
				}
			}
			intEventType = parser.next();
		}
	}
}
