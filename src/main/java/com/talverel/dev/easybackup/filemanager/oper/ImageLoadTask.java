package com.talverel.dev.easybackup.filemanager.oper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

/**
 * Decodes a small thumbnail (about 48 dp) of the image file it is executed with, off the main
 * thread, and sets it on the view.
 */
public class ImageLoadTask extends AsyncTask<String, Void, Bitmap>
{
    private final ImageView mView;
    private final int mSize;

    public ImageLoadTask(Context context, ImageView view)
    {
        mView = view;
        mSize = (int) (48 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected Bitmap doInBackground(String... paths)
    {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(paths[0], opts);
        opts.inSampleSize = Math.max(1, Math.min(opts.outWidth, opts.outHeight) / mSize);
        opts.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(paths[0], opts);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap)
    {
        if (bitmap != null)
        {
            mView.setImageBitmap(bitmap);
        }
    }
}
