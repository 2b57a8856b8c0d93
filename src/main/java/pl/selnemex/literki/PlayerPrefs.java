/*
 * Static helpers that read and write strings and ints in the private "userdetails"
 * SharedPreferences file. The static context must be assigned before any call, because each method
 * dereferences it.
 */
package pl.selnemex.literki;

import android.content.Context;
import android.content.SharedPreferences;

public class PlayerPrefs {
	public static Context context;
	
	public static void SetString(String key, String value) {
		// Writes go through commit, which saves synchronously on the calling thread.
		SharedPreferences userDetails = context.getSharedPreferences("userdetails", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = userDetails.edit();
		edit.putString(key, value);
		edit.commit();
	}
	
	public static String GetString(String key, String defaultValue) {
		SharedPreferences userDetails = context.getSharedPreferences("userdetails", Context.MODE_PRIVATE);
		return userDetails.getString(key, defaultValue);
	}
	
	public static int GetInt(String key, int defaultValue) {
		SharedPreferences userDetails = context.getSharedPreferences("userdetails", Context.MODE_PRIVATE);
		return userDetails.getInt(key, defaultValue);
	}
	
	public static void SetInt(String key, int value) {
		SharedPreferences userDetails = context.getSharedPreferences("userdetails", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = userDetails.edit();
		edit.putInt(key, value);
		edit.commit();
	}
}
