/*
 * Wraps the callback-based NetWorkService in RxJava Flowables with three result shapes: a bean
 * parsed into a caller-given class, a raw JSONObject, or a BaseResultBean whose "results" array
 * becomes a typed list. On each subscription, a default protocol and URL name are filled in from
 * the overridable getRequestType and getUrlName, the request is sent, and the callback is
 * forwarded into the emitter. The typed variants first treat a nonzero error_no as a failure.
 * Downstream work runs on the Android main thread, and whether onComplete or onError reaches the
 * subscriber depends on the request's cache settings, as decided by rxJavaComplete and
 * rxJavaError.
 */
package com.jalvirex.android.rxandmvplib.rxnetwork;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;
import io.reactivex.FlowableEmitter;
import io.reactivex.BackpressureStrategy;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;

import android.text.TextUtils;

import com.android.thinkive.framework.network.CacheType;
import com.android.thinkive.framework.network.NetWorkService;
import com.android.thinkive.framework.network.ProtocolType;
import com.android.thinkive.framework.network.RequestBean;
import com.android.thinkive.framework.network.ResponseListener;
import com.android.thinkive.framework.util.JsonParseUtil;
import com.android.thinkive.framework.util.Log;
import com.jalvirex.android.rxandmvplib.jsonbean.BaseJsonbean;
import com.jalvirex.android.rxandmvplib.jsonbean.BaseResultBean;
import com.jalvirex.android.rxandmvplib.rxnetwork.net.NetResultErrorException;
import com.jalvirex.framework.support.network.DataResource;
import com.jalvirex.framework.support.network.TKRequestBean;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseNetWorkFactory implements INetWorkFactory
{

	/**
	 * 获取Url地址名称
	 *
	 * @return
	 */
	public String getUrlName()
	{
		// With this empty default, every RequestBean must carry its own url name. Otherwise
		// subscribe sends nothing and passes a RuntimeException to emitter.onError.
		return "";
	}

	/**
	 * 请求协议，默认 HTTP
	 *
	 * @return
	 */
	public ProtocolType getRequestType()
	{
		// This is used only when a RequestBean arrives without a protocol type; subclasses
		// override it to change the default.
		return ProtocolType.HTTP;
	}

	@Override
	public <T> Flowable<T> request(final RequestBean requestBean, final Class<T> tclass)
	{
		// Nothing is sent until subscription, and each new subscriber triggers another request,
		// because the work runs inside subscribe. The RequestBean itself is changed there, since a
		// missing protocol and URL name are written into it.
		return Flowable.create(new FlowableOnSubscribe<JSONObject>()
		{
			@Override
			public void subscribe(final FlowableEmitter<JSONObject> emitter)
			{
				if (requestBean.getProtocolType() == null)
				{
					requestBean.setProtocolType(getRequestType());
				}

				if (TextUtils.isEmpty(requestBean.getUrlName()))
				{
					if (TextUtils.isEmpty(BaseNetWorkFactory.this.getUrlName()))
					{
						// A cancelled subscriber gets no error; the request is abandoned either
						// way.
						if (!emitter.isCancelled())
							emitter.onError(new RuntimeException("没有指定请求地址"));
						return;
					} else
					{
						requestBean.setUrlName(BaseNetWorkFactory.this.getUrlName());
					}
				}
				Log.d("1-@@@@@@发起网络请求<T>: " + Thread.currentThread().getName());
				// observeOn below moves the map and the subscriber to the Android main thread,
				// whatever thread this listener is called on.
				NetWorkService.getInstance().request(requestBean, new ResponseListener<JSONObject>()
				{
					@Override
					public void onResponse(JSONObject object)
					{
						Log.d("2-@@@@@请求回调<T>: " + Thread.currentThread().getName());
						// Every response is first read as BaseJsonbean. With error_no 0 the object
						// is passed on; with error_no -1 it becomes a NetResultErrorException
						// carrying error_info and that code.
						BaseJsonbean error = JsonParseUtil.parseJsonToObject(object.toString(), BaseJsonbean.class);
						if (error.getError_no() != 0)
						{
							rxJavaError(requestBean, emitter, new NetResultErrorException(error.getError_info(), error.getError_no()));
						}
						else
						{
							emitter.onNext(object);
							// onNext comes before rxJavaComplete, so the data is delivered even
							// when rxJavaComplete leaves the stream open for further onResponse
							// calls.
							rxJavaComplete(requestBean, emitter);
						}
					}

					@Override
					public void onErrorResponse(Exception error)
					{
						rxJavaError(requestBean, emitter, error);
					}
				});
			}
		}, BackpressureStrategy.BUFFER).observeOn(AndroidSchedulers.mainThread()).map(new Function<JSONObject, T>()
		{
			@Override
			public T apply(JSONObject o)
			{
				Log.d("3-@@@@@请求回调 map 操作<T>: " + Thread.currentThread().getName());
				// The same JSON is parsed a second time here, into the caller's class; if the
				// result is a BaseJsonbean, the raw text is also kept through setResultStr.
				T result = JsonParseUtil.parseJsonToObject(o.toString(), tclass);
				if (result instanceof BaseJsonbean)
				{
					((BaseJsonbean) result).setResultStr(o.toString());
				}
				return result;
			}
		});
	}

	/**
	 * This convenience overload builds a plain RequestBean, so completion follows the
	 * shouldCache() branch of rxJavaComplete.
	 */
	public <T> Flowable<T> request(String urlName, HashMap<String, String> params, Class<T> tclass)
	{
		RequestBean requestBean = new RequestBean();
		requestBean.setParam(params);
		requestBean.setUrlName(urlName);
		return request(requestBean, tclass);
	}

	@Override
	public Flowable<JSONObject> requestJsonObject(final RequestBean requestBean)
	{
		// Unlike the typed variants, this one makes no error_no check, so a server-side error
		// still arrives through onNext.
		return Flowable.create(new FlowableOnSubscribe<JSONObject>()
		{

			@Override
			public void subscribe(final FlowableEmitter<JSONObject> emitter)
			{
				if (requestBean.getProtocolType() == null)
				{
					requestBean.setProtocolType(getRequestType());
				}
				if (TextUtils.isEmpty(requestBean.getUrlName()))
				{
					if (TextUtils.isEmpty(BaseNetWorkFactory.this.getUrlName()))
					{
						if (!emitter.isCancelled())
						{
							emitter.onError(new RuntimeException("没有指定请求地址"));
						}
						return;
					} else
					{
						requestBean.setUrlName(BaseNetWorkFactory.this.getUrlName());
					}
				}
				NetWorkService.getInstance().request(requestBean, new ResponseListener<JSONObject>()
				{
					@Override
					public void onResponse(JSONObject response)
					{
						emitter.onNext(response);
						rxJavaComplete(requestBean, emitter);
					}

					@Override
					public void onErrorResponse(Exception error)
					{
						rxJavaError(requestBean, emitter, error);
					}
				});
			}
		}, BackpressureStrategy.BUFFER).observeOn(AndroidSchedulers.mainThread());
	}

	@Override
	public <T> Flowable<BaseResultBean<T>> requestBaseResult(final RequestBean requestBean, final Class<T> tclass)
	{
		return Flowable.create(new FlowableOnSubscribe<JSONObject>()
		{
			@Override
			public void subscribe(final FlowableEmitter<JSONObject> emitter)
			{
				if (requestBean.getProtocolType() == null)
				{
					requestBean.setProtocolType(getRequestType());
				}
				if (TextUtils.isEmpty(requestBean.getUrlName()))
				{
					if (TextUtils.isEmpty(BaseNetWorkFactory.this.getUrlName()))
					{
						if (!emitter.isCancelled())
						{
							emitter.onError(new RuntimeException("没有指定请求地址"));
						}
						return;
					} else
					{
						requestBean.setUrlName(BaseNetWorkFactory.this.getUrlName());
					}
				}
				Log.d("1-@@@@@@发起网络请求: " + Thread.currentThread().getName());
				NetWorkService.getInstance().request(requestBean, new ResponseListener<JSONObject>()
				{
					@Override
					public void onResponse(JSONObject response)
					{
						Log.d("2-@@@@@请求回调: " + Thread.currentThread().getName());
						BaseJsonbean error = JsonParseUtil.parseJsonToObject(response.toString(), BaseJsonbean.class);
						if (error.getError_no() != 0)
						{
							rxJavaError(requestBean, emitter, new NetResultErrorException(error.getError_info(), error.getError_no()));
						}
						else
						{
							emitter.onNext(response);
							rxJavaComplete(requestBean, emitter);
						}
					}

					@Override
					public void onErrorResponse(Exception error)
					{
						rxJavaError(requestBean, emitter, error);
					}
				});
			}
		}, BackpressureStrategy.BUFFER).observeOn(AndroidSchedulers.mainThread()).map(new Function<JSONObject, BaseResultBean<T>>()
		{

			@Override
			public BaseResultBean<T> apply(JSONObject jsonObject)
			{
				Log.d("3-@@@@@请求回调 map 操作:" + Thread.currentThread().getName());
				// Only responses with error_no 0 reach this map, and the bean is parsed again from
				// the same text to copy error_info, error_no and dsName.
				BaseJsonbean baseJsonbean = JsonParseUtil.parseJsonToObject(jsonObject.toString(), BaseJsonbean.class);
				baseJsonbean.setResultStr(jsonObject.toString());
				BaseResultBean<T> baseResultBean = new BaseResultBean<>();
				baseResultBean.setError_info(baseJsonbean.getError_info());
				baseResultBean.setError_no(baseJsonbean.getError_no());
				baseResultBean.setDsName(baseJsonbean.getDsName());
				try
				{
					// If the "results" array is missing, results stays unset, while the error
					// fields are still filled. If it fails to parse, the stream gets an error.
					JSONArray array = jsonObject.optJSONArray("results");
					if (array != null)
					{
						// Each array element is parsed into tclass, so a "results" array of two
						// objects gives a two-item list.
						baseResultBean.setResults(JsonParseUtil.paseJsonToList(array.toString(), tclass));
					}
				}
				catch (Exception e)
				{
					throw new RuntimeException(e);
				}
				return baseResultBean;
			}
		});
	}

	private void rxJavaComplete(RequestBean requestBean, FlowableEmitter<JSONObject> emitter)
	{
		// For a TKRequestBean read from CACHE with DISKANDUPDATE or MEMORYANDUPDATE, emitter.onComplete()
		// is not called here. A plain RequestBean calls it only when shouldCache() is false.
		if (requestBean instanceof TKRequestBean)
		{
			// Only a TKRequestBean carries a data source and a cache type. A CACHE read with any
			// other cache type completes normally, as does any source other than CACHE.
			boolean isComplete = true;
			TKRequestBean TKRequestBean = (TKRequestBean) requestBean;
			if (TKRequestBean.getDataResource() == DataResource.CACHE)
			{
				if (TKRequestBean.getCacheType() == CacheType.DISKANDUPDATE || TKRequestBean.getCacheType() == CacheType.MEMORYANDUPDATE)
				{
					isComplete = false;
				}
			}
			if (isComplete)
			{
				emitter.onComplete();
			}
		}
		else
		{
			if (!requestBean.shouldCache())
			{
				emitter.onComplete();
			}
		}
	}

	private void rxJavaError(RequestBean requestBean, FlowableEmitter<JSONObject> emitter, Throwable error)
	{
		// Errors are dropped in the same cases where rxJavaComplete skips emitter.onComplete(), and also
		// whenever emitter.isCancelled() is true.
		if (requestBean instanceof TKRequestBean)
		{
			boolean isError = true;
			TKRequestBean TKRequestBean = (TKRequestBean) requestBean;
			if (TKRequestBean.getDataResource() == DataResource.CACHE)
			{
				if (TKRequestBean.getCacheType() == CacheType.DISKANDUPDATE || TKRequestBean.getCacheType() == CacheType.MEMORYANDUPDATE)
				{
					isError = false;
				}
			}
			if (isError && !emitter.isCancelled())
			{
				emitter.onError(error);
			}
		}
		else
		{
			if (!requestBean.shouldCache() && !emitter.isCancelled())
			{
				emitter.onError(error);
			}
		}
	}
}
