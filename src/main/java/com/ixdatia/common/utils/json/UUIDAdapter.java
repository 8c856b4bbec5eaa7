/*
 * Gson deserializer that reads a UUID from its string form; only reading is handled, and blank
 * text or "null" gives null.
 */
package com.ixdatia.common.utils.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;

public class UUIDAdapter implements JsonDeserializer<UUID> {

    public static UUIDAdapter Instance = new UUIDAdapter();

    @Override
    public UUID deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        try {
            String str = json.getAsString();
            return StringUtils.isBlank(str) || StringUtils.equals(str, "null") ? null : UUID.fromString(str);
        } catch (Throwable ex) {
            throw new JsonParseException(ex);
        }
    }
}
