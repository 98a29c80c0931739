/*
 * Builds the on-map controls and adds them directly to the MapView: a floor switch button with a
 * floor label drawn over it, a dimension button, a locate button and a navigation start button
 * (each with a text label under it), and a logo. The created widgets are stored in MapView's
 * package fields. The alternate icons are loaded once into fields, so setDimensionMode and
 * setLocateMode can swap images later. initViews must run before either setter, because it creates
 * the buttons and loads the icons those setters use.
 */
package com.renronor.sdk.android.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.renronor.sdk.android.render.BitmapResources;
import com.renronor.sdk.android.util.DensityUtil;
import com.renronor.sdk.android.util.FileUtil;

/**
 * One instance serves one MapView. MapView creates it during its own setup and passes it on to the
 * map.
 */
public final class MapControls {

	private final MapView mapView;
	private final Context context;

	public MapControls(MapView mapView, Context context) {
		this.mapView = mapView;
		this.context = context;
	}

	/**
	 * Widgets are added in order, and each one is brought to the front. As a result, the widgets
	 * added later draw over the earlier ones, and all of them draw over the children MapView added
	 * before this call.
	 */
	public final void initViews() {
		
		mapView.floorSwitchButton = new ImageView(context);
		// Assets
		Bitmap icon = FileUtil.getUiBitmap(context, "button_floor_switcher.png");
		mapView.floorSwitchButton.setImageBitmap(icon);
		mapView.floorSwitchButton.setScaleType(ScaleType.FIT_CENTER);
		addToOverlay(mapView.floorSwitchButton, 48, 48, 10, Gravity.LEFT | Gravity.TOP);
		
		FrameLayout floorLabelWrapper = new FrameLayout(context);
		// Same size, margin and gravity as the floor button. The wrapper therefore covers the
		// button exactly, and the label is centered on top of the icon.
		addToOverlay(floorLabelWrapper, 48, 48, 10, Gravity.LEFT | Gravity.TOP);
		mapView.floorLabel = new TextView(context);
		mapView.floorLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);
		mapView.floorLabel.setTextColor(0xffffbb33);
		mapView.floorLabel.setText("F1");
		FrameLayout.LayoutParams floorLabelParam = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		floorLabelParam.gravity = Gravity.CENTER;
		mapView.floorLabel.setLayoutParams(floorLabelParam);
		floorLabelWrapper.addView(mapView.floorLabel);
		floorLabelWrapper.bringChildToFront(mapView.floorLabel);

		// Assets
		threeDimenIcon = FileUtil.getUiBitmap(context, "dimen_three.png");
		// Assets
		twoDimenIcon = FileUtil.getUiBitmap(context, "dimen_two.png");
		// Assets
		landscapeIcon = FileUtil.getUiBitmap(context, "dimen_landscape.png");
		// 2d 3d landscape switcher
		mapView.dimensionButton = new ImageView(context);
		// The button starts with the same icon that setDimensionMode(2) shows.
		mapView.dimensionButton.setImageBitmap(threeDimenIcon);
		mapView.dimensionButton.setScaleType(ScaleType.FIT_CENTER);
		addToOverlay(mapView.dimensionButton, 56, 56, 10, Gravity.RIGHT | Gravity.TOP);
		
		
		// MyLocation Area
		locateOnceIcon = FileUtil.getUiBitmap(context, "locate_once.png");
		// Assets
		followIcon = FileUtil.getUiBitmap(context, "button_follow.png");
		observeIcon = FileUtil.getUiBitmap(context, "button_observe.png");
		FrameLayout locationWrapper = new FrameLayout(context);
		// The 60dp wrapper holds a 40dp icon at the top and a 20dp label at the bottom, so the two
		// together fill its height exactly.
		addToOverlay(locationWrapper, 60, 60, 12, Gravity.LEFT | Gravity.BOTTOM);
		mapView.locateButton = new ImageView(context);
		mapView.locateButton.setImageBitmap(locateOnceIcon);
		mapView.locateButton.setScaleType(ScaleType.FIT_CENTER);
		// MATCH_PARENT is negative, so addWithGravity passes it on unchanged instead of treating
		// it as a dip size.
		addWithGravity(locationWrapper, mapView.locateButton, LayoutParams.MATCH_PARENT, 40, 0, Gravity.TOP | Gravity.CENTER);
		mapView.locateLabel = new TextView(context);
		mapView.locateLabel.setText("我的位置");
		mapView.locateLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		mapView.locateLabel.setTextColor(0xffff8800);
		addWithGravity(locationWrapper, mapView.locateLabel, LayoutParams.WRAP_CONTENT, 20, 0, Gravity.BOTTOM | Gravity.CENTER);
		
