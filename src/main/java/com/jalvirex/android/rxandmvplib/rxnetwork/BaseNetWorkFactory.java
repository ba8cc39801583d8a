package com.jalvirex.android.rxandmvplib.rxnetwork;

import a.a.c_2;
import a.a.d.d;
import a.a.d_2;
import a.a.e_2;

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
		// subscribe sends nothing and passes a RuntimeException to emitter.a.
		return "";
	}

	/**
	 * 请求协议，默认 HTTP
	 *
	 * @return
	 */
	public ProtocolType getRequestType()
	{
		// Used only when the RequestBean has no protocol type set.
		return ProtocolType.HTTP;
	}

	@Override
	public <T> c_2<T> request(final RequestBean requestBean, final Class<T> tclass)
	{
		return c_2.a(new e_2<JSONObject>()
		{
			@Override
			public void subscribe(final d_2<JSONObject> emitter)
			{
				// Defaults are written into the caller's RequestBean, so it keeps them after the
				// call.
				if (requestBean.getProtocolType() == null)
				{
					requestBean.setProtocolType(getRequestType());
				}

				if (TextUtils.isEmpty(requestBean.getUrlName()))
				{
					if (TextUtils.isEmpty(BaseNetWorkFactory.this.getUrlName()))
					{
						if (!emitter.b())
							emitter.a(new RuntimeException("没有指定请求地址"));
						return;
					} else
					{
						requestBean.setUrlName(BaseNetWorkFactory.this.getUrlName());
					}
				}
				Log.d("1-@@@@@@发起网络请求<T>: " + Thread.currentThread().getName());
				NetWorkService.getInstance().request(requestBean, new ResponseListener<JSONObject>()
				{
					@Override
					public void onResponse(JSONObject object)
					{
						Log.d("2-@@@@@请求回调<T>: " + Thread.currentThread().getName());
						BaseJsonbean error = JsonParseUtil.parseJsonToObject(object, BaseJsonbean.class);
						// A response with a non-zero error_no goes down the error path, carrying
						// error_info and error_no, even though the transport call succeeded.
						if (error.getError_no() != 0)
						{
							rxJavaError(requestBean, emitter, new NetResultErrorException(error.getError_info(), error.getError_no()));
						}
						else
						{
							emitter.a(object);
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
		}, a.a.a_2.BUFFER).a(a.a.a.b.a_2.a()).a(new d<JSONObject, T>()
		{
			@Override
			public T apply(JSONObject o)
			{
				Log.d("3-@@@@@请求回调 map 操作<T>: " + Thread.currentThread().getName());
				T result = JsonParseUtil.parseJsonToObject(o, tclass);
				// Beans extending BaseJsonbean also keep the raw response text.
				if (result instanceof BaseJsonbean)
				{
					((BaseJsonbean) result).setResultStr(o.toString());
				}
				return result;
			}
		});
	}

	public <T> c_2<T> request(String urlName, HashMap<String, String> params, Class<T> tclass)
	{
		// This builds a plain RequestBean, so completion and errors follow the shouldCache() rule
		// in rxJavaComplete and rxJavaError.
		RequestBean requestBean = new RequestBean();
		requestBean.setParam(params);
		requestBean.setUrlName(urlName);
		return request(requestBean, tclass);
	}

	@Override
	public c_2<JSONObject> requestJsonObject(final RequestBean requestBean)
	{
		return c_2.a(new e_2<JSONObject>()
		{

			@Override
			public void subscribe(final d_2<JSONObject> emitter)
			{
				if (requestBean.getProtocolType() == null)
				{
					requestBean.setProtocolType(getRequestType());
				}
				if (TextUtils.isEmpty(requestBean.getUrlName()))
				{
					if (TextUtils.isEmpty(BaseNetWorkFactory.this.getUrlName()))
					{
						if (!emitter.b())
						{
							emitter.a(new RuntimeException("没有指定请求地址"));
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
						// Unlike the other two requests, this one does not check error_no; every
						// response is passed on as it is.
						emitter.a(response);
						rxJavaComplete(requestBean, emitter);
					}

					@Override
					public void onErrorResponse(Exception error)
					{
						rxJavaError(requestBean, emitter, error);
					}
				});
			}
		}, a.a.a_2.BUFFER).a(a.a.a.b.a_2.a());
	}

	@Override
	public <T> c_2<BaseResultBean<T>> requestBaseResult(final RequestBean requestBean, final Class<T> tclass)
	{
		return c_2.a(new e_2<JSONObject>()
		{
			@Override
			public void subscribe(final d_2<JSONObject> emitter)
			{
				if (requestBean.getProtocolType() == null)
				{
					requestBean.setProtocolType(getRequestType());
				}
				if (TextUtils.isEmpty(requestBean.getUrlName()))
				{
					if (TextUtils.isEmpty(BaseNetWorkFactory.this.getUrlName()))
					{
						if (!emitter.b())
						{
							emitter.a(new RuntimeException("没有指定请求地址"));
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
						BaseJsonbean error = JsonParseUtil.parseJsonToObject(response, BaseJsonbean.class);
						if (error.getError_no() != 0)
						{
							rxJavaError(requestBean, emitter, new NetResultErrorException(error.getError_info(), error.getError_no()));
						}
						else
						{
							emitter.a(response);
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
		}, a.a.a_2.BUFFER).a(a.a.a.b.a_2.a()).a(new d<JSONObject, BaseResultBean<T>>()
		{

			@Override
			public BaseResultBean<T> apply(JSONObject jsonObject)
			{
				Log.d("3-@@@@@请求回调 map 操作:" + Thread.currentThread().getName());
				BaseJsonbean baseJsonbean = JsonParseUtil.parseJsonToObject(jsonObject, BaseJsonbean.class);
				baseJsonbean.setResultStr(jsonObject.toString());
				BaseResultBean<T> baseResultBean = new BaseResultBean<>();
				baseResultBean.setError_info(baseJsonbean.getError_info());
				baseResultBean.setError_no(baseJsonbean.getError_no());
				baseResultBean.setDsName(baseJsonbean.getDsName());
				try
				{
					// If the "results" array is missing or fails to parse, results stays unset,
					// while the error fields are still filled.
					JSONArray array = jsonObject.optJSONArray("results");
					if (array != null)
					{
						baseResultBean.setResults(JsonParseUtil.paseJsonToList(array.toString(), tclass));
					}
				}
				catch (Exception e)
				{
				}
				return baseResultBean;
			}
		});
	}

	private void rxJavaComplete(RequestBean requestBean, d_2<JSONObject> emitter)
	{
		// For a TKRequestBean read from CACHE with DISKANDUPDATE or MEMORYANDUPDATE, emitter.a()
		// is not called here. A plain RequestBean calls it only when shouldCache() is false.
		if (requestBean instanceof TKRequestBean)
		{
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
				emitter.a();
			}
		}
		else
		{
			if (!requestBean.shouldCache())
			{
				emitter.a();
			}
		}
	}

	private void rxJavaError(RequestBean requestBean, d_2<JSONObject> emitter, Throwable error)
	{
		// Errors are dropped in the same cases where rxJavaComplete skips emitter.a(), and also
		// whenever emitter.b() is true.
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
			if (isError && !emitter.b())
			{
				emitter.a(error);
			}
		}
		else
		{
			if (!requestBean.shouldCache() && !emitter.b())
			{
				emitter.a(error);
			}
		}
	}
}
