/*
 * Static helpers that read and write typed values in the app-private preferences file named by
 * HEY_TEA, plus one setter that writes a debug host into the package's default preferences file.
 * Every write opens an editor and commits synchronously, so the value is persisted when the call
 * returns; reads fall back to the caller's default when a key is absent.
 */
package com.dratezo.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class ShareUtil {
  public static final String HEY_TEA = "alrilix";
  public static void setHttpHost(Context ctx,String host){
    // packageName + "_preferences" is the file Android's PreferenceManager uses for default
    // preferences, separate from the HEY_TEA file, so clear and remove never touch this key.
    SharedPreferences prefs = ctx.getSharedPreferences(ctx.getApplicationInfo().packageName +"_preferences",
      Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString("debug_http_host", host);
    editor.commit();
  }
  public static void putLongValue(Context ctx, String key, long value) {
    SharedPreferences shpf = ctx.getSharedPreferences(HEY_TEA, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = shpf.edit();
    editor.putLong(key, value);
    editor.commit();
  }

  public static void putIntValue(Context ctx, String key, int value) {
    SharedPreferences shpf = ctx.getSharedPreferences(HEY_TEA, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = shpf.edit();
    editor.putInt(key, value);
    editor.commit();
  }

  public static void putStringValue(Context ctx, String key, String value) {
    SharedPreferences shpf = ctx.getSharedPreferences(HEY_TEA, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = shpf.edit();
    editor.putString(key, value);
    editor.commit();
  }

  public static void putBooleanValue(Context ctx, String key, boolean value) {
    SharedPreferences shpf = ctx.getSharedPreferences(HEY_TEA, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = shpf.edit();
    editor.putBoolean(key, value);
    editor.commit();
  }

  public static long getLongValue(Context ctx, String key, long defValue) {
    SharedPreferences shpf = ctx.getSharedPreferences(HEY_TEA, Context.MODE_PRIVATE);
    // If the key was stored with another type, e.g. putIntValue(ctx, "n", 5) followed by
    // getLongValue(ctx, "n", 0), SharedPreferences throws ClassCastException instead of returning
    // defValue.
    return shpf.getLong(key, defValue);
  }

  public static int getIntValue(Context ctx, String key, int defValue) {
    SharedPreferences shpf = ctx.getSharedPreferences(HEY_TEA, Context.MODE_PRIVATE);
    return shpf.getInt(key, defValue);
  }

  public static boolean getBooleanValue(Context ctx, String key, boolean defValue) {
    SharedPreferences shpf = ctx.getSharedPreferences(HEY_TEA, Context.MODE_PRIVATE);
    return shpf.getBoolean(key, defValue);
  }

  public static String getStringValue(Context ctx, String key, String defValue) {
    SharedPreferences shpf = ctx.getSharedPreferences(HEY_TEA, Context.MODE_PRIVATE);
    return shpf.getString(key, defValue);
  }

  public static void clear(Context ctx) {
    SharedPreferences shpf = ctx.getSharedPreferences(HEY_TEA, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = shpf.edit();
    editor.clear();
    editor.commit();
  }

  /**
   * Removing a key that is not stored leaves the file unchanged.
   */
  public static void remove(Context ctx, String key) {
    SharedPreferences shpf = ctx.getSharedPreferences(HEY_TEA, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = shpf.edit();
    editor.remove(key);
    editor.commit();
  }
}
