/*
 * Supplies Gallery cells that show the product photos named by the "product_photo" field of each
 * JSON object, stretched to the given width and height. Each new cell is tagged with its URL
 * before it asks AsyncPictureLoader for the picture. A drawable returned at once is shown
 * directly; otherwise a loading placeholder stays until the callback finds the cell by its tag and
 * sets the loaded or the empty image.
 */
package com.Bralatro.iMeter.sketch.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.Bralatro.iMeter.sketch.R;
import com.Bralatro.iMeter.sketch.bean.AsyncPictureLoader;
import com.Bralatro.iMeter.sketch.util.Trace;

import org.json.JSONArray;
import org.json.JSONException;

public class GalleryAdapter extends BaseAdapter {
    private Context cx;
    private JSONArray imgArray;
    private int mGalleryBackground;
    private int mWidth, mHeight;
    private AsyncPictureLoader pictureLoader;

    public GalleryAdapter(Context c, JSONArray imgArr, int screen_width,
                          int screen_height) {
        this.cx = c;
        imgArray = imgArr;
        mWidth = screen_width;
        mHeight = screen_height;
        // Reads the first attribute of the Gallery styleable as the cell background, with 0 when
        // it is unset; the TypedArray is recycled straight after, as the framework requires.
        TypedArray typedArray = c.obtainStyledAttributes(R.styleable.Gallery);
        mGalleryBackground = typedArray.getResourceId(0, 0);
        typedArray.recycle();

        pictureLoader = new AsyncPictureLoader();
    }

    public int getCount() {
        return imgArray.length();
    }

    /**
     * Returns the position itself, not the JSON object at that position.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, final ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        // Only new cells are filled; a non-null convertView is returned as it is, with the picture
        // it already shows.
        if (imageView == null) {
            imageView = new ImageView(cx);
            String url = null;
            try {
                url = imgArray.getJSONObject(position).getString("product_photo");

                // The tag must be set before loading starts, because the callback finds the cell
                // with findViewWithTag(url); if no view under the parent has that tag, the result
                // is dropped.
                imageView.setTag(url);
                Drawable cacheImage = pictureLoader.loadDrawable(url, cx, false,
                        new AsyncPictureLoader.ImageCallback() {
                            public void imageLoaded(Drawable imageDrawable,
                                                    String imageUrl) {
                                ImageView imageViewByTag = (ImageView) parent
                                        .findViewWithTag(imageUrl);

                                if (imageViewByTag != null) {
                                    if (imageDrawable != null) {
                                        imageViewByTag.setImageDrawable(imageDrawable);
                                    } else {
                                        imageViewByTag.setImageResource(R.drawable.photo_empty);
                                    }
                                }
                            }
                        });
                // A null return means no picture is ready yet, so a placeholder shows until the
                // callback sets one.
                if (cacheImage == null) {
                    imageView.setImageResource(R.drawable.photo_load);
                } else {
                    imageView.setImageDrawable(cacheImage);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Trace.e("XX1异常+++++" + e.getMessage());
                imageView.setImageResource(R.drawable.icon_empty);
            }

            // FIT_XY stretches the picture to exactly mWidth by mHeight and ignores its aspect
            // ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setLayoutParams(new Gallery.LayoutParams(mWidth, mHeight));
            imageView.setBackgroundResource(mGalleryBackground);
        }
        return imageView;
    }

}
