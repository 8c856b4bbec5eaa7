/*
 * Gson adapter for UtcDate values that mirrors the Date adapter. Writing goes through
 * ServerProtocol.getLongDateString, with an empty string for null, while reading uses
 * parseLongUtcDateString. Blank text or "null" reads back as null, and parse errors become
 * JsonParseException because the checked ParseException cannot leave deserialize.
 */
package com.ixdatia.common.utils.json;

import com.ixdatia.common.protocol.ServerProtocol;
import com.ixdatia.common.utils.UtcDate;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.ParseException;

import org.apache.commons.lang.StringUtils;

public class UtcDateAdapter implements JsonSerializer<UtcDate>, JsonDeserializer<UtcDate> {
    public static UtcDateAdapter Instance = new UtcDateAdapter();

    @Override
    public JsonElement serialize(UtcDate src, Type typeOfSrc, JsonSerializationContext context) {
        String res = "";
        if (src != null) {
            res = ServerProtocol.getLongDateString(src);
        }
        return new JsonPrimitive(res);
    }

    @Override
    public UtcDate deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        try {
            String str = json.getAsString();
            // Writing and reading call different ServerProtocol methods, so a round trip depends
            // on parseLongUtcDateString accepting what getLongDateString produces.
            return StringUtils.isBlank(str) || StringUtils.equals(str, "null") ? null : ServerProtocol.parseLongUtcDateString(str);
        } catch (ParseException ex) {
            throw new JsonParseException(ex);
        }
    }
}
