// Stand-in for xUtils 2.x (com.lidroid.xutils), written for this project: loads an image URL on a
// background thread and shows it on the main thread, as the ImageView's bitmap or as the
// background of any other view (no cache, no configurable load/fail images).
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.util.LogUtils;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;

public class BitmapUtils {
    /** The last URI asked for per view (main thread only), so a recycled list row keeps its own image. */
    private static final Map<View, String> LATEST = new WeakHashMap<View, String>();
    private final Context context;

    public BitmapUtils(Context context) {
        this.context = context;
    }

    public <T extends View> void display(T container, String uri) {
        display(container, uri, null);
    }

    public <T extends View> void display(final T container, final String uri, final BitmapLoadCallBack<T> callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        LATEST.put(container, uri);
        HttpUtils.EXECUTOR.execute(() -> {
            final Bitmap bitmap = load(uri);
            main.post(() -> {
                if (!Objects.equals(LATEST.get(container), uri)) {
                    return;
                }
                if (callBack != null && bitmap != null) {
                    callBack.onLoadCompleted(container, uri, bitmap, new BitmapDisplayConfig(), BitmapLoadFrom.URI);
                } else if (callBack != null) {
                    callBack.onLoadFailed(container, uri, null);
                } else if (bitmap != null && container instanceof ImageView) {
                    ((ImageView) container).setImageBitmap(bitmap);
                } else if (bitmap != null) {
                    container.setBackground(new BitmapDrawable(context.getResources(), bitmap));
                }
            });
        });
    }

    private static Bitmap load(String uri) {
        try {
            URLConnection conn = new URL(uri).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            try (InputStream in = conn.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            LogUtils.e("image load failed: " + uri + ": " + e);
            return null;
        }
    }
}
