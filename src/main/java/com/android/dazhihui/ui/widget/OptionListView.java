/*
 * Shows an option chain table: an ExpandableListView whose groups are integer yyyyMMdd keys and
 * whose children are Stock3202Vo rows, under a header split into left and right horizontal
 * scrollers. Every header and row scroller reports to one of two shared listeners, which store
 * scrollX and scrollSource and call syncScroll; syncScroll moves the source side to scrollX and
 * the other side to maxScrollX minus scrollX. A List of HeaderItem entries drives column
 * visibility, titles and sort arrows, and header clicks cycle an entry's sortState. setmHeader
 * must be called before any row is bound, and setGroupKeys before updateGroupItems can match a
 * group.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.OptionSettings;
import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.ui.model.stock.Stock3202Vo;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.screen.stock.OptionListNewActivity;
import com.android.dazhihui.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements View.OnClickListener so that bindViews can register this one object on all 46 header
 * cells, with onClick telling them apart by view id.
 */
public class OptionListView extends RelativeLayout implements View.OnClickListener {
	/**
	 * Group keys, one per list group. The adapter holds this same list object, so the public
	 * setters change its contents in place and never replace it.
	 */
	private List<Integer> groupKeys;
	/**
	 * Row lists, index-parallel to groupKeys: childItems.get(i) holds the rows of the group whose
	 * key is groupKeys.get(i). setGroupKeys keeps both lists the same length.
	 */
	private List<List<Stock3202Vo>> childItems;
	private OptionListAdapter adapter;
	/**
	 * Read once when the class loads, from the full option list. updateHeaderViews does nothing
	 * unless mHeader has exactly this many entries.
	 */
	private static final int headerCount = OptionSettings.getInstance().getAllOptions().length;
	
	/**
	 * The right-pointing arrow rotated by 180 degrees, shown in the two left-hand arrow views.
	 */
	private Bitmap rotatedArrow = null;
	private Bitmap arrowBitmap = null;
	private View dividerLine;
	
	/**
	 * Used by getGroupView to parse both the group key and todayDate with the same pattern, so the
	 * two parsed dates are comparable.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
	/**
	 * Set once, when the view is constructed. The day counts in the group titles are measured from
	 * this date, not from the date at the moment a group is drawn.
	 */
	String todayDate = dateFormat.format(new Date());
	
	private int scrollX = 0; // 当前的全局滚动位置
	/**
	 * Field initializers run after the superclass constructor and before initView, so getResources
	 * works here. This first width counts every option; refreshLayout later recomputes it from the
	 * shown options only.
	 */
	private int contentWidth = getResources().getDimensionPixelOffset(R.dimen.dip75) * headerCount; // 表格内容部分的总宽度
	/**
	 * Both scrollers of a pair always add up to this value: if one side sits at x, the other is
	 * sent to maxScrollX minus x.
	 */
	private int maxScrollX = 0; // 滚动条能滚动的最大距离
	/**
	 * 0 means the last scroll came from a view carrying leftScrollListener, 1 means
	 * rightScrollListener. syncScroll and the row runnables read it to choose which side gets
	 * scrollX directly.
	 */
	private int scrollSource = 0; // 标记当前滚动来自哪一侧
	
	/**
	 * Created in initView on the thread that builds the view. syncScroll and getChildView post
	 * their scroll work through it, so that work runs after the current callback has returned.
	 */
	Handler scrollHandler;
	private Context context;

	/**
	 * The full option key list, passed to Stock3202Vo.getData in bindChildData. Its length sets
	 * the size of the result array there.
	 */
	String[] columnKeys;
	
	/**
	 * All three constructors end in initView, so the layout, lists, adapter and scroll listeners
	 * exist however the view is created.
	 */
	public OptionListView(Context context) {
		super(context);
		initView(context);
	}
	
	public OptionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public OptionListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	/**
	 * Settings for one header column. An entry at index k controls one header cell pair and the
	 * matching cells in every row; the index-to-cell mapping is written out in onClick,
	 * updateHeaderViews and updateChildVisibility.
	 */
	public static class HeaderItem {
		public String title = "";
		/**
		 * When false, the column's left and right cells are set to GONE in the header and in every
		 * row.
		 */
		public boolean visible = false;
		/**是否允许点击排序*/
		public boolean clickable = false;
		/**0表示无排序, 1、2为左侧排序状态, 3、4为右侧排序状态*/
		public int sortState = 0;
	}
	
	/**
	 * Builds the view: inflates the layout, computes the scroll range, finds the views, prepares
	 * the arrows, attaches the adapter and installs the two shared scroll listeners. The order
	 * matters, because bindViews and the findViewById calls need the inflated layout.
	 */
	private void initView(Context context) {
		this.context = context;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The layout is inflated with no parent and then added with MATCH_PARENT in both
		// directions, so it fills this RelativeLayout.
		addView(LayoutInflater.from(this.context).inflate(R.layout.option_list_view, null), params);
		
		// The full display width in pixels. It is kept for refreshLayout, which repeats the
		// maxScrollX formula.
		screenWidth = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		
		// Worked example: if dip75 is 150 px and there are 15 options, contentWidth is 2250; with
		// a 1080 px screen, (1080 - 150) / 2 is 465, so maxScrollX is 2250 - 465 = 1785.
		maxScrollX = contentWidth - (screenWidth - getResources().getDimensionPixelOffset(R.dimen.dip75)) / 2;
		// Starting at maxScrollX puts the left side at its far end and the right side at 0, which
		// matches the arrows hidden below and the fullScroll posted later.
		scrollX = maxScrollX; // 初始位置为最大滚动距离
		
		// Stored once. bindChildData reads up to result[57] from an array of columnKeys.length * 4
		// entries, so fewer than 15 keys would throw ArrayIndexOutOfBoundsException.
		columnKeys = OptionSettings.getInstance().getAllOptions();
		
		// Must run after the inflate above, since it finds the header cells of this view by id and
		// registers this object as their click listener.
		bindViews();
		
		// 初始化视图
		dividerLine = findViewById(R.id.div_line2);
		xqjText = (TextView) findViewById(R.id.xqj_tv);
		listContainer = (LinearLayout) findViewById(R.id.option_list_ll);
		expandableList = (ExpandableListView) findViewById(R.id.option_list);
		leftScroll = (MyHorizontalScrollView) findViewById(R.id.list_header_scroll_l);
		rightScroll = (MyHorizontalScrollView) findViewById(R.id.list_header_scroll_r);
		tblArrowLeft = (ImageView) findViewById(R.id.tbl_arrow_left);
		tblArrowRight = (ImageView) findViewById(R.id.tbl_arrow_right);
		tb2ArrowLeft = (ImageView) findViewById(R.id.tb2_arrow_left);
		tb2ArrowRight = (ImageView) findViewById(R.id.tb2_arrow_right);
		// The right-arrow resource is decoded once here. tblArrowRight and tb2ArrowRight keep the
		// image set in the layout; only the two left views get the rotated copy.
		arrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tbl_arrow_right);
		Matrix matrix = new Matrix();
		matrix.postRotate((float) 180);
		// A 180 degree rotation over the whole bitmap gives the left-pointing arrow; passing true
		// as the filter argument smooths the result.
		rotatedArrow = Bitmap.createBitmap(arrowBitmap, 0, 0, arrowBitmap.getWidth(), arrowBitmap.getHeight(), matrix, true);
		tblArrowLeft.setImageBitmap(rotatedArrow);
		tb2ArrowLeft.setImageBitmap(rotatedArrow);
		// At the start scrollX equals maxScrollX, which is the state in which syncScroll hides
		// these same two arrows, so the first frame matches what the first sync will show.
		tblArrowLeft.setVisibility(View.GONE);
		tb2ArrowRight.setVisibility(View.GONE);
		// The adapter is given these exact list objects, so later in-place changes to them are
		// what the adapter shows after notifyDataSetChanged.
		groupKeys = new ArrayList<Integer>();
		childItems = new ArrayList<List<Stock3202Vo>>();
		// The adapter is an inner class, so it also reads mHeader, columnKeys, scrollX and the
		// listeners of this view directly.
		adapter = new OptionListAdapter(groupKeys, childItems, this.context);
		expandableList.setAdapter(adapter);
		
		// Shared by the left header scroller and the left scroller of every row. Whichever of
		// these moves, scrollX takes its offset and scrollSource becomes 0.
		leftScrollListener = new MyHorizontalScrollView.ScrollListener() {
			@Override
			public void onScrollChanged(MyHorizontalScrollView source, int l, int t, int oldl, int oldt) {
				scrollX = l; // 更新全局位置
				scrollSource = 0; // 记录当前滚动源为左侧

				// 如果左侧位置发生变化，则处理右侧和子列表的滚动
				if (l != oldl) {
					// Only horizontal changes trigger a sync. Because syncScroll removes both
					// header listeners before it calls scrollTo, the scrolls it makes do not come
					// back here.
					syncScroll(source, l, t, oldl, oldt);
				}
			}
		};
		
		// Mirror of the left listener, shared by the right header scroller and every row's right
		// scroller. It marks scrollSource as 1.
		rightScrollListener = new MyHorizontalScrollView.ScrollListener() {
			@Override
			public void onScrollChanged(MyHorizontalScrollView source, int l, int t, int oldl, int oldt) {
				scrollX = l; // 更新全局位置
				scrollSource = 1; // 记录当前滚动源为右侧

				// 如果右侧位置发生变化，则处理左侧和子列表的滚动
				if (l != oldl) {
					syncScroll(source, l, t, oldl, oldt);
				}
			}
		};
		
		// Bound to the looper of the constructing thread, normally the UI thread, so every posted
		// runnable touches views on that thread.
		scrollHandler = new Handler();
		// After 50 ms the left header is scrolled fully right. The listeners are installed below
		// before this runs, so the resulting scroll event goes through syncScroll and aligns the
		// right header and any rows.
		scrollHandler.postDelayed(new Runnable() {
			@Override
        	public void run() {    
        		leftScroll.fullScroll(View.FOCUS_RIGHT);
        	}
	    }, 50);
		
