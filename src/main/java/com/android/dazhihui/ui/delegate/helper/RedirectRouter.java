/*
 * Turns a RedirectServiceData into an Intent or a Fragment. It asks a process-wide static provider
 * first and falls back to the data itself. The default provider returns null from both methods, so
 * until setProvider installs another one, every request takes the fallback path.
 */
package com.android.dazhihui.ui.delegate.helper;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.android.dazhihui.ui.screen.InitScreen;
import com.android.dazhihui.ui.screen.stock.MainScreen;

/**
 * 重定向路由器
 *
 */
public class RedirectRouter {

	public interface RedirectProvider {
		/**
		 * 获取生成的Intent实例
		 * 
		 * @param redirectData
		 *            RedirectServiceData
		 * @return Intent
		 */
		public Intent createIntent(RedirectServiceData redirectData);

		/**
		 * 获取生成的Fragment实例
		 * 
		 * @param redirectData
		 *            RedirectServiceData
		 * @return Fragment
		 */
		public Fragment createFragment(RedirectServiceData redirectData);
	}

	private static RedirectProvider defaultProvider = new RedirectProvider() {

		@Override
		public Intent createIntent(RedirectServiceData redirectInfo) {
			return null;
		}

		@Override
		public Fragment createFragment(RedirectServiceData redirectInfo) {
			return null;
		}
	};

	/**
	 * A null argument is ignored and the current provider is kept.
	 */
	public static void setProvider(RedirectProvider p) {
		if (p != null) {
			defaultProvider = p;
		}
	}

	/**
	 * A null argument throws NullPointerException. If the provider returns null, the data builds
	 * the Fragment from its own class.
	 */
	public static Fragment resolveFragment(
			RedirectServiceData data) {
		if (data == null) {
			throw new NullPointerException(
					"RedirectServiceData can not be null");
		} else {
			Fragment fragment = defaultProvider.createFragment(data);
			return fragment == null ? data.getFragment() : fragment;
		}
	}

	/**
	 * A null argument returns a new empty Intent. Otherwise the provider's intent wins, and the
	 * data's own intent is used only when the provider returns null.
	 */
	public static Intent resolveIntent(RedirectServiceData data) {
		Intent result = new Intent();
		if (data != null) {
			result = defaultProvider.createIntent(data);
			if (result == null) {
				// 如果通过默认provider无法创建一个intent，则按照内置的规则提供默认结果
				int redirectType = data.getRedirectType();
				// Type 1 targets InitScreen, type 2 MainScreen, type 5000 account opening. Any other type returns
				// data's intent unchanged, which is created empty if none was given.
				switch (redirectType) {
				case 1:
					data.setIntentClass(InitScreen.class);
					break;
				case 2:
					data.setIntentClass(MainScreen.class);
					break;
				case 5000:
					data.setIntentClass(com.jalvirex.account.v4.android.ui.OpenMainActivity.class);
					break;
				}

				result = data.getIntent();
			}
		}

		return result;
	}
}
