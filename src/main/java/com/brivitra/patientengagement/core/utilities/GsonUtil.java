/*
 * Supplies a Gson instance and adapters for the server's JSON conventions: dates as
 * /Date(millis[+-hhmm])/ text with an ISO-8601 fallback, colors as hex strings, and maps sent as
 * arrays of Key/Value objects. createGson registers the date reader and writer and the
 * AdjustedLocalDate reader. All date reading goes through parseDate, which keeps the instant as
 * sent or, for AdjustedLocalDate, shifts it by the embedded offset. ColorJsonAdapter and
 * ListToMapAdapter are not registered in createGson, so they take effect only where callers attach
 * them, and ListToMapAdapter itself calls createGson for each key and value.
 */
package com.brivitra.patientengagement.core.utilities;

import android.graphics.Color;

import com.brivitra.patientengagement.core.model.AdjustedLocalDate;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GsonUtil
{
    static Date readDate(JsonElement jsonElement) {
        return GsonUtil.readDateWithoutOffset(jsonElement);
    }

    /**
     * When taintedWithOffset is true the /Date offset is applied; when false the offset is
     * ignored, exactly as in readDate.
     */
    static Date readDateWithOffset(JsonElement jsonElement, boolean taintedWithOffset) {
        return GsonUtil.parseDate(jsonElement, taintedWithOffset);
    }

    private static Date readDateWithoutOffset(JsonElement jsonElement) {
        return GsonUtil.parseDate(jsonElement, false);
    }

    private static Date parseDate(JsonElement jsonElement, boolean taintedWithOffset)
    {
        // example date string: "\/Date(1536559200000-0500)\/"
        Matcher matcher = Pattern.compile("\\\\?/Date\\((([+-])?\\d+)(([+-]\\d{2})(\\d{2}))?\\)\\\\?/")
                .matcher(jsonElement.getAsJsonPrimitive().getAsString());
        // In the regex, group 1 is the signed millisecond count, group 4 the signed two-digit hour
        // offset and group 5 its minutes; the backslashes before the slashes are optional, so
        // escaped and plain forms both match. Text of any other shape is parsed as
        // yyyy-MM-dd'T'HH:mm:ssZ, whose Z needs a numeric offset such as -0500, and text matching
        // neither format becomes a JsonParseException.
        if (!matcher.matches())
        {
            SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);
            try {
                return isoDateFormat.parse(jsonElement.getAsString());
            } catch (ParseException e) {
                throw new JsonParseException(e);
            }

        }

        // matches() consumed the whole string, so replacing that single match with $1 leaves only
        // the millisecond digits, including an optional sign that Long.valueOf accepts.
        long milliseconds = Long.valueOf(matcher.replaceAll("$1"));
        if (taintedWithOffset)
        {
            String hourDifference = matcher.replaceAll("$4");
            String minuteDifference = matcher.replaceAll("$5");
            if (hourDifference != null && minuteDifference != null
                    && !hourDifference.isEmpty() && !minuteDifference.isEmpty())
            {
                int hourInt = Integer.parseInt(hourDifference);
                int minuteInt = Integer.parseInt(minuteDifference);
                // The minutes take the sign of the hour so both parts shift the same way: -0530
                // gives -5 hours and -30 minutes.
                minuteInt = hourInt < 0 ? minuteInt * -1 : minuteInt;
                // Two-digit hours keep this within int range, since 99 hours is 356,400,000 ms.
                int adjustment = (hourInt * 60 * 60 * 1000) + (minuteInt * 60 * 1000);
                // Example for 1536559200000-0500: the adjustment is -18,000,000. On a device at
                // UTC the result is 1536541200000, so the device shows the wall-clock time written
                // in the source offset, and on a device already at -0500 the value is unchanged.
                // The device offset is taken at that instant, so daylight saving is included.
                milliseconds = milliseconds + adjustment - Calendar.getInstance().getTimeZone().getOffset(milliseconds);
            }
        }

        return new Date(milliseconds);
    }

    private static class DateDeserializer implements JsonDeserializer
    {
        @Override
        public Date deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context)
        {
            return GsonUtil.readDate(jsonElement);
        }
    }

    private static class AdjustedLocalDateDeserializer implements JsonDeserializer
    {
        @Override
        public AdjustedLocalDate deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context)
        {
            // Wraps the offset-adjusted Date, whereas plain Date fields keep the raw instant.
            return new AdjustedLocalDate(GsonUtil.readDateWithOffset(jsonElement, true));
        }
    }

    private static class DateSerializer implements JsonSerializer<Date>
    {
        /**
         * Gson invokes this call-back method during serialization when it encounters a field of the
         * specified type.
         *
         * <p>In the implementation of this call-back method, you should consider invoking
         * {@link JsonSerializationContext#serialize(Object, Type)} method to create
         * JsonElements for any non-trivial field of the {@code src} object. However, you should never
         * invoke it on the {@code src} object itself since that will cause an infinite loop
         * (Gson will call your call-back method again).</p>
         *
         * @param src       the object that needs to be converted to Json.
         * @param typeOfSrc the actual type (fully genericized version) of the source object.
         * @return a JsonElement corresponding to the specified object.
         */
        public JsonElement serializeDate(Date src, Type typeOfSrc, JsonSerializationContext context)
        {
            // Writes only the millisecond count, with no offset and no escaped slashes, a form
            // parseDate reads back because its backslashes are optional.
            return new JsonPrimitive(String.format("/Date(%s)/", src.getTime()));
        }

        @Override
        public JsonElement serialize(Date o, Type type, JsonSerializationContext jsonSerializationContext) {
            return serializeDate(o, type, jsonSerializationContext);
        }
    }

    public static Gson createGson()
    {
        GsonBuilder gsonBuilder = new GsonBuilder();

        // The deserializer here and the serializer on the next line supply reading and writing of
        // Date respectively.
        gsonBuilder.registerTypeAdapter(Date.class, new DateDeserializer());
        gsonBuilder.registerTypeAdapter(Date.class, new DateSerializer());
        gsonBuilder.registerTypeAdapter(AdjustedLocalDate.class, new AdjustedLocalDateDeserializer());

        // Keeps characters such as <, >, = and & literal in the output rather than writing them as
        // Unicode escapes.
        gsonBuilder.disableHtmlEscaping();

        return gsonBuilder.create();
    }

    public static class ColorJsonAdapter implements JsonDeserializer
    {

        /**
         * Parse the HexColor from a String converting it to an int.
         *
         * @param colorString a color in the form #RRGGBB or #AARRGGBB
         * @return the color as an int
         */
        private static int parseHexColor(String colorString) {
            char char0 = colorString.charAt(0);
            if (char0 == '#') {
                // Use a long to avoid rollovers on #ffXXXXXX
                long color = Long.parseLong(colorString.substring(1), 16);
                // A 7-character #RRGGBB string is given full opacity: #336699 becomes 0xFF336699,
                // which the int cast turns into -13408615. A 9-character string keeps its own
                // alpha, and any other length is rejected after the digits have parsed.
                if (colorString.length() == 7) {
                    // Set the alpha value
                    color |= 0x00000000ff000000;
                } else if (colorString.length() != 9) {
                    throw new IllegalArgumentException("Unknown color");
                }
                return (int) color;
            }
            throw new IllegalArgumentException("Unknown color");
        }

        public static int parseColor(String colorString) {
            // Blank or null text yields Color.TRANSPARENT instead of an exception.
            if (StringUtils.isBlank(colorString)) {
                return Color.TRANSPARENT;
            }

            try {
                // Color.parseColor accepts hex forms and named colors. Any runtime failure falls
                // back to parseHexColor, where a non-hex digit ends as a NumberFormatException
                // from Long.parseLong and an unsupported length or missing # as an
                // IllegalArgumentException.
                return Color.parseColor(colorString);
            }
            catch (Exception ex) {
                if (ex instanceof RuntimeException) {
                    return parseHexColor(colorString);
                }
                throw ex;
            }
        }

        @Override
        public Integer deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context) {
            return parseColor(jsonElement.getAsString());
        }
    }

    /**
     * Converts between a Map and a JSON array of objects that each hold a key field and a value
     * field. The field names come from the two public getters, so a subclass can override them for
     * other wire names.
     */
    public static class ListToMapAdapter<K, V> implements JsonDeserializer<Map<K, V>>, JsonSerializer<Map<K, V>> {

        public String getKeyFieldName() {
            return "Key";
        }

        public String getValueFieldName() {
            return "Value";
        }


        @Override
        public JsonElement serialize(Map o, Type type,
                                         JsonSerializationContext jsonSerializationContext) {
            return serializeMap(o, type, jsonSerializationContext);
        }

        @Override
        public Map<K, V> deserialize(JsonElement jsonElement, Type type,
                                     JsonDeserializationContext jsonDeserializationContext) {
            // Anything other than an array, including a JSON object, deserializes to null rather
            // than an empty map.
            Map<K, V> map = null;

            if (jsonElement instanceof JsonArray) {
                JsonArray jsonArray = (JsonArray)jsonElement;
                map = new HashMap<K, V>();

                for (JsonElement e : jsonArray) {
                    // Non-object entries and objects missing either field are skipped. A repeated
                    // key keeps the last value because HashMap.put replaces it, so two entries
                    // with key a and values 1 then 2 give a=2.
                    if (e instanceof JsonObject) {
                        JsonObject jsonObject = (JsonObject)e;

                        // Get the key value
                        JsonElement keyElement = jsonObject.get(getKeyFieldName());

                        // Get the value
                        JsonElement valueElement = jsonObject.get(getValueFieldName());

                        // If something's wrong with the data just move on
                        if(keyElement != null && valueElement != null) {
                            // The target type must be parameterized, such as Map<String, Integer>;
                            // a raw Map type makes this cast throw ClassCastException.
                            ParameterizedType parameterizedType = (ParameterizedType) type;

                            // Get the generic types;
                            Type keyType = parameterizedType.getActualTypeArguments()[0];
                            Type valueType = parameterizedType.getActualTypeArguments()[1];

                            // Keys and values are decoded by a new createGson instance, built
                            // again for every key and every value. Only the adapters registered
                            // there apply, not those of the Gson that invoked this adapter.
                            K key = GsonUtil.createGson().fromJson(keyElement, keyType);
                            V value = GsonUtil.createGson().fromJson(valueElement, valueType);

                            // Set the keyed value
                            map.put(key, value);
                        }
                    }
                }
            }

            return map;
        }

        public JsonElement serializeMap(Map map, Type type, JsonSerializationContext jsonSerializationContext) {
            JsonArray list = new JsonArray();

            // A null map passed here produces an empty array rather than JSON null.
            if(map != null) {
                for (Object key : map.keySet()) {
                    Object value = map.get(key);

                    JsonObject jsonObject = new JsonObject();
                    // Each key and value is written by a new createGson instance, so a Date inside
                    // uses the /Date(...)/ form. Entry order follows the map's key set.
                    jsonObject.add(getKeyFieldName(), GsonUtil.createGson().toJsonTree(key));
                    jsonObject.add(getValueFieldName(), GsonUtil.createGson().toJsonTree(value));
                    list.add(jsonObject);
                }
            }

            return list;
        }
    }
}
