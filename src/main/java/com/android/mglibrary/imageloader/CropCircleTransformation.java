/*
 * Crops a bitmap to its centred square and paints it through an anti-aliased circle, so the pixels
 * outside the circle stay transparent. The output bitmap is taken from the Glide bitmap pool when
 * one is free, and the result is wrapped so the pool can take it back later.
 */
package com.android.mglibrary.imageloader;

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
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

/**
 * 图片处理，使图片样式成为圆形
 */
public class CropCircleTransformation implements Transformation<Bitmap> {

    /**
     * Pool that supplies the output bitmap and later takes back the returned resource.
     */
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

        // The side of the square is the shorter edge. For example, a 200x100 source gives size
        // 100, x 50 and y 0.
        int size = Math.min(source.getWidth(), source.getHeight());

        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        // The pool may return null. In that case a new ARGB_8888 bitmap is created, because that
        // config has an alpha channel for the transparent corners.
        Bitmap squared = this.bitmapPool.get(size, size, Bitmap.Config.ARGB_8888);
        if (squared == null) {
            squared = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(squared);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // Shifting the shader by (-x, -y) makes the circle sample the centred square and not the
        // top-left corner.
        if (x != 0 || y != 0) {
            Matrix matrix = new Matrix();
            matrix.setTranslate(-x, -y);
            shader.setLocalMatrix(matrix);
        }

        paint.setShader(shader);
        paint.setAntiAlias(true);
        float r = size / 2.0F;
        canvas.drawCircle(r, r, r, paint);
        return BitmapResource.obtain(squared, this.bitmapPool);
    }

    @Override
    public String getId() {
        // Glide uses this fixed id as part of its cache key. Every instance shares it, because the
        // output depends only on the input bitmap.
        return "CropCircleTransformation()";
    }
}
