// Stand-in for the image cropper library's CropImageActivity (not served as a jar): crops the
// given image at once, centred, to the asked aspect ratio, writes it to the cache dir and returns
// its Uri (RESULT_OK), or the error (result 204).
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class CropImageActivity extends Activity {

    private static final int MAX_SIDE = 2048;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        try {
            Bitmap source = decode(in.getData());
            int width = source.getWidth();
            int height = source.getHeight();
            int aspectX = in.getIntExtra("aspectX", 0);
            int aspectY = in.getIntExtra("aspectY", 0);
            if (in.getBooleanExtra("fixAspectRatio", false) && aspectX > 0 && aspectY > 0) {
                // The crop here needs no user input, while the cropper library lets the user move
                // and resize the crop window. For example, a 4000×3000 source at a fixed 1:1 ratio
                // has 4000·1 > 3000·1, so its width becomes 3000 and 500 pixels are cut from each
                // side.
                if ((long) width * aspectY > (long) height * aspectX)
                    width = (int) ((long) height * aspectX / aspectY);
                else
                    height = (int) ((long) width * aspectY / aspectX);
            }
            Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2,
                    (source.getHeight() - height) / 2, Math.max(width, 1), Math.max(height, 1));
            Bitmap.CompressFormat format = Bitmap.CompressFormat.valueOf(in.hasExtra("format") ? in.getStringExtra("format") : "JPEG");
            File out = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + (format == Bitmap.CompressFormat.PNG ? ".png" : ".jpg"));
            FileOutputStream fos = new FileOutputStream(out);
            cropped.compress(format, in.getIntExtra("quality", 90), fos);
            fos.close();
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(out)));
        } catch (Exception ex) {
            setResult(204, new Intent().putExtra(CropImage.EXTRA_ERROR, ex));
        }
        finish();
    }

    private Bitmap decode(Uri uri) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream bounds = getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(bounds, null, options);
        bounds.close();
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE)
            sample *= 2;
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        InputStream pixels = getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(pixels, null, options);
        pixels.close();
        if (bitmap == null)
            throw new IllegalArgumentException("Cannot decode " + uri);
        return bitmap;
    }
}
