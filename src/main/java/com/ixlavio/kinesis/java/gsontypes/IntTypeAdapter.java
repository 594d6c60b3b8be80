/*
 * read peeks at the token type, turns booleans into 1 or 0, and parses text or numbers first as an
 * int, then as a double; write emits a plain number or JSON null.
 */
package com.ixlavio.kinesis.java.gsontypes;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Reads a Integer that the backend may send as a number, a numeric string, an empty string or null;
 * anything unreadable becomes 0.
 */
public class IntTypeAdapter extends TypeAdapter<Integer> {

    @Override
    public void write(JsonWriter out, Integer value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            out.value(value.intValue());
        }
    }

    @Override
    public Integer read(JsonReader in) throws IOException {
        JsonToken token = in.peek();
        if (token == JsonToken.NULL) {
            in.nextNull();
            return 0;
        }
        if (token == JsonToken.BOOLEAN) {
            return in.nextBoolean() ? Integer.valueOf(1) : 0;
        }
        // nextString also takes a NUMBER token and returns its text, so 12 and "12" both arrive
        // here.
        String text = in.nextString().trim();
        if (text.isEmpty()) {
            return 0;
        }
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            try {
                // Decimals are cut toward zero, so "12.7" gives 12, and values past the int range
                // saturate, so "3000000000" gives Integer.MAX_VALUE.
                return (int) Double.parseDouble(text);
            } catch (NumberFormatException ignored) {
                return 0;
            }
        }
    }
}
