/*
 * Parses a tooltip list reply into TooltipResponse objects, each carrying an event code, subtype,
 * priority, key and text. On a success code the list is created even when "tooltips" is missing,
 * so callers get an empty list; on a failure code it stays null.
 */
package com.ixdatia.common.protocol;

import android.util.Log;

import com.ixdatia.common.AppCode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TooltipsResponse extends ServerResponse {

    public static final String TAG = "TooltipsResponse";

    /**
     * An inner, non-static class, so each instance is tied to an enclosing TooltipsResponse; the
     * constructor creates them with plain new from its own instance context.
     */
    public class TooltipResponse {
        public int EventCode;
        public int SubType;
        public int Priority;
        public String Key;
        public String Text;
    }

    public List<TooltipResponse> tooltips;

    /***
     {
        "code": 0,
        "message": "",
        "tooltips": [
            {
                "ec": 1,
                "st": 1,
                "p": 3,
                "key": "Podcast.Next.Header",
                "text": "abc"
            },
            ...
        ]
     }
     */

    public TooltipsResponse(String json_str) throws Throwable {
        super(json_str);

        if (AppCode.isOK(this.code)) {
            this.tooltips = new ArrayList<TooltipResponse>();

            if (this.json.has("tooltips")) {
                JSONArray json_array = this.json.getJSONArray("tooltips");
                for (int i = 0, len = json_array.length(); i < len; i++) {
                    JSONObject json = json_array.getJSONObject(i);
                    TooltipResponse obj = new TooltipResponse();

                    // Every field is read with a strict getter, so one entry missing any of ec,
                    // st, p, key or text throws and aborts the whole parse rather than skipping
                    // that entry.
                    obj.EventCode = json.getInt("ec");
                    obj.SubType = json.getInt("st");
                    obj.Priority = json.getInt("p");
                    obj.Key = json.getString("key");
                    obj.Text = json.getString("text");

                    this.tooltips.add(obj);
                    Log.d(TAG, obj.Key + "=" + obj.Text);
                }
            }

        }
    }

}
