/*
 * Stand-in for the image loader com.a.a.u, which can't be had here: u.with(context) hands on to
 * Picasso, whose load(url).get() fetches a Bitmap.
 */
package com.a.a;

import android.content.Context;

import com.squareup.picasso.Picasso;

public class u {

    public static Picasso with(Context context) {
        return Picasso.with(context);
    }
}
