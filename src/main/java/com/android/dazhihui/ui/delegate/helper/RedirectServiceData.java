/*
 * Carries what is needed to open a target screen: a context, an intent, extras, a redirect type
 * code, and a Fragment class with arguments. The context and intent are filled in lazily.
 * getContext falls back to the application instance and getIntent creates an empty Intent, so
 * setIntentClass works even when the constructor was given neither.
 */
package com.android.dazhihui.ui.delegate.helper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.util.Functions;

public class RedirectServiceData {

	private Context context = null;
	private Intent intent = null;

	/** 目标页面 */
	private Fragment fragment = null;

	/**
	 * Stored only; newFragment calls the no-argument constructor, so these are not passed to the
	 * Fragment.
	 */
	public Object[] args = null;

	private Class targetClass = null;

	private Bundle extras = null;

	private int redirectType = 0;

	private int requestCode;

	public Context getContext() {
		if (context == null) {
			context = DzhApplication.getInstance();
		}

		return context;
	}

	public Intent getIntent() {
		if (intent == null) {
			intent = new Intent();
		}

		return intent;
	}

	public Bundle getExtras() {
		return extras;
	}

	/**
	 * Besides storing the bundle, this copies its entries into the intent, creating the intent if
	 * needed.
	 */
	public void setExtras(Bundle extras) {
		this.extras = extras;
		getIntent().putExtras(extras);
	}

	public int getRedirectType() {
		return redirectType;
	}

	public RedirectServiceData(Context context, Intent intent,
			int complete_action) {
		this.context = context;
		this.intent = intent;
		this.redirectType = complete_action;

	}

	public RedirectServiceData(Context context, int complete_action) {
		this.context = context;
		this.redirectType = complete_action;

	}

	public RedirectServiceData(Context context, Intent intent, Bundle extras,
			int requestCode, int flag) {
		this.context = context;
		this.intent = intent;
		this.extras = extras;
		this.requestCode = requestCode;
		this.redirectType = flag;
	}

	/**
	 * Sets the component using the lazily resolved context.
	 */
	public void setIntentClass(Class<?> clazz) {
		this.getIntent().setClass(this.getContext(), clazz);
	}

	/**
	 * Here context and intent stay null until getContext or getIntent fills them.
	 */
	public RedirectServiceData(int action, Class fragmentClass, Object... args) {
		this.targetClass = fragmentClass;
		this.args = args;

		this.redirectType = action;
	}

	/**
	 * The first successful call creates the instance and later calls return that same one. A
	 * failed creation leaves fragment null, so the next call tries again.
	 */
	public Fragment getFragment() {
		if (fragment == null) {
			fragment = newFragment(targetClass);
		}

		return fragment;
	}

	/**
	 * 根据Fragment子类构造Fragment实例
	 * 
	 * @param fragmentClass
	 *            Class 执行特定的Fragment类
	 * @return Fragment
	 */
	private Fragment newFragment(Class fragmentClass) {
		Object pageObject = null;
		Fragment result = null;
		if (fragmentClass != null) {
			try {
				// The class needs an accessible no-argument constructor; a failure is logged and
				// yields null. A class that is not an Fragment throws ClassCastException at the cast,
				// which is outside the try.
				pageObject = fragmentClass.newInstance();
			} catch (Exception e) {
				Functions.logException(e);
				pageObject = null;
			}

			result = pageObject == null ? null : (Fragment) pageObject;
		}

		return result;
	}
}
