/*
 * Holds one shared Gson that serialises only @Expose fields, writes and reads java.util.Date as
 * UTC text through DateHelper, and carries Pattern values as their regex source. Both adapters
 * pass JSON null through in each direction, and callers reach the instance through getInstance.
 */
package com.belnovel.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * The one Gson the SDK reads and writes its JSON with: only @Expose fields, dates as UTC text.
 */
public final class GsonUtil {

    /**
     * Built once when the class loads and shared by all callers; Gson instances are thread-safe,
     * and each date conversion builds its own formatter, so no formatter is shared between
     * threads.
     */
    private static final Gson INSTANCE = new GsonBuilder()
            .excludeFieldsWithoutExposeAnnotation()
            .registerTypeAdapter(Date.class, new TypeAdapter<Date>() {
                @Override
                public void write(JsonWriter out, Date value) throws IOException {
                    if (value == null) {
                        out.nullValue();
                    } else {
                        out.value(DateHelper.generateUTCDateFormatter().format(value));
                    }
                }

                @Override
                public Date read(JsonReader in) throws IOException {
                    // The null token must be consumed with nextNull before returning, or the
                    // reader stays on it and the next read fails.
                    if (in.peek() == JsonToken.NULL) {
                        in.nextNull();
                        return null;
                    }
                    String text = in.nextString();
                    try {
                        // Text such as 2024-03-01T12:00:00.000Z parses, but text without
                        // milliseconds, such as 2024-03-01T12:00:00Z, fails at the expected dot
                        // and surfaces as a JsonParseException.
                        return DateHelper.generateUTCDateFormatter().parse(text);
                    } catch (ParseException e) {
                        throw new JsonParseException("Not a UTC date: " + text, e);
                    }
                }
            })
            // Peripheral name patterns travel as their regex text.
            .registerTypeAdapter(Pattern.class, new TypeAdapter<Pattern>() {
                @Override
                public void write(JsonWriter out, Pattern value) throws IOException {
                    if (value == null) {
                        out.nullValue();
                    } else {
                        out.value(value.pattern());
                    }
                }

                @Override
                public Pattern read(JsonReader in) throws IOException {
                    if (in.peek() == JsonToken.NULL) {
                        in.nextNull();
                        return null;
                    }
                    // Every pattern read here is case-insensitive, including for non-ASCII
                    // letters, whatever flags it was written with, because write keeps only the
                    // regex text and flags do not survive a round trip.
                    return Pattern.compile(in.nextString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
                }
            })
            .create();

    private GsonUtil() {
    }

    public static Gson getInstance() {
        return INSTANCE;
    }
}
