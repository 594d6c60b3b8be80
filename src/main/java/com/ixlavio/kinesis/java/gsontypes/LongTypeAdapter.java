/*
 * Gson adapter that reads a Long and never returns null. Null, blank and unparsable text become 0,
 * a boolean becomes 1 or 0, and decimal text is truncated. Writing emits the number, or JSON null
 * for a null Long.
 */
package com.ixlavio.kinesis.java.gsontypes;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Reads a Long that the backend may send as a number, a numeric string, an empty string or null;
 * anything unreadable becomes 0L.
 */
public class LongTypeAdapter extends TypeAdapter<Long> {

    @Override
    public void write(JsonWriter out, Long value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            out.value(value.longValue());
        }
    }

    @Override
    public Long read(JsonReader in) throws IOException {
        JsonToken token = in.peek();
        if (token == JsonToken.NULL) {
            in.nextNull();
            return 0L;
        }
        if (token == JsonToken.BOOLEAN) {
            return in.nextBoolean() ? Long.valueOf(1) : 0L;
        }
        // nextString also accepts a JSON number token, so 42 and "42" both arrive here as text.
        String text = in.nextString().trim();
        if (text.isEmpty()) {
            return 0L;
        }
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            try {
                // The cast truncates toward zero, so "-2.9" gives -2, and "NaN" gives 0.
                return (long) Double.parseDouble(text);
            } catch (NumberFormatException ignored) {
                return 0L;
            }
        }
    }
}
