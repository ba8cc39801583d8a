/*
 * Shows agreements as a list of underlined links plus a tick box, and holds the confirm button
 * back until allRead is true. setItems must run first to supply the context and items. onUpdated
 * then builds one link view per item, and each link's index serves as its view id, its readState
 * key and its linkViews position. Opening a link marks that index read and shows its content in a
 * browser screen or a message dialog. When the last unread link is opened, the box is ticked.
 * onButtonClick keeps the dialog open with a prompt when confirm is pressed too early.
 */
package com.android.dazhihui.ui.widget;

import com.android.dazhihui.R;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessFlow.AgreementItem;
import com.android.dazhihui.ui.screen.BrowserActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Lists agreement links built from AgreementItem entries. Confirm reaches its listener only after
 * allRead is set, either by ticking the box or by opening every link.
 */
public class AgreementDialog extends CommonDialog
{
  protected boolean allRead;
  protected ImageView checkBox;
  protected String hintText;
  protected TextView hintView;
  ArrayList<AgreementItem> items;
  private Context context;
  private TextView tipView;
  private LinearLayout linksLayout;
  /**
   * Maps each link index to whether it has been opened. onUpdated seeds every index with false,
   * and linkClickListener flips it to true.
   */
  private Map<Integer, Boolean> readState = new HashMap<>();
  /**
   * Stays true until onUpdated finds at least one item. While true, tapping the box sets allRead
   * with no read check.
   */
  private boolean noItems = true;
  /**
   * Position i holds the view whose id is i, so the click listener can recolor a link by its id.
   */
  private List<TextView> linkViews = new ArrayList<>();

  @Override
  protected View inflateLayout(LayoutInflater paramLayoutInflater)
  {
    return paramLayoutInflater.inflate(R.layout.agreement_dialog_layout, null);
  }

