/*
 * A FrameLayout that hosts the map. Every constructor runs the same setup: it stacks a GL render
 * surface, an overlay layout and the controls built by MapControls. It then creates the map
 * object, wired to all of them and exposed through getMap(). The host forwards its resume and
 * pause to onResume and onPause, which pass them first to the renderer and then to the map.
 */
package com.renronor.sdk.android.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renronor.sdk.android.render.GlSurface;
import com.renronor.sdk.android.util.DataCache;
import com.renronor.sdk.android.util.LicenseUtil;

/**
 * 地图视图，包含渲染层与控件层，通过 getMap() 获取地图对象
 */
public class MapView extends FrameLayout {

	
	private GlSurface mapRenderer;
	private Map map;

	/**
	 * Package-private so MapControls can fill these in during setup. They are null before that.
	 */
	ImageView floorSwitchButton;
	TextView floorLabel;
	ImageView dimensionButton;
	ImageView locateButton;
	TextView locateLabel;
	ImageView navStartButton;
	TextView navStartLabel;
	
	public MapView(Context context) {
		super(context);
		initViews(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}
	
	public MapView(Context context, AttributeSet attrs, int definedStyle) {
		super(context,attrs,definedStyle);
		initViews(context);
	}
	
    /**
     * The license and the data cache context are set before any view is built. Children are added
     * bottom to top: the renderer, then the overlay, then the controls that MapControls adds to
     * this view. The map is created last because it takes all of them.
     */
    private void initViews(Context context){
    	LicenseUtil.loadLicense(context);
		DataCache.setContext(context);
		
    	mapRenderer = new GlSurface(context);
    	addView(mapRenderer, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		FrameLayout overlay = new FrameLayout(context);
		addView(overlay, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		MapControls mapControls = new MapControls(this, context);
		mapControls.initViews();
		
		// The map field only ever holds this subclass, so getMap() never returns null once a
		// constructor has finished.
		map = new IndoorNavMap(context, this, mapControls, mapRenderer, overlay);
    }
	
    public Map getMap() {
    	return map;
    }
    
	public void onResume() {
		mapRenderer.onResume();
		map.resume();
	}
	
	public void onPause() {
		mapRenderer.onPause();
		map.pause();
	}
	
}
