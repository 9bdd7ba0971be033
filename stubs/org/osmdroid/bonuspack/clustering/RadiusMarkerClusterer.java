// Stand-in for osmbonuspack's RadiusMarkerClusterer (osmbonuspack is not served by Maven
// Central): an overlay that draws its markers, and in their place one cluster icon with the
// count wherever several lie within a radius of each other on the screen.
package org.osmdroid.bonuspack.clustering;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.bonuspack.overlays.Marker;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

public class RadiusMarkerClusterer extends Overlay {
    private final List<Marker> mItems = new ArrayList<>();
    private final List<List<Marker>> mClusters = new ArrayList<>();
    private final float mRadius;
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap mClusterIcon;

    public RadiusMarkerClusterer(Context context) {
        super();
        float density = context.getResources().getDisplayMetrics().density;
        mRadius = 56 * density;
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(14 * density);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setFakeBoldText(true);
    }

    public void setIcon(Bitmap icon) {
        mClusterIcon = icon;
    }

    public void add(Marker marker) {
        mItems.add(marker);
    }

    public List<Marker> getItems() {
        return mItems;
    }

    /** Groups the markers: each joins the first group whose first marker is within the radius. */
    private void cluster(Projection projection) {
        mClusters.clear();
        List<Point> centres = new ArrayList<>();
        for (Marker m : mItems) {
            Point p = projection.toPixels(m.getPosition(), null);
            int found = -1;
            for (int i = 0; i < centres.size() && found < 0; i++)
                if (Math.hypot(centres.get(i).x - p.x, centres.get(i).y - p.y) <= mRadius)
                    found = i;
            if (found < 0) {
                centres.add(p);
                mClusters.add(new ArrayList<Marker>());
                found = mClusters.size() - 1;
            }
            mClusters.get(found).add(m);
        }
    }

    @Override
    public void draw(Canvas canvas, Projection projection) {
        cluster(projection);
        for (List<Marker> group : mClusters) {
            if (group.size() == 1 || mClusterIcon == null) {
                for (Marker m : group)
                    m.draw(canvas, projection);
                continue;
            }
            Point p = projection.toPixels(group.get(0).getPosition(), null);
            canvas.drawBitmap(mClusterIcon, p.x - mClusterIcon.getWidth() / 2f, p.y - mClusterIcon.getHeight() / 2f, null);
            canvas.drawText(String.valueOf(group.size()), p.x, p.y + mTextPaint.getTextSize() / 3, mTextPaint);
        }
    }

    /** A tap on a marker drawn on its own opens its bubble. */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent event, MapView mapView) {
        for (List<Marker> group : mClusters)
            if (group.size() == 1 && group.get(0).onSingleTapConfirmed(event, mapView))
                return true;
        return false;
    }
}
