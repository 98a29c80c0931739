package com.renronor.sdk.android.locate;

import android.content.Context;

import com.renronor.sdk.android.model.Location;
import com.renronor.sdk.android.util.DataCache;
import com.renronor.sdk.android.util.LicenseUtil;

/**
 * 用于为商场提供定位服务, 提供设置监听器, 加载商场信息, 开始定位, 停止定位, 销毁定位服务等功能
 * 
 * 本类不可直接实例化, 使用<code>Locator.getInstance</code>获取实例对象
 * 
 * 实例对象在使用结束后需要使用onDestory解除对象内部的定位资源
 * 
 * 在正常使用中, 需要尽量保持对象的唯一性(即使用onDestory释放资源后, 重新开启SDK应该使用getInstance方法重新获取实例)
 * 
 */
public class Locator {
	/**
	 * 监听器: 回调商场加载的状态, 定位成功或者失败情况下会调用相应函数向注册了监听器的应用提供定位数据
	 * 
	 * 使用方法: 实现该接口, 将需要回调的操作逻辑卸载对应的接口方法, 并使用<code>setListener</code>方法将监听器实例传递给定位实例
	 * 
	 * 该接口在定位成功/失败时会分别调用相应方法
	 * 
	 */
	public interface Listener {
		/**
		 * 当定位服务准备就绪时会调用该方法
		 */
		void onReady();

		/**
		 * 当请求商场信息失败的时候会调用该方法
		 */
		void onFail();

		/**
		 * 定位成功时调用
		 * @param location 当前用户位置
		 */
		void onLocatingSucceed(Location location);

		/**
		 * 定位失败时调用
		 */
		void onLocatingFail();
	}

	private static Locator instance;

	/**
	 * Locator工厂方法
	 * 
	 * @param context
	 *            上下文对象
	 * @return 返回一个Locator实例
	 */
	public static Locator getInstance(Context context) {
		// Only the first call loads the license, sets the DataCache context and builds the
		// instance. Later calls ignore their context argument and return that same LocatorImpl.
		if (instance == null) {
			LicenseUtil.loadLicense(context);
			DataCache.setContext(context);
			instance = new LocatorImpl(context);
		}
		return instance;
	}

	/**
	 * The constructor is package-private, so only classes in this package can subclass Locator.
	 * Callers must go through getInstance.
	 */
	Locator() {
	}

	/**
	 * 设置监听器, 监听器回调定位成功, 定位失败等动作.
	 * 
	 * 详见<code>Listener</code>
	 */
	public void setListener(Listener listener) {
	}

	/**
	 * 判断定位服务是否加载和初始化成功
	 */
	public boolean isReady() {
		// The base methods do nothing and return defaults. LocatorImpl overrides every one of
		// them.
		return false;
	}

	/**
	 * 初始化定位服务
	 * 
	 * @param buildingId
	 *            商场Id
	 */
	public void init(int buildingId) {
	}

	/**
	 * 需要释放定位服务时调用该函数, 该函数会停止定位并释放定位占用的资源
	 */
	public void onDestory() {
	}

	/**
	 * 开始定位, 在定位服务准备就绪前调用, 定位请求不会被发出. 在定位成功/失败后会通过注册的Listener回调相应方法
	 */
	public void startLocating() {
	}

	/**
	 * 停止定位.
	 */
	public void stopLocating() {
	}
}
