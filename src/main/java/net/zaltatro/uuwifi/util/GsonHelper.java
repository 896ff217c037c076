/*
 * Lazily creates one shared wrapper under a class lock; fromJson parses JSON into the given class
 * with a default Gson instance.
 */
package net.zaltatro.uuwifi.util;

import com.google.gson.Gson;

public class GsonHelper {

    private static GsonHelper instance = null;

    public static GsonHelper getInstance() {
        synchronized (GsonHelper.class) {
            if (instance == null) {
                instance = new GsonHelper();
            }

            return instance;
        }
    }

    private Gson gson;

    private GsonHelper() {

        gson = new Gson();
    }

    public <T> T fromJson(String json, Class<T> classOfT) {
        if (gson == null) {
            gson = new Gson();
        }

        return gson.fromJson(json, classOfT);
    }

}