  @Override
  public void onContentViewCreated(View paramView)
  {
    this.linksLayout = ((LinearLayout)paramView.findViewById(R.id.ll_qrs));
    this.checkBox = ((ImageView)paramView.findViewById(R.id.imgCheck));
    this.hintView = ((TextView)paramView.findViewById(R.id.tv_hint));
    this.tipView = ((TextView)paramView.findViewById(R.id.tvTip));
    // Shows the tip here if onUpdated has already run with items before the view is created.
    if (!this.noItems)
      this.tipView.setVisibility(View.VISIBLE);
    if (!TextUtils.isEmpty(this.hintText))
      this.hintView.setText(this.hintText);
    this.checkBox.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View paramAnonymousView)
      {
        // With agreement links present, the box can only be ticked once every link was opened
        if (!AgreementDialog.this.noItems)
        {
          Iterator iterator = AgreementDialog.this.readState.entrySet().iterator();
          boolean allLinksRead = true;
          while (iterator.hasNext())
          {
            if (!(Boolean)((Map.Entry)iterator.next()).getValue())
            {
              allLinksRead = false;
              break;
            }
          }
          if (allLinksRead)
          {
            AgreementDialog.this.allRead = true;
            AgreementDialog.this.checkBox.setBackgroundResource(R.drawable.news_comment_cbox_checked);
            return;
          }
          // allRead stays false, so confirm will still prompt instead of calling the listener.
          AgreementDialog.this.showMessage("提示", "经检测您还未阅读完以上协议,请按顺序依次阅读");
          return;
        }
        // With no agreement links, ticking the box alone is enough to allow confirm.
        AgreementDialog.this.allRead = true;
        AgreementDialog.this.checkBox.setBackgroundResource(R.drawable.news_comment_cbox_checked);
      }
    });
  }

  @Override
  public void onButtonClick(View paramView)
  {
    if (paramView.getId() == R.id.confirm)
    {
      if (this.confirmListener != null)
      {
        if (!this.allRead)
        {
          // keepOpen makes the tail of this method skip dismiss for this one click and then reset
          // the flag, so the dialog stays under the prompt.
          this.keepOpen = true;
          showMessage("提示", "阅读完以上协议,请打钩");
        }
        else
        {
          this.confirmListener.onListener();
        }
      }
    }
    else if ((paramView.getId() == R.id.cancel) && (this.cancelListener != null))
    {
      this.cancelListener.onListener();
    }
    // Cancel, and confirm once allRead is set, fall through to dismiss. Confirm with no
    // confirmListener also dismisses, whatever allRead is.
    if (this.keepOpen)
      this.keepOpen = false;
    else
      dismiss();
  }

  @Override
  public void onStart()
  {
    super.onStart();
    Dialog dialog = getDialog();
    if (dialog != null)
    {
      DisplayMetrics metrics = new DisplayMetrics();
      getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
      // Sets the width to 90% of the screen and wraps the height, since -2 is WRAP_CONTENT. For
      // example, 1080 px becomes 972 px.
      dialog.getWindow().setLayout((int)(metrics.widthPixels * 0.9), -2);
    }
  }

  @Override
  public void onUpdated()
  {
    // Expects setItems and onContentViewCreated to have run, because it reads items and context
    // and writes into tipView and linksLayout.
    if ((this.items != null) && (this.items.size() > 0))
    {
      this.noItems = false;
      this.tipView.setVisibility(View.VISIBLE);
      for (int i = 0; i < this.items.size(); i++)
      {
        TextView linkView = new TextView(this.context);
        // Gravity 16 is CENTER_VERTICAL.
        linkView.setGravity(16);
        // The id i doubles as the readState key and the linkViews index.
        linkView.setId(i);
        linkView.setTag(R.id.tag_first, this.items.get(i).title);
        linkView.setTag(R.id.tag_second, this.items.get(i).content);
        // True when type is "1": the content is then opened as a URL. Otherwise it is shown as
        // message text under the title.
        linkView.setTag(R.id.tag_third, Boolean.valueOf(this.items.get(i).type.equals("1")));
        linkView.setOnClickListener(this.linkClickListener);
        linkView.setTextColor(this.context.getResources().getColor(R.color.contract_color));
        linkView.setPadding(this.context.getResources().getDimensionPixelOffset(R.dimen.dip20), this.context.getResources().getDimensionPixelOffset(R.dimen.dip10), this.context.getResources().getDimensionPixelOffset(R.dimen.dip20), this.context.getResources().getDimensionPixelOffset(R.dimen.dip10));
        // Flag 8 is Paint.UNDERLINE_TEXT_FLAG, so the title draws as an underlined link.
        linkView.getPaint().setFlags(8);
        linkView.getPaint().setAntiAlias(true);
        linkView.setClickable(true);
        linkView.setText(this.items.get(i).title);
        this.linkViews.add(linkView);
        this.linksLayout.addView(linkView);
        this.readState.put(i, false);
      }
    }
  }

  private View.OnClickListener linkClickListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View paramAnonymousView)
    {
      int i = paramAnonymousView.getId();
      // Grays the link so the user can see which agreements are already opened.
      AgreementDialog.this.linkViews.get(i).setTextColor(AgreementDialog.this.getResources().getColor(R.color.text_gray));
      AgreementDialog.this.readState.put(i, true);
      if ((Boolean)paramAnonymousView.getTag(R.id.tag_third))
      {
        Bundle bundle = new Bundle();
        bundle.putString("nexturl", paramAnonymousView.getTag(R.id.tag_second).toString());
        // Hands the content to BrowserActivity under "nexturl", started from the tracker's current
        // activity.
        com.android.dazhihui.app.ActivityTracker.getInstance().getCurrentActivity().startScreen(BrowserActivity.class, bundle);
      }
      else
      {
        AgreementDialog.this.showMessage(paramAnonymousView.getTag(R.id.tag_first).toString(), paramAnonymousView.getTag(R.id.tag_second).toString());
      }
      // Rechecks every entry so that opening the last unread link ticks the box without a separate
      // tap.
      Iterator iterator = AgreementDialog.this.readState.entrySet().iterator();
      boolean allLinksRead = true;
      while (iterator.hasNext())
      {
        if (!(Boolean)((Map.Entry)iterator.next()).getValue())
        {
          allLinksRead = false;
          break;
        }
      }
      if (allLinksRead)
      {
        AgreementDialog.this.allRead = true;
        AgreementDialog.this.checkBox.setBackgroundResource(R.drawable.news_comment_cbox_checked);
      }
    }
  };

  /**
   * Only stores references. Nothing is built until onUpdated runs.
   */
  public void setItems(Context context, ArrayList<AgreementItem> items)
  {
    this.context = context;
    this.items = items;
  }

  /**
   * Opens a separate CommonDialog with just a confirm button and no listener, so it only closes
   * itself.
   */
  protected void showMessage(String title, String content)
  {
    CommonDialog messageDialog = new CommonDialog();
    messageDialog.setMessage(title);
    messageDialog.setContentText(content);
    messageDialog.setConfirmButton("确认", null);
    messageDialog.showDialog(getActivity());
  }
}
