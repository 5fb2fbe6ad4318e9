/*
 * Stand-in for the Baidu map SDK's MapView: a plain view (no map tiles) around a BaiduMap that
 * keeps the markers, camera and "my location" point the app sets (read them back through
 * getMap()). It draws them on a blank map in Web Mercator around the camera's centre, with the
 * scale bar and zoom buttons the app can show or hide, and stops redrawing between onPause and
 * onResume.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {

    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final LinearLayout zoomControls;
    private boolean scaleControlShown = true;
    private boolean paused;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        zoomControls = new LinearLayout(context);
        zoomControls.setOrientation(LinearLayout.VERTICAL);
        zoomControls.addView(zoomButton(context, "+", 1));
        zoomControls.addView(zoomButton(context, "-", -1));
        addView(zoomControls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.END | Gravity.BOTTOM));
    }

    private Button zoomButton(Context context, String label, final int step) {
        Button button = new Button(context);
        button.setText(label);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                map.setZoom(map.getMapStatus().zoom + step);
            }
        });
        return button;
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showScaleControl(boolean show) {
        scaleControlShown = show;
        invalidate();
    }

    public void showZoomControls(boolean show) {
        zoomControls.setVisibility(show ? VISIBLE : GONE);
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (paused) {
            return;
        }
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
        if (scaleControlShown) {
            drawScale(canvas, status, density);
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

    /** A bar 60 dp long, labelled with the ground distance it spans at the centre. */
    private void drawScale(Canvas canvas, MapStatus status, float density) {
        double metresPerDp = 156543.03392 * Math.cos(Math.toRadians(status.target.latitude))
                / Math.pow(2, status.zoom);
        long metres = Math.round(metresPerDp * 60);
        String label = metres >= 1000 ? (metres / 1000) + " km" : metres + " m";
        float left = 10 * density;
        float bottom = getHeight() - 10 * density;
        paint.setColor(Color.DKGRAY);
        paint.setStrokeWidth(2 * density);
        canvas.drawLine(left, bottom, left + 60 * density, bottom, paint);
        paint.setTextSize(11 * density);
        canvas.drawText(label, left, bottom - 4 * density, paint);
    }
}
