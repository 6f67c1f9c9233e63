/*
 * React Native creates one plain ImageView per instance and calls setSource whenever the prop
 * changes. The decoded drawable replaces the previous one, and a null source or a failed decode
 * clears the view.
 */
package com.dratezo.manager;

import android.graphics.ImageDecoder;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.ImageView;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.io.File;
import java.io.IOException;

/**
 * The native view "AlrilixGifView": shows the animated GIF at its source, a local file path or
 * file:// uri, and plays it.
 */
public class GifViewManager extends SimpleViewManager<ImageView> {

    @Override
    public String getName() {
        return "AlrilixGifView";
    }

    @Override
    protected ImageView createViewInstance(ThemedReactContext reactContext) {
        return new ImageView(reactContext);
    }

    @ReactProp(name = "source")
    public void setSource(ImageView view, String source) {
        if (source == null) {
            view.setImageDrawable(null);
            return;
        }
        String path = source.startsWith("file://") ? Uri.parse(source).getPath() : source;
        try {
            Drawable drawable;
            // From API 28, ImageDecoder turns an animated GIF into an AnimatedImageDrawable, which
            // plays only once started. Below API 28, createFromPath gives a still image, or null
            // when the file cannot be decoded.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                drawable = ImageDecoder.decodeDrawable(ImageDecoder.createSource(new File(path)));
            } else {
                drawable = Drawable.createFromPath(path);
            }
            view.setImageDrawable(drawable);
            if (drawable instanceof Animatable) {
                ((Animatable) drawable).start();
            }
        } catch (IOException e) {
            Log.w("GifViewManager", "Cannot decode " + source, e);
            view.setImageDrawable(null);
        }
    }
}
