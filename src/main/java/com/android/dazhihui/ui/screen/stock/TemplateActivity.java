/*
 * Hosts one fragment, whose class name and header title come from the launching intent's extras,
 * beneath a header bar whose item with tag 0 closes the activity. init stacks the header and a
 * frame container vertically, sets the title, and on first creation instantiates the named
 * BaseFragment with the same extras and adds it to the container. On recreation the fragment
 * manager restores the fragment itself. applyTheme refreshes the header once it has been built.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.R;

public class TemplateActivity extends BaseActivity {
	private DzhHeader header;

	@Override
	protected void init(Bundle savedInstanceState) {
		LinearLayout layout = new LinearLayout(this);

		layout.setOrientation(LinearLayout.VERTICAL);
		// header bar
		header = new DzhHeader(this, null);
		header.setBackgroundResource(R.drawable.title_bg);
		header.setup(this, new DzhHeader.HeaderCallback() {
			@Override
			public void setHeader(DzhHeader header) {

			}
			@Override
			public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
				config.style = 4392;
				config.listener = new DzhHeader.OnHeaderItemListener() {
					@Override
					public boolean onHeaderButtonClick(View item) {
						boolean result = false;
						// Only tag 0 is handled; any other tag returns false, so the click is
						// reported as not consumed.
						switch ((Integer) item.getTag()) {
						case 0:
							finish();
							result = true;
							break;
						}
						return result;
					}
				};
			}
		});
		// Width -1 is MATCH_PARENT; the height is the fixed title-bar dimension.
		layout.addView(header, -1, getResources().getDimensionPixelSize(R.dimen.title_height));

		FrameLayout fragmentContainer = new FrameLayout(this);
		// The id is derived from the class name, so it is the same after recreation and a restored
		// fragment finds its container again.
		fragmentContainer.setId(TemplateActivity.class.getName().hashCode());
		layout.addView(fragmentContainer);

		setContentView(layout);

		if (getIntent() != null) {
			Bundle args = getIntent().getExtras();
			String className = args.getString("name");
			String title = args.getString("templateTitle");
			header.setTitle(title);
			// Adding only when there is no saved state keeps a restored fragment from being joined
			// by a duplicate.
			if (savedInstanceState == null) {
				BaseFragment fragment = (BaseFragment) Fragment.instantiate(this, className, args);
				fragment.setArgs(args);
				getSupportFragmentManager().beginTransaction().add(fragmentContainer.getId(), fragment).commitAllowingStateLoss();
			}
		}
	}

	@Override
	protected void applyTheme(ScreenState state) {
		super.applyTheme(state);
		if (state != null) {
			if (header != null) {
				header.refresh();
			}
		}
	}

}
