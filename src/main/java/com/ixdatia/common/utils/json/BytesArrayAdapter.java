/*
 * Gson adapter that stores a BytesArray as one Base64 string and reads it back. It uses NO_WRAP in
 * both directions, so the text has no line breaks. Callers share the static Instance, and a JSON
 * null maps to a null BytesArray.
 */
package com.ixdatia.common.utils.json;

import android.util.Base64;

import com.ixdatia.common.utils.BytesArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class BytesArrayAdapter implements JsonSerializer<BytesArray>, JsonDeserializer<BytesArray> {

    private static final String TAG = "BytesArrayAdapter";

    public static BytesArrayAdapter Instance = new BytesArrayAdapter();
    @Override
    public JsonElement serialize(BytesArray src, Type typeOfSrc, JsonSerializationContext context) {
        return null == src ? new JsonPrimitive((String) null) : new JsonPrimitive(Base64.encodeToString(src.getBytes(), Base64.NO_WRAP));
    }

    @Override
    public BytesArray deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Any element other than JSON null goes through getAsString, so malformed Base64 fails
        // instead of yielding null.
        return json.isJsonNull() ? null : new BytesArray(Base64.decode(json.getAsString(), Base64.NO_WRAP));
    }
}
