/*
 * Crops a bitmap to its largest centered square and paints that square as an anti-aliased circle
 * on an ARGB_8888 bitmap, for use as a Glide transformation. The output bitmap comes from the
 * BitmapPool when one is free. The result is wrapped so that Glide can return it to the same pool.
 */
package com.dalbera.fakemessages.Utils.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

public class CropCircleTransformation implements Transformation<Bitmap> {

    private BitmapPool bitmapPool;

    public CropCircleTransformation(Context context) {
        this(Glide.get(context).getBitmapPool());
    }

    public CropCircleTransformation(BitmapPool pool) {
        this.bitmapPool = pool;
    }

    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.get();

        // The shorter side sets the square; a 200x300 source gives size 200, x 0 and y 50.
        int size = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squared = bitmapPool.get(size, size, Bitmap.Config.ARGB_8888);
        if (squared==null) {
            squared = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }


        Canvas canvas = new Canvas(squared);
        Paint paint = new Paint();
        BitmapShader shader =
                new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // Shifting the shader by the offsets makes the middle of the source, not its top-left
        // corner, fill the square.
        if (x != 0 || y != 0) {
            Matrix matrix = new Matrix();
            matrix.setTranslate(-x, -y);
            shader.setLocalMatrix(matrix);
        }
        paint.setShader(shader);
        paint.setAntiAlias(true);

        // A circle of radius size/2 is centred in the square, so the corners stay unpainted.
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);


        return com.bumptech.glide.load.resource.bitmap.BitmapResource.obtain(squared, bitmapPool);
    }

    @Override
    public String getId() {
        return "CropCircleTransformation()";
    }

}
