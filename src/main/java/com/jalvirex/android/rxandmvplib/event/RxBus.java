/*
 * Process-wide event bus: posted objects go through one serialized PublishProcessor, and
 * subscribers filter them by class. Sticky events are also kept in a map keyed by their exact
 * runtime class. A subscriber that arrives later gets the stored value from toFlowableStick ahead
 * of live events, until that entry is removed.
 */
package com.jalvirex.android.rxandmvplib.event;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.processors.FlowableProcessor;
import io.reactivex.processors.PublishProcessor;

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

	private final FlowableProcessor<Object> mBus;
	private ConcurrentHashMap<Class, Object> mConcurrentHashMap = new ConcurrentHashMap<>();

	private RxBus()
	{
		// toSerialized lets post be called from several threads without breaking the processor's
		// one-at-a-time onNext rule.
		mBus = PublishProcessor.create().toSerialized();
	}

	public void post(Object o)
	{
		// A PublishProcessor does not replay, so subscribers that attach after this call miss the
		// event unless it was also stored as sticky.
		mBus.onNext(o);
	}

	public <T> Flowable<T> toFlowable(Class<T> tClass)
	{
		return mBus.ofType(tClass);
	}

	public Flowable<Object> toFlowable()
	{
		return mBus;
	}

	public boolean hasSubscribers()
	{
		return mBus.hasSubscribers();
	}

	public void postStick(Object stickyEvent)
	{
		Class<?> eventType = stickyEvent.getClass();
		// Only the first sticky event of each class is stored; a later one of the same class is
		// still posted but does not replace the stored value.
		if (mConcurrentHashMap.get(eventType) == null)
		{
			mConcurrentHashMap.put(eventType, stickyEvent);
		}
		post(stickyEvent);
	}

	public <T> Flowable<T> toFlowableStick(final Class<T> tClass)
	{
		// The lookup uses the exact class, so a sticky event of a subclass is not found when
		// querying with its parent class.
		final Object stickValue = mConcurrentHashMap.get(tClass);
		if (stickValue != null)
		{
			// Each new subscriber gets the stored value merged with live events of that type, and
			// the created source never completes.
			return mBus.ofType(tClass).mergeWith(Flowable.create(new FlowableOnSubscribe<T>()
			{
				@Override
				public void subscribe(FlowableEmitter<T> e)
				{
					e.onNext((T) (stickValue));
				}
			}, BackpressureStrategy.BUFFER));
		}
		return mBus.ofType(tClass);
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
