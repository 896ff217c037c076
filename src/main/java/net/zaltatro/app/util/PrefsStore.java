/*
 * Wraps SharedPreferences for strings, ints and Java-serialized objects kept as Base64 text.
 * Methods that take prefFile use that named file, while setInt, getInt, setObject and getObject
 * always use the fixed file "common_name". So a value stored by putObject can only be read by
 * getObjectFrom with the same file, and one stored by setObject only by getObject. Writes go
 * through apply, so the in-memory value changes at once and the disk write happens in the
 * background.
 */
package net.zaltatro.app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class PrefsStore {
	private static final String TAG = PrefsStore.class.getSimpleName();

    public static void putString(String prefFile, String key, String value) {
        SharedPreferences sharedPreferences = AppInfo.getAppContext().getSharedPreferences(prefFile, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(key, value).apply();
    }

    /**
     * The third argument is the default, returned when the key is absent.
     */
    public static String getString(String prefFile, String key, String value) {
        SharedPreferences sharedPreferences = AppInfo.getAppContext().getSharedPreferences(prefFile, Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, value);
    }

    public static void setInt(String key, int value) {
        SharedPreferences sharedPreferences = AppInfo.getAppContext().getSharedPreferences("common_name", Context.MODE_PRIVATE);
        sharedPreferences.edit().putInt(key, value).apply();
    }

    public static int getInt(String key, int value) {
        SharedPreferences sharedPreferences = AppInfo.getAppContext().getSharedPreferences("common_name", Context.MODE_PRIVATE);
        return sharedPreferences.getInt(key, value);
    }

    public static void setObject(String key, Object object) {
        SharedPreferences sharedPreferences = AppInfo.getAppContext().getSharedPreferences("common_name", Context.MODE_PRIVATE);
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try {
            // The object and everything it references must be Serializable; otherwise writeObject
            // throws NotSerializableException, an IOException, which is caught, and nothing is
            // stored.
            ObjectOutputStream oo = new ObjectOutputStream(bo);
            oo.writeObject(object);
            // Base64.DEFAULT adds line breaks to long output; the readers decode with the same
            // flag, which accepts them.
            String encryptObject = new String(Base64.encode(bo.toByteArray(), Base64.DEFAULT));
            sharedPreferences.edit().putString(key, encryptObject).apply();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //put object into a perfFile
    public static void putObject(String prefFile, String key, Object object) {
        SharedPreferences sharedPreferences = AppInfo.getAppContext().getSharedPreferences(prefFile, Context.MODE_PRIVATE);
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ObjectOutputStream oo = null;
        try {
            oo = new ObjectOutputStream(bo);
            oo.writeObject(object);
            String encryptObject = new String(Base64.encode(bo.toByteArray(), Base64.DEFAULT));
            sharedPreferences.edit().putString(key, encryptObject).apply();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                bo.close();
                if (oo != null) {
                    oo.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static <T> T getObject(String key) {
        // Returns null when the key is missing, holds an empty string, or fails to deserialize
        // with an IOException or ClassNotFoundException. The cast to T is unchecked, so a type
        // mismatch surfaces as a ClassCastException where the caller assigns the result.
        Object object = null;
        SharedPreferences sharedPreferences = AppInfo.getAppContext().getSharedPreferences("common_name", Context.MODE_PRIVATE);
        if (sharedPreferences.contains(key)) {
            String encryptObject = sharedPreferences.getString(key, null);
            if (!TextUtils.isEmpty(encryptObject)) {
                // Base64 text is ASCII, so decoding its bytes gives the same result as decoding
                // the String directly, as getObjectFrom does.
                byte[] objectString = Base64.decode(encryptObject.getBytes(), Base64.DEFAULT);
                ByteArrayInputStream bi = new ByteArrayInputStream(objectString);
                ObjectInputStream oi = null;
                try {
                    oi = new ObjectInputStream(bi);
                    object = oi.readObject();
                } catch (IOException | ClassNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        bi.close();
                        if (oi != null) {
                            oi.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Log.d(TAG, "preference util get object string null");
            }
        }
        return (T) object;
    }

    //取出对应perfFile中的obj对象
    public static <T> T getObjectFrom(String prefFile, String key) {
        // Same decoding and null cases as getObject, read from the named file.
        Object object = null;
        SharedPreferences sharedPreferences = AppInfo.getAppContext().getSharedPreferences(prefFile, Context.MODE_PRIVATE);
        if (sharedPreferences.contains(key)) {
            String encryptObject = sharedPreferences.getString(key, null);
            if (!TextUtils.isEmpty(encryptObject)) {
                byte[] objectString = Base64.decode(encryptObject, Base64.DEFAULT);
                ByteArrayInputStream bi = new ByteArrayInputStream(objectString);
                ObjectInputStream oi = null;
                try {
                    oi = new ObjectInputStream(bi);
                    object = oi.readObject();
                } catch (IOException | ClassNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        bi.close();
                        if (oi != null) {
                            oi.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Log.d(TAG, "preference util get object string null");
            }
        }
        return (T) object;
    }

}
