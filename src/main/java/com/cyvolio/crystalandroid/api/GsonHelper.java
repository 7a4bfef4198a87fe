/*
 * Keeps one lazily built Gson and wraps its conversions so that any exception is printed and
 * turned into a null result. The instance reads and writes only @Expose fields, writes nulls
 * explicitly, formats dates as yyyy-MM-dd HH:mm and writes complex map keys as arrays.
 */
package com.cyvolio.crystalandroid.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public class GsonHelper {

    private static Gson gson;



    public static Gson getGsonInstance() {

        // Built on first use without synchronization, so two threads arriving together may each
        // build an instance, both configured the same way.
        if (gson == null) {

            GsonBuilder gsonBuilder = new GsonBuilder();

            // Fields without @Expose are skipped in both directions, so beans handled here must
            // annotate every field they need.
            gsonBuilder.excludeFieldsWithoutExposeAnnotation();

            gsonBuilder.enableComplexMapKeySerialization().setDateFormat("yyyy-MM-dd HH:mm");

            gsonBuilder.serializeNulls();



            gson = gsonBuilder.create();

        }

        return gson;

    }



    /**
     * Serializes src by its runtime class; returns null if Gson throws.
     */
    public static <T> String toJson(T src, Class<?> typeOfSrc) {

        String json = null;

        try {

            json = getGsonInstance().toJson(src);

        } catch (Exception e) {
        	e.printStackTrace();



        }

        return json;

    }



    /**
     * Returns null on any parse error, so callers must check the result before use.
     */
    public static <T> T fromJson(String json, Class<T> classOfT) {

        T value = null;

        try {

            value = getGsonInstance().fromJson(json, classOfT);

        } catch (Exception e) {
        	e.printStackTrace();

        }

        return value;

    }



    /**
     * Takes a full Type, such as the one from a TypeToken, for generic targets like lists; errors
     * give null here too.
     */
    public static <T> T fromJson(String json, Type typeOfT) {

        T value = null;

        try {

            value = getGsonInstance().fromJson(json, typeOfT);

        } catch (Exception e) {
        	e.printStackTrace();

        }

        return value;

    }



    public static <T> T fromJson(JsonElement json, Class<T> type) {

        T value = null;

        try {

            value = getGsonInstance().fromJson(json, type);

        } catch (Exception e) {
        	e.printStackTrace();

        }

        return value;

    }

}
