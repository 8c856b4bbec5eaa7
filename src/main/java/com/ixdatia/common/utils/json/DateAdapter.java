/*
 * Gson adapter that writes a Date as ServerProtocol's long date string and parses it back with the
 * matching ServerProtocol method. A null date is written as an empty string. Reading turns blank
 * text or the text "null" back into null, so both forms mean no date. Parse errors are wrapped in
 * JsonParseException because the checked ParseException cannot leave deserialize.
 */
package com.ixdatia.common.utils.json;

import com.ixdatia.common.protocol.ServerProtocol;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

public class DateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {
    public static DateAdapter Instance = new DateAdapter();

    @Override
    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        String res = "";
        if (src != null) {
            res = ServerProtocol.getLongDateString(src);
        }
        return new JsonPrimitive(res);
    }

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        try {
            String str = json.getAsString();
            return StringUtils.isBlank(str) || StringUtils.equals(str, "null") ? null : ServerProtocol.parseLongDateString(str);
        } catch (ParseException ex) {
            throw new JsonParseException(ex);
        }
    }
}
