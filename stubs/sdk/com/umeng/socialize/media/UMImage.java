// Stand-in for the UMeng social SDK (sign-in and sharing), which no registry serves: an image to share, by URL.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }
}
