/*
 * Shows the titles of documents passed in the launching intent and opens the chosen document's
 * content in BrowserActivity. readDocuments reads the parcelable list under "document" and copies
 * each title into documentNames for DocumentAdapter. It keeps the list so that the click listener
 * can look up the entry at the same position. Tapping a document whose content is empty does
 * nothing.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.R;

import java.util.List;

public class OfferRepurchaseDocumentMenu extends DelegateBaseActivity
		implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
	private DzhHeader header;
	/**
	 * Runs parallel to documentNames: list row i maps to documents.get(i).
	 */
	private List<OfferRepurchaseQueryMenu.DocumentItem> documents;
	private String[] documentNames;
	private LayoutInflater inflater;
	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.offerrepurchase_query_layout);
		initViews();
	}

	private void initViews() {
		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setup(this, this);
		inflater = LayoutInflater.from(this);
		
		// Must run before the adapter is built, because the adapter keeps the documentNames array
		// made here.
		readDocuments();
		
		//初始化点击监听器
		DocumentItemClickListener listener = new DocumentItemClickListener();
		ListView list = (ListView) findViewById(R.id.list);
		//listview的适配器
		DocumentAdapter adapter = new DocumentAdapter(documentNames);
		list.setAdapter(adapter);
		list.setOnItemClickListener(listener);
	}
	
	private void readDocuments() {
		// Starts empty, so the list has zero rows when there are no extras or no "document" list.
		// documents stays null in that case, but no row can then be tapped.
		documentNames = new String[0];
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			documents = bundle.getParcelableArrayList("document");
			if (documents != null) {
				documentNames = new String[documents.size()];
				for (int i = 0; i < documents.size(); i++) {
					documentNames[i] = documents.get(i).title;
				}
			}
		}
	}
	
	@Override
	public boolean onHeaderButtonClick(View view) {
		// Only tag 0 is handled, and it closes the screen.
		int id = (Integer) view.getTag();
		if (id == 0) {
			finish();
		}
		return false;
	}

	@Override
	public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
		config.title = getResources().getString(R.string.OfferRepurchaseMenu_HYCX);
		config.style = 40;
		config.listener = this;
	}

	@Override
	public void setHeader(DzhHeader header) {
		this.header = header;
	}

	@Override
	protected void applyTheme(ScreenState screenState) {
		super.applyTheme(screenState);
		header.refresh();
	}

	//listview适配器
		class DocumentAdapter extends BaseAdapter{
			
			private String[] names;
			
			public DocumentAdapter(String[] names) {
				this.names = names;
			}

			@Override
			public int getCount() {
				return names.length;
			}

			@Override
			public Object getItem(int position) {
				return names[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				DocumentItemHolder holder;
				if (convertView == null) {
					// Views are inflated once and recycled through the holder tag. Only the text
					// is set again for each position.
					convertView = inflater.inflate(R.layout.ui_expandable_child4, null);
					holder = new DocumentItemHolder();
					holder.titleView = (TextView) convertView.findViewById(R.id.child_tv);
					convertView.setTag(holder);
				}
				else {
					holder = (DocumentItemHolder) convertView.getTag();
				}
				
				holder.titleView.setVisibility(View.VISIBLE);
				holder.titleView.setText(names[position]);
				return convertView;
			}
		}
	
	//文档模板控件holder
	class DocumentItemHolder {
		TextView titleView;
	}

	//文档模板控件点击监听器
	class DocumentItemClickListener implements AdapterView.OnItemClickListener { 
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions line up with documents because the names were copied in the same order.
		OfferRepurchaseQueryMenu.DocumentItem document = documents.get(position);
		// Entries with null or empty content are skipped. Otherwise the title and content go to
		// BrowserActivity as the "names" and "nexturl" extras.
		if (!TextUtils.isEmpty(document.content)) {
			Intent intent = new Intent(OfferRepurchaseDocumentMenu.this, BrowserActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("names", document.title);
			bundle.putString("nexturl", document.content);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
	}
}
