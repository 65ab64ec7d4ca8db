package app.imageloader;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.radio.maghreb.R;

/**
 * Shows images by address through Glide, with the grey app icon while one loads or when it
 * cannot be had.
 */
public class ImageLoader {

    private static ImageLoader instance;
    private final Context context;

    private ImageLoader(Context context) {
        // The application context is kept because the instance is static and would otherwise hold
        // an activity after it is gone.
        this.context = context.getApplicationContext();
    }

    /**
     * The first caller's context is used for good; later arguments are ignored.
     */
    public static ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context);
        }
        return instance;
    }

    public void DisplayImage(String url, ImageView imageView) {
        // The same grey icon covers both loading and failure.
        Glide.with(context).load(url).placeholder(R.drawable.app_icon_grey).error(R.drawable.app_icon_grey).into(imageView);
    }
}
