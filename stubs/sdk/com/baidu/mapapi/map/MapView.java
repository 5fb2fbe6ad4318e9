/*
 * Stand-in for the Baidu map SDK's MapView: a plain view (no map tiles) around a BaiduMap that
 * keeps the markers, camera and "my location" point the app sets (read them back through
 * getMap()). It draws them on a blank map in Web Mercator around the camera's centre. It has no
 * controls and no render thread, so showing or hiding controls, pausing, resuming and destroying do nothing.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class MapView extends View {

    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showScaleControl(boolean show) {
    }

    public void showZoomControls(boolean show) {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.rgb(0xF5, 0xF3, 0xF0));
        MapStatus status = map.getMapStatus();
        if (status.target == null) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        for (MarkerOptions marker : map.getMarkers()) {
            if (marker.getPosition() == null) {
                continue;
            }
            float[] p = toScreen(marker.getPosition(), status);
            Bitmap icon = marker.getIcon() != null ? marker.getIcon().getBitmap() : null;
            if (icon != null) {
                // The icon's bottom centre marks the point.
                canvas.drawBitmap(icon, p[0] - icon.getWidth() / 2f, p[1] - icon.getHeight(), paint);
            } else {
                paint.setColor(Color.RED);
                canvas.drawCircle(p[0], p[1] - 8 * density, 8 * density, paint);
            }
        }
        MyLocationData location = map.getLocationData();
        if (location != null) {
            float[] p = toScreen(new LatLng(location.latitude, location.longitude), status);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(p[0], p[1], 7 * density, paint);
            paint.setColor(Color.rgb(0x2F, 0x7C, 0xF6));
            canvas.drawCircle(p[0], p[1], 5 * density, paint);
        }
    }

    /** Pixel position of a point on this view, the camera's target being the view's centre. */
    private float[] toScreen(LatLng point, MapStatus status) {
        double worldSize = 256 * Math.pow(2, status.zoom) * getResources().getDisplayMetrics().density;
        double dx = (mercatorX(point) - mercatorX(status.target)) * worldSize;
        double dy = (mercatorY(point) - mercatorY(status.target)) * worldSize;
        return new float[]{(float) (getWidth() / 2.0 + dx), (float) (getHeight() / 2.0 + dy)};
    }

    private static double mercatorX(LatLng point) {
        return (point.longitude + 180) / 360;
    }

    private static double mercatorY(LatLng point) {
        double sin = Math.sin(Math.toRadians(point.latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
