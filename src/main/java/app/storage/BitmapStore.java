/*
 * Stores bitmaps and a few user settings in one private SharedPreferences file named after the
 * app's package. putBitmap turns a bitmap into PNG bytes and then a Base64 string, and getBitmap
 * reverses both steps for the same key. The other methods save and read a list position and a
 * data-collection flag. Every write uses apply, so it is queued to disk in the background while
 * reads see the new value at once.
 */
package app.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap Store Object;
 * Just a helper class
 */
public class BitmapStore {
    private SharedPreferences prefs;

    public BitmapStore(Context context) {
        this.prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public void putBitmap(String key, Bitmap bitmap) {
        String encodedBitmap = encodeBitmap(bitmap);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, encodedBitmap);
        editor.apply();
    }

    public Bitmap getBitmap(String key) {
        // A missing key falls back to an empty string; when the bytes cannot be decoded,
        // BitmapFactory returns null instead of throwing.
        return decodeBitmap(prefs.getString(key, ""));
    }

    private String encodeBitmap(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect and the image is stored exactly.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayBitmapStream);
        return Base64.encodeToString(byteArrayBitmapStream.toByteArray(), Base64.DEFAULT);
    }

    private Bitmap decodeBitmap(String encodedString) {
        byte[] bitmapBytes = Base64.decode(encodedString, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);
    }

    public void savePackageLastSeenByUser(int position) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("position", position);
        editor.apply();
    }

    public int getPackageLastSeenByUser() {
        // Returns 0 until a position has been saved.
        return prefs.getInt("position", 0);
    }

    public void saveUserAllowCollectData(boolean allowCollectData) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("collect_data", allowCollectData);
        editor.apply();
    }

    public boolean userAllowCollectData() {
        // Defaults to true, so collection counts as allowed until false is saved.
        return prefs.getBoolean("collect_data", true);
    }
}
