/*
 * Builds a new Gson with default settings on every call; nothing is cached.
 */
package com.jalsavan.library.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonUtils {
    public static Gson getGson() {
        Gson gson = new GsonBuilder().create();
        return gson;
    }
}
