package com.renronor.sdk.android.locate;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.renronor.sdk.android.util.BuildingCache;
import com.renronor.sdk.locator.IDSBeaconManager;

/**
 * 用于提供为商场提供封装定位服务的服务实现
 * 
 */
public final class LocatorImpl extends Locator {
	/**
	 * 上下文对象
	 */
	Context context;

	/**
	 * 定位服务核心
	 */
	IDSBeaconManager beaconManager;

	/**
	 * 定位服务初始化结果回调对象
	 */
	Listener listener;

	/**
	 * 用于回调主线程
	 */
	MainHandler handler;

	/**
	 * 标记定位服务创建函数是否在执行当中
	 */
	boolean loading = false;

	/**
	 * 标记定位服务初始化是否成功
	 */
	boolean ready = false;

	/**
	 * 
	 * @param context
	 *            上下文对象
	 */
	LocatorImpl(Context context) {
		this.context = context;
		// This handler is bound to the main looper, so BeaconInitTask runs on the main thread
		// whichever thread BuildingCache calls back on.
		handler = new MainHandler(Looper.getMainLooper());
	}

	/**
	 * 设置定位成功, 失败和定位服务初始化结果监听对象. 务必在定位前进行设置
	 * 
	 * 该监听器会在定位服务初始化成功, 商场数据加载失败, 定位成功和定位失败时进行回调
	 * 
	 * @param listener
	 *            监听对象
	 */
	@Override
	public final void setListener(final Listener listener) {
		this.listener = listener;
	}

	@Override
	public final boolean isReady() {
		return ready;
	}

	/**
	 * Locator初始化, 异步方式, 正式开启定位前必须调用
	 * 
	 * 内部来说, 该方法加载商场数据并进行定位SDK初始化的操作. 在商场数据加载失败或定位服务初始化成功的时候会用注册的Listener回调相应方法
	 * 
	 * @param buildingId
	 *            商场Id
	 */
	@Override
	public final void init(final int buildingId) {
		// The call returns without effect while loading or ready is set. Once ready, an init with
		// a different buildingId is ignored.
		if (loading || ready)
			return;
		loading = true;

		BuildingCache.loadMall(buildingId, new BuildingCache.Listener() {

			@Override
			public final void onFail() {
				// Clearing loading lets init be retried after a failed mall load. This listener
				// call is made directly, not posted through the main handler.
				loading = false;
				if (listener != null) {
					listener.onFail();
				}
			}

			@SuppressWarnings("unchecked")
			@Override
			public final void onSucceed(Object data) {
				// MainHandler ignores the what value of 0. It only runs msg.obj as a Runnable.
				handler.obtainMessage(0, new BeaconInitTask(LocatorImpl.this, (BuildingCache.DataPair) data)).sendToTarget();
			}
		});
	}

	/**
	 * 以在定位过程中调用该方法会停止定位, 并且不再回调定位结果
	 * 
	 * 在获得商场定位成功和定位失败回调既不再需要时务必要使用本方法将其定位资源释放, 避免造成资源泄露
	 * 
	 */
	@Override
	public final void onDestory() {
		// beaconManager can be set before ready becomes true, so unInit has its own null check.
		// ready is cleared, so a later init starts the service again; loading is left as it is.
		if (ready) {
			stopLocating();
		}

		if (beaconManager != null) {
			beaconManager.unInit();
		}
		ready = false;
	}

	/**
	 * 开始定位. 错误的开始时机会导致定位请求无效. 开启定位后, 定位成功/失败会通过注册的监听器回调
	 */
	@Override
	public final void startLocating() {
		// Before ready, beaconManager may still be null, so the request is dropped without a
		// callback.
		if (ready) {
			beaconManager.startUpdatingLocation();
		}
	}

	/**
	 * 停止定位
	 */
	@Override
	public final void stopLocating() {
		if (ready) {
			beaconManager.stopUpdatingLocation();
		}
	}

	/**
	 * 用于回调主线程
	 * 
	 */
	private static final class MainHandler extends Handler {
		public MainHandler(Looper looper) {
			super(looper);
		}

		@Override
		public final void handleMessage(Message msg) {
			// Every message sent here must carry a Runnable in obj, or the cast throws.
			super.handleMessage(msg);
			// 在主线程中调用
			((Runnable) msg.obj).run();
		}
	}
}
