/*
 * Passes a log record through the base filter, then keeps it only if its log type is INFO,
 * WARNING, ERROR or FATAL. A kept record gets a UTC timestamp if it has none, plus a logType
 * property.
 */
package com.ixtazo.plugins.oslogger.engines.puree;

import com.google.gson.JsonObject;
import com.ixtazo.plugins.oslogger.enums.OSLogType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class OSPureeServerFilter extends OSPureeBaseFilter
{
    private final SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT );

    public OSPureeServerFilter()
    {
        // Setting UTC makes the literal 'Z' in the pattern true; otherwise local time would print
        // with a Z suffix.
        sdf.setTimeZone( TimeZone.getTimeZone( "UTC" ) );
    }

    @Override
    public JsonObject apply( JsonObject record )
    {
        record = super.apply( record );

        if ( record == null )
        {
            return null;
        }

        // logTypeIndex, from the base filter, is used as an ordinal into OSLogType.values().
        final OSLogType option = OSLogType.values()[logTypeIndex];

        if (
            !( option == OSLogType.INFO || option == OSLogType.WARNING || option == OSLogType.ERROR || option == OSLogType.FATAL )
        )
        {
            return null;
        }

        // An existing instant is kept; only records without one get the current time.
        if ( record.get( "instant" ) == null )
        {
            record.addProperty( "instant", sdf.format( new Date() ) );
        }

        record.addProperty( "logType", option.toString() );

        return record;
    }
}
