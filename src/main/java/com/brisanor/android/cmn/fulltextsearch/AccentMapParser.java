/*
 * Reads a JSON asset and turns it either into a JSONObject or into a SparseIntArray of integer
 * keys to integer values. Both public methods share loadJSONFromAssets and report any read or
 * parse failure by returning null rather than throwing.
 */
package com.brisanor.android.cmn.fulltextsearch;

import android.content.Context;
import android.util.SparseIntArray;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class AccentMapParser {

    /**
     * Each key is parsed as an int and its value is read with getInt, so {"233": 101} stores 233
     * -> 101; a single non-integer value makes the whole result null.
     */
    public static SparseIntArray parse(Context context, String jsonPath) {
        String jsonStr = loadJSONFromAssets(context, jsonPath);
        if (jsonStr == null) {
            return null;
        }

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        SparseIntArray accentMap = new SparseIntArray();
        String num;
        Iterator<String> keys = jsonObject.keys();

        while (keys.hasNext()) {
            num = keys.next();
            try {
                accentMap.put(Integer.valueOf(num), jsonObject.getInt(num));
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        return accentMap;
    }

    /**
     * Unlike parse, this catches every exception and prints nothing.
     */
    public static JSONObject parseToJsonObject(Context context, String jsonPath) {
        String jsonStr = loadJSONFromAssets(context, jsonPath);
        if (jsonStr == null) {
            return null;
        }
        try {
            return new JSONObject(jsonStr);
        } catch (Exception e) {
            return null;
        }
    }

    private static String loadJSONFromAssets(Context context, String jsonPath) {
        String json;
        try {
            InputStream is = context.getAssets().open(jsonPath);

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            // The bytes are decoded with the platform default charset.
            json = new String(buffer, Charset.defaultCharset());
        } catch (Exception ex) {
            return null;
        }
        return json;
    }
}
