/*
 * Lets the user reorder and delete entries in one of two stock lists, the self-selected list and
 * the browse list, chosen by two tab buttons. init wires the header, the tabs, the drag list and a
 * checkbox, then updateTabs highlights a tab and refreshList loads the chosen list from the
 * SelfSelectedStockManager into the stocks vector. The inner adapter reads and edits that vector
 * directly, so changes exist only there until handleBack writes them back. handleBack runs before
 * every tab switch, on the back key and on the header's back and search buttons. Dialogs 5000,
 * 5001 and 5002 take their text from messageFor according to the current mode.
 */
package com.android.dazhihui.ui.screen.stock;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.db.AppSettings;
import com.android.dazhihui.ui.manager.SelfStockCenter;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.model.stock.SelfStock;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.DragListView;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.DrawableUtil;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.util.Vector;

public class SelfStockEditScreen extends BaseActivity
  implements View.OnClickListener, DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback
{
  private TextView browseButton;
  private StockListAdapter adapter;
  private TextView selfButton;
  private DragListView editListView;
  private View rootView;
  private DzhHeader header;
  /**
   * Selects which list stocks holds; onClick changes it only after handleBack has written the
   * previous list back.
   */
  private ListMode mode = ListMode.SELF_STOCK;

  private View switchLatestView;
  private View switchLatestLayout;
  private TextView switchLatestText;
  private TextView switchLatestTips;
  private CheckBox switchLatestCheckbox;

  /**
   * Working list shared with the adapter: replaced in refreshList, edited by the adapter's
   * methods, and written back to the manager in handleBack.
   */
  private Vector<SelfStock> stocks = new Vector<SelfStock>();
  private SelfSelectedStockManager stockManager;
  /**
   * Row index recorded by a row's delete button just before showDialog(5002); that dialog's
   * confirm handler removes this index.
   */
  private int deletePosition;
  /**
   * Set by handleBack to its doSearch flag, so that coming back from the search screen reloads the
   * list in onResume.
   */
  private boolean reloadOnResume = false;

  /**
   * stockManager and the adapter must be assigned before updateTabs, because updateTabs calls
   * refreshList, which reads the manager and notifies the adapter.
   */
  @Override
  public void init(Bundle savedInstanceState)
  {
    setContentView(R.layout.self_stock_edit_layout);
    this.rootView = findViewById(R.id.root_view);
    this.stockManager = SelfStockCenter.getInstance().getSelfStockManager();
    this.header = ((DzhHeader)findViewById(R.id.title));
    this.header.setup(this, this);
    this.header.setOnHeaderButtonClickListener(this);
    this.selfButton = ((TextView)findViewById(R.id.self_btn));
    this.browseButton = ((TextView)findViewById(R.id.browse_btn));
    this.selfButton.setOnClickListener(this);
    this.browseButton.setOnClickListener(this);
    this.editListView = ((DragListView)findViewById(R.id.edit_listview));
    this.adapter = new StockListAdapter(this);
    this.editListView.setAdapter(this.adapter);
    this.switchLatestView = findViewById(R.id.switch_latest);
    this.switchLatestLayout = this.switchLatestView.findViewById(R.id.switch_latest_ll);
    this.switchLatestText = ((TextView)this.switchLatestView.findViewById(R.id.switch_latest_text));
    this.switchLatestTips = ((TextView)this.switchLatestView.findViewById(R.id.switch_latest_tips));
    this.switchLatestCheckbox = ((CheckBox)this.switchLatestView.findViewById(R.id.switch_latest_checkbox));
    this.switchLatestCheckbox.setOnClickListener(this);

    // Reads the stored checkbox state under the key "selfstock_show_latest", defaulting to true;
    // onClick writes the same key whenever the checkbox is tapped.
    boolean isShowLatestCompitiveInfo = SelfSelectedStockManager.getBoolean("selfstock_show_latest", DzhApplication.getInstance().getApplicationContext(), "selfstock_show_latest", true);
    this.switchLatestCheckbox.setChecked(isShowLatestCompitiveInfo);
    // Loads the initial list (self mode) and marks its tab.
    updateTabs();
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
  }

  /**
   * An empty list shows 5001, which only informs; otherwise 5000 asks before clearing every entry.
   */
  public void showClearDialog()
  {
    if (this.adapter.getCount() > 0)
      showDialog(5000);
    else
      showDialog(5001);
  }

  @Override
  public void onResume()
  {
    super.onResume();
    // The flag is cleared before reloading, so only the first resume after a trip to the search
    // screen replaces the list.
    if (this.reloadOnResume)
    {
      this.reloadOnResume = false;
      refreshList();
    }
  }

  /**
   * Replacing stocks discards any edits not yet written back, which is why tab switches call
   * handleBack first. The checkbox row is shown only for the browse list.
   */
  public void refreshList()
  {
    if (this.mode == ListMode.SELF_STOCK)
    {
      this.switchLatestView.setVisibility(View.GONE);
      this.stocks = this.stockManager.getSelfStockVectorByShallowCopy();
    }
    else if (this.mode == ListMode.BROWSE_STOCK)
    {
      this.switchLatestView.setVisibility(View.VISIBLE);
      this.stocks = this.stockManager.getBrowserStockVectorByShallowCopy();
    }
    this.adapter.notifyDataSetChanged();
  }

  @Override
  public void onPause()
  {
    super.onPause();
  }

  /**
   * finish wins over doSearch. With both false, as on a tab switch, the list is only saved and the
   * screen stays open. Example: handleBack(false, true) saves, opens the search screen and sets
   * reloadOnResume.
   */
  private void handleBack(boolean finish, boolean doSearch)
  {
    this.reloadOnResume = doSearch;
    if (this.mode == ListMode.SELF_STOCK)
      saveAndExit(finish, doSearch);
    else if (this.mode == ListMode.BROWSE_STOCK)
    {
      // The browse list is written back without any comparison, even when unchanged.
      this.stockManager.setBrowseStockVector(this.stocks);
      if (finish)
        finish();
      else if (doSearch)
        startActivity(new Intent(this, SearchStockScreen.class));
    }
  }

  /**
   * Writes the edited self list only when it differs from the stored one, then may upload it, and
   * finally closes the screen or opens search. Example: stored codes [A, B, C] and edited [A, C,
   * B] have equal sizes, but the codes differ at i = 1, so isOrderChanged becomes true.
   */
  public void saveAndExit(final boolean finish, final boolean doSearch)
  {
    Vector<SelfStock> storedStocks = this.stockManager.getSelfStockVector();
    // the list counts as changed when its size or the order of its codes differs from the stored one
    boolean isOrderChanged = true;
    if (storedStocks.size() == this.stocks.size())
    {
      isOrderChanged = false;
      for (int i = 0; i < this.stocks.size(); i++)
      {
        if (!this.stocks.get(i).getCode().equals(storedStocks.get(i).getCode()))
        {
          isOrderChanged = true;
          break;
        }
      }
    }
    if (isOrderChanged)
    {
      // The local write comes before any account or login check, so the edit is kept even when
      // nothing is uploaded.
      this.stockManager.setLocalSelfStockVector(this.stocks);
      // without a complete account only leaving or searching returns here; otherwise the sync below is still tried
      if ((AppSettings.mobileLoginInfo == null) || (AppSettings.mobileLoginInfo.length < 2) || (AppSettings.mobileLoginInfo[0].length() < 11) || (AppSettings.mobileLoginInfo[1].equals("")))
      {
        if (finish)
        {
          finish();
          return;
        }
        if (doSearch)
        {
          startActivity(new Intent(this, SearchStockScreen.class));
          return;
        }
      }
      // With the sync resource off and alt mode off, a logged-in user (loginState != 0) gets an
      // upload without being asked. Otherwise a logged-in user in custom mode uploads at once, and
      // any other logged-in user is asked first. Not logged in means only navigation.
      if ((!getResources().getBoolean(R.bool.isSupportSyncSelectedStks)) && (!AppConfig.isAltSelfStockMode()))
      {
        if (AppSettings.loginState != 0)
        {
          // Codes are read back from the manager after setLocalSelfStockVector, so they follow the
          // edited order. The whole list is sent with the argument 2.
          Vector<String> strCodes = new Vector<String>();
          for (SelfStock stock : this.stockManager.getSelfStockVectorByShallowCopy())
            strCodes.add(stock.getCode());
          SelfSelectedStockManager.mSelfActionFlag = 1;
          showToast("正在进行自选股上传");
          this.stockManager.syncSelectedStks_3003_Upload(2, strCodes);
          if (finish)
            finish();
          else if (doSearch)
            startActivity(new Intent(this, SearchStockScreen.class));
        }
        else if (finish)
          finish();
        else if (doSearch)
          startActivity(new Intent(this, SearchStockScreen.class));
      }
      else if (AppSettings.loginState != 0)
      {
        if (AppConfig.isCustomSelfStockMode())
        {
          Vector<String> strCodes = new Vector<String>();
          for (SelfStock stock : this.stockManager.getSelfStockVectorByShallowCopy())
            strCodes.add(stock.getCode());
          SelfSelectedStockManager.mSelfActionFlag = 1;
          showToast("正在进行自选股上传");
          this.stockManager.syncSelectedStks_3003_Upload(2, strCodes);
          if (finish)
            finish();
          else if (doSearch)
            startActivity(new Intent(this, SearchStockScreen.class));
        }
        else
        {
          // setCancelable(false) leaves the two buttons as the only way out. Both buttons then
          // close the screen or open search, and only confirm uploads first.
          new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.warn)).setMessage(getResources().getString(R.string.edit_stock_upload_tip)).setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener()
          {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
              Vector<String> strCodes = new Vector<String>();
              for (SelfStock stock : SelfStockEditScreen.this.stockManager.getSelfStockVectorByShallowCopy())
                strCodes.add(stock.getCode());
              SelfSelectedStockManager.mSelfActionFlag = 1;
              SelfStockEditScreen.this.showToast("正在进行自选股上传");
              SelfStockEditScreen.this.stockManager.syncSelectedStks_3003_Upload(2, strCodes);
              if (finish)
                SelfStockEditScreen.this.finish();
              else if (doSearch)
                SelfStockEditScreen.this.startActivity(new Intent(SelfStockEditScreen.this, SearchStockScreen.class));
            }
          }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
          {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
              if (finish)
                SelfStockEditScreen.this.finish();
              else if (doSearch)
                SelfStockEditScreen.this.startActivity(new Intent(SelfStockEditScreen.this, SearchStockScreen.class));
            }
          }).setCancelable(false).show();
        }
      }
      else if (finish)
        finish();
      else if (doSearch)
        startActivity(new Intent(this, SearchStockScreen.class));
    } else {
      // No change means nothing is written or uploaded; the method only navigates.
      if (finish)
        finish();
      else if (doSearch)
        startActivity(new Intent(this, SearchStockScreen.class));
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // Key code 4 is the back key. Every key, back or not, is reported as handled.
    if (keyCode == 4)
      handleBack(true, false);
    return true;
  }

  @Override
  protected Dialog onCreateDialog(int id)
  {
    // Dialogs are built once per id: 5000 clears the list, 5001 only informs, and any other id
    // deletes the row at deletePosition.
    if (id == 5000)
    {
      AlertDialog dlg = new AlertDialog.Builder(this).setIcon(R.drawable.alert_dialog_icon).setMessage(messageFor(id)).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
          SelfStockEditScreen.this.adapter.clearAll();
        }
      }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
        }
      }).create();

      return dlg;
    }if (id == 5001)
    {
      AlertDialog dlg = new AlertDialog.Builder(this).setIcon(R.drawable.alert_dialog_icon).setMessage(messageFor(id)).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
        }
      }).create();

      return dlg;
    }

    // Reached for 5002, the single-row delete raised from the adapter.
    AlertDialog dlg = new AlertDialog.Builder(this).setIcon(R.drawable.alert_dialog_icon).setMessage(messageFor(id)).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        SelfStockEditScreen.this.adapter.removeAt(SelfStockEditScreen.this.deletePosition);
      }
    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
      }
    }).create();

    return dlg;
  }

  /**
   * Managed dialogs are created once and then reused, so the message is set again on every showing
   * to match the mode current at that time.
   */
  @Override
  protected void onPrepareDialog(int id, Dialog dialog)
  {
    super.onPrepareDialog(id, dialog);
    ((AlertDialog)dialog).setMessage(messageFor(id));
  }

  /**
   * Picks the self or browse wording: 5000 is the clear-all question, 5001 the empty-list notice,
   * and any other id the single delete.
   */
  private String messageFor(int id)
  {
    boolean isSelf = this.mode == ListMode.SELF_STOCK;
    if (id == 5000)
      return getString(isSelf ? R.string.delAllminestock : R.string.delAllbrowsestock);
    if (id == 5001)
      return getString(isSelf ? R.string.hasnoneminestock : R.string.hasnonebrowsestock);
    return getString(isSelf ? R.string.delete_minestock : R.string.delete_browsestock);
  }

  /**
   * Keeps no list of its own. Each call reads the outer stocks field, so a vector replaced in
   * refreshList is used from the next notifyDataSetChanged on.
   */
  public class StockListAdapter extends BaseAdapter
  {
    private LayoutInflater inflater;
    private Context con;

    public StockListAdapter(Context context)
    {
      this.con = context;
      this.inflater = LayoutInflater.from(this.con);
    }

    @Override
    public int getCount()
    {
      return SelfStockEditScreen.this.stocks.size();
    }

    public SelfStock getStock(int position)
    {
      return SelfStockEditScreen.this.stocks.get(position);
    }

    @Override
    public Object getItem(int position)
    {
      return getStock(position);
    }

    @Override
    public long getItemId(int position)
    {
      // Ids are plain positions, so they change whenever rows are inserted or removed.
      return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // Recycled rows reuse the holder stored in the view's tag, which avoids repeated
        // findViewById calls.
        View view = convertView;
        ItemViewHolder holder = null;
        if (view == null)
        {
            view = this.inflater.inflate(R.layout.dzh_delete_win_item, null);
            holder = new ItemViewHolder();
            holder.codeView = ((TextView)view.findViewById(R.id.dzh_delete_item_code));
            holder.nameView = ((TextView)view.findViewById(R.id.dzh_delete_item_name));
            holder.moveLayout = ((LinearLayout)view.findViewById(R.id.move_item));
            holder.moveImage = ((ImageView)view.findViewById(R.id.move_image_item));
            holder.deleteButton = ((Button)view.findViewById(R.id.dzh_delete_item_delete));
            holder.leftLayout = ((LinearLayout)view.findViewById(R.id.dzh_delete_item_left_linear));
            holder.centerLayout = ((LinearLayout)view.findViewById(R.id.dzh_delete_item_center_linear));
            view.setTag(holder);
        }
        else
        {
            holder = (ItemViewHolder)view.getTag();
        }
        // Colours are chosen on every bind from screenState, so rebinding alone applies a theme
        // change.
        if (SelfStockEditScreen.this.screenState == ScreenState.WHITE)
        {
            holder.codeView.setTextColor(SelfStockEditScreen.this.getResources().getColor(R.color.theme_white_stock_name));
            holder.nameView.setTextColor(SelfStockEditScreen.this.getResources().getColor(R.color.theme_white_stock_name));
            // In the white theme the move icon is drawn tinted; in the black theme it is drawn
            // plain.
            holder.moveImage.setImageDrawable(DrawableUtil.getTintedDrawable(this.con, R.drawable.icon_move, -3618616));
        }
        else
        {
            holder.codeView.setTextColor(SelfStockEditScreen.this.getResources().getColor(R.color.theme_black_stock_name));
            holder.nameView.setTextColor(SelfStockEditScreen.this.getResources().getColor(R.color.theme_black_stock_name));
            holder.moveImage.setImageDrawable(DrawableUtil.getPlainDrawable(this.con, R.drawable.icon_move));
        }
        String stockCode = SelfStockEditScreen.this.stocks.get(position).getCode();
        String stockName = SelfStockEditScreen.this.stocks.get(position).getName();
        // A null code removes the entry from the working list while the row is being bound. The
        // view is still returned, but text and listener are not set.
        if (stockCode == null)
        {
            removeAt(position);
        }
        else if (stockCode.equals(""))
        {
            // An empty code hides the move handle and delete button, so that entry cannot be
            // dragged or deleted from its row.
            holder.moveLayout.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.GONE);
        }
        else
        {
            // The prefix is stripped only for display; the stored SelfStock keeps its full code.
            stockCode = Functions.stripCodePrefix(stockCode);
            holder.moveLayout.setVisibility(View.VISIBLE);
            holder.deleteButton.setVisibility(View.VISIBLE);
        }
        if (stockCode != null)
        {
            // The listener captures the position of this bind. Every rebind installs a new one, so
            // the index stays right after reordering.
            View.OnClickListener listener = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (v.getId() == R.id.dzh_delete_item_delete)
                    {
                        SelfStockEditScreen.this.deletePosition = position;
                        SelfStockEditScreen.this.showDialog(5002);
                    }
                }
            };
            holder.codeView.setText(stockCode);
            holder.nameView.setText(stockName);
            holder.deleteButton.setOnClickListener(listener);
            ViewGroup.LayoutParams layout = holder.leftLayout.getLayoutParams();
            if (layout != null) {
                // The left column width comes from the font size level with integer division.
                // Example: a level of 400 gives 400 * 3 / 10 = 120.
                layout.width = (ServerConnectionManager.getInstance().getFontSizeLevel() * 3 / 10);
            }
            layout = holder.leftLayout.getLayoutParams();
            if (layout != null) {
                layout.width = (ServerConnectionManager.getInstance().getFontSizeLevel() * 3 / 10);
            }
        }
        return view;
    }

    /**
     * Positions past the end are ignored. Example: with 3 entries, position 3 does nothing and
     * position 2 removes the last.
     */
    public void removeAt(int position)
    {
      if (position <= SelfStockEditScreen.this.stocks.size() - 1)
      {
        SelfStockEditScreen.this.stocks.remove(position);
        notifyDataSetChanged();
      }
    }

    /**
     * Empties only the working list; the manager sees the change when handleBack runs.
     */
    public void clearAll()
    {
      SelfStockEditScreen.this.stocks.clear();
      notifyDataSetChanged();
    }

    /**
     * Removes the first element equal to stock; null is ignored.
     */
    public void removeStock(SelfStock stock)
    {
      if (stock != null)
      {
        SelfStockEditScreen.this.stocks.remove(stock);
        notifyDataSetChanged();
      }
    }

    /**
     * The stock is added first, so index - 1 then refers to the entry just above it. Example: in
     * [P pinned, Q unpinned], inserting pinned S at 2 checks Q, which is unpinned, so S loses its
     * pin. At index 0 there is no neighbour above, so the pin stays.
     */
    public void insertStock(SelfStock stock, int index)
    {
      SelfStockEditScreen.this.stocks.add(index, stock);
      // a pinned stock dropped below an unpinned one loses its pin
      if ((stock != null) && (stock.getPingTop()) && 
        (index - 1 >= 0) && (index - 1 < SelfStockEditScreen.this.stocks.size()) && (SelfStockEditScreen.this.stocks.get(index - 1) != null) && (!SelfStockEditScreen.this.stocks.get(index - 1).getPingTop()))
        stock.setPingTop(false);

      notifyDataSetChanged();
    }

    /**
     * Row colours and the move icon are chosen in getView from screenState, so rebinding every
     * row is enough to apply a theme.
     */
    public void applyTheme(ScreenState theme)
    {
      notifyDataSetChanged();
    }

    /**
     * Caches a row's child views so they are looked up only when the row is first inflated.
     */
    public class ItemViewHolder
    {
      TextView codeView;
      TextView nameView;
      Button deleteButton;
      LinearLayout moveLayout;
      ImageView moveImage;
      LinearLayout leftLayout;
      LinearLayout centerLayout;

      public ItemViewHolder()
      {
      }
    }
  }

  /**
   * The two lists the screen can edit.
   */
  private static enum ListMode
  {
    SELF_STOCK, BROWSE_STOCK;
  }

  /**
   * Switching tabs saves the current list through handleBack before the mode changes, since
   * updateTabs then replaces stocks. Tapping the current tab does nothing. The checkbox state is
   * stored immediately.
   */
  @Override
  public void onClick(View v)
  {
    int id = v.getId();
    if (id == R.id.self_btn)
    {
      if (this.mode != ListMode.SELF_STOCK)
      {
        handleBack(false, false);
        this.mode = ListMode.SELF_STOCK;
        updateTabs();
      }
    }
    else if (id == R.id.browse_btn)
    {
      if (this.mode != ListMode.BROWSE_STOCK)
      {
        handleBack(false, false);
        this.mode = ListMode.BROWSE_STOCK;
        updateTabs();
      }
    }
    else if (v == this.switchLatestCheckbox) {
      SelfSelectedStockManager.setBoolean("selfstock_show_latest", DzhApplication.getInstance().getApplicationContext(), "selfstock_show_latest", this.switchLatestCheckbox.isChecked());
    }
  }

  /**
   * Updates the selected tab and reloads the list for the new mode.
   */
  private void updateTabs()
  {
    if (this.mode == ListMode.SELF_STOCK)
    {
      this.selfButton.setSelected(true);
      this.browseButton.setSelected(false);
    }
    else if (this.mode == ListMode.BROWSE_STOCK)
    {
      this.selfButton.setSelected(false);
      this.browseButton.setSelected(true);
    }
    refreshList();
  }

  /**
   * Views are restyled only once rootView is set in init. The header and adapter are each checked
   * separately and refreshed for WHITE and BLACK; any other theme changes nothing here.
   */
  @Override
  protected void applyTheme(ScreenState theme)
  {
    super.applyTheme(theme);
    if (theme != null)
      switch (theme)
      {
      case WHITE:
        if (this.rootView != null)
        {
          this.editListView.setDivider(new ColorDrawable(getResources().getColor(R.color.theme_white_market_list_head_divider)));
          this.editListView.setDividerHeight(1);
          this.rootView.setBackgroundColor(getResources().getColor(R.color.theme_white_market_list_bg));

          this.selfButton.setBackgroundResource(R.drawable.theme_white_selfstock_edit_left_bg);
          this.selfButton.setTextColor(getResources().getColorStateList(R.color.theme_white_selfstock_edit_button_text_color));
          this.browseButton.setBackgroundResource(R.drawable.theme_white_selfstock_edit_right_bg);
          this.browseButton.setTextColor(getResources().getColorStateList(R.color.theme_white_selfstock_edit_button_text_color));
          this.switchLatestText.setTextColor(getResources().getColor(R.color.theme_white_12_color));
          this.switchLatestTips.setTextColor(getResources().getColor(R.color.theme_white_14_color));
          this.switchLatestLayout.setBackgroundResource(R.drawable.theme_white_selfstock_edit_label_bg);
        }
        if (this.header != null)
          this.header.refresh();
        if (this.adapter != null)
          this.adapter.applyTheme(theme);
        break;
      case BLACK:
        if (this.rootView != null)
        {
          this.editListView.setDivider(new ColorDrawable(getResources().getColor(R.color.theme_black_market_list_head_divider)));
          this.editListView.setDividerHeight(1);
          this.rootView.setBackgroundColor(getResources().getColor(R.color.theme_black_market_list_bg));

          this.selfButton.setBackgroundResource(R.drawable.theme_black_selfstock_edit_left_bg);
          this.selfButton.setTextColor(getResources().getColorStateList(R.color.theme_black_selfstock_edit_button_text_color));
          this.browseButton.setBackgroundResource(R.drawable.theme_black_selfstock_edit_right_bg);
          this.browseButton.setTextColor(getResources().getColorStateList(R.color.theme_black_selfstock_edit_button_text_color));
          this.switchLatestText.setTextColor(getResources().getColor(R.color.theme_black_12_color));
          this.switchLatestTips.setTextColor(getResources().getColor(R.color.theme_black_14_color));
          this.switchLatestLayout.setBackgroundResource(R.drawable.theme_black_selfstock_edit_label_bg);
        }
        if (this.header != null)
          this.header.refresh();
        if (this.adapter != null)
          this.adapter.applyTheme(theme);
        break;
      default:
        break;
      }
  }

  @Override
  public boolean onHeaderButtonClick(View v)
  {
    // The header puts an Integer tag on each button. Tag 0 saves and closes, 2 opens the clear
    // dialog, and 3 saves and opens search; other tags are ignored. The method always returns
    // true.
    int id = ((Integer)v.getTag()).intValue();
    switch (id)
    {
    case 0:
      handleBack(true, false);
      break;
    case 2:
      showClearDialog();
      break;
    case 3:
      handleBack(false, true);
      break;
    default:
      break;
    }

    return true;
  }

  @Override
  public void configureHeader(Context context, DzhHeader.HeaderConfig config)
  {
    config.style = 10280;
    // The screen registers itself as the header's listener, so header clicks arrive here.
    config.title = context.getString(R.string.editStock);
    config.rightIcon = context.getResources().getDrawable(R.drawable.icon_search);
    config.rightIcon = context.getResources().getDrawable(R.drawable.icon_del_bg);
    config.listener = this;
  }

  @Override
  public void setHeader(DzhHeader header)
  {
  }
}
