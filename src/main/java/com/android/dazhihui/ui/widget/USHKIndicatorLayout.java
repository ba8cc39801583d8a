/*
 * Builds a header strip with a dismissible explanation banner, title rows and a horizontal
 * RecyclerView of selectable text tabs. setChilds fills the item list that the inner adapter
 * shares. A tab click updates the adapter's selectedIndex, tells the OnIndexChangeListener and
 * scrolls the strip, and each scroll-state change reports the first visible tab's position and
 * left offset. setTheme and selection changes trigger a full rebind, because tab colours are
 * chosen in bindItem from the current theme and selectedIndex. The banner's hidden state is a
 * static flag, so a dismissal carries over to instances created later in the same process.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 美股港股导航头
 */
public class USHKIndicatorLayout extends LinearLayout implements View.OnClickListener {
  private Context context;
  private LinearLayout backgroundLayout;
  private TextView explainText;
  private RelativeLayout explainLayout;
  /**
   * Static, so every instance shares it; it is read only when an instance is built and is cleared
   * when any banner's delete icon is clicked.
   */
  public static boolean explainVisible = true;
  private RecyclerView recyclerView;
  private IndicatorAdapter adapter;
  /**
   * The same list object is handed to the adapter, so additions here are what the adapter counts
   * and binds.
   */
  private List<IndicatorItem> items;
  private ScreenState theme = ScreenState.BLACK;
  private CenterLayoutManager layoutManager;
  private OnIndexChangeListener indexListener;
  private RelativeLayout titleLayout;
  private LinearLayout ahTitleLayout;
  /**
   * Only gates setType; turning it off hides views, and setting it back to true does not show them
   * again.
   */
  private boolean showTitle = true;
  private View bottomLine;

  /**
   * onTextSelected receives a tab's text on click. onPositionChanged receives the first visible
   * tab's left edge and adapter position after each scroll state change, in the form
   * scrollToPosition accepts.
   */
  public interface OnIndexChangeListener {
    void onTextSelected(String text);

    void onPositionChanged(int offset, int position);
  }

  public USHKIndicatorLayout(Context context) {
    this(context, null);
  }

