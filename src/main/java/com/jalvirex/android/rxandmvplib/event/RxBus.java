package com.jalvirex.android.rxandmvplib.event;

import a.a.c_2;
import a.a.d_2;
import a.a.e_2;
import a.a.g.a_2;
import a.a.g.b_2;

import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;

public class RxBus
{

	private static class Holder
	{
		private static final RxBus BUS = new RxBus();
	}

	public static RxBus get()
	{
		return Holder.BUS;
	}

	private final a_2<Object> mBus;
	private ConcurrentHashMap<Class, Object> mConcurrentHashMap = new ConcurrentHashMap<>();

	private RxBus()
	{
		mBus = b_2.e().d();
	}

	public void post(Object o)
	{
		mBus.onNext(o);
	}

	public <T> c_2<T> toFlowable(Class<T> tClass)
	{
		return mBus.b(tClass);
	}

	public c_2<Object> toFlowable()
	{
		return mBus;
	}

	public boolean hasSubscribers()
	{
		return mBus.c();
	}

	public void postStick(Object stickyEvent)
	{
		// Only the first sticky event of each exact runtime class is kept. Later ones of that
		// class are still posted, but they never replace it until removeStickEvent or
		// removeAllStickEvent is called.
		Class<?> eventType = stickyEvent.getClass();
		if (mConcurrentHashMap.get(eventType) == null)
		{
			mConcurrentHashMap.put(eventType, stickyEvent);
		}
		post(stickyEvent);
	}

	public <T> c_2<T> toFlowableStick(final Class<T> tClass)
	{
		// The sticky value is read once, when this method is called, so a value stored later is
		// not added to this subscription.
		final Object stickValue = mConcurrentHashMap.get(tClass);
		if (stickValue != null)
		{
			return mBus.b(tClass).a(c_2.a(new e_2<T>()
			{
				@Override
				public void subscribe(d_2<T> e)
				{
					e.a((T) (stickValue));
				}
			}, a.a.a_2.BUFFER));
		}
		return mBus.b(tClass);
	}

	public <T> void destroyStick(Class<T> tClass)
	{
		removeStickEvent(tClass);
	}

	public <T> void removeStickEvent(Class<T> tClass)
	{
		mConcurrentHashMap.remove(tClass);
	}

	public void removeAllStickEvent()
	{
		mConcurrentHashMap.clear();
	}

	/**
	 * 构建用于订阅事件的key
	 *
	 * @param eventName
	 * @param business
	 * @return
	 */
	private String buildEventKey(String eventName, String business)
	{
		// The key is eventName alone, or "eventName:business" when business is non-empty, for
		// example "login:trade".
		StringBuilder sb = new StringBuilder();
		sb.append(eventName);
		if (!TextUtils.isEmpty(business))
		{
			sb.append(":");
			sb.append(business);
		}
		return sb.toString();
	}
}