		// Registered last, after the adapter and the delayed post are in place. Until these calls
		// no header scroll is reported.
		leftScroll.setScrollViewListener(leftScrollListener);
		rightScroll.setScrollViewListener(rightScrollListener);
	}
	
	/**
	 * These two listener objects are also installed on every row scroller by syncScroll and
	 * getChildView, so dragging any row moves the header and all other rows.
	 */
	MyHorizontalScrollView.ScrollListener leftScrollListener;
	MyHorizontalScrollView.ScrollListener rightScrollListener;
	
	/**
	 * Read when a row is clicked, not when it is bound, so it may be set or replaced after rows
	 * are already on screen.
	 */
	OptionListNewActivity.ChildClickListener childClickListener;
	
	/**
	 * When null, onClick ignores header clicks entirely and sortState is not changed.
	 */
	OptionListNewActivity.HeaderChildClickListener headerClickListener;
	
	/**
	 * Set in initView. It has no initializer, so it is not reset by the field initializers that
	 * run before the constructor body.
	 */
	int screenWidth;
	/**
	 * tbl* arrows belong to one header side and tb2* arrows to the other; syncScroll shows all
	 * four and then hides the pair that points past an end.
	 */
	ImageView tblArrowLeft;
	ImageView tblArrowRight;
	ImageView tb2ArrowLeft;
	ImageView tb2ArrowRight;
	private LinearLayout listContainer;
	private ExpandableListView expandableList;
	MyHorizontalScrollView rightScroll;
	MyHorizontalScrollView leftScroll;
	/**
	 * Header cells 1 to 23 of the right-hand side. Only 15 of them are mapped to mHeader entries;
	 * the rest are found and given listeners but never shown, hidden or retitled by
	 * updateHeaderViews.
	 */
	private View rightItemView1;
	private View rightItemView2;
	private View rightItemView3;
	private View rightItemView4;
	private View rightItemView5;
	private View rightItemView6;
	private View rightItemView7;
	private View rightItemView8;
	private View rightItemView9;
	private View rightItemView10;
	private View rightItemView11;
	private View rightItemView12;
	private View rightItemView13;
	private View rightItemView14;
	private View rightItemView15;
	private View rightItemView16;
	private View rightItemView17;
	private View rightItemView18;
	private View rightItemView19;
	private View rightItemView20;
	private View rightItemView21;
	private View rightItemView22;
	private View rightItemView23;
	/**
	 * Title text of each right header cell; setHeaderTextColor colors all 23, whether mapped to an
	 * entry or not.
	 */
	private TextView rightHeaderText1;
	private TextView rightHeaderText2;
	private TextView rightHeaderText3;
	private TextView rightHeaderText4;
	private TextView rightHeaderText5;
	private TextView rightHeaderText6;
	private TextView rightHeaderText7;
	private TextView rightHeaderText8;
	private TextView rightHeaderText9;
	private TextView rightHeaderText10;
	private TextView rightHeaderText11;
	private TextView rightHeaderText12;
	private TextView rightHeaderText13;
	private TextView rightHeaderText14;
	private TextView rightHeaderText15;
	private TextView rightHeaderText16;
	private TextView rightHeaderText17;
	private TextView rightHeaderText18;
	private TextView rightHeaderText19;
	private TextView rightHeaderText20;
	private TextView rightHeaderText21;
	private TextView rightHeaderText22;
	private TextView rightHeaderText23;
	/**
	 * Sort arrow of each right header cell, used for sortState 3 and 4.
	 */
	private ImageView rightHeaderIcon1;
	private ImageView rightHeaderIcon2;
	private ImageView rightHeaderIcon3;
	private ImageView rightHeaderIcon4;
	private ImageView rightHeaderIcon5;
	private ImageView rightHeaderIcon6;
	private ImageView rightHeaderIcon7;
	private ImageView rightHeaderIcon8;
	private ImageView rightHeaderIcon9;
	private ImageView rightHeaderIcon10;
	private ImageView rightHeaderIcon11;
	private ImageView rightHeaderIcon12;
	private ImageView rightHeaderIcon13;
	private ImageView rightHeaderIcon14;
	private ImageView rightHeaderIcon15;
	private ImageView rightHeaderIcon16;
	private ImageView rightHeaderIcon17;
	private ImageView rightHeaderIcon18;
	private ImageView rightHeaderIcon19;
	private ImageView rightHeaderIcon20;
	private ImageView rightHeaderIcon21;
	private ImageView rightHeaderIcon22;
	private ImageView rightHeaderIcon23;
	private View leftItemView1;
	private View leftItemView2;
	private View leftItemView3;
	private View leftItemView4;
	private View leftItemView5;
	private View leftItemView6;
	private View leftItemView7;
	private View leftItemView8;
	private View leftItemView9;
	private View leftItemView10;
	private View leftItemView11;
	private View leftItemView12;
	private View leftItemView13;
	private View leftItemView14;
	private View leftItemView15;
	private View leftItemView16;
	private View leftItemView17;
	private View leftItemView18;
	private View leftItemView19;
	private View leftItemView20;
	private View leftItemView21;
	private View leftItemView22;
	private View leftItemView23;
	private TextView leftHeaderText1;
	private TextView leftHeaderText2;
	private TextView leftHeaderText3;
	private TextView leftHeaderText4;
	private TextView leftHeaderText5;
	private TextView leftHeaderText6;
	private TextView leftHeaderText7;
	private TextView leftHeaderText8;
	private TextView leftHeaderText9;
	private TextView leftHeaderText10;
	private TextView leftHeaderText11;
	private TextView leftHeaderText12;
	private TextView leftHeaderText13;
	private TextView leftHeaderText14;
	private TextView leftHeaderText15;
	private TextView leftHeaderText16;
	private TextView leftHeaderText17;
	private TextView leftHeaderText18;
	private TextView leftHeaderText19;
	private TextView leftHeaderText20;
	private TextView leftHeaderText21;
	private TextView leftHeaderText22;
	private TextView leftHeaderText23;
	/**
	 * Sort arrows of the left header cells, used for sortState 1 and 2. Like the right side, only
	 * the icons of mapped cells are ever touched.
	 */
	private ImageView leftHeaderIcon8;
	private ImageView leftHeaderIcon9;
	private ImageView leftHeaderIcon10;
	private ImageView leftHeaderIcon11;
	private ImageView leftHeaderIcon12;
	private ImageView leftHeaderIcon13;
	private ImageView leftHeaderIcon14;
	private ImageView leftHeaderIcon15;
	private ImageView leftHeaderIcon16;
	private ImageView leftHeaderIcon17;
	private ImageView leftHeaderIcon18;
	private ImageView leftHeaderIcon19;
	private ImageView leftHeaderIcon20;
	private ImageView leftHeaderIcon21;
	private ImageView leftHeaderIcon22;
	private ImageView leftHeaderIcon23;
	/**
	 * The header title of the column that the rows fill with Stock3202Vo.getXqj; it is colored by
	 * setHeaderTextColor.
	 */
	private TextView xqjText;
	private ImageView leftHeaderIcon1;
	private ImageView leftHeaderIcon2;
	private ImageView leftHeaderIcon3;
	private ImageView leftHeaderIcon4;
	private ImageView leftHeaderIcon5;
	private ImageView leftHeaderIcon6;
	private ImageView leftHeaderIcon7;
	/**
	 * Finds the 23 cells, texts and icons on each side of the header and registers this object as
	 * the click listener of every cell. A missing id would leave a null field and the
	 * setOnClickListener call would throw.
	 */
	private void bindViews() {
		// 表头绑定
		rightItemView1 = findViewById(R.id.option_list_right_item_1);
		// These ids are looked up from this view's root. The child row layout reuses the same ids,
		// but those are found from each row view in bindChildViews.
		rightItemView2 = findViewById(R.id.option_list_right_item_2);
		rightItemView3 = findViewById(R.id.option_list_right_item_3);
		rightItemView4 = findViewById(R.id.option_list_right_item_4);
		rightItemView5 = findViewById(R.id.option_list_right_item_5);
		rightItemView6 = findViewById(R.id.option_list_right_item_6);
		rightItemView7 = findViewById(R.id.option_list_right_item_7);
		rightItemView8 = findViewById(R.id.option_list_right_item_8);
		rightItemView9 = findViewById(R.id.option_list_right_item_9);
		rightItemView10 = findViewById(R.id.option_list_right_item_10);
		rightItemView11 = findViewById(R.id.option_list_right_item_11);
		rightItemView12 = findViewById(R.id.option_list_right_item_12);
		rightItemView13 = findViewById(R.id.option_list_right_item_13);
		rightItemView14 = findViewById(R.id.option_list_right_item_14);
		rightItemView15 = findViewById(R.id.option_list_right_item_15);
		rightItemView16 = findViewById(R.id.option_list_right_item_16);
		rightItemView17 = findViewById(R.id.option_list_right_item_17);
		rightItemView18 = findViewById(R.id.option_list_right_item_18);
		rightItemView19 = findViewById(R.id.option_list_right_item_19);
		rightItemView20 = findViewById(R.id.option_list_right_item_20);
		rightItemView21 = findViewById(R.id.option_list_right_item_21);
		rightItemView22 = findViewById(R.id.option_list_right_item_22);
		rightItemView23 = findViewById(R.id.option_list_right_item_23);
		
		// Header title views. updateHeaderViews writes the HeaderItem title into both sides of a
		// mapped column.
		rightHeaderText1 = (TextView) findViewById(R.id.header_right_tv_1);
		rightHeaderText2 = (TextView) findViewById(R.id.header_right_tv_2);
		rightHeaderText3 = (TextView) findViewById(R.id.header_right_tv_3);
		rightHeaderText4 = (TextView) findViewById(R.id.header_right_tv_4);
		rightHeaderText5 = (TextView) findViewById(R.id.header_right_tv_5);
		rightHeaderText6 = (TextView) findViewById(R.id.header_right_tv_6);
		rightHeaderText7 = (TextView) findViewById(R.id.header_right_tv_7);
		rightHeaderText8 = (TextView) findViewById(R.id.header_right_tv_8);
		rightHeaderText9 = (TextView) findViewById(R.id.header_right_tv_9);
		rightHeaderText10 = (TextView) findViewById(R.id.header_right_tv_10);
		rightHeaderText11 = (TextView) findViewById(R.id.header_right_tv_11);
		rightHeaderText12 = (TextView) findViewById(R.id.header_right_tv_12);
		rightHeaderText13 = (TextView) findViewById(R.id.header_right_tv_13);
		rightHeaderText14 = (TextView) findViewById(R.id.header_right_tv_14);
		rightHeaderText15 = (TextView) findViewById(R.id.header_right_tv_15);
		rightHeaderText16 = (TextView) findViewById(R.id.header_right_tv_16);
		rightHeaderText17 = (TextView) findViewById(R.id.header_right_tv_17);
		rightHeaderText18 = (TextView) findViewById(R.id.header_right_tv_18);
		rightHeaderText19 = (TextView) findViewById(R.id.header_right_tv_19);
		rightHeaderText20 = (TextView) findViewById(R.id.header_right_tv_20);
		rightHeaderText21 = (TextView) findViewById(R.id.header_right_tv_21);
		rightHeaderText22 = (TextView) findViewById(R.id.header_right_tv_22);
		rightHeaderText23 = (TextView) findViewById(R.id.header_right_tv_23);
		
		// Right-side sort icons. Each starts hidden when its column is shown and is made visible
		// only for sortState 3 or 4.
		rightHeaderIcon1 = (ImageView) findViewById(R.id.header_right_iv_1);
		rightHeaderIcon2 = (ImageView) findViewById(R.id.header_right_iv_2);
		rightHeaderIcon3 = (ImageView) findViewById(R.id.header_right_iv_3);
		rightHeaderIcon4 = (ImageView) findViewById(R.id.header_right_iv_4);
		rightHeaderIcon5 = (ImageView) findViewById(R.id.header_right_iv_5);
		rightHeaderIcon6 = (ImageView) findViewById(R.id.header_right_iv_6);
		rightHeaderIcon7 = (ImageView) findViewById(R.id.header_right_iv_7);
		rightHeaderIcon8 = (ImageView) findViewById(R.id.header_right_iv_8);
		rightHeaderIcon9 = (ImageView) findViewById(R.id.header_right_iv_9);
		rightHeaderIcon10 = (ImageView) findViewById(R.id.header_right_iv_10);
		rightHeaderIcon11 = (ImageView) findViewById(R.id.header_right_iv_11);
		rightHeaderIcon12 = (ImageView) findViewById(R.id.header_right_iv_12);
		rightHeaderIcon13 = (ImageView) findViewById(R.id.header_right_iv_13);
		rightHeaderIcon14 = (ImageView) findViewById(R.id.header_right_iv_14);
		rightHeaderIcon15 = (ImageView) findViewById(R.id.header_right_iv_15);
		rightHeaderIcon16 = (ImageView) findViewById(R.id.header_right_iv_16);
		rightHeaderIcon17 = (ImageView) findViewById(R.id.header_right_iv_17);
		rightHeaderIcon18 = (ImageView) findViewById(R.id.header_right_iv_18);
		rightHeaderIcon19 = (ImageView) findViewById(R.id.header_right_iv_19);
		rightHeaderIcon20 = (ImageView) findViewById(R.id.header_right_iv_20);
		rightHeaderIcon21 = (ImageView) findViewById(R.id.header_right_iv_21);
		rightHeaderIcon22 = (ImageView) findViewById(R.id.header_right_iv_22);
		rightHeaderIcon23 = (ImageView) findViewById(R.id.header_right_iv_23);
		
		// All 23 right cells report here, but onClick has cases for only 15 of them; clicks on the
		// others reach the default branch and change nothing.
		rightItemView1.setOnClickListener(this);
		rightItemView2.setOnClickListener(this);
		rightItemView3.setOnClickListener(this);
		rightItemView4.setOnClickListener(this);
		rightItemView5.setOnClickListener(this);
		rightItemView6.setOnClickListener(this);
		rightItemView7.setOnClickListener(this);
		rightItemView8.setOnClickListener(this);
		rightItemView9.setOnClickListener(this);
		rightItemView10.setOnClickListener(this);
		rightItemView11.setOnClickListener(this);
		rightItemView12.setOnClickListener(this);
		rightItemView13.setOnClickListener(this);
		rightItemView14.setOnClickListener(this);
		rightItemView15.setOnClickListener(this);
		rightItemView16.setOnClickListener(this);
		rightItemView17.setOnClickListener(this);
		rightItemView18.setOnClickListener(this);
		rightItemView19.setOnClickListener(this);
		rightItemView20.setOnClickListener(this);
		rightItemView21.setOnClickListener(this);
		rightItemView22.setOnClickListener(this);
		rightItemView23.setOnClickListener(this);
		
		
		
		// Left header cells, paired by number with the right cells; cell N on both sides belongs
		// to the same HeaderItem.
		leftItemView1 = findViewById(R.id.option_list_left_item_1);
		leftItemView2 = findViewById(R.id.option_list_left_item_2);
		leftItemView3 = findViewById(R.id.option_list_left_item_3);
		leftItemView4 = findViewById(R.id.option_list_left_item_4);
		leftItemView5 = findViewById(R.id.option_list_left_item_5);
		leftItemView6 = findViewById(R.id.option_list_left_item_6);
		leftItemView7 = findViewById(R.id.option_list_left_item_7);
		leftItemView8 = findViewById(R.id.option_list_left_item_8);
		leftItemView9 = findViewById(R.id.option_list_left_item_9);
		leftItemView10 = findViewById(R.id.option_list_left_item_10);
		leftItemView11 = findViewById(R.id.option_list_left_item_11);
		leftItemView12 = findViewById(R.id.option_list_left_item_12);
		leftItemView13 = findViewById(R.id.option_list_left_item_13);
		leftItemView14 = findViewById(R.id.option_list_left_item_14);
		leftItemView15 = findViewById(R.id.option_list_left_item_15);
		leftItemView16 = findViewById(R.id.option_list_left_item_16);
		leftItemView17 = findViewById(R.id.option_list_left_item_17);
		leftItemView18 = findViewById(R.id.option_list_left_item_18);
		leftItemView19 = findViewById(R.id.option_list_left_item_19);
		leftItemView20 = findViewById(R.id.option_list_left_item_20);
		leftItemView21 = findViewById(R.id.option_list_left_item_21);
		leftItemView22 = findViewById(R.id.option_list_left_item_22);
		leftItemView23 = findViewById(R.id.option_list_left_item_23);
		
		
		leftHeaderText1 = (TextView) findViewById(R.id.header_left_tv_1);
		leftHeaderText2 = (TextView) findViewById(R.id.header_left_tv_2);
		leftHeaderText3 = (TextView) findViewById(R.id.header_left_tv_3);
		leftHeaderText4 = (TextView) findViewById(R.id.header_left_tv_4);
		leftHeaderText5 = (TextView) findViewById(R.id.header_left_tv_5);
		leftHeaderText6 = (TextView) findViewById(R.id.header_left_tv_6);
		leftHeaderText7 = (TextView) findViewById(R.id.header_left_tv_7);
		leftHeaderText8 = (TextView) findViewById(R.id.header_left_tv_8);
		leftHeaderText9 = (TextView) findViewById(R.id.header_left_tv_9);
		leftHeaderText10 = (TextView) findViewById(R.id.header_left_tv_10);
		leftHeaderText11 = (TextView) findViewById(R.id.header_left_tv_11);
		leftHeaderText12 = (TextView) findViewById(R.id.header_left_tv_12);
		leftHeaderText13 = (TextView) findViewById(R.id.header_left_tv_13);
		leftHeaderText14 = (TextView) findViewById(R.id.header_left_tv_14);
		leftHeaderText15 = (TextView) findViewById(R.id.header_left_tv_15);
		leftHeaderText16 = (TextView) findViewById(R.id.header_left_tv_16);
		leftHeaderText17 = (TextView) findViewById(R.id.header_left_tv_17);
		leftHeaderText18 = (TextView) findViewById(R.id.header_left_tv_18);
		leftHeaderText19 = (TextView) findViewById(R.id.header_left_tv_19);
		leftHeaderText20 = (TextView) findViewById(R.id.header_left_tv_20);
		leftHeaderText21 = (TextView) findViewById(R.id.header_left_tv_21);
		leftHeaderText22 = (TextView) findViewById(R.id.header_left_tv_22);
		leftHeaderText23 = (TextView) findViewById(R.id.header_left_tv_23);
		
		leftHeaderIcon1 = (ImageView) findViewById(R.id.header_left_iv_1);
		leftHeaderIcon2 = (ImageView) findViewById(R.id.header_left_iv_2);
		leftHeaderIcon3 = (ImageView) findViewById(R.id.header_left_iv_3);
		leftHeaderIcon4 = (ImageView) findViewById(R.id.header_left_iv_4);
		leftHeaderIcon5 = (ImageView) findViewById(R.id.header_left_iv_5);
		leftHeaderIcon6 = (ImageView) findViewById(R.id.header_left_iv_6);
		leftHeaderIcon7 = (ImageView) findViewById(R.id.header_left_iv_7);
		leftHeaderIcon8 = (ImageView) findViewById(R.id.header_left_iv_8);
		leftHeaderIcon9 = (ImageView) findViewById(R.id.header_left_iv_9);
		leftHeaderIcon10 = (ImageView) findViewById(R.id.header_left_iv_10);
		leftHeaderIcon11 = (ImageView) findViewById(R.id.header_left_iv_11);
		leftHeaderIcon12 = (ImageView) findViewById(R.id.header_left_iv_12);
		leftHeaderIcon13 = (ImageView) findViewById(R.id.header_left_iv_13);
		leftHeaderIcon14 = (ImageView) findViewById(R.id.header_left_iv_14);
		leftHeaderIcon15 = (ImageView) findViewById(R.id.header_left_iv_15);
		leftHeaderIcon16 = (ImageView) findViewById(R.id.header_left_iv_16);
		leftHeaderIcon17 = (ImageView) findViewById(R.id.header_left_iv_17);
		leftHeaderIcon18 = (ImageView) findViewById(R.id.header_left_iv_18);
		leftHeaderIcon19 = (ImageView) findViewById(R.id.header_left_iv_19);
		leftHeaderIcon20 = (ImageView) findViewById(R.id.header_left_iv_20);
		leftHeaderIcon21 = (ImageView) findViewById(R.id.header_left_iv_21);
		leftHeaderIcon22 = (ImageView) findViewById(R.id.header_left_iv_22);
		leftHeaderIcon23 = (ImageView) findViewById(R.id.header_left_iv_23);
		
		// As on the right, every left cell is registered, and onClick routes only the mapped ones.
		leftItemView1.setOnClickListener(this);
		leftItemView2.setOnClickListener(this);
		leftItemView3.setOnClickListener(this);
		leftItemView4.setOnClickListener(this);
		leftItemView5.setOnClickListener(this);
		leftItemView6.setOnClickListener(this);
		leftItemView7.setOnClickListener(this);
		leftItemView8.setOnClickListener(this);
		leftItemView9.setOnClickListener(this);
		leftItemView10.setOnClickListener(this);
		leftItemView11.setOnClickListener(this);
		leftItemView12.setOnClickListener(this);
		leftItemView13.setOnClickListener(this);
		leftItemView14.setOnClickListener(this);
		leftItemView15.setOnClickListener(this);
		leftItemView16.setOnClickListener(this);
		leftItemView17.setOnClickListener(this);
		leftItemView18.setOnClickListener(this);
		leftItemView19.setOnClickListener(this);
		leftItemView20.setOnClickListener(this);
		leftItemView21.setOnClickListener(this);
		leftItemView22.setOnClickListener(this);
		leftItemView23.setOnClickListener(this);
	}
	
	
	/**
	 * Passes the listener to the ExpandableListView itself, so group clicks bypass this class.
	 */
	public void setOnGroupClickListener(ExpandableListView.OnGroupClickListener tem){
		if(expandableList!=null){
			expandableList.setOnGroupClickListener(tem);
		}
	}
	
	/**
	 * Row clicks reach this listener with the group position, the child position and true for a
	 * left-half click or false for a right-half click.
	 */
	public void setOnChrildClickListener(OptionListNewActivity.ChildClickListener childClickListener) {
		this.childClickListener = childClickListener;
	}
	
	
	
	/**
	 * Called by onClick after a clickable header entry has been updated, with that entry as
	 * argument.
	 */
	public void setmOnHeaderChrildClickListener(
			OptionListNewActivity.HeaderChildClickListener headerClickListener) {
		this.headerClickListener = headerClickListener;
	}
	
	
	/**
	 * Returns the inner list so callers can expand, collapse or scroll groups directly.
	 */
	public ExpandableListView getmListView() {
		return expandableList;
	}

	/**
	 * Header click routing. Left cell N and right cell N map to the same mHeader index: cells 1 to
	 * 6 map to 0 to 5, then 9, 11, 12, 13, 14, 16, 18, 19 and 20 map to 6 through 14. Entries
	 * whose clickable flag is false ignore clicks.
	 */
	@Override
	public void onClick(View v) {
		// mHeader must already be set; each routed case reads mHeader.get(k) without a null check.
		if(headerClickListener!=null){
			switch (v.getId()) {
			// Left-side cycle: 0 goes to 1, 1 goes to 2, and any other value, including 2, 3 or 4,
			// goes to 1. So after a right-side sort, the first left click gives 1.
			case R.id.option_list_left_item_1:
				if(mHeader.get(0).clickable) {
					// Runs before the cycle, so only this entry can hold a non-zero sortState and
					// at most one sort arrow shows in the whole header.
					clearOtherSelections(0);
					if (mHeader.get(0).sortState == 0) {
						mHeader.get(0).sortState = 1;
					} else if (mHeader.get(0).sortState == 1) {
						mHeader.get(0).sortState = 2;
					} else {
						mHeader.get(0).sortState = 1;
					}
					// refreshLayout rebuilds the header arrows from the new sortState and rebinds
					// rows; then the listener receives the same HeaderItem object that was just
					// changed.
					refreshLayout();
					headerClickListener.onHeaderChildClick(mHeader.get(0));
				}
				break; 
			// Right-side cycle on the same entry: 0 goes to 3, 3 goes to 4, and any other value,
			// including 1, 2 or 4, goes to 3. Example: states after three right clicks starting
			// from 0 are 3, 4, 3.
			case R.id.option_list_right_item_1:
				if(mHeader.get(0).clickable) {
					clearOtherSelections(0);
					if (mHeader.get(0).sortState == 0) {
						mHeader.get(0).sortState = 3;
					} else if (mHeader.get(0).sortState == 3) {
						mHeader.get(0).sortState = 4;
					} else {
						mHeader.get(0).sortState = 3;
					}
					refreshLayout();
					headerClickListener.onHeaderChildClick(mHeader.get(0));
				}
				break;
			case R.id.option_list_left_item_2:
				if(mHeader.get(1).clickable) {
					clearOtherSelections(1);
					if (mHeader.get(1).sortState == 0) {
						mHeader.get(1).sortState = 1;
					} else if (mHeader.get(1).sortState == 1) {
						mHeader.get(1).sortState = 2;
					} else {
						mHeader.get(1).sortState = 1;
					}
					refreshLayout();
					headerClickListener.onHeaderChildClick(mHeader.get(1));
				}
				break; 
			case R.id.option_list_right_item_2:
				if(mHeader.get(1).clickable) {
					clearOtherSelections(1);
					if (mHeader.get(1).sortState == 0) {
						mHeader.get(1).sortState = 3;
					} else if (mHeader.get(1).sortState == 3) {
						mHeader.get(1).sortState = 4;
					} else {
						mHeader.get(1).sortState = 3;
					}
					refreshLayout();
					headerClickListener.onHeaderChildClick(mHeader.get(1));
				}
				break;
			case R.id.option_list_left_item_3:
				if(mHeader.get(2).clickable) {
					clearOtherSelections(2);
					if (mHeader.get(2).sortState == 0) {
						mHeader.get(2).sortState = 1;
					} else if (mHeader.get(2).sortState == 1) {
						mHeader.get(2).sortState = 2;
					} else {
						mHeader.get(2).sortState = 1;
					}
					refreshLayout();
					headerClickListener.onHeaderChildClick(mHeader.get(2));
				}
				break; 
			case R.id.option_list_right_item_3:
				if(mHeader.get(2).clickable) {
					clearOtherSelections(2);
					if (mHeader.get(2).sortState == 0) {
						mHeader.get(2).sortState = 3;
					} else if (mHeader.get(2).sortState == 3) {
						mHeader.get(2).sortState = 4;
					} else {
						mHeader.get(2).sortState = 3;
					}
					refreshLayout();
					headerClickListener.onHeaderChildClick(mHeader.get(2));
				}
				break;
			case R.id.option_list_left_item_4:
				if(mHeader.get(3).clickable) {
					clearOtherSelections(3);
					if (mHeader.get(3).sortState == 0) {
						mHeader.get(3).sortState = 1;
					} else if (mHeader.get(3).sortState == 1) {
						mHeader.get(3).sortState = 2;
					} else {
						mHeader.get(3).sortState = 1;
					}
					refreshLayout();
					headerClickListener.onHeaderChildClick(mHeader.get(3));
				}
				break; 
			case R.id.option_list_right_item_4:
				if(mHeader.get(3).clickable) {
					clearOtherSelections(3);
					if (mHeader.get(3).sortState == 0) {
						mHeader.get(3).sortState = 3;
					} else if (mHeader.get(3).sortState == 3) {
						mHeader.get(3).sortState = 4;
					} else {
						mHeader.get(3).sortState = 3;
					}
					refreshLayout();
					headerClickListener.onHeaderChildClick(mHeader.get(3));
				}
				break;
			case R.id.option_list_left_item_5:
				if(mHeader.get(4).clickable) {
					clearOtherSelections(4);
					if (mHeader.get(4).sortState == 0) {
						mHeader.get(4).sortState = 1;
					} else if (mHeader.get(4).sortState == 1) {
						mHeader.get(4).sortState = 2;
					} else {
						mHeader.get(4).sortState = 1;
					}
					refreshLayout();
					headerClickListener.onHeaderChildClick(mHeader.get(4));
				}
				break; 
			case R.id.option_list_right_item_5:
				if(mHeader.get(4).clickable) {
					clearOtherSelections(4);
					if (mHeader.get(4).sortState == 0) {
						mHeader.get(4).sortState = 3;
					} else if (mHeader.get(4).sortState == 3) {
						mHeader.get(4).sortState = 4;
					} else {
						mHeader.get(4).sortState = 3;
					}
					refreshLayout();
					headerClickListener.onHeaderChildClick(mHeader.get(4));
				}
				break;
			case R.id.option_list_left_item_6:
				if(mHeader.get(5).clickable) {
					clearOtherSelections(5);
					if (mHeader.get(5).sortState == 0) {
						mHeader.get(5).sortState = 1;
					} else if (mHeader.get(5).sortState == 1) {
						mHeader.get(5).sortState = 2;
					} else {
						mHeader.get(5).sortState = 1;
					}
					// From index 5 on, the listener is told before refreshLayout runs, so it sees
					// the new sortState while the header views still show the old arrows.
					headerClickListener.onHeaderChildClick(mHeader.get(5));
					refreshLayout();
				}
				break; 
			case R.id.option_list_right_item_6:
				if(mHeader.get(5).clickable) {
					clearOtherSelections(5);
					if (mHeader.get(5).sortState == 0) {
						mHeader.get(5).sortState = 3;
					} else if (mHeader.get(5).sortState == 3) {
						mHeader.get(5).sortState = 4;
					} else {
						mHeader.get(5).sortState = 3;
					}
					headerClickListener.onHeaderChildClick(mHeader.get(5));
					refreshLayout();
				}
				break;
			// Cell 9 is the seventh mapped column, so it uses mHeader index 6; cells 7 and 8 have
			// no case.
			case R.id.option_list_left_item_9:
				if(mHeader.get(6).clickable) {
					clearOtherSelections(6);
					if (mHeader.get(6).sortState == 0) {
						mHeader.get(6).sortState = 1;
					} else if (mHeader.get(6).sortState == 1) {
						mHeader.get(6).sortState = 2;
					} else {
						mHeader.get(6).sortState = 1;
					}
					headerClickListener.onHeaderChildClick(mHeader.get(6));
					refreshLayout();
				}
				break; 
			case R.id.option_list_right_item_9:
				if(mHeader.get(6).clickable) {
					clearOtherSelections(6);
					if (mHeader.get(6).sortState == 0) {
						mHeader.get(6).sortState = 3;
					} else if (mHeader.get(6).sortState == 3) {
						mHeader.get(6).sortState = 4;
					} else {
						mHeader.get(6).sortState = 3;
					}
					headerClickListener.onHeaderChildClick(mHeader.get(6));
					refreshLayout();
				}
				break;
			// Cell 10 is skipped in the mapping, so cell 11 is index 7.
			case R.id.option_list_left_item_11:
				if(mHeader.get(7).clickable) {
					clearOtherSelections(7);
					if (mHeader.get(7).sortState == 0) {
						mHeader.get(7).sortState = 1;
					} else if (mHeader.get(7).sortState == 1) {
						mHeader.get(7).sortState = 2;
					} else {
						mHeader.get(7).sortState = 1;
					}
					headerClickListener.onHeaderChildClick(mHeader.get(7));
					refreshLayout();
				}
				break; 
			case R.id.option_list_right_item_11:
				if(mHeader.get(7).clickable) {
					clearOtherSelections(7);
					if (mHeader.get(7).sortState == 0) {
						mHeader.get(7).sortState = 3;
					} else if (mHeader.get(7).sortState == 3) {
						mHeader.get(7).sortState = 4;
					} else {
						mHeader.get(7).sortState = 3;
					}
					headerClickListener.onHeaderChildClick(mHeader.get(7));
					refreshLayout();
				}
				break;
			case R.id.option_list_left_item_12:
				if(mHeader.get(8).clickable) {
					clearOtherSelections(8);
					if (mHeader.get(8).sortState == 0) {
						mHeader.get(8).sortState = 1;
					} else if (mHeader.get(8).sortState == 1) {
						mHeader.get(8).sortState = 2;
					} else {
						mHeader.get(8).sortState = 1;
					}
					headerClickListener.onHeaderChildClick(mHeader.get(8));
					refreshLayout();
				}
				break; 
			case R.id.option_list_right_item_12:
				if(mHeader.get(8).clickable) {
					clearOtherSelections(8);
					if (mHeader.get(8).sortState == 0) {
						mHeader.get(8).sortState = 3;
					} else if (mHeader.get(8).sortState == 3) {
						mHeader.get(8).sortState = 4;
					} else {
						mHeader.get(8).sortState = 3;
					}
					headerClickListener.onHeaderChildClick(mHeader.get(8));
					refreshLayout();
				}
				break;
			case R.id.option_list_left_item_13:
				if(mHeader.get(9).clickable) {
					clearOtherSelections(9);
					if (mHeader.get(9).sortState == 0) {
						mHeader.get(9).sortState = 1;
					} else if (mHeader.get(9).sortState == 1) {
						mHeader.get(9).sortState = 2;
					} else {
						mHeader.get(9).sortState = 1;
					}
					headerClickListener.onHeaderChildClick(mHeader.get(9));
					refreshLayout();
				}
				break; 
			case R.id.option_list_right_item_13:
				if(mHeader.get(9).clickable) {
					clearOtherSelections(9);
					if (mHeader.get(9).sortState == 0) {
						mHeader.get(9).sortState = 3;
					} else if (mHeader.get(9).sortState == 3) {
						mHeader.get(9).sortState = 4;
					} else {
						mHeader.get(9).sortState = 3;
					}
					headerClickListener.onHeaderChildClick(mHeader.get(9));
					refreshLayout();
				}
				break;
			case R.id.option_list_left_item_14:
				if(mHeader.get(10).clickable) {
					clearOtherSelections(10);
					if (mHeader.get(10).sortState == 0) {
						mHeader.get(10).sortState = 1;
					} else if (mHeader.get(10).sortState == 1) {
						mHeader.get(10).sortState = 2;
					} else {
						mHeader.get(10).sortState = 1;
					}
					headerClickListener.onHeaderChildClick(mHeader.get(10));
					refreshLayout();
				}
				break; 
			case R.id.option_list_right_item_14:
				if(mHeader.get(10).clickable) {
					clearOtherSelections(10);
					if (mHeader.get(10).sortState == 0) {
						mHeader.get(10).sortState = 3;
					} else if (mHeader.get(10).sortState == 3) {
						mHeader.get(10).sortState = 4;
					} else {
						mHeader.get(10).sortState = 3;
					}
					headerClickListener.onHeaderChildClick(mHeader.get(10));
					refreshLayout();
				}
				break;
				
			// Cell 15 is skipped, so cell 16 is index 11; cell 17 is skipped next, giving cell 18
			// index 12.
			case R.id.option_list_left_item_16:
				if(mHeader.get(11).clickable) {
					clearOtherSelections(11);
					if (mHeader.get(11).sortState == 0) {
						mHeader.get(11).sortState = 1;
					} else if (mHeader.get(11).sortState == 1) {
						mHeader.get(11).sortState = 2;
					} else {
						mHeader.get(11).sortState = 1;
					}
					headerClickListener.onHeaderChildClick(mHeader.get(11));
					refreshLayout();
				}
				break; 
			case R.id.option_list_right_item_16:
				if(mHeader.get(11).clickable) {
					clearOtherSelections(11);
					if (mHeader.get(11).sortState == 0) {
						mHeader.get(11).sortState = 3;
					} else if (mHeader.get(11).sortState == 3) {
						mHeader.get(11).sortState = 4;
					} else {
						mHeader.get(11).sortState = 3;
					}
					headerClickListener.onHeaderChildClick(mHeader.get(11));
					refreshLayout();
				}
				break;
				
			case R.id.option_list_left_item_18:
				if(mHeader.get(12).clickable) {
					clearOtherSelections(12);
					if (mHeader.get(12).sortState == 0) {
						mHeader.get(12).sortState = 1;
					} else if (mHeader.get(12).sortState == 1) {
						mHeader.get(12).sortState = 2;
					} else {
						mHeader.get(12).sortState = 1;
					}
					headerClickListener.onHeaderChildClick(mHeader.get(12));
					refreshLayout();
				}
				break; 
			case R.id.option_list_right_item_18:
				if(mHeader.get(12).clickable) {
					clearOtherSelections(12);
					if (mHeader.get(12).sortState == 0) {
						mHeader.get(12).sortState = 3;
					} else if (mHeader.get(12).sortState == 3) {
						mHeader.get(12).sortState = 4;
					} else {
						mHeader.get(12).sortState = 3;
					}
					headerClickListener.onHeaderChildClick(mHeader.get(12));
					refreshLayout();
				}
				break;
				
			case R.id.option_list_left_item_19:
				if(mHeader.get(13).clickable) {
					clearOtherSelections(13);
					if (mHeader.get(13).sortState == 0) {
						mHeader.get(13).sortState = 1;
					} else if (mHeader.get(13).sortState == 1) {
						mHeader.get(13).sortState = 2;
					} else {
						mHeader.get(13).sortState = 1;
					}
					headerClickListener.onHeaderChildClick(mHeader.get(13));
					refreshLayout();
				}
				break; 
			case R.id.option_list_right_item_19:
				if(mHeader.get(13).clickable) {
					clearOtherSelections(13);
					if (mHeader.get(13).sortState == 0) {
						mHeader.get(13).sortState = 3;
					} else if (mHeader.get(13).sortState == 3) {
						mHeader.get(13).sortState = 4;
					} else {
						mHeader.get(13).sortState = 3;
					}
					headerClickListener.onHeaderChildClick(mHeader.get(13));
					refreshLayout();
				}
				break;
				
			case R.id.option_list_left_item_20:
				if(mHeader.get(14).clickable) {
					clearOtherSelections(14);
					if (mHeader.get(14).sortState == 0) {
						mHeader.get(14).sortState = 1;
					} else if (mHeader.get(14).sortState == 1) {
						mHeader.get(14).sortState = 2;
					} else {
						mHeader.get(14).sortState = 1;
					}
					headerClickListener.onHeaderChildClick(mHeader.get(14));
					refreshLayout();
				}
				break; 
			case R.id.option_list_right_item_20:
				if(mHeader.get(14).clickable) {
					clearOtherSelections(14);
					if (mHeader.get(14).sortState == 0) {
						mHeader.get(14).sortState = 3;
					} else if (mHeader.get(14).sortState == 3) {
						mHeader.get(14).sortState = 4;
					} else {
						mHeader.get(14).sortState = 3;
					}
					headerClickListener.onHeaderChildClick(mHeader.get(14));
					refreshLayout();
				}
				break;
			// Reached by clicks on cells 7, 8, 10, 15, 17, 21, 22 and 23, which have no
			// HeaderItem.
			default:
				break;
			}
		}
	}
	
	/**
	 * Sets sortState to 0 on every entry except index i, leaving the clicked entry for the caller
	 * to cycle.
	 */
	private void clearOtherSelections(int i) {
		for (int k = 0; k < mHeader.size(); k++) {
			if(k != i) {
				mHeader.get(k).sortState = 0;
			}
		}
	}
	
	/***
     * 同步表头与所有子滚动视图的滚动位置
     * @param source 触发滚动事件的源视图
     * @param l 当前X轴滚动位置
     * @param t 当前Y轴滚动位置
     * @param oldl 之前X轴滚动位置
     * @param oldt 之前Y轴滚动位置
     */
	public void syncScroll(final MyHorizontalScrollView source, final int l, final int t, final int oldl, final int oldt) {
		// The work is posted rather than done inline, so it runs after the scroll callback returns
		// and reads scrollX and scrollSource as they are then. If several scroll events arrive
		// first, every queued run uses the latest values.
		scrollHandler.post(new Runnable() {   
            @Override
            public void run() {
            	// All four arrows are made visible first; the branches below then hide the pair
            	// that points past an end, so mid-range positions show all four.
            	tblArrowLeft.setVisibility(View.VISIBLE);
            	tblArrowRight.setVisibility(View.VISIBLE);
            	tb2ArrowLeft.setVisibility(View.VISIBLE);
            	tb2ArrowRight.setVisibility(View.VISIBLE);
            	
            	//临时移除监听，防止在滚动同步过程中触发新的事件
            	leftScroll.setScrollViewListener(null);
            	// Removing both header listeners means the scrollTo calls below do not fire
            	// onScrollChanged, which would otherwise overwrite scrollSource and post another
            	// sync.
            	rightScroll.setScrollViewListener(null);
            	
            	//根据 scrollSource 的值，决定应用哪个方向的滚动位置
                if (scrollSource == 0) { // 主滚动条在左侧
                	// Example with maxScrollX 1785: a left drag to 1000 puts the left header at
                	// 1000 and the right header at 785.
                	leftScroll.scrollTo(scrollX, 0); // 左侧滚动到当前位置
                    rightScroll.scrollTo(maxScrollX - scrollX, 0); // 右侧使用反向位置
                    // With the left side at maxScrollX, tblArrowLeft and tb2ArrowRight are hidden;
                    // with it at 0, tblArrowRight and tb2ArrowLeft. Positions in between keep all
                    // four.
                    if (maxScrollX == scrollX) { // 判断是否滚动到最大位置
                    	tblArrowLeft.setVisibility(View.GONE);
                    	tb2ArrowRight.setVisibility(View.GONE);
                    } else if (scrollX == 0) { // 判断是否滚动到起始位置
                    	tblArrowRight.setVisibility(View.GONE);
                    	tb2ArrowLeft.setVisibility(View.GONE);
                    }
                    
                } else if (scrollSource == 1) { // 主滚动条在右侧

                	// Same formula from the other side: a right drag to 300 with maxScrollX 1785
                	// sends the left header to 1485.
                	leftScroll.scrollTo(maxScrollX - scrollX, 0); // 左侧使用反向位置
                    rightScroll.scrollTo(scrollX, 0); // 右侧滚动到当前位置
                    // When the right side is at maxScrollX the left side is at 0, so this hides
                    // the same pair as the left-at-0 case; either way the arrows follow the left
                    // scroller's position.
                    if (maxScrollX == scrollX) { // 判断是否滚动到最大位置
                    	tblArrowRight.setVisibility(View.GONE);
                    	tb2ArrowLeft.setVisibility(View.GONE);
                    } else if (scrollX == 0) { // 判断是否滚动到起始位置
                    	tblArrowLeft.setVisibility(View.GONE);
                    	tb2ArrowRight.setVisibility(View.GONE);
                    }
                }
                // The header listeners are restored only after both header scrolls are done.
                leftScroll.setScrollViewListener(leftScrollListener); // 重新设置左侧滚动监听器回调
                rightScroll.setScrollViewListener(rightScrollListener); // 重新设置右侧滚动监听器回调

                // 再对子滚动条进行滚动同步
                for (int i = 0; i < expandableList.getChildCount(); i++) {
                   
					// 获取子视图
                    View childView = expandableList.getChildAt(i);
                    // Only currently attached list children are visited. Rows bound later get the
                    // position from the runnable posted in getChildView.
                    MyHorizontalScrollView scrollLeft = (MyHorizontalScrollView) childView.findViewById(R.id.list_scroll_l);
                    MyHorizontalScrollView scrollRight = (MyHorizontalScrollView) childView.findViewById(R.id.list_scroll_r);
                    
                    // 如果这些组件不存在，则跳过当前循环
                    if (scrollLeft == null || scrollRight == null) {
                        // Any attached child whose layout lacks either scroller id is skipped, so
                        // only views carrying both are moved.
                        continue;
                    }
                    // 临时移除监听器防止递归调用
                    scrollLeft.setScrollViewListener(null);
                    scrollRight.setScrollViewListener(null);

                    // 如果主滚动条在左侧，则左侧所有子项滚动至当前位置，右侧滚动至相反位置
                    if (scrollSource == 0) { 
                        // Rows use the same pairing as the header: the source side gets scrollX
                        // and the other side gets maxScrollX minus scrollX.
                        scrollLeft.scrollTo(scrollX, 0); 
                        scrollRight.scrollTo(maxScrollX - scrollX, 0);
                    } else if (scrollSource == 1) { 

                        // 如果主滚动条在右侧，则右侧所有子项滚动至当前位置，左侧滚动至相反位置  
                        scrollLeft.scrollTo(maxScrollX - scrollX, 0); 
                        scrollRight.scrollTo(scrollX, 0); 
                    }

                    // 重新设置滚动监听器回调
                    scrollLeft.setScrollViewListener(leftScrollListener); 
                    // After the move, each row scroller gets the shared listener again, so a user
                    // drag on this row starts a new sync.
                    scrollRight.setScrollViewListener(rightScrollListener); 
                }
            }
        });
    }
	
	/**
	 * Adapter over the shared groupKeys and childItems lists. Group views show a date title and
	 * arrow; child views show one Stock3202Vo row split into left and right scrollers that follow
	 * the current scroll state.
	 */
	public class OptionListAdapter extends BaseExpandableListAdapter {
		public List<Integer> groupKeys;
		public List<List<Stock3202Vo>> childItems;
		private Context context;
		
		/**
		 * Stores the given list references, not copies, so changes made through the outer view's
		 * setters show up here.
		 */
		public OptionListAdapter(List<Integer> grouoItems,List<List<Stock3202Vo>> childItems, Context res) {
			super();
			this.groupKeys = grouoItems;
			this.childItems = childItems;
			this.context = res;
		}
		
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Returns null when there are no groups or the group's row list is null; otherwise
			// indexes directly, so an out-of-range childPosition throws.
			if (childItems.size() == 0||childItems.get(groupPosition) == null ) {
				return null;
			} else {
				return childItems.get(groupPosition).get(childPosition);
			}
		}
		
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// The child position is the id. With hasStableIds returning true, the list treats the
			// same position as the same item.
			return childPosition;
		}
		
		@Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			ChildViewHolder childViewHolder;
			// New rows are inflated once and their views cached in a ChildViewHolder tag; recycled
			// rows reuse that holder and skip every lookup.
			if (convertView == null) {
				childViewHolder = new ChildViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.option_list_child_item, null);
				
				childViewHolder.childScrollLeft = (MyHorizontalScrollView) convertView.findViewById(R.id.list_scroll_l);
				childViewHolder.childScrollRight = (MyHorizontalScrollView) convertView.findViewById(R.id.list_scroll_r);
				childViewHolder.childListLeft = (LinearLayout) convertView.findViewById(R.id.list_scroll_ll_l);
				childViewHolder.childListRight = (LinearLayout) convertView.findViewById(R.id.list_scroll_ll_r);
				childViewHolder.childXqjText = (TextView) convertView.findViewById(R.id.xqj);
				
				// Looks up the 46 cells and their text views in this row, using the same ids as
				// the header but from the row view.
				bindChildViews(childViewHolder,convertView);
				convertView.setTag(childViewHolder);
			}else {
				 childViewHolder = (ChildViewHolder) convertView.getTag();
			}
			
			// Applies column visibility from mHeader on every bind, because a recycled row may
			// carry the visibility of an older header state.
			updateChildVisibility(childViewHolder);
			// Resets all row text to the theme's base color; bindChildData then overrides columns
			// 1, 2, 3, 5 and 6 according to their values.
			if (ServerConnectionManager.getInstance().getColorTheme() == ScreenState.BLACK) {
				setChildTextColor(childViewHolder, -2960685);
				childViewHolder.childXqjText.setBackgroundResource(R.drawable.option_xqj_black);
            } else { 
            	setChildTextColor(childViewHolder, -13421773);
            	childViewHolder.childXqjText.setBackgroundResource(R.drawable.option_xqj_white);
            }
			
			
			// Runs after the color reset so that value-based colors win over the base color.
			bindChildData(groupPosition, childPosition, childViewHolder);
			
			// Positions are stored as tags on the row containers, so the click handler reads the
			// row's current position at click time.
			childViewHolder.childListLeft.setTag(R.id.tag_first, groupPosition);
            childViewHolder.childListLeft.setTag(R.id.tag_second, childPosition);
            childViewHolder.childListLeft.setOnClickListener(
            	new OnClickListener(){
					@Override
					public void onClick(View v) {
						// The Integer tags are unboxed; they are always set just above, before the
						// listener can fire.
						int gLoc = (Integer) v.getTag(R.id.tag_first);
                		int cLoc = (Integer) v.getTag(R.id.tag_second);
                		// Left-half clicks pass true as the third argument; with no listener set
                		// the click does nothing.
                		if(childClickListener!=null){
                			childClickListener.onChildClick(gLoc,cLoc,true);
                		}
					}
            	}
            );
            

            // Same tagging for the right half, whose clicks pass false.
            childViewHolder.childListRight.setTag(R.id.tag_first, groupPosition);
            childViewHolder.childListRight.setTag(R.id.tag_second, childPosition);
            childViewHolder.childListRight.setOnClickListener(
            	new OnClickListener(){
					@Override
					public void onClick(View v) {
						int gLoc = (Integer) v.getTag(R.id.tag_first);
                		int cLoc = (Integer) v.getTag(R.id.tag_second);
                		if(childClickListener!=null){
                			childClickListener.onChildClick(gLoc,cLoc,false);
                		}
					}
            	}
            );
			
            // A final copy is needed for the anonymous Runnable to use the holder.
            final ChildViewHolder finalHolder = childViewHolder;
            // Posted so the scroll is applied after the row is laid out. Like syncScroll, it reads
            // scrollX and scrollSource when it runs, not when the row is bound.
            scrollHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Listeners are removed first so this positioning does not itself report a
                    // scroll and start a sync.
                    finalHolder.childScrollLeft.setScrollViewListener(null);
                    finalHolder.childScrollRight.setScrollViewListener(null);
                    // 根据全局滚动位置 scrollX 来调整子视图的滚动位置
                    if (scrollSource == 0) { // 表示主滚动条在左侧
                        // Example: scrollSource 0, scrollX 1000 and maxScrollX 1785 put this row's
                        // left side at 1000 and its right side at 785, matching the header.
                        finalHolder.childScrollLeft.scrollTo(scrollX, 0); // 左侧使用全局scrollX
                        finalHolder.childScrollRight.scrollTo(maxScrollX - scrollX, 0); // 右侧使用反向位置
                    } else if (scrollSource == 1) { // 表示主滚动条在右侧
                        finalHolder.childScrollLeft.scrollTo(maxScrollX - scrollX, 0); // 左侧使用反向位置
                        finalHolder.childScrollRight.scrollTo(scrollX, 0); // 右侧使用全局scrollX
                    }
                    // Reattaching the shared listeners makes this row able to drive the header and
                    // the other rows.
                    finalHolder.childScrollLeft.setScrollViewListener(leftScrollListener); // 重新设置左侧滚动监听器回调
                    finalHolder.childScrollRight.setScrollViewListener(rightScrollListener); // 重新设置右侧滚动监听器回调
                }
            });

            return convertView;
		}
		
		@Override
		public int getChildrenCount(int groupPosition) {
			// Same guards as getChild: no groups or a null list gives 0 rows.
			if (childItems.size()==0||childItems.get(groupPosition) == null) {
				return 0;
			}else {
				return childItems.get(groupPosition).size();
			}
		}
		
		/**
		 * Cached views of one row. Only columns 1 and 2 have second text views; every other column
		 * shows a single value per side.
		 */
		class ChildViewHolder {
			private View childRightItem1;
			private View childRightItem2;
			private View childRightItem3;
			private View childRightItem4;
			private View childRightItem5;
			private View childRightItem6;
			private View childRightItem7;
			private View childRightItem8;
			private View childRightItem9;
			private View childRightItem10;
			private View childRightItem11;
			private View childRightItem12;
			private View childRightItem13;
			private View childRightItem14;
			private View childRightItem15;
			private View childRightItem16;
			private View childRightItem17;
			private View childRightItem18;
			private View childRightItem19;
			private View childRightItem20;
			private View childRightItem21;
			private View childRightItem22;
			private View childRightItem23;
			private TextView childRightText1;
			/**
			 * Second line of text for column 1 on the right side, filled from result[3].
			 */
			private TextView childRightText1Second;
			private TextView childRightText2;
			private TextView childRightText2Second;
			private TextView childRightText3;
			private TextView childRightText4;
			private TextView childRightText5;
			private TextView childRightText6;
			private TextView childRightText7;
			private TextView childRightText8;
			private TextView childRightText9;
			private TextView childRightText10;
			private TextView childRightText11;
			private TextView childRightText12;
			private TextView childRightText13;
			private TextView childRightText14;
			private TextView childRightText15;
			private TextView childRightText16;
			private TextView childRightText17;
			private TextView childRightText18;
			private TextView childRightText19;
			private TextView childRightText20;
			private TextView childRightText21;
			private TextView childRightText22;
			private TextView childRightText23;
			
			private View childLeftItem1;
			private View childLeftItem2;
			private View childLeftItem3;
			private View childLeftItem4;
			private View childLeftItem5;
			private View childLeftItem6;
			private View childLeftItem7;
			private View childLeftItem8;
			private View childLeftItem9;
			private View childLeftItem10;
			private View childLeftItem11;
			private View childLeftItem12;
			private View childLeftItem13;
			private View childLeftItem14;
			private View childLeftItem15;
			private View childLeftItem16;
			private View childLeftItem17;
			private View childLeftItem18;
			private View childLeftItem19;
			private View childLeftItem20;
			private View childLeftItem21;
			private View childLeftItem22;
			private View childLeftItem23;
			private TextView childLeftText1;
			private TextView childLeftText1Second;
			private TextView childLeftText2;
			private TextView childLeftText2Second;
			private TextView childLeftText3;
			private TextView childLeftText4;
			private TextView childLeftText5;
			private TextView childLeftText6;
			private TextView childLeftText7;
			private TextView childLeftText8;
			private TextView childLeftText9;
			private TextView childLeftText10;
			private TextView childLeftText11;
			private TextView childLeftText12;
			private TextView childLeftText13;
			private TextView childLeftText14;
			private TextView childLeftText15;
			private TextView childLeftText16;
			private TextView childLeftText17;
			private TextView childLeftText18;
			private TextView childLeftText19;
			private TextView childLeftText20;
			private TextView childLeftText21;
			private TextView childLeftText22;
			private TextView childLeftText23;
			
			/**
			 * The two scrollers kept in step with the header; the two LinearLayouts are the click
			 * targets for the left and right halves.
			 */
			private MyHorizontalScrollView childScrollLeft;
			private MyHorizontalScrollView childScrollRight;
			private LinearLayout childListLeft;
			private LinearLayout childListRight;
			
			private TextView childXqjText;
		}
		
		/**
		 * Fills the holder from the row view. Visibility needs the 46 item views and data binding
		 * needs the text views; cells with no HeaderItem are found but never shown or filled.
		 */
		private void bindChildViews(ChildViewHolder holder ,View convertView) {
			holder.childRightItem1 = convertView.findViewById(R.id.option_list_right_item_1);
			holder.childRightItem2 = convertView.findViewById(R.id.option_list_right_item_2);
			holder.childRightItem3 = convertView.findViewById(R.id.option_list_right_item_3);
			holder.childRightItem4 = convertView.findViewById(R.id.option_list_right_item_4);
			holder.childRightItem5 = convertView.findViewById(R.id.option_list_right_item_5);
			holder.childRightItem6 = convertView.findViewById(R.id.option_list_right_item_6);
			holder.childRightItem7 = convertView.findViewById(R.id.option_list_right_item_7);
			holder.childRightItem8 = convertView.findViewById(R.id.option_list_right_item_8);
			holder.childRightItem9 = convertView.findViewById(R.id.option_list_right_item_9);
			holder.childRightItem10 = convertView.findViewById(R.id.option_list_right_item_10);
			holder.childRightItem11 = convertView.findViewById(R.id.option_list_right_item_11);
			holder.childRightItem12 = convertView.findViewById(R.id.option_list_right_item_12);
			holder.childRightItem13 = convertView.findViewById(R.id.option_list_right_item_13);
			holder.childRightItem14 = convertView.findViewById(R.id.option_list_right_item_14);
			holder.childRightItem15 = convertView.findViewById(R.id.option_list_right_item_15);
			holder.childRightItem16 = convertView.findViewById(R.id.option_list_right_item_16);
			holder.childRightItem17 = convertView.findViewById(R.id.option_list_right_item_17);
			holder.childRightItem18 = convertView.findViewById(R.id.option_list_right_item_18);
			holder.childRightItem19 = convertView.findViewById(R.id.option_list_right_item_19);
			holder.childRightItem20 = convertView.findViewById(R.id.option_list_right_item_20);
			holder.childRightItem21 = convertView.findViewById(R.id.option_list_right_item_21);
			holder.childRightItem22 = convertView.findViewById(R.id.option_list_right_item_22);
			holder.childRightItem23 = convertView.findViewById(R.id.option_list_right_item_23);
			
			holder.childRightText1 = (TextView) convertView.findViewById(R.id.header_right_tv_1);
			// Only columns 1 and 2 have a second text view, matching the four result slots they
			// use in bindChildData.
			holder.childRightText1Second = (TextView) convertView.findViewById(R.id.header_right_tv_1_2);
			holder.childRightText2 = (TextView) convertView.findViewById(R.id.header_right_tv_2);
			holder.childRightText2Second = (TextView) convertView.findViewById(R.id.header_right_tv_2_2);
			holder.childRightText3 = (TextView) convertView.findViewById(R.id.header_right_tv_3);
			holder.childRightText4 = (TextView) convertView.findViewById(R.id.header_right_tv_4);
			holder.childRightText5 = (TextView) convertView.findViewById(R.id.header_right_tv_5);
			holder.childRightText6 = (TextView) convertView.findViewById(R.id.header_right_tv_6);
			holder.childRightText7 = (TextView) convertView.findViewById(R.id.header_right_tv_7);
			holder.childRightText8 = (TextView) convertView.findViewById(R.id.header_right_tv_8);
			holder.childRightText9 = (TextView) convertView.findViewById(R.id.header_right_tv_9);
			holder.childRightText10 = (TextView) convertView.findViewById(R.id.header_right_tv_10);
			holder.childRightText11 = (TextView) convertView.findViewById(R.id.header_right_tv_11);
			holder.childRightText12 = (TextView) convertView.findViewById(R.id.header_right_tv_12);
			holder.childRightText13 = (TextView) convertView.findViewById(R.id.header_right_tv_13);
			holder.childRightText14 = (TextView) convertView.findViewById(R.id.header_right_tv_14);
			holder.childRightText15 = (TextView) convertView.findViewById(R.id.header_right_tv_15);
			holder.childRightText16 = (TextView) convertView.findViewById(R.id.header_right_tv_16);
			holder.childRightText17 = (TextView) convertView.findViewById(R.id.header_right_tv_17);
			holder.childRightText18 = (TextView) convertView.findViewById(R.id.header_right_tv_18);
			holder.childRightText19 = (TextView) convertView.findViewById(R.id.header_right_tv_19);
			holder.childRightText20 = (TextView) convertView.findViewById(R.id.header_right_tv_20);
			holder.childRightText21 = (TextView) convertView.findViewById(R.id.header_right_tv_21);
			holder.childRightText22 = (TextView) convertView.findViewById(R.id.header_right_tv_22);
			holder.childRightText23 = (TextView) convertView.findViewById(R.id.header_right_tv_23);
			
			
			holder.childLeftItem1 = convertView.findViewById(R.id.option_list_left_item_1);
			holder.childLeftItem2 = convertView.findViewById(R.id.option_list_left_item_2);
			holder.childLeftItem3 = convertView.findViewById(R.id.option_list_left_item_3);
			holder.childLeftItem4 = convertView.findViewById(R.id.option_list_left_item_4);
			holder.childLeftItem5 = convertView.findViewById(R.id.option_list_left_item_5);
			holder.childLeftItem6 = convertView.findViewById(R.id.option_list_left_item_6);
			holder.childLeftItem7 = convertView.findViewById(R.id.option_list_left_item_7);
			holder.childLeftItem8 = convertView.findViewById(R.id.option_list_left_item_8);
			holder.childLeftItem9 = convertView.findViewById(R.id.option_list_left_item_9);
			holder.childLeftItem10 = convertView.findViewById(R.id.option_list_left_item_10);
			holder.childLeftItem11 = convertView.findViewById(R.id.option_list_left_item_11);
			holder.childLeftItem12 = convertView.findViewById(R.id.option_list_left_item_12);
			holder.childLeftItem13 = convertView.findViewById(R.id.option_list_left_item_13);
			holder.childLeftItem14 = convertView.findViewById(R.id.option_list_left_item_14);
			holder.childLeftItem15 = convertView.findViewById(R.id.option_list_left_item_15);
			holder.childLeftItem16 = convertView.findViewById(R.id.option_list_left_item_16);
			holder.childLeftItem17 = convertView.findViewById(R.id.option_list_left_item_17);
			holder.childLeftItem18 = convertView.findViewById(R.id.option_list_left_item_18);
			holder.childLeftItem19 = convertView.findViewById(R.id.option_list_left_item_19);
			holder.childLeftItem20 = convertView.findViewById(R.id.option_list_left_item_20);
			holder.childLeftItem21 = convertView.findViewById(R.id.option_list_left_item_21);
			holder.childLeftItem22 = convertView.findViewById(R.id.option_list_left_item_22);
			holder.childLeftItem23 = convertView.findViewById(R.id.option_list_left_item_23);
			
			holder.childLeftText1 = (TextView) convertView.findViewById(R.id.header_left_tv_1);
			holder.childLeftText1Second = (TextView) convertView.findViewById(R.id.header_left_tv_1_2);
			holder.childLeftText2 = (TextView) convertView.findViewById(R.id.header_left_tv_2);
			holder.childLeftText2Second = (TextView) convertView.findViewById(R.id.header_left_tv_2_2);
			holder.childLeftText3 = (TextView) convertView.findViewById(R.id.header_left_tv_3);
			holder.childLeftText4 = (TextView) convertView.findViewById(R.id.header_left_tv_4);
			holder.childLeftText5 = (TextView) convertView.findViewById(R.id.header_left_tv_5);
			holder.childLeftText6 = (TextView) convertView.findViewById(R.id.header_left_tv_6);
			holder.childLeftText7 = (TextView) convertView.findViewById(R.id.header_left_tv_7);
			holder.childLeftText8 = (TextView) convertView.findViewById(R.id.header_left_tv_8);
			holder.childLeftText9 = (TextView) convertView.findViewById(R.id.header_left_tv_9);
			holder.childLeftText10 = (TextView) convertView.findViewById(R.id.header_left_tv_10);
			holder.childLeftText11 = (TextView) convertView.findViewById(R.id.header_left_tv_11);
			holder.childLeftText12 = (TextView) convertView.findViewById(R.id.header_left_tv_12);
			holder.childLeftText13 = (TextView) convertView.findViewById(R.id.header_left_tv_13);
			holder.childLeftText14 = (TextView) convertView.findViewById(R.id.header_left_tv_14);
			holder.childLeftText15 = (TextView) convertView.findViewById(R.id.header_left_tv_15);
			holder.childLeftText16 = (TextView) convertView.findViewById(R.id.header_left_tv_16);
			holder.childLeftText17 = (TextView) convertView.findViewById(R.id.header_left_tv_17);
			holder.childLeftText18 = (TextView) convertView.findViewById(R.id.header_left_tv_18);
			holder.childLeftText19 = (TextView) convertView.findViewById(R.id.header_left_tv_19);
			holder.childLeftText20 = (TextView) convertView.findViewById(R.id.header_left_tv_20);
			holder.childLeftText21 = (TextView) convertView.findViewById(R.id.header_left_tv_21);
			holder.childLeftText22 = (TextView) convertView.findViewById(R.id.header_left_tv_22);
			holder.childLeftText23 = (TextView) convertView.findViewById(R.id.header_left_tv_23);
		}
		
		/**
		 * Shows or hides row cells in the same index order as updateHeaderViews, using a running
		 * index i. If mHeader has fewer entries than a step needs, that column is hidden.
		 */
		private void updateChildVisibility(final ChildViewHolder childViewHolder) {
			int i = 0;
			// The first step checks size greater than 0 with i still 0; every later step compares
			// size with i after the previous step's i++.
			if (mHeader.size() > 0) {
				if (mHeader.get(i++).visible) {
					childViewHolder.childRightItem1.setVisibility(View.VISIBLE);
					childViewHolder.childLeftItem1.setVisibility(View.VISIBLE);
				} else {
					childViewHolder.childRightItem1.setVisibility(View.GONE);
					childViewHolder.childLeftItem1.setVisibility(View.GONE);
				}
			} else {
				childViewHolder.childRightItem1.setVisibility(View.GONE);
				childViewHolder.childLeftItem1.setVisibility(View.GONE);
			}
			
			// i is incremented inside the condition only when the entry exists. Example: with 2
			// entries, columns 1 and 2 follow them and all later checks fail, hiding the rest.
			if (mHeader.size() > i) {
				if (mHeader.get(i++).visible) {
					childViewHolder.childRightItem2.setVisibility(View.VISIBLE);
					childViewHolder.childLeftItem2.setVisibility(View.VISIBLE);
				} else {
					childViewHolder.childRightItem2.setVisibility(View.GONE);
					childViewHolder.childLeftItem2.setVisibility(View.GONE);
				}
			} else {
				childViewHolder.childRightItem2.setVisibility(View.GONE);
				childViewHolder.childLeftItem2.setVisibility(View.GONE);
			}
			
			if (mHeader.size() > i) {
				if (mHeader.get(i++).visible) {
					childViewHolder.childRightItem3.setVisibility(View.VISIBLE);
					childViewHolder.childLeftItem3.setVisibility(View.VISIBLE);
				} else {
					childViewHolder.childRightItem3.setVisibility(View.GONE);
					childViewHolder.childLeftItem3.setVisibility(View.GONE);
				}
			} else {
				childViewHolder.childRightItem3.setVisibility(View.GONE);
				childViewHolder.childLeftItem3.setVisibility(View.GONE);
			}
			
			if (mHeader.size() > i) {
				if (mHeader.get(i++).visible) {
					childViewHolder.childRightItem4.setVisibility(View.VISIBLE);
					childViewHolder.childLeftItem4.setVisibility(View.VISIBLE);
				} else {
					childViewHolder.childRightItem4.setVisibility(View.GONE);
					childViewHolder.childLeftItem4.setVisibility(View.GONE);
				}
			} else {
				childViewHolder.childRightItem4.setVisibility(View.GONE);
				childViewHolder.childLeftItem4.setVisibility(View.GONE);
			}
			
			if (mHeader.size() > i) {
				if (mHeader.get(i++).visible) {
					childViewHolder.childRightItem5.setVisibility(View.VISIBLE);
					childViewHolder.childLeftItem5.setVisibility(View.VISIBLE);
				} else {
					childViewHolder.childRightItem5.setVisibility(View.GONE);
					childViewHolder.childLeftItem5.setVisibility(View.GONE);
				}
			} else {
				childViewHolder.childRightItem5.setVisibility(View.GONE);
				childViewHolder.childLeftItem5.setVisibility(View.GONE);
			}
			
			if (mHeader.size() > i) {
				if (mHeader.get(i++).visible) {
					childViewHolder.childRightItem6.setVisibility(View.VISIBLE);
					childViewHolder.childLeftItem6.setVisibility(View.VISIBLE);
				} else {
					childViewHolder.childRightItem6.setVisibility(View.GONE);
					childViewHolder.childLeftItem6.setVisibility(View.GONE);
				}
			} else {
				childViewHolder.childRightItem6.setVisibility(View.GONE);
				childViewHolder.childLeftItem6.setVisibility(View.GONE);
			}
			
			// The seventh entry drives cell 9, as in onClick; cells 7 and 8 are never shown by
			// this method.
			if (mHeader.size() > i) {
				if (mHeader.get(i++).visible) {
					childViewHolder.childRightItem9.setVisibility(View.VISIBLE);
					childViewHolder.childLeftItem9.setVisibility(View.VISIBLE);
				} else {
					childViewHolder.childRightItem9.setVisibility(View.GONE);
					childViewHolder.childLeftItem9.setVisibility(View.GONE);
				}
			} else {
				childViewHolder.childRightItem9.setVisibility(View.GONE);
				childViewHolder.childLeftItem9.setVisibility(View.GONE);
			}
			
			if (mHeader.size() > i) {
				if (mHeader.get(i++).visible) {
					childViewHolder.childRightItem11.setVisibility(View.VISIBLE);
					childViewHolder.childLeftItem11.setVisibility(View.VISIBLE);
				} else {
					childViewHolder.childRightItem11.setVisibility(View.GONE);
					childViewHolder.childLeftItem11.setVisibility(View.GONE);
				}
			} else {
				childViewHolder.childRightItem11.setVisibility(View.GONE);
				childViewHolder.childLeftItem11.setVisibility(View.GONE);
			}
			
			if (mHeader.size() > i) {
				if (mHeader.get(i++).visible) {
					childViewHolder.childRightItem12.setVisibility(View.VISIBLE);
					childViewHolder.childLeftItem12.setVisibility(View.VISIBLE);
				} else {
					childViewHolder.childRightItem12.setVisibility(View.GONE);
					childViewHolder.childLeftItem12.setVisibility(View.GONE);
				}
			} else {
				childViewHolder.childRightItem12.setVisibility(View.GONE);
				childViewHolder.childLeftItem12.setVisibility(View.GONE);
			}
			
			if (mHeader.size() > i) {
				if (mHeader.get(i++).visible) {
					childViewHolder.childRightItem13.setVisibility(View.VISIBLE);
					childViewHolder.childLeftItem13.setVisibility(View.VISIBLE);
				} else {
					childViewHolder.childRightItem13.setVisibility(View.GONE);
					childViewHolder.childLeftItem13.setVisibility(View.GONE);
				}
			} else {
				childViewHolder.childRightItem13.setVisibility(View.GONE);
				childViewHolder.childLeftItem13.setVisibility(View.GONE);
			}
			
			if (mHeader.size() > i) {
				if (mHeader.get(i++).visible) {
					childViewHolder.childRightItem14.setVisibility(View.VISIBLE);
					childViewHolder.childLeftItem14.setVisibility(View.VISIBLE);
				} else {
					childViewHolder.childRightItem14.setVisibility(View.GONE);
					childViewHolder.childLeftItem14.setVisibility(View.GONE);
				}
			} else {
				childViewHolder.childRightItem14.setVisibility(View.GONE);
				childViewHolder.childLeftItem14.setVisibility(View.GONE);
			}
			
			if (mHeader.size() > i) {
				if (mHeader.get(i++).visible) {
					childViewHolder.childRightItem16.setVisibility(View.VISIBLE);
					childViewHolder.childLeftItem16.setVisibility(View.VISIBLE);
				} else {
					childViewHolder.childRightItem16.setVisibility(View.GONE);
					childViewHolder.childLeftItem16.setVisibility(View.GONE);
				}
			} else {
				childViewHolder.childRightItem16.setVisibility(View.GONE);
				childViewHolder.childLeftItem16.setVisibility(View.GONE);
			}
			
			if (mHeader.size() > i) {
				if (mHeader.get(i++).visible) {
					childViewHolder.childRightItem18.setVisibility(View.VISIBLE);
					childViewHolder.childLeftItem18.setVisibility(View.VISIBLE);
				} else {
					childViewHolder.childRightItem18.setVisibility(View.GONE);
					childViewHolder.childLeftItem18.setVisibility(View.GONE);
				}
			} else {
				childViewHolder.childRightItem18.setVisibility(View.GONE);
				childViewHolder.childLeftItem18.setVisibility(View.GONE);
			}
			
			if (mHeader.size() > i) {
				if (mHeader.get(i++).visible) {
					childViewHolder.childRightItem19.setVisibility(View.VISIBLE);
					childViewHolder.childLeftItem19.setVisibility(View.VISIBLE);
				} else {
					childViewHolder.childRightItem19.setVisibility(View.GONE);
					childViewHolder.childLeftItem19.setVisibility(View.GONE);
				}
			} else {
				childViewHolder.childRightItem19.setVisibility(View.GONE);
				childViewHolder.childLeftItem19.setVisibility(View.GONE);
			}
			
			if (mHeader.size() > i) {
				if (mHeader.get(i++).visible) {
					childViewHolder.childRightItem20.setVisibility(View.VISIBLE);
					childViewHolder.childLeftItem20.setVisibility(View.VISIBLE);
				} else {
					childViewHolder.childRightItem20.setVisibility(View.GONE);
					childViewHolder.childLeftItem20.setVisibility(View.GONE);
				}
			} else {
				childViewHolder.childRightItem20.setVisibility(View.GONE);
				childViewHolder.childLeftItem20.setVisibility(View.GONE);
			}
		}
		
		/**
		 * Fills one row from a Stock3202Vo and colors its value columns. It indexes childItems
		 * directly, so it is only called for positions the list reported through getChildrenCount.
		 */
		private void bindChildData(int groupPosition, int childPosition, final ChildViewHolder childViewHolder) {
			Stock3202Vo item = childItems.get(groupPosition).get(
					childPosition);
			// Sets the xqj cell from the item; its color comes from setChildTextColor.
			childViewHolder.childXqjText.setText(item.getXqj());
			
			// Four slots per column key. The reads below use a stride of 4: column k of the
			// mapping starts at index 4k.
			String[] result = new String[OptionListView.this.columnKeys.length*4];
			String[] colKeys ;
			colKeys = OptionListView.this.columnKeys;
			// The item writes its values into result for the given keys; the third argument is
			// null.
			item.getData(colKeys, result, null);
			
			// Column 1 uses all four slots of its block: left, left second, right, right second.
			childViewHolder.childLeftText1.setText(result[0]);
			childViewHolder.childLeftText1Second.setText(result[1]);
			childViewHolder.childRightText1.setText(result[2]);
			childViewHolder.childRightText1Second.setText(result[3]);
			
			childViewHolder.childLeftText2.setText(result[4]);
			childViewHolder.childLeftText2Second.setText(result[5]);
			childViewHolder.childRightText2.setText(result[6]);
			childViewHolder.childRightText2Second.setText(result[7]);
			
			// Columns from 3 on use only the first two slots of their block: 4k for the left side
			// and 4k+1 for the right, leaving 4k+2 and 4k+3 unread.
			childViewHolder.childLeftText3.setText(result[8]);
			childViewHolder.childRightText3.setText(result[9]);
			
			childViewHolder.childLeftText4.setText(result[12]);
			childViewHolder.childRightText4.setText(result[13]);
			
			childViewHolder.childLeftText5.setText(result[16]);
			childViewHolder.childRightText5.setText(result[17]);
			
			childViewHolder.childLeftText6.setText(result[20]);
			childViewHolder.childRightText6.setText(result[21]);
			
			// Mapping index 6 is cell 9, so it reads 4 × 6 = 24 and 25.
			childViewHolder.childLeftText9.setText(result[24]);
			childViewHolder.childRightText9.setText(result[25]);
			
			childViewHolder.childLeftText11.setText(result[28]);
			childViewHolder.childRightText11.setText(result[29]);
			
			childViewHolder.childLeftText12.setText(result[32]);
			childViewHolder.childRightText12.setText(result[33]);
			
			childViewHolder.childLeftText13.setText(result[36]);
			childViewHolder.childRightText13.setText(result[37]);
			
			childViewHolder.childLeftText14.setText(result[40]);
			childViewHolder.childRightText14.setText(result[41]);
			
			childViewHolder.childLeftText16.setText(result[44]);
			childViewHolder.childRightText16.setText(result[45]);
			
			childViewHolder.childLeftText18.setText(result[48]);
			childViewHolder.childRightText18.setText(result[49]);
			
			childViewHolder.childLeftText19.setText(result[52]);
			childViewHolder.childRightText19.setText(result[53]);
			
			childViewHolder.childLeftText20.setText(result[56]);
			childViewHolder.childRightText20.setText(result[57]);
			
			// Color rules run only for columns 1, 2, 3, 5 and 6; every other column keeps the base
			// color set before this method.
			if(ServerConnectionManager.getInstance().getColorTheme() == ScreenState.BLACK) {
				// Column 6 text decides the color of columns 3, 5 and 6 on the same side. "--" or
				// "0.00" keeps the base color; a leading minus picks one color; anything else,
				// including positive numbers, picks the other.
				if(childViewHolder.childLeftText6.getText().toString().equals("--") || childViewHolder.childLeftText6.getText().toString().equals("0.00")){
					childViewHolder.childLeftText3.setTextColor(-2960685);
					childViewHolder.childLeftText5.setTextColor(-2960685);
					childViewHolder.childLeftText6.setTextColor(-2960685);
				}else {
					if(childViewHolder.childLeftText6.getText().toString().startsWith("-") && !childViewHolder.childLeftText6.getText().toString().equals("--")) {
						childViewHolder.childLeftText3.setTextColor(-11819478);
						childViewHolder.childLeftText5.setTextColor(-11819478);
						childViewHolder.childLeftText6.setTextColor(-11819478);
					} else {
						childViewHolder.childLeftText3.setTextColor(-179406);
						childViewHolder.childLeftText5.setTextColor(-179406);
						childViewHolder.childLeftText6.setTextColor(-179406);
					}
				}
				if(childViewHolder.childRightText6.getText().toString().equals("--") || childViewHolder.childRightText6.getText().toString().equals("0.00")){
					childViewHolder.childRightText3.setTextColor(-2960685);
					childViewHolder.childRightText5.setTextColor(-2960685);
					childViewHolder.childRightText6.setTextColor(-2960685);
				}else {
					if(childViewHolder.childRightText6.getText().toString().startsWith("-") && !childViewHolder.childRightText6.getText().toString().equals("--")) {
						childViewHolder.childRightText3.setTextColor(-11819478);
						childViewHolder.childRightText5.setTextColor(-11819478);
						childViewHolder.childRightText6.setTextColor(-11819478);
					} else {
						childViewHolder.childRightText3.setTextColor(-179406);
						childViewHolder.childRightText5.setTextColor(-179406);
						childViewHolder.childRightText6.setTextColor(-179406);
					}
				}
				// Column 1 left compares two item fields directly. If either is 0 or their
				// difference is 0 the base color stays; a negative difference and a positive one
				// each get their own color.
				if(item.buy_yj_buy == 0 || item.zjsj_buy == 0 || item.buy_yj_buy - item.zjsj_buy == 0) {
					childViewHolder.childLeftText1.setTextColor(-2960685);
					childViewHolder.childLeftText1Second.setTextColor(-2960685);
				}else {
					if(item.buy_yj_buy - item.zjsj_buy < 0) {
						childViewHolder.childLeftText1.setTextColor(-11819478);
						childViewHolder.childLeftText1Second.setTextColor(-11819478);
					} else {
						childViewHolder.childLeftText1.setTextColor(-179406);
						childViewHolder.childLeftText1Second.setTextColor(-179406);
					}
				}
				// Same rule for column 2 left, using sell_yj_buy against zjsj_buy.
				if(item.sell_yj_buy == 0 || item.zjsj_buy == 0 || item.sell_yj_buy - item.zjsj_buy == 0) {
					childViewHolder.childLeftText2.setTextColor(-2960685);
					childViewHolder.childLeftText2Second.setTextColor(-2960685);
				}else {
					if(item.sell_yj_buy - item.zjsj_buy < 0) {
						childViewHolder.childLeftText2.setTextColor(-11819478);
						childViewHolder.childLeftText2Second.setTextColor(-11819478);
					} else {
						childViewHolder.childLeftText2.setTextColor(-179406);
						childViewHolder.childLeftText2Second.setTextColor(-179406);
					}
				}
				// Right side of column 1 uses the _sell fields of the item.
				if(item.buy_yj_sell == 0 || item.zjsj_sell == 0 || item.buy_yj_sell - item.zjsj_sell == 0) {
					childViewHolder.childRightText1.setTextColor(-2960685);
					childViewHolder.childRightText1Second.setTextColor(-2960685);
				}else {
					if(item.buy_yj_sell - item.zjsj_sell < 0) {
						childViewHolder.childRightText1.setTextColor(-11819478);
						childViewHolder.childRightText1Second.setTextColor(-11819478);
					} else {
						childViewHolder.childRightText1.setTextColor(-179406);
						childViewHolder.childRightText1Second.setTextColor(-179406);
					}
				}
				// Right side of column 2 compares sell_yj_sell with zjsj_sell.
				if(item.sell_yj_sell == 0 || item.zjsj_sell == 0 || item.sell_yj_sell - item.zjsj_sell == 0) {
					childViewHolder.childRightText2.setTextColor(-2960685);
					childViewHolder.childRightText2Second.setTextColor(-2960685);
				}else {
					if(item.sell_yj_sell - item.zjsj_sell < 0) {
						childViewHolder.childRightText2.setTextColor(-11819478);
						childViewHolder.childRightText2Second.setTextColor(-11819478);
					} else {
						childViewHolder.childRightText2.setTextColor(-179406);
						childViewHolder.childRightText2Second.setTextColor(-179406);
					}
				}
			}else {
				// Non-black theme: same rules as above with the light-theme colors; the neutral
				// color equals the base color passed to setChildTextColor for this theme.
				if(childViewHolder.childLeftText6.getText().toString().equals("--") || childViewHolder.childLeftText6.getText().toString().equals("0.00")){
					childViewHolder.childLeftText3.setTextColor(-13421773);
					childViewHolder.childLeftText5.setTextColor(-13421773);
					childViewHolder.childLeftText6.setTextColor(-13421773);
				}else {
					if(childViewHolder.childLeftText6.getText().toString().startsWith("-") && !childViewHolder.childLeftText6.getText().toString().equals("--")) {
						childViewHolder.childLeftText3.setTextColor(-13070532);
						childViewHolder.childLeftText5.setTextColor(-13070532);
						childViewHolder.childLeftText6.setTextColor(-13070532);
					} else {
						childViewHolder.childLeftText3.setTextColor(-1900544);
						childViewHolder.childLeftText5.setTextColor(-1900544);
						childViewHolder.childLeftText6.setTextColor(-1900544);
					}
				}
				if(childViewHolder.childRightText6.getText().toString().equals("--") || childViewHolder.childRightText6.getText().toString().equals("0.00")){
					childViewHolder.childRightText3.setTextColor(-13421773);
					childViewHolder.childRightText5.setTextColor(-13421773);
					childViewHolder.childRightText6.setTextColor(-13421773);
				}else {
					if(childViewHolder.childRightText6.getText().toString().startsWith("-") && !childViewHolder.childRightText6.getText().toString().equals("--")) {
						childViewHolder.childRightText3.setTextColor(-13070532);
						childViewHolder.childRightText5.setTextColor(-13070532);
						childViewHolder.childRightText6.setTextColor(-13070532);
					} else {
						childViewHolder.childRightText3.setTextColor(-1900544);
						childViewHolder.childRightText5.setTextColor(-1900544);
						childViewHolder.childRightText6.setTextColor(-1900544);
					}
				}
				if(item.buy_yj_buy == 0 || item.zjsj_buy == 0 || item.buy_yj_buy - item.zjsj_buy == 0) {
					childViewHolder.childLeftText1.setTextColor(-13421773);
					childViewHolder.childLeftText1Second.setTextColor(-13421773);
				}else {
					if(item.buy_yj_buy - item.zjsj_buy < 0) {
						childViewHolder.childLeftText1.setTextColor(-13070532);
						childViewHolder.childLeftText1Second.setTextColor(-13070532);
					} else {
						childViewHolder.childLeftText1.setTextColor(-1900544);
						childViewHolder.childLeftText1Second.setTextColor(-1900544);
					}
				}
				if(item.sell_yj_buy == 0 || item.zjsj_buy == 0 || item.sell_yj_buy - item.zjsj_buy == 0) {
					childViewHolder.childLeftText2.setTextColor(-13421773);
					childViewHolder.childLeftText2Second.setTextColor(-13421773);
				}else {
					if(item.sell_yj_buy - item.zjsj_buy < 0) {
						childViewHolder.childLeftText2.setTextColor(-13070532);
						childViewHolder.childLeftText2Second.setTextColor(-13070532);
					} else {
						childViewHolder.childLeftText2.setTextColor(-1900544);
						childViewHolder.childLeftText2Second.setTextColor(-1900544);
					}
				}
				if(item.buy_yj_sell == 0 || item.zjsj_sell == 0 || item.buy_yj_sell - item.zjsj_sell == 0) {
					childViewHolder.childRightText1.setTextColor(-13421773);
					childViewHolder.childRightText1Second.setTextColor(-13421773);
				}else {
					if(item.buy_yj_sell - item.zjsj_sell < 0) {
						childViewHolder.childRightText1.setTextColor(-13070532);
						childViewHolder.childRightText1Second.setTextColor(-13070532);
					} else {
						childViewHolder.childRightText1.setTextColor(-1900544);
						childViewHolder.childRightText1Second.setTextColor(-1900544);
					}
				}
				if(item.sell_yj_sell == 0 || item.zjsj_sell == 0 || item.sell_yj_sell - item.zjsj_sell == 0) {
					childViewHolder.childRightText2.setTextColor(-13421773);
					childViewHolder.childRightText2Second.setTextColor(-13421773);
				}else {
					if(item.sell_yj_sell - item.zjsj_sell < 0) {
						childViewHolder.childRightText2.setTextColor(-13070532);
						childViewHolder.childRightText2Second.setTextColor(-13070532);
					} else {
						childViewHolder.childRightText2.setTextColor(-1900544);
						childViewHolder.childRightText2Second.setTextColor(-1900544);
					}
				}
			}
		}
		
		/**
		 * Sets one color on the xqj cell and on all 50 text views of a row, including cells with
		 * no column mapping.
		 */
		private void setChildTextColor(ChildViewHolder holder, int color) {
			holder.childXqjText.setTextColor(color);
			holder.childRightText1.setTextColor(color);
			holder.childRightText1Second.setTextColor(color);
			holder.childRightText2.setTextColor(color);
			holder.childRightText2Second.setTextColor(color);
			holder.childRightText3.setTextColor(color);
			holder.childRightText4.setTextColor(color);
			holder.childRightText5.setTextColor(color);
			holder.childRightText6.setTextColor(color);
			holder.childRightText7.setTextColor(color);
			holder.childRightText8.setTextColor(color);
			holder.childRightText9.setTextColor(color);
			holder.childRightText10.setTextColor(color);
			holder.childRightText11.setTextColor(color);
			holder.childRightText12.setTextColor(color);
			holder.childRightText13.setTextColor(color);
			holder.childRightText14.setTextColor(color);
			holder.childRightText15.setTextColor(color);
			holder.childRightText16.setTextColor(color);
			holder.childRightText17.setTextColor(color);
			holder.childRightText18.setTextColor(color);
			holder.childRightText19.setTextColor(color);
			holder.childRightText20.setTextColor(color);
			holder.childRightText21.setTextColor(color);
			holder.childRightText22.setTextColor(color);
			holder.childRightText23.setTextColor(color);
			holder.childLeftText1.setTextColor(color);
			holder.childLeftText1Second.setTextColor(color);
			holder.childLeftText2.setTextColor(color);
			holder.childLeftText2Second.setTextColor(color);
			holder.childLeftText3.setTextColor(color);
			holder.childLeftText4.setTextColor(color);
			holder.childLeftText5.setTextColor(color);
			holder.childLeftText6.setTextColor(color);
			holder.childLeftText7.setTextColor(color);
			holder.childLeftText8.setTextColor(color);
			holder.childLeftText9.setTextColor(color);
			holder.childLeftText10.setTextColor(color);
			holder.childLeftText11.setTextColor(color);
			holder.childLeftText12.setTextColor(color);
			holder.childLeftText13.setTextColor(color);
			holder.childLeftText14.setTextColor(color);
			holder.childLeftText15.setTextColor(color);
			holder.childLeftText16.setTextColor(color);
			holder.childLeftText17.setTextColor(color);
			holder.childLeftText18.setTextColor(color);
			holder.childLeftText19.setTextColor(color);
			holder.childLeftText20.setTextColor(color);
			holder.childLeftText21.setTextColor(color);
			holder.childLeftText22.setTextColor(color);
			holder.childLeftText23.setTextColor(color);
		}
		
		@Override
		public Object getGroup(int groupPosition) {
			// Returns null only when the list is empty; otherwise indexes directly.
			if (groupKeys.size() == 0) {
				return null;
			}else {
				return groupKeys.get(groupPosition);
			}
		}
		
		@Override
		public int getGroupCount() {
			// Null-safe count, though the outer view never sets the list to null.
			return groupKeys == null ? 0 : groupKeys.size();
		}
		
		@Override
		public long getGroupId(int groupPosition) {
			// The position is the id, consistent with hasStableIds returning true.
			return groupPosition;
		}
		
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			GroupViewHolder groupViewHolder;
			// Group views are inflated once and their title and arrow views cached in a
			// GroupViewHolder tag.
			if (convertView == null) {
				groupViewHolder = new GroupViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.option_list_group_item, null);
				
				groupViewHolder.groupTitle = (TextView) convertView.findViewById(R.id.text);
				groupViewHolder.groupArrow = (ImageView) convertView.findViewById(R.id.moreIV);
				convertView.setTag(groupViewHolder);
			}else {
				 groupViewHolder = (GroupViewHolder) convertView.getTag();
			}
			
			// The group key as decimal text. Both the parse and the substring calls below expect
			// the yyyyMMdd form.
			String dateText = "" + String.valueOf(groupKeys.get(groupPosition));
			Date current = new Date();
			Date future = null;
			int diff = 0;
			try {
				// Parsing the key and todayDate with the same format gives two midnight times, so
				// their difference is a whole number of days in most cases.
				future = dateFormat.parse(dateText);
				Date todays = dateFormat.parse(todayDate);
				long diffDate = future.getTime() - todays.getTime();
				// Milliseconds are divided down to days with integer division. Example: a key
				// three days after todayDate gives 259200000 ms, so diff is 3; keys in the past
				// give negative values.
				long diffDays = diffDate/1000/3600/24;
				diff =(int) diffDays;
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			// Title is the first four digits, the year sign, the next two digits, the month sign,
			// then the day count in brackets; keys shorter than 6 digits would throw in substring.
			String title = dateText.substring(0,4) + "年" + dateText.substring(4,6) + "月" + " (" + diff + "天)";
			groupViewHolder.groupTitle.setText(title);
			ScreenState theme = ServerConnectionManager.getInstance().getColorTheme();
			// For an expanded group the arrow is decoded and rotated 90 degrees on every bind;
			// collapsed groups use the resource unrotated.
			if (isExpanded) {
				if (theme == ScreenState.BLACK) {
					Bitmap arrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.hk_queue_more);
					Matrix matrix = new Matrix();
					matrix.postRotate((float) 90);
					Bitmap rotatedArrowBlack = Bitmap.createBitmap(arrowBitmap, 0, 0, arrowBitmap.getWidth(), arrowBitmap.getHeight(), matrix, true);
					groupViewHolder.groupArrow.setImageBitmap(rotatedArrowBlack);
				} else {
					Bitmap arrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.arrow_right_hui);
					Matrix matrix = new Matrix();
					matrix.postRotate((float) 90);
					Bitmap rotatedArrowWhite = Bitmap.createBitmap(arrowBitmap, 0, 0, arrowBitmap.getWidth(), arrowBitmap.getHeight(), matrix, true);
					groupViewHolder.groupArrow.setImageBitmap(rotatedArrowWhite);
				}
			} else {
				// Collapsed arrows are set by resource id, which also replaces any rotated bitmap
				// left on a recycled view.
				if (theme == ScreenState.BLACK) {
					groupViewHolder.groupArrow.setImageResource(R.drawable.hk_queue_more);
				} else {
					groupViewHolder.groupArrow.setImageResource(R.drawable.arrow_right_hui);
				}
			}
			
			// Background and title colors are set on every bind so recycled views follow the
			// current theme.
			if (theme == ScreenState.BLACK) {
				convertView.setBackgroundColor(0xFF202022);
				groupViewHolder.groupTitle.setTextColor(0xFFD2D2D3);
			} else { 
				convertView.setBackgroundColor(0xFFeeeeee);
				groupViewHolder.groupTitle.setTextColor(0xFF666666);
			}
			return convertView;
		}
		
		/**
		 * Cached views of one group row.
		 */
		class GroupViewHolder {
			private TextView groupTitle;
			private ImageView groupArrow;
		}
		
		@Override
		public boolean hasStableIds() {
			// Ids are positions, so the list keys expansion and selection by position.
			return true;
		}
		
		@Override
		public boolean isChildSelectable(int arg0, int arg1) {
			// Every row can be selected; row clicks themselves go through the container listeners
			// in getChildView.
			return true;
		}
	}
	
	/**
	 * Returns the live list the adapter reads; changing it without a notify leaves the list view
	 * out of date.
	 */
	public List<Integer> getFaList() { 
		return groupKeys;
	}
	
	/**
	 * Replaces all groups and gives each an empty row list, keeping childItems the same length as
	 * groupKeys. Old row data is discarded.
	 */
	public void setGroupKeys(List<Integer> groupKeys) {
		this.groupKeys.clear();
		this.groupKeys.addAll(groupKeys);
		this.childItems.clear();
		// Loops over the argument; since its contents were just copied into this.groupKeys, the
		// sizes match.
		for (int i = 0; i < groupKeys.size(); i++) {
			List<Stock3202Vo> addList = new ArrayList<Stock3202Vo>();
			childItems.add(addList);
		}
		adapter.notifyDataSetChanged();
		// Opens the first group after every reset.
		expandableList.expandGroup(0);
	}
	
	/**
	 * Replaces the rows of the first group whose key equals group. If no key matches, nothing
	 * changes and the adapter is not notified.
	 */
	public void updateGroupItems(int group, List<Stock3202Vo> itemsToUpdate) {
        for (int i = 0; i < groupKeys.size(); i++) {
            // The Integer from the list is unboxed for the comparison, so equal values match.
            if (groupKeys.get(i) == group) {
                childItems.get(i).clear(); // 清空当前列表
                childItems.get(i).addAll(itemsToUpdate); // 添加更新后的数据
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

	/**
	 * Recomputes the scroll range from the currently shown options, redraws the header and rebinds
	 * rows. The scrollers are not moved here.
	 */
	public void refreshLayout() {
		// Counts shown options, not all options. Example: with dip75 at 150 px and 10 shown
		// options, contentWidth becomes 1500.
		contentWidth = getResources().getDimensionPixelOffset(R.dimen.dip75) * OptionSettings.getInstance().getShowOptions().size();
		// Continuing the example with a 1080 px screen: 1500 - 465 gives maxScrollX 1035.
		maxScrollX = contentWidth - (screenWidth - getResources().getDimensionPixelOffset(R.dimen.dip75)) / 2;
		// The header is redrawn before the notify, so rows rebound by notifyDataSetChanged and the
		// header read the same mHeader state.
		updateHeaderViews();
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Writes each of the 15 mapped HeaderItem entries into its header cell pair: title, visibility
	 * and the sort arrow.
	 */
	public void updateHeaderViews() {
		// Returns without change when no header list is set or its size differs from headerCount.
		if(mHeader == null || mHeader.size() != headerCount) {
			return;
		}
		
		// A visible column shows both cells and its title on both sides.
		if(mHeader.get(0).visible) {
			rightHeaderText1.setText(mHeader.get(0).title);
			leftHeaderText1.setText(mHeader.get(0).title);
			rightItemView1.setVisibility(View.VISIBLE);
			leftItemView1.setVisibility(View.VISIBLE);
			// Both arrows are hidden first, so at most one of the two shows afterwards, and none
			// for sortState 0.
			rightHeaderIcon1.setVisibility(View.GONE);
			leftHeaderIcon1.setVisibility(View.GONE);
			// States 1 and 2 put the arrow on the left cell, 3 and 4 on the right; 1 and 3 use
			// head_dfpx_arrow, 2 and 4 use head_zfpx_arrow.
			if (mHeader.get(0).sortState == 1) {
				leftHeaderIcon1.setVisibility(View.VISIBLE);
				leftHeaderIcon1.setImageResource(R.drawable.head_dfpx_arrow);
			} else if(mHeader.get(0).sortState == 2){
				leftHeaderIcon1.setVisibility(View.VISIBLE);
				leftHeaderIcon1.setImageResource(R.drawable.head_zfpx_arrow);
			}else if(mHeader.get(0).sortState == 3){
				rightHeaderIcon1.setVisibility(View.VISIBLE);
				rightHeaderIcon1.setImageResource(R.drawable.head_dfpx_arrow);
			}else if(mHeader.get(0).sortState == 4){
				rightHeaderIcon1.setVisibility(View.VISIBLE);
				rightHeaderIcon1.setImageResource(R.drawable.head_zfpx_arrow);
			}
		}else {
			rightItemView1.setVisibility(View.GONE);
			leftItemView1.setVisibility(View.GONE);
		}
		
		if(mHeader.get(1).visible) {
			rightHeaderText2.setText(mHeader.get(1).title);
			leftHeaderText2.setText(mHeader.get(1).title);
			rightItemView2.setVisibility(View.VISIBLE);
			leftItemView2.setVisibility(View.VISIBLE);
			rightHeaderIcon2.setVisibility(View.GONE);
			leftHeaderIcon2.setVisibility(View.GONE);
			if (mHeader.get(1).sortState == 1) {
				leftHeaderIcon2.setVisibility(View.VISIBLE);
				leftHeaderIcon2.setImageResource(R.drawable.head_dfpx_arrow);
			} else if(mHeader.get(1).sortState == 2){
				leftHeaderIcon2.setVisibility(View.VISIBLE);
				leftHeaderIcon2.setImageResource(R.drawable.head_zfpx_arrow);
			}else if(mHeader.get(1).sortState == 3){
				rightHeaderIcon2.setVisibility(View.VISIBLE);
				rightHeaderIcon2.setImageResource(R.drawable.head_dfpx_arrow);
			}else if(mHeader.get(1).sortState == 4){
				rightHeaderIcon2.setVisibility(View.VISIBLE);
				rightHeaderIcon2.setImageResource(R.drawable.head_zfpx_arrow);
			}
		}else {
			rightItemView2.setVisibility(View.GONE);
			leftItemView2.setVisibility(View.GONE);
		}
		
		if(mHeader.get(2).visible) {
			rightHeaderText3.setText(mHeader.get(2).title);
			leftHeaderText3.setText(mHeader.get(2).title);
			rightItemView3.setVisibility(View.VISIBLE);
			leftItemView3.setVisibility(View.VISIBLE);
			rightHeaderIcon3.setVisibility(View.GONE);
			leftHeaderIcon3.setVisibility(View.GONE);
			if (mHeader.get(2).sortState == 1) {
				leftHeaderIcon3.setVisibility(View.VISIBLE);
				leftHeaderIcon3.setImageResource(R.drawable.head_dfpx_arrow);
			} else if(mHeader.get(2).sortState == 2){
				leftHeaderIcon3.setVisibility(View.VISIBLE);
				leftHeaderIcon3.setImageResource(R.drawable.head_zfpx_arrow);
			}else if(mHeader.get(2).sortState == 3){
				rightHeaderIcon3.setVisibility(View.VISIBLE);
				rightHeaderIcon3.setImageResource(R.drawable.head_dfpx_arrow);
			}else if(mHeader.get(2).sortState == 4){
				rightHeaderIcon3.setVisibility(View.VISIBLE);
				rightHeaderIcon3.setImageResource(R.drawable.head_zfpx_arrow);
			}
		}else {
			rightItemView3.setVisibility(View.GONE);
			leftItemView3.setVisibility(View.GONE);
		}
		
		if(mHeader.get(3).visible) {
			rightHeaderText4.setText(mHeader.get(3).title);
			leftHeaderText4.setText(mHeader.get(3).title);
			rightItemView4.setVisibility(View.VISIBLE);
			leftItemView4.setVisibility(View.VISIBLE);
			rightHeaderIcon4.setVisibility(View.GONE);
			leftHeaderIcon4.setVisibility(View.GONE);
			if (mHeader.get(3).sortState == 1) {
				leftHeaderIcon4.setVisibility(View.VISIBLE);
				leftHeaderIcon4.setImageResource(R.drawable.head_dfpx_arrow);
			} else if(mHeader.get(3).sortState == 2){
				leftHeaderIcon4.setVisibility(View.VISIBLE);
				leftHeaderIcon4.setImageResource(R.drawable.head_zfpx_arrow);
			}else if(mHeader.get(3).sortState == 3){
				rightHeaderIcon4.setVisibility(View.VISIBLE);
				rightHeaderIcon4.setImageResource(R.drawable.head_dfpx_arrow);
			}else if(mHeader.get(3).sortState == 4){
				rightHeaderIcon4.setVisibility(View.VISIBLE);
				rightHeaderIcon4.setImageResource(R.drawable.head_zfpx_arrow);
			}
		}else {
			rightItemView4.setVisibility(View.GONE);
			leftItemView4.setVisibility(View.GONE);
		}
		
		if(mHeader.get(4).visible) {
			rightHeaderText5.setText(mHeader.get(4).title);
			leftHeaderText5.setText(mHeader.get(4).title);
			rightItemView5.setVisibility(View.VISIBLE);
			leftItemView5.setVisibility(View.VISIBLE);
			rightHeaderIcon5.setVisibility(View.GONE);
			leftHeaderIcon5.setVisibility(View.GONE);
			if (mHeader.get(4).sortState == 1) {
				leftHeaderIcon5.setVisibility(View.VISIBLE);
				leftHeaderIcon5.setImageResource(R.drawable.head_dfpx_arrow);
			} else if(mHeader.get(4).sortState == 2){
				leftHeaderIcon5.setVisibility(View.VISIBLE);
				leftHeaderIcon5.setImageResource(R.drawable.head_zfpx_arrow);
			}else if(mHeader.get(4).sortState == 3){
				rightHeaderIcon5.setVisibility(View.VISIBLE);
				rightHeaderIcon5.setImageResource(R.drawable.head_dfpx_arrow);
			}else if(mHeader.get(4).sortState == 4){
				rightHeaderIcon5.setVisibility(View.VISIBLE);
				rightHeaderIcon5.setImageResource(R.drawable.head_zfpx_arrow);
			}
		}else {
			rightItemView5.setVisibility(View.GONE);
			leftItemView5.setVisibility(View.GONE);
		}
		
		if(mHeader.get(5).visible) {
			rightHeaderText6.setText(mHeader.get(5).title);
			leftHeaderText6.setText(mHeader.get(5).title);
			rightItemView6.setVisibility(View.VISIBLE);
			leftItemView6.setVisibility(View.VISIBLE);
			rightHeaderIcon6.setVisibility(View.GONE);
			leftHeaderIcon6.setVisibility(View.GONE);
			if (mHeader.get(5).sortState == 1) {
				leftHeaderIcon6.setVisibility(View.VISIBLE);
				leftHeaderIcon6.setImageResource(R.drawable.head_dfpx_arrow);
			} else if(mHeader.get(5).sortState == 2){
				leftHeaderIcon6.setVisibility(View.VISIBLE);
				leftHeaderIcon6.setImageResource(R.drawable.head_zfpx_arrow);
			}else if(mHeader.get(5).sortState == 3){
				rightHeaderIcon6.setVisibility(View.VISIBLE);
				rightHeaderIcon6.setImageResource(R.drawable.head_dfpx_arrow);
			}else if(mHeader.get(5).sortState == 4){
				rightHeaderIcon6.setVisibility(View.VISIBLE);
				rightHeaderIcon6.setImageResource(R.drawable.head_zfpx_arrow);
			}
		}else {
			rightItemView6.setVisibility(View.GONE);
			leftItemView6.setVisibility(View.GONE);
		}
		
		// Entry 6 drives header cell 9, the same mapping as onClick and updateChildVisibility.
		if(mHeader.get(6).visible) {
			rightHeaderText9.setText(mHeader.get(6).title);
			leftHeaderText9.setText(mHeader.get(6).title);
			rightItemView9.setVisibility(View.VISIBLE);
			leftItemView9.setVisibility(View.VISIBLE);
			rightHeaderIcon9.setVisibility(View.GONE);
			leftHeaderIcon9.setVisibility(View.GONE);
			if (mHeader.get(6).sortState == 1) {
				leftHeaderIcon9.setVisibility(View.VISIBLE);
				leftHeaderIcon9.setImageResource(R.drawable.head_dfpx_arrow);
			} else if(mHeader.get(6).sortState == 2){
				leftHeaderIcon9.setVisibility(View.VISIBLE);
				leftHeaderIcon9.setImageResource(R.drawable.head_zfpx_arrow);
			}else if(mHeader.get(6).sortState == 3){
				rightHeaderIcon9.setVisibility(View.VISIBLE);
				rightHeaderIcon9.setImageResource(R.drawable.head_dfpx_arrow);
			}else if(mHeader.get(6).sortState == 4){
				rightHeaderIcon9.setVisibility(View.VISIBLE);
				rightHeaderIcon9.setImageResource(R.drawable.head_zfpx_arrow);
			}
		}else {
			rightItemView9.setVisibility(View.GONE);
			leftItemView9.setVisibility(View.GONE);
		}
		
		if(mHeader.get(7).visible) {
			rightHeaderText11.setText(mHeader.get(7).title);
			leftHeaderText11.setText(mHeader.get(7).title);
			rightItemView11.setVisibility(View.VISIBLE);
			leftItemView11.setVisibility(View.VISIBLE);
			rightHeaderIcon11.setVisibility(View.GONE);
			leftHeaderIcon11.setVisibility(View.GONE);
			if (mHeader.get(7).sortState == 1) {
				leftHeaderIcon11.setVisibility(View.VISIBLE);
				leftHeaderIcon11.setImageResource(R.drawable.head_dfpx_arrow);
			} else if(mHeader.get(7).sortState == 2){
				leftHeaderIcon11.setVisibility(View.VISIBLE);
				leftHeaderIcon11.setImageResource(R.drawable.head_zfpx_arrow);
			}else if(mHeader.get(7).sortState == 3){
				rightHeaderIcon11.setVisibility(View.VISIBLE);
				rightHeaderIcon11.setImageResource(R.drawable.head_dfpx_arrow);
			}else if(mHeader.get(7).sortState == 4){
				rightHeaderIcon11.setVisibility(View.VISIBLE);
				rightHeaderIcon11.setImageResource(R.drawable.head_zfpx_arrow);
			}
		}else {
			rightItemView11.setVisibility(View.GONE);
			leftItemView11.setVisibility(View.GONE);
		}
		
		if(mHeader.get(8).visible) {
			rightHeaderText12.setText(mHeader.get(8).title);
			leftHeaderText12.setText(mHeader.get(8).title);
			rightItemView12.setVisibility(View.VISIBLE);
			leftItemView12.setVisibility(View.VISIBLE);
			rightHeaderIcon12.setVisibility(View.GONE);
			leftHeaderIcon12.setVisibility(View.GONE);
			if (mHeader.get(8).sortState == 1) {
				leftHeaderIcon12.setVisibility(View.VISIBLE);
				leftHeaderIcon12.setImageResource(R.drawable.head_dfpx_arrow);
			} else if(mHeader.get(8).sortState == 2){
				leftHeaderIcon12.setVisibility(View.VISIBLE);
				leftHeaderIcon12.setImageResource(R.drawable.head_zfpx_arrow);
			}else if(mHeader.get(8).sortState == 3){
				rightHeaderIcon12.setVisibility(View.VISIBLE);
				rightHeaderIcon12.setImageResource(R.drawable.head_dfpx_arrow);
			}else if(mHeader.get(8).sortState == 4){
				rightHeaderIcon12.setVisibility(View.VISIBLE);
				rightHeaderIcon12.setImageResource(R.drawable.head_zfpx_arrow);
			}
		}else {
			rightItemView12.setVisibility(View.GONE);
			leftItemView12.setVisibility(View.GONE);
		}
		
		if(mHeader.get(9).visible) {
			rightHeaderText13.setText(mHeader.get(9).title);
			leftHeaderText13.setText(mHeader.get(9).title);
			rightItemView13.setVisibility(View.VISIBLE);
			leftItemView13.setVisibility(View.VISIBLE);
			rightHeaderIcon13.setVisibility(View.GONE);
			leftHeaderIcon13.setVisibility(View.GONE);
			if (mHeader.get(9).sortState == 1) {
				leftHeaderIcon13.setVisibility(View.VISIBLE);
				leftHeaderIcon13.setImageResource(R.drawable.head_dfpx_arrow);
			} else if(mHeader.get(9).sortState == 2){
				leftHeaderIcon13.setVisibility(View.VISIBLE);
				leftHeaderIcon13.setImageResource(R.drawable.head_zfpx_arrow);
			}else if(mHeader.get(9).sortState == 3){
				rightHeaderIcon13.setVisibility(View.VISIBLE);
				rightHeaderIcon13.setImageResource(R.drawable.head_dfpx_arrow);
			}else if(mHeader.get(9).sortState == 4){
				rightHeaderIcon13.setVisibility(View.VISIBLE);
				rightHeaderIcon13.setImageResource(R.drawable.head_zfpx_arrow);
			}
		}else {
			rightItemView13.setVisibility(View.GONE);
			leftItemView13.setVisibility(View.GONE);
		}
		
		if(mHeader.get(10).visible) {
			rightHeaderText14.setText(mHeader.get(10).title);
			leftHeaderText14.setText(mHeader.get(10).title);
			rightItemView14.setVisibility(View.VISIBLE);
			leftItemView14.setVisibility(View.VISIBLE);
			rightHeaderIcon14.setVisibility(View.GONE);
			leftHeaderIcon14.setVisibility(View.GONE);
			if (mHeader.get(10).sortState == 1) {
				leftHeaderIcon14.setVisibility(View.VISIBLE);
				leftHeaderIcon14.setImageResource(R.drawable.head_dfpx_arrow);
			} else if(mHeader.get(10).sortState == 2){
				leftHeaderIcon14.setVisibility(View.VISIBLE);
				leftHeaderIcon14.setImageResource(R.drawable.head_zfpx_arrow);
			}else if(mHeader.get(10).sortState == 3){
				rightHeaderIcon14.setVisibility(View.VISIBLE);
				rightHeaderIcon14.setImageResource(R.drawable.head_dfpx_arrow);
			}else if(mHeader.get(10).sortState == 4){
				rightHeaderIcon14.setVisibility(View.VISIBLE);
				rightHeaderIcon14.setImageResource(R.drawable.head_zfpx_arrow);
			}
		}else {
			rightItemView14.setVisibility(View.GONE);
			leftItemView14.setVisibility(View.GONE);
		}
		
		if(mHeader.get(11).visible) {
			rightHeaderText16.setText(mHeader.get(11).title);
			leftHeaderText16.setText(mHeader.get(11).title);
			rightItemView16.setVisibility(View.VISIBLE);
			leftItemView16.setVisibility(View.VISIBLE);
			rightHeaderIcon16.setVisibility(View.GONE);
			leftHeaderIcon16.setVisibility(View.GONE);
			if (mHeader.get(11).sortState == 1) {
				leftHeaderIcon16.setVisibility(View.VISIBLE);
				leftHeaderIcon16.setImageResource(R.drawable.head_dfpx_arrow);
			} else if(mHeader.get(11).sortState == 2){
				leftHeaderIcon16.setVisibility(View.VISIBLE);
				leftHeaderIcon16.setImageResource(R.drawable.head_zfpx_arrow);
			}else if(mHeader.get(11).sortState == 3){
				rightHeaderIcon16.setVisibility(View.VISIBLE);
				rightHeaderIcon16.setImageResource(R.drawable.head_dfpx_arrow);
			}else if(mHeader.get(11).sortState == 4){
				rightHeaderIcon16.setVisibility(View.VISIBLE);
				rightHeaderIcon16.setImageResource(R.drawable.head_zfpx_arrow);
			}
		}else {
			rightItemView16.setVisibility(View.GONE);
			leftItemView16.setVisibility(View.GONE);
		}
		
		if(mHeader.get(12).visible) {
			rightHeaderText18.setText(mHeader.get(12).title);
			leftHeaderText18.setText(mHeader.get(12).title);
			rightItemView18.setVisibility(View.VISIBLE);
			leftItemView18.setVisibility(View.VISIBLE);
			rightHeaderIcon18.setVisibility(View.GONE);
			leftHeaderIcon18.setVisibility(View.GONE);
			if (mHeader.get(12).sortState == 1) {
				leftHeaderIcon18.setVisibility(View.VISIBLE);
				leftHeaderIcon18.setImageResource(R.drawable.head_dfpx_arrow);
			} else if(mHeader.get(12).sortState == 2){
				leftHeaderIcon18.setVisibility(View.VISIBLE);
				leftHeaderIcon18.setImageResource(R.drawable.head_zfpx_arrow);
			}else if(mHeader.get(12).sortState == 3){
				rightHeaderIcon18.setVisibility(View.VISIBLE);
				rightHeaderIcon18.setImageResource(R.drawable.head_dfpx_arrow);
			}else if(mHeader.get(12).sortState == 4){
				rightHeaderIcon18.setVisibility(View.VISIBLE);
				rightHeaderIcon18.setImageResource(R.drawable.head_zfpx_arrow);
			}
		}else {
			rightItemView18.setVisibility(View.GONE);
			leftItemView18.setVisibility(View.GONE);
		}
		
		if(mHeader.get(13).visible) {
			rightHeaderText19.setText(mHeader.get(13).title);
			leftHeaderText19.setText(mHeader.get(13).title);
			rightItemView19.setVisibility(View.VISIBLE);
			leftItemView19.setVisibility(View.VISIBLE);
			rightHeaderIcon19.setVisibility(View.GONE);
			leftHeaderIcon19.setVisibility(View.GONE);
			if (mHeader.get(13).sortState == 1) {
				leftHeaderIcon19.setVisibility(View.VISIBLE);
				leftHeaderIcon19.setImageResource(R.drawable.head_dfpx_arrow);
			} else if(mHeader.get(13).sortState == 2){
				leftHeaderIcon19.setVisibility(View.VISIBLE);
				leftHeaderIcon19.setImageResource(R.drawable.head_zfpx_arrow);
			}else if(mHeader.get(13).sortState == 3){
				rightHeaderIcon19.setVisibility(View.VISIBLE);
				rightHeaderIcon19.setImageResource(R.drawable.head_dfpx_arrow);
			}else if(mHeader.get(13).sortState == 4){
				rightHeaderIcon19.setVisibility(View.VISIBLE);
				rightHeaderIcon19.setImageResource(R.drawable.head_zfpx_arrow);
			}
		}else {
			rightItemView19.setVisibility(View.GONE);
			leftItemView19.setVisibility(View.GONE);
		}
		
		if(mHeader.get(14).visible) {
			rightHeaderText20.setText(mHeader.get(14).title);
			leftHeaderText20.setText(mHeader.get(14).title);
			rightItemView20.setVisibility(View.VISIBLE);
			leftItemView20.setVisibility(View.VISIBLE);
			rightHeaderIcon20.setVisibility(View.GONE);
			leftHeaderIcon20.setVisibility(View.GONE);
			if (mHeader.get(14).sortState == 1) {
				leftHeaderIcon20.setVisibility(View.VISIBLE);
				leftHeaderIcon20.setImageResource(R.drawable.head_dfpx_arrow);
			} else if(mHeader.get(14).sortState == 2){
				leftHeaderIcon20.setVisibility(View.VISIBLE);
				leftHeaderIcon20.setImageResource(R.drawable.head_zfpx_arrow);
			}else if(mHeader.get(14).sortState == 3){
				rightHeaderIcon20.setVisibility(View.VISIBLE);
				rightHeaderIcon20.setImageResource(R.drawable.head_dfpx_arrow);
			}else if(mHeader.get(14).sortState == 4){
				rightHeaderIcon20.setVisibility(View.VISIBLE);
				rightHeaderIcon20.setImageResource(R.drawable.head_zfpx_arrow);
			}
		}else {
			rightItemView20.setVisibility(View.GONE);
			leftItemView20.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Returns the live row lists, index-parallel to getFaList; changes need a notify on the
	 * adapter to show.
	 */
	public List<List<Stock3202Vo>> getChList() {
		return childItems;
	}
	

	/**表头各列的配置*/
	private List<HeaderItem> mHeader;


	/**
	 * Stores the caller's list by reference, so later changes to its entries are seen by the next
	 * updateHeaderViews or row bind. Must be set before any row is bound.
	 */
	public void setmHeader(List<HeaderItem> mHeader) {
		this.mHeader = mHeader;
	}
	
	/**
	 * Returns the same list object given to setmHeader.
	 */
	public List<HeaderItem> getmHeader() {
		return mHeader;
	}
	
	
	/**
	 * Sets background, divider and header text colors for BLACK or WHITE; a null state is ignored.
	 * Rows are not recolored here, as getChildView and getGroupView read the theme on each bind.
	 */
	public void applyTheme(ScreenState state) {
    	if (state != null) {
	        // Only BLACK and WHITE have cases; any other ScreenState leaves the colors as they
	        // are.
	        switch (state) {
	            case BLACK:
	            	listContainer.setBackgroundColor(0xFF252528);
	            	dividerLine.setBackgroundColor(0xFF2F2F34);
	            	setHeaderTextColor(0xFFD2D2D3);
	            	expandableList.setDivider(new ColorDrawable(0xFF2F2F34)); 
					expandableList.setChildDivider(new ColorDrawable(0xFF2F2F34));
					expandableList.setDividerHeight(1);
	            	break;
	            // Light colors for the same elements, with the same 1 px divider height.
	            case WHITE: 
	            	listContainer.setBackgroundColor(0xfff5f5f5);
	            	dividerLine.setBackgroundColor(0xffc8c8c8);
	            	setHeaderTextColor(0xFF333333);
	            	expandableList.setDivider(new ColorDrawable(0xffc8c8c8));
					expandableList.setChildDivider(new ColorDrawable(0xffc8c8c8));
					expandableList.setDividerHeight(1);
	        }
    	}
    }
	
	/**
	 * Colors the xqj header title and all 23 left and right header titles, whether or not a
	 * HeaderItem maps to them.
	 */
	private void setHeaderTextColor(int color) {
		
		xqjText.setTextColor(color);
		
		rightHeaderText1.setTextColor(color);
		rightHeaderText2.setTextColor(color);
		rightHeaderText3.setTextColor(color);
		rightHeaderText4.setTextColor(color);
		rightHeaderText5.setTextColor(color);
		rightHeaderText6.setTextColor(color);
		rightHeaderText7.setTextColor(color);
		rightHeaderText8.setTextColor(color);
		rightHeaderText9.setTextColor(color);
		rightHeaderText10.setTextColor(color);
		rightHeaderText11.setTextColor(color);
		rightHeaderText12.setTextColor(color);
		rightHeaderText13.setTextColor(color);
		rightHeaderText14.setTextColor(color);
		rightHeaderText15.setTextColor(color);
		rightHeaderText16.setTextColor(color);
		rightHeaderText17.setTextColor(color);
		rightHeaderText18.setTextColor(color);
		rightHeaderText19.setTextColor(color);
		rightHeaderText20.setTextColor(color);
		rightHeaderText21.setTextColor(color);
		rightHeaderText22.setTextColor(color);
		rightHeaderText23.setTextColor(color);
		leftHeaderText1.setTextColor(color);
		leftHeaderText2.setTextColor(color);
		leftHeaderText3.setTextColor(color);
		leftHeaderText4.setTextColor(color);
		leftHeaderText5.setTextColor(color);
		leftHeaderText6.setTextColor(color);
		leftHeaderText7.setTextColor(color);
		leftHeaderText8.setTextColor(color);
		leftHeaderText9.setTextColor(color);
		leftHeaderText10.setTextColor(color);
		leftHeaderText11.setTextColor(color);
		leftHeaderText12.setTextColor(color);
		leftHeaderText13.setTextColor(color);
		leftHeaderText14.setTextColor(color);
		leftHeaderText15.setTextColor(color);
		leftHeaderText16.setTextColor(color);
		leftHeaderText17.setTextColor(color);
		leftHeaderText18.setTextColor(color);
		leftHeaderText19.setTextColor(color);
		leftHeaderText20.setTextColor(color);
		leftHeaderText21.setTextColor(color);
		leftHeaderText22.setTextColor(color);
		leftHeaderText23.setTextColor(color);
	}
}