		// Nav Area
		FrameLayout navWrapper = new FrameLayout(context);
		addToOverlay(navWrapper, 60, 60, 12, Gravity.RIGHT | Gravity.BOTTOM);
		mapView.navStartButton = new ImageView(context);
		mapView.navStartButton.setImageBitmap(FileUtil.getUiBitmap(context, "nav_start.png"));
		mapView.navStartButton.setScaleType(ScaleType.FIT_CENTER);
		addWithGravity(navWrapper, mapView.navStartButton, LayoutParams.MATCH_PARENT, 40, 0, Gravity.TOP | Gravity.CENTER);
		mapView.navStartLabel = new TextView(context);
		mapView.navStartLabel.setText("开始导航");
		mapView.navStartLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		mapView.navStartLabel.setTextColor(0xffff8800);
		addWithGravity(navWrapper, mapView.navStartLabel, LayoutParams.WRAP_CONTENT, 20, 0, Gravity.BOTTOM | Gravity.CENTER);
		
		ImageView logo = new ImageView(context);
		// The logo comes from a byte array bundled in code rather than from a UI asset file like
		// the other icons.
		logo.setImageBitmap(BitmapFactory.decodeByteArray(
				BitmapResources.LOGO,
				0,
				5404
				));
		logo.setScaleType(ScaleType.FIT_CENTER);
		// Added last, so it draws above every other control in the bottom-right corner.
		addToOverlay(logo, 100, 24, 5, Gravity.RIGHT | Gravity.BOTTOM);
	}

	private Bitmap threeDimenIcon;
	private Bitmap twoDimenIcon;
	private Bitmap landscapeIcon;
	// modes start at 1
	public final void setDimensionMode(int dimensionMode) {
		switch (dimensionMode) {
		case 1:
			mapView.dimensionButton.setImageBitmap(twoDimenIcon);
			break;
		case 2:
			mapView.dimensionButton.setImageBitmap(threeDimenIcon);
			break;
		case 3:
			mapView.dimensionButton.setImageBitmap(landscapeIcon);
			break;
		}
	}

	private Bitmap locateOnceIcon;
	private Bitmap followIcon;
	private Bitmap observeIcon;
	// modes start at 1
	public final void setLocateMode(int locateMode) {
		switch (locateMode) {
		case 1:
			mapView.locateButton.setImageBitmap(locateOnceIcon);
			break;
		case 2:
			mapView.locateButton.setImageBitmap(followIcon);
			break;
		case 3:
			mapView.locateButton.setImageBitmap(observeIcon);
			break;
		}		
	}

	/**
	 * Adds the widget to the MapView itself, not to the overlay layout MapView creates. The
	 * controls are therefore siblings placed above both the renderer and that overlay.
	 */
	private void addToOverlay(View widget, int widthDip, int heightDip, int marginDip, int gravity) {
		addWithGravity(mapView, widget, widthDip, heightDip, marginDip, gravity);
	}
	
	/**
	 * Sizes above zero are dip and are converted to pixels. Zero or negative sizes pass through
	 * unchanged, so the LayoutParams constants MATCH_PARENT and WRAP_CONTENT keep their meaning.
	 * The margin is always converted and applied to all four sides.
	 */
	private void addWithGravity(ViewGroup layout, View widget, int widthDip, int heightDip, int marginDip, int gravity) {
		widthDip = widthDip>0 ? DensityUtil.dip2px(context, widthDip) : widthDip;
		heightDip = heightDip>0 ? DensityUtil.dip2px(context, heightDip) : heightDip;
		int marginPx = DensityUtil.dip2px(context, marginDip);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				widthDip, heightDip);
		params.gravity = gravity;
		params.setMargins(marginPx, marginPx, marginPx, marginPx);
		widget.setLayoutParams(params);
		layout.addView(widget);
		layout.bringChildToFront(widget);
	}
}
