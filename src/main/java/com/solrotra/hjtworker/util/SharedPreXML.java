/*
 * Wraps one SharedPreferences file opened in private mode, with typed getters that fall back to
 * fixed defaults and setters that each open an editor, write, and commit synchronously. The
 * single-key setters save one value per commit. The array, JSON and object setters put several
 * keys through one editor, so all of them land in a single commit.
 */
package com.solrotra.hjtworker.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class SharedPreXML {

    private SharedPreferences sp = null;

    /**
     * Opens the file named by Constants.COOKIE_STORE_XML; the two-argument constructor lets the
     * caller choose the file name instead.
     */
    public SharedPreXML(Context context) {
        sp = context.getSharedPreferences(Constants.COOKIE_STORE_XML,
                Context.MODE_PRIVATE);
    }

    public SharedPreXML(Context mContext, String xmlName) {
        sp = mContext.getSharedPreferences(xmlName,
                Context.MODE_PRIVATE);
    }

    /**
     * The one-argument getters read a missing key as "", 0, 0L, 0f or false. If a key was stored
     * under a different type, SharedPreferences throws ClassCastException.
     */
    public String getString(String tag) {
        return getString(tag, "");
    }

    public String getString(String tag, String defVal) {
        return sp.getString(tag, defVal);
    }

    public Integer getInt(String tag) {
        return getInt(tag, 0);
    }

    /**
     * Both the default and the result are boxed, so a null default is unboxed on the way into
     * SharedPreferences and throws NullPointerException.
     */
    public Long getLong(String tag, Long defVal) {
        return sp.getLong(tag, defVal);
    }

    public Long getLong(String tag) {
        return getLong(tag, 0L);
    }

    public Integer getInt(String tag, int defVal) {
        return sp.getInt(tag, defVal);
    }

    public float getFloat(String tag) {
        return getFloat(tag, 0f);
    }

    public float getFloat(String tag, float defVal) {
        return sp.getFloat(tag, defVal);
    }

    public boolean getBoolean(String tag) {
        return getBoolean(tag, false);
    }

    public boolean getBoolean(String tag, boolean defVal) {
        return sp.getBoolean(tag, defVal);
    }

    /**
     * commit() writes to disk on the calling thread, and its success flag is discarded.
     */
    public void setString(String tag, String value) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(tag, value);
        editor.commit();
    }

    /**
     * Copies each named key from the JSON object under the same key. JSONObject.getString throws
     * if a key is absent, and because commit runs only after the loop, nothing from that call is
     * saved.
     */
    public void setString(JSONObject jsonObject, String... tag)throws JSONException {
        SharedPreferences.Editor editor = sp.edit();
        for (String value:tag) {
            editor.putString(value, jsonObject.getString(value));
        }
        editor.commit();
    }

    public void setInt(String tag, int value) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(tag, value);
        editor.commit();
    }

    public void setLong(String tag, Long value) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(tag, value);
        editor.commit();
    }

    public void setBoolean(String tag, boolean value) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(tag, value);
        editor.commit();
    }

    public void setFloat(String tag, float value) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putFloat(tag, value);
        editor.commit();
    }

    /**
     * Pairs tag[i] with value[i]. The value array must be at least as long as tag, or the loop
     * throws before anything is committed.
     */
    public void setString(String[] tag, String[] value) {
        SharedPreferences.Editor editor = sp.edit();
        for (int i = 0; i < tag.length; i++) {
            editor.putString(tag[i], value[i]);
        }
        editor.commit();
    }

    /**
     * Only String, Integer and Boolean values are written; any other type, including null, is
     * skipped without error. Integers and booleans are turned into text with toString and then
     * parsed back.
     */
    public void setObject(String[] tag, Object[] value) {
        SharedPreferences.Editor editor = sp.edit();
        for (int i = 0; i < tag.length; i++) {
            if (value[i] instanceof String) {
                editor.putString(tag[i], value[i].toString());
            } else if (value[i] instanceof Integer) {
                editor.putInt(tag[i], Integer.valueOf(value[i].toString()));
            } else if (value[i] instanceof Boolean) {
                editor.putBoolean(tag[i],
                        Boolean.parseBoolean(value[i].toString()));
            }
        }
        editor.commit();
    }

    // 删除表识符
    public void removeTag(String tag) {
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(tag);
        editor.commit();
    }

}
