/*
 * Base map object that MapView creates and hands out through getMap(). It keeps one listener per
 * event kind in protected fields, so subclasses can fire load, click, camera and navigation
 * callbacks. Errors go to one optional listener. The marker methods route their work through
 * runOnUiThread to protected hooks that subclasses override, so the hooks run on the thread that
 * built the map.
 */
package com.renronor.sdk.android.map;

import android.view.View;

import com.renronor.sdk.android.model.LngLat;
import com.renronor.sdk.android.model.Location;

import java.util.List;

/**
 * 地图类，构造函数为包权限，用户无法直接创建对象
 * */
public class Map {

	private final MapView mapView;
	/**
	 * The thread that ran the constructor. runOnUiThread treats it as the UI thread, so marker
	 * work lands there only if the map is built on that thread.
	 */
	private final Thread mainThread;
	
	Map(MapView mapView) {
		super();
		this.mapView = mapView;
		mainThread = Thread.currentThread();
	}

	/**
	 * On the recorded thread the action runs at once. From any other thread it is queued with the
	 * view's post, so it runs later and this call returns before the work is done.
	 */
	protected void runOnUiThread(Runnable action) {
		if(Thread.currentThread() != mainThread){
			mapView.post(action);
		}else {
			action.run();
		}
	}
	
	/**
	 * MapView.onResume calls this after it resumes the renderer, and onPause calls pause() the
	 * same way.
	 */
	void resume() {
	}
	
	void pause() {
	}
	
	
	/**
	 * 错误监听回调
	 */
	public interface OnErrorListener {
		public void onError(String stackTrace);
	}

	private OnErrorListener errorListener;
	
	/**
	 * 设置错误监听回调
	 */
	public void setOnErrorListener(OnErrorListener listener) {
		this.errorListener = listener;
	}
	
	/**
	 * Does nothing when no listener has been set.
	 */
	protected void onError(String stackTrace) {
		if (errorListener!=null) {
			errorListener.onError(stackTrace);
		}
    }

    /**
     * Joins the message and the current call stack, one tab-indented frame per line. Frame 0 is
     * this method and frame 1 is its caller, so starting at 2 skips both. ignore drops that many
     * more frames: with ignore = 1 the trace starts at frame 3. The stack is only captured when a
     * listener is set.
     */
    protected void onErrorWithStack(String message, int ignore) {
		if (errorListener!=null) {
	    	StackTraceElement[] stack = new Throwable().getStackTrace();
	    	StringBuilder sb = new StringBuilder();
	    	sb.append(message);
	    	sb.append(" stack:\n");
	    	for (int i=2+ignore; i<stack.length; i++){
	    		sb.append("\t");
	    		sb.append(stack[i].toString());
	    		sb.append("\n");
	    	}
	    	onError(sb.toString());
		}
    }

    /**
     * 经纬度转坐标
     * @param lngLat 需要转的经纬度
     * @return 在当前地图中对应的地图坐标
     */
    public Location convertToLocation(LngLat lngLat) {
    	return null;
    }
    
    public LngLat convertToLngLat(Location location) {
    	return null;
    }
    
    /**
	 * 装载指定的地图
	 * @param buildingId 待装载地图的id
	 */
	public void init(int buildingId) {

    }

    /**
     * Protected so subclasses can fire load events. It stays null until a listener is set, so any
     * code that fires it must check for null first.
     */
    protected OnMapLoadListener onLoadListener = null;

    /**
     * 地图装载回调
     */
    public interface OnMapLoadListener {
        public void onStartLoading();
        public void onLoaded();
    }

    public final void setOnMapLoadListener(OnMapLoadListener l) {
        this.onLoadListener = l;
    }

    /**
     * Null until setOnMapClickListener is called, like the other listener fields.
     */
    protected OnMapClickListener onClickListener = null;

    /**
     * 地图点击事件回调
     */
    public interface OnMapClickListener {
        public void onClickPoi(int poiId, int groupId, int floorLevel);
        public void onClickNothing();
    }

    public final void setOnMapClickListener(OnMapClickListener l) {
        this.onClickListener = l;
    }

    protected OnCameraChangeListener cameraListener = null;

    /**
     * 视角变化回调
     */
    public interface OnCameraChangeListener {
        void onCameraChange();
        void onCameraChangeFinished();
    }
    
    public final void setOnCameraChangeListener(OnCameraChangeListener l) {
        this.cameraListener = l;
    }

    /**
     * Set by setNavListener and read by subclasses. The two getter methods let the listener supply
     * its own distance limits for the far-from-route and near-to-target callbacks.
     */
    protected NavListener navListener = null;

    /**
     * 导航回调
     */
    public interface NavListener {
        void startUpdatingLocation();
        void stopUpdatingLocation();
        void navigationInfoUpdate(NavigationInfo info);
        float getMinFarDistanceFromRoute();
        float getMaxNearDistanceToTarget();
        void locationFarFromRoute(float distance);
        void locationNearToTarget(float distance);
    }

    public final void setNavListener(NavListener l) {
        this.navListener = l;
    }

    /**
     * 获取地图的镜头位置
     * @return Camera类型，包括中心点的 x,y 坐标、当前层数、旋转角度、放大倍数
     */
    public Camera getCamera() {
    	return null;
    }
    /**
     * 装载当前“我的位置”
     * @param loc “我的位置”的坐标
     */
    public void setLocation(Location loc){}


    /**
     * 隐藏“我的位置”
     */
    public void hideLocation() {}

    /**
     * 导航至某个位置
     * @param target 目的地坐标
     * @return 最终路径
     */
    public List<NavigationInfo> navigateTo(Location target){
        return null;
    }

    /**
     * 从某个位置导航至某个位置
     * @param start 起点坐标
     * @param target 目的地坐标
     * @return 最终路径
     */
    public List<NavigationInfo> navigate(Location start, Location target) {
        return null;
    }

    /**
     * 取消导航
     */
    public void cancelNavigation() {
    }


    /**
     * Marker 自定义视图回调
     */
    public interface MarkerCallback {
        View getView(Marker marker);
    }
    
    /**
     * 添加 Marker 到地图的指定位置，例如楼层、位置坐标、锚点
     * @param marker 初始化好 Marker 信息的实例
     */
    public final void addMarker(final Marker marker, final MarkerCallback markerCallback) {
    	// The marker is not added before this method returns when it is called off the UI thread.
    	// The work is queued and runs later, in call order with any other posted marker changes.
    	runOnUiThread(new Runnable() {
			@Override
			public void run() {
    	    	_addMarker(marker, markerCallback);
			}
		});
    }
    
    /**
     * 从地图中移除 Marker
     */
    public final void removeMarker(final Marker marker) {
    	runOnUiThread(new Runnable() {
			@Override
			public void run() {
		    	_removeMarker(marker);
			}
		});
    }
    
    /**
     * 清除当前地图上的所有 marker
     */
    public final void removeAllMarkers() {
    	runOnUiThread(new Runnable() {
			@Override
			public void run() {
		    	_removeAllMarkers();
			}
		});
    }
    
    /**
     * Subclasses override these three hooks to do the real work. They are called only from the
     * public marker methods, always on the recorded thread.
     */
    protected void _addMarker(Marker marker, MarkerCallback markerCallback) {
    };
    protected void _removeMarker(Marker marker) {
    };
    protected void _removeAllMarkers() {
    };

}
