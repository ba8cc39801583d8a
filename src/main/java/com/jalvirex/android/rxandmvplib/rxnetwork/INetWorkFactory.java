package com.jalvirex.android.rxandmvplib.rxnetwork;

import io.reactivex.Flowable;

import com.android.thinkive.framework.network.RequestBean;
import com.jalvirex.android.rxandmvplib.jsonbean.BaseResultBean;

import org.json.JSONObject;

/**
 * 请求网络数据的工厂
 */
public interface INetWorkFactory
{

	/**
	 * 发起网络请求，需要指定返回的对象类型
	 *
	 * @param requestBean 请求对象
	 * @param tclass      返回对象类型
	 * @param <T>         类型
	 * @return
	 */
	<T> Flowable<T> request(RequestBean requestBean, Class<T> tclass);

	/**
	 * 请求返回的是 BaseResultBean
	 *
	 * @param requestBean
	 * @param tclass
	 * @param <T>
	 * @return
	 */
	<T> Flowable<BaseResultBean<T>> requestBaseResult(RequestBean requestBean, Class<T> tclass);

	/**
	 * 发起网络请求，直接返回 JSON
	 *
	 * @param requestBean 请求对象
	 * @return
	 */
	Flowable<JSONObject> requestJsonObject(RequestBean requestBean);
}