  public USHKIndicatorLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public USHKIndicatorLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.context = context;
    initViews();
  }

  private void initViews() {
    // Inflating with this as root attaches the layout to this view, so the findViewById calls
    // below search the inflated children.
    View view = LayoutInflater.from(context).inflate(R.layout.market_new_uskh_header_indicator, this);
    backgroundLayout = (LinearLayout) view.findViewById(R.id.ll_bg);
    recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
    titleLayout = (RelativeLayout) view.findViewById(R.id.rl_title);
    ahTitleLayout = (LinearLayout) view.findViewById(R.id.rl_ah_title);
    explainText = (TextView) view.findViewById(R.id.explain_tv);
    explainLayout = (RelativeLayout) view.findViewById(R.id.rl_explain);
    bottomLine = view.findViewById(R.id.bottom_line);
    view.findViewById(R.id.img_delete).setOnClickListener(this);
    // A banner closed in an earlier instance stays closed here.
    if (!explainVisible) {
      explainLayout.setVisibility(GONE);
    }
    layoutManager = new CenterLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
    recyclerView.setLayoutManager(layoutManager);

    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // Reports on every state change, such as the start of a drag or settling, not only when
        // scrolling stops.
        if (recyclerView.getLayoutManager() != null) {
          getPositionAndOffset();
        }
      }

      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
      }
    });
    items = new ArrayList<>();
    adapter = new IndicatorAdapter(context, items);
    recyclerView.setAdapter(adapter);
  }

  /**
   * Appends to the existing items rather than replacing them, so calling it twice repeats the
   * tabs. The highlight comes from the adapter's selectedIndex, which this leaves as it was.
   */
  public void setChilds(String[] keys) {
    for (int i = 0; i < keys.length; i++) {
      IndicatorItem item = new IndicatorItem(keys[i]);
      if (i == 0) {
        item.selected = 1;
      }
      items.add(item);
    }
    adapter.notifyDataSetChanged();
  }

  public void setSelected(final int pos) {
    // There is no bounds check; an index outside the list simply highlights no tab.
    adapter.selectedIndex = pos;
    adapter.notifyDataSetChanged();
  }

  /**
   * Whatever type is passed, a visible header shows titleLayout and hides ahTitleLayout; a null
   * type still throws from hashCode.
   */
  public void setType(String type) {
    if (showTitle) {
      type.hashCode();
      titleLayout.setVisibility(View.VISIBLE);
      ahTitleLayout.setVisibility(View.GONE);
    }
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.img_delete) {
      explainLayout.setVisibility(GONE);
      explainVisible = false;
    }
  }

  private void getPositionAndOffset() {
    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
    //获取可视的第一个view
    View topView = layoutManager.getChildAt(0);
    int lastOffset = 0;
    int lastPosition = 0;
    //获取该view的left
    if (topView != null) {
      lastOffset = topView.getLeft();
      lastPosition = layoutManager.getPosition(topView);
    }
    if (indexListener != null) {
      indexListener.onPositionChanged(lastOffset, lastPosition);
    }
  }

  /**
   * 从第几项开始滚动，距离左边偏移量
   *
   * @param position 第几项
   * @param offset   偏移量
   */
  public void scrollToPosition(int position, int offset) {
    // A negative position or a missing layout manager makes this a no-op.
    if (recyclerView.getLayoutManager() != null && position >= 0) {
      LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
      layoutManager.scrollToPositionWithOffset(position, offset);
    }
  }

  public void setTheme(ScreenState theme) {
    this.theme = theme;
    // Any theme other than WHITE gets the black styling.
    if (theme == ScreenState.WHITE) {
      backgroundLayout.setBackgroundResource(R.drawable.theme_white_selfstock_item_bg);
      explainText.setTextColor(context.getResources().getColor(R.color.dialog_gray));
      bottomLine.setBackgroundColor(context.getResources().getColor(R.color.theme_white_market_divider_line));
    } else {
      backgroundLayout.setBackgroundResource(R.drawable.theme_black_selfstock_item_bg);
      explainText.setTextColor(Color.parseColor("#8B9CB5"));
      bottomLine.setBackgroundColor(context.getResources().getColor(R.color.theme_black_market_divider_line));
    }
    // Rebinding is what recolours the tabs, because bindItem reads theme.
    adapter.notifyDataSetChanged();
  }

  public void setIndexInter(OnIndexChangeListener listener) {
    this.indexListener = listener;
  }

  public void setShowTitle(boolean showTitle) {
    this.showTitle = showTitle;
    // Passing true only records the flag; views already hidden stay hidden.
    if (!showTitle) {
      titleLayout.setVisibility(View.GONE);
      ahTitleLayout.setVisibility(View.GONE);
      bottomLine.setVisibility(View.GONE);
    }
  }

  /**
   * 适配器
   */
  public class IndicatorAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<IndicatorItem> items;
    public int selectedIndex = 0;

    public IndicatorAdapter(Context context, List<IndicatorItem> items) {
      this.context = context;
      this.items = items;
    }

    public IndicatorViewHolder createItemView(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(context).inflate(R.layout.market_index_indicator_textview, parent, false);
      return new IndicatorViewHolder(view);
    }

    /**
     * Reads the outer items list, which is the same object this adapter holds.
     */
    public void bindItem(IndicatorViewHolder holder, final int position) {
      final IndicatorItem item = USHKIndicatorLayout.this.items.get(position);
      holder.textView.setText(item.text);

      // Selected tab text uses the same blue in both themes, and only the background drawable
      // differs; in the dark theme, unselected tabs also use that blue and are told apart by their
      // background.
      if (selectedIndex == position) {
        if (theme == ScreenState.WHITE) {
          holder.textView.setTextColor(Color.parseColor("#3E6AC5"));
          holder.textView.setBackgroundResource(R.drawable.shape_ushk_indicator_text_selected_bg);
        } else {
          holder.textView.setTextColor(Color.parseColor("#3E6AC5"));
          holder.textView.setBackgroundResource(R.drawable.shape_ushk_indicator_text_selected_black_bg);
        }
      } else {
        if (theme == ScreenState.WHITE) {
          holder.textView.setTextColor(Color.parseColor("#666666"));
          holder.textView.setBackgroundResource(R.drawable.shape_ushk_indicator_text_bg);
        } else {
          holder.textView.setTextColor(Color.parseColor("#3E6AC5"));
          holder.textView.setBackgroundResource(R.drawable.shape_ushk_indicator_text_black_bg);
        }
      }

      // The listener captures position at bind time, and each rebind sets a fresh listener with
      // the current position.
      holder.textView.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          selectedIndex = position;
          if (indexListener != null) {
            indexListener.onTextSelected(item.text);
          }
          notifyDataSetChanged();
          // layoutManager here is the outer CenterLayoutManager field, and a new empty
          // RecyclerView.State is passed for the scroll.
          layoutManager.smoothScrollToPosition(recyclerView, new RecyclerView.State(), position);
        }
      });
    }

    @Override
    public int getItemCount() {
      // Returns 0 for a null list.
      return items == null ? 0 : items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return createItemView(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      bindItem((IndicatorViewHolder) holder, position);
    }
  }

  /**
   * viewHolder
   */
  public class IndicatorViewHolder extends RecyclerView.ViewHolder {
    private TextView textView;

    public IndicatorViewHolder(View itemView) {
      super(itemView);
      textView = (TextView) itemView.findViewById(R.id.text);
    }
  }

  /**
   * 数据实体
   */
  public class IndicatorItem {
    public int selected;
    public String text;

    public IndicatorItem(String text) {
      this.text = text;
    }
  }
}
