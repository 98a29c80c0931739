/*
 * Places an Android view over the GL surface for one marker and follows the screen point the
 * marker batch reports. show, refresh and hide record the latest point and post add, update or
 * remove tasks to the UI thread. The tasks read the shared fields when they run, so several quick
 * calls act on the latest values. A view is added invisible and is made visible only by an update,
 * which is posted once refresh sees a new point or a changed view size.
 */
package com.renronor.sdk.android.map;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.renronor.sdk.android.render.FloorLayer;
import com.renronor.sdk.android.render.ObjectBatch;

/**
 * One instance per _addMarker call, so the cached point and size belong to that marker alone.
 */
final class MarkerViewCallback extends ObjectBatch.Callback {
    final IndoorNavMap owner;
    /**
     * Last screen point reported for the marker, used as pixel margins.
     */
    private int offsetX;
    private int offsetY;
    final Map.MarkerCallback markerCallback;
    private Marker marker;
    /**
     * View size as last seen by refresh. It is 0 until then, so the first refresh after the view
     * is laid out posts an update.
     */
    private int viewHeight;
    private int viewWidth;

    MarkerViewCallback(IndoorNavMap owner, Map.MarkerCallback markerCallback) {
        this.owner = owner;
        this.markerCallback = markerCallback;
    }

    /**
     * Visible in display mode 3 on any floor; otherwise only when the marker's level matches the
     * current floor's level.
     */
    @Override
    public boolean isVisible(Object obj) {
        Marker marker = (Marker) obj;
        int displayMode = this.owner.scene.viewState.displayMode;
        FloorLayer floorLayer = this.owner.scene.viewState.currentFloor;
        return displayMode == 3 || floorLayer.floor.getLevel() == marker.getFloorLevel();
    }

    @Override
    public void refresh(Object obj, int x, int y) {
        Marker marker = (Marker) obj;
        View view = this.owner.markerViews.get(marker);
        if (view == null) {
            return;
        }
        // Skips posting when neither the point nor the view size changed, so a marker that doesn't
        // move causes no UI work.
        if (!(this.offsetX == x && this.offsetY == y && this.viewWidth == view.getWidth() && this.viewHeight == view.getHeight())) {
            this.offsetX = x;
            this.offsetY = y;
            this.viewWidth = view.getWidth();
            this.viewHeight = view.getHeight();
            this.owner.runOnUiThread(this.updateViewTask);
        }
    }

    /**
     * Only marker, which show sets, is used by the remove task; the recorded point is not.
     */
    @Override
    public void hide(Object obj, int x, int y) {
        this.offsetX = x;
        this.offsetY = y;
        this.owner.runOnUiThread(this.removeViewTask);
    }

    @Override
    public void show(Object obj, int x, int y) {
        this.marker = (Marker) obj;
        this.offsetX = x;
        this.offsetY = y;
        this.owner.runOnUiThread(this.addViewTask);
    }

    private Runnable addViewTask = new Runnable() {
        @Override
        public void run() {
            // The user's callback may return null, and then nothing is shown for this marker.
            View view = MarkerViewCallback.this.markerCallback.getView(MarkerViewCallback.this.marker);
            if (view == null) {
                return;
            }
            MarkerViewCallback.this.owner.markerViews.put(MarkerViewCallback.this.marker, view);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // The left and top margins put the marker's anchor on the reported point: x 200,
            // anchorX 0.5 and width 80 give a left margin of 160. On the first add the cached size
            // may still be 0, so the view's corner sits on the point until an update corrects it.
            layoutParams.setMargins(MarkerViewCallback.this.offsetX - ((int) (MarkerViewCallback.this.marker.getAnchorX() * MarkerViewCallback.this.viewWidth)), MarkerViewCallback.this.offsetY - ((int) (MarkerViewCallback.this.marker.getAnchorY() * MarkerViewCallback.this.viewHeight)), -MarkerViewCallback.this.owner.glSurface.getWidth(), -MarkerViewCallback.this.owner.glSurface.getHeight());
            // Added invisible so that it is not seen before an update places it; updateViewTask
            // makes it visible.
            view.setVisibility(View.INVISIBLE);
            MarkerViewCallback.this.owner.overlayContainer.addView(view, layoutParams);
        }
    };
    private Runnable removeViewTask = new Runnable() {
        @Override
        public void run() {
            View view = MarkerViewCallback.this.owner.markerViews.get(MarkerViewCallback.this.marker);
            if (view == null) {
                return;
            }
            MarkerViewCallback.this.owner.overlayContainer.removeView(view);
            MarkerViewCallback.this.owner.markerViews.remove(MarkerViewCallback.this.marker);
        }
    };
    private Runnable updateViewTask = new Runnable() {
        @Override
        public void run() {
            View view = MarkerViewCallback.this.owner.markerViews.get(MarkerViewCallback.this.marker);
            if (view == null) {
                return;
            }
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // Only views carrying FrameLayout params are moved and shown; any others are left
            // untouched and stay invisible.
            if (layoutParams instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) layoutParams).setMargins(MarkerViewCallback.this.offsetX - ((int) (MarkerViewCallback.this.marker.getAnchorX() * MarkerViewCallback.this.viewWidth)), MarkerViewCallback.this.offsetY - ((int) (MarkerViewCallback.this.marker.getAnchorY() * MarkerViewCallback.this.viewHeight)), -MarkerViewCallback.this.owner.glSurface.getWidth(), -MarkerViewCallback.this.owner.glSurface.getHeight());
                view.setLayoutParams(layoutParams);
                view.setVisibility(View.VISIBLE);
            }
        }
    };
}
