/*
 * Builds a vertical list of comment views, one child per JsonPLItem, inserted at the item's own
 * index so the child order matches the order of the accumulated items list. When a hot count is
 * set, the leading items become summary cards with a like/reply/read menu (addSummaryItem); later
 * items become floor views with nested replies shown through CommentChildView (addFloorItem). Taps
 * are forwarded to a SubFloorListener. Floor comments open a single lazily built popup menu whose
 * handlers read the last tapped item from the shared fields selectedItem, commentId and
 * clickedView. The hot count must be set before items are added, because existing children are
 * never rebuilt.
 */
package com.android.dazhihui.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.AppGlobals;
import com.android.dazhihui.ui.model.stock.JsonPLItem;
import com.android.dazhihui.ui.model.stock.JsonPLItem.UtilsItem;
import com.android.dazhihui.ui.screen.stock.LookViewActivity;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.LinkJumper;
import com.android.dazhihui.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommentView extends LinearLayout {
    /**
     * Host passed to LinkJumper.openInBrowser for link-type comments and authors; stays null until
     * setActivity is called.
     */
    private Activity activity;
    private Context context;
    private LayoutInflater inflater;

    /**
     * Last tapped comment view. The popup's like handler reads the like-count TextView from this
     * view's tag_first; summary-card handlers set it to the whole card before calling the
     * listener.
     */
    private View clickedView;
    private SubFloorListener subFloorListener;
    /**
     * Current day as yyyy-MM-dd, computed once in the constructor and compared with the prefix of
     * each item's otime to choose the "today" date format.
     */
    private String today;

    private TextView replyText, zanText;
    private PopupWindow popupWindow;
    /**
     * Popup height in pixels, taken from a dimension resource so it scales with screen density.
     */
    private int popupHeight;
    /**
     * Set on every showCommentMenu call. The popup listeners are created only once, so they must
     * read this field rather than capture the item.
     */
    private JsonPLItem selectedItem;
    private String commentId;
    /**
     * A single Toast is reused so repeated messages replace one another instead of queuing.
     */
    private Toast toast;

    /**
     * Every item passed to setMainData, in arrival order; an item's position here is also its
     * child index in this layout.
     */
    private List<JsonPLItem> items = new ArrayList<JsonPLItem>();
    /**
     * Number of leading items drawn as summary cards; with 0, every item is drawn as a floor view.
     */
    private int hotNumbers = 0;
    private int recentsNumbers = 0;
    /**
     * Passed to Functions.statisticsUserAction with each tracked tap; an empty string by default.
     */
    protected String stockCode = "";

    /**
     * Inflation constructor. It resolves the inflater, forces vertical stacking and caches today's
     * date and the popup height used later by the item builders.
     */
    public CommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = LayoutInflater.from(context);
        setOrientation(LinearLayout.VERTICAL);
        // The pattern must match the leading yyyy-MM-dd part of otime for the startsWith check in
        // the builders to succeed.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());
        today = formatter.format(curDate);
        popupHeight = getResources().getDimensionPixelOffset(R.dimen.dip55);
    }

    /**
     * Same setup as the two-argument constructor, for inflation with a default style.
     */
    public CommentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        inflater = LayoutInflater.from(context);
        setOrientation(LinearLayout.VERTICAL);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());
        today = formatter.format(curDate);
        popupHeight = getResources().getDimensionPixelOffset(R.dimen.dip55);
    }

    /**
     * Appends the new items and inflates views only for the newly added range. For example, with
     * 10 items already shown, adding 5 builds indexes 10 to 14.
     */
    public void setMainData(ArrayList<JsonPLItem> items) {
        int preSize = this.items.size();
        this.items.addAll(items);
        addFloorsFrom(preSize);
    }

    /**
     * Builds views for items[from..end). It does nothing when the list is empty; a from below the
     * number of existing children adds duplicate views.
     */
    public void addFloorsFrom(int from) {
        if (items == null || items.size() <= 0) {
            return;
        }
        for (int i = from; i < items.size(); i++) {
            addFloorItem(items.get(i), i, false);
        }
    }

    /**
     * The index is both the item's position and the child slot passed to addView. Indexes below
     * hotNumbers are delegated to addSummaryItem; the rest get a floor view.
     */
    private void addFloorItem(JsonPLItem item, int index, boolean isCheckMore) {
        // With hotNumbers = 3, indexes 0 to 2 become summary cards and index 3 onward become floor
        // views.
        if(hotNumbers > 0) {
            if (index < hotNumbers) {//热门
                addSummaryItem(item, index);
                return;
            }
        }
            ViewGroup commentViewNew = (ViewGroup) inflater.inflate(R.layout.comment_floor_child_hot_new, null);
            RelativeLayout hotLayout = (RelativeLayout) commentViewNew.findViewById(R.id.hotComment_tag_rl);
            TextView fCap = (TextView) commentViewNew.findViewById(R.id.floor_cap);
            //显示个人名片
            if (item.getCap() != null && !item.getCap().isEmpty()) {
                fCap.setText(item.getCap());
                fCap.setVisibility(View.VISIBLE);
            } else {
                fCap.setVisibility(View.GONE);
            }
            View comment_top = commentViewNew.findViewById(R.id.comment_top);
            // The number of inline replies; a null remarks list counts as 0.
            List<UtilsItem> subc = item.getRemarks();
            int subNumbers = 0;
            if (subc != null) {
                subNumbers = subc.size();
            }
            if (hotNumbers != 0 && index == 0) {
                hotLayout.setVisibility(VISIBLE);
            } else if (index == hotNumbers) {//含有 热门+最新 评论
                hotLayout.setVisibility(VISIBLE);
            } else
                hotLayout.setVisibility(GONE);
            TextView fdate = (TextView) commentViewNew.findViewById(R.id.floor_date);
            TextView fname = (TextView) commentViewNew.findViewById(R.id.floor_name);
            TextView fcontent = (TextView) commentViewNew.findViewById(R.id.floor_content);
            TextView fgood = (TextView) commentViewNew.findViewById(R.id.floor_zan);
            ImageView zanImage = (ImageView) commentViewNew.findViewById(R.id.floor_zan_iv);
            // Both tappable areas carry the item as their default tag, which showCommentMenu casts
            // to JsonPLItem. They also carry the like-count view and like image under tag_first
            // and tag_second for the popup's like handler.
            comment_top.setTag(item);
            fcontent.setTag(item);
            fname.setText(item.getIp());
            fcontent.setText(item.getContent());
            comment_top.setTag(R.id.tag_first, fgood);
            fcontent.setTag(R.id.tag_first, fgood);
            comment_top.setTag(R.id.tag_second, zanImage);
            fcontent.setTag(R.id.tag_second, zanImage);
            // otime must be non-null and at least 16 characters long. For a value shaped
            // yyyy-MM-dd HH:mm:ss, characters 11–15 give HH:mm for today; otherwise characters
            // 5–15 give MM-dd HH:mm. An empty otime leaves the date text unchanged.
            String otime = item.getOtime();
            if (otime.startsWith(today)) {
                fdate.setText("今日" + " " + otime.subSequence(11, 16));
            } else if (!"".equals(otime)) {
                fdate.setText(otime.subSequence(5, 16));
            }
            // The container is tagged with the comment id, while its inner views carry the full
            // item.
            commentViewNew.setTag(item.getId());
            fgood.setText(item.getGood());
            comment_top.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCommentMenu(v);
                }
            });
            fcontent.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCommentMenu(v);
                }
            });
            CommentChildView sub_floor = (CommentChildView) commentViewNew.findViewById(R.id.sub_floors);
            // The total reply count of the floor; null or blank counts as 0, and a non-numeric
            // value throws NumberFormatException.
            int floorCommentCount = item.getFloor() == null || item.getFloor().equals("") ? 0 : Integer.valueOf(item.getFloor());//评论楼层评论总数
            if (item.getRemarks() != null && subNumbers > 0) {//有子评论,且子评论数目大于0
                // Example: floor "5" with 3 inline remarks gives 5 > 4, so the "show hidden"
                // control appears. Floor "4" gives 4 <= 4, so all replies are treated as shown.
                if (floorCommentCount <= (item.getRemarks().size() + 1)) {//楼层评论总数<=（屏显子评论数目+1） 显示全
                    sub_floor.setHideViewVisible(false);
                } else {//楼层评论总数>（屏显子评论数目+1） 显示部分
                    sub_floor.setHideViewVisible(true);
                }
                // The child view receives its item, id and listener before refresh, so it can draw
                // the replies and route their taps.
                sub_floor.setTag(item);
                sub_floor.setCommentId(item.getId());
                sub_floor.setSubFloorClickListener(subFloorListener);
                sub_floor.setSubComments(item.getRemarks());
                sub_floor.refresh();
            } else {
                sub_floor.setVisibility(View.GONE);
            }

            // Inserting at the index rather than appending keeps the child order matching the
            // items order.
            this.addView(commentViewNew, index);
            // When isCheckMore is set, the view pushed down to index + 1 loses its section header,
            // so only the newly inserted floor shows it.
            if (isCheckMore && (index + 1 <= getChildCount())) {
                View child = getChildAt(index + 1);
                if (child != null) {
                    RelativeLayout hotCommentLayout = (RelativeLayout) child.findViewById(R.id.hotComment_tag_rl);
                    if (hotCommentLayout != null) {
                        hotCommentLayout.setVisibility(GONE);
                    }
                }
            }
    }

    /**
     * Receives every callback from both card kinds and from the popup. It must be set before items
     * are added, because sub_floor gets the value current at build time.
     */
    public void setSubFloorClickListener(SubFloorListener clickListener) {
        this.subFloorListener = clickListener;
    }

    /**
     * Takes effect only for items built after the call; existing children are not rebuilt.
     */
    public void setHotDataNumbers(int hotDataNumbers) {
        this.hotNumbers = hotDataNumbers;
    }

    public void setRecentsDataNumbers(int recentsNumbers) {
        this.recentsNumbers = recentsNumbers;
    }

    /**
     * Opens the reply/like popup for a floor comment. It does nothing when the item's mac equals
     * the device's mac, so a user's own comments get no menu. The popup is built on first use and
     * reused; its handlers act on selectedItem, commentId and clickedView from the latest tap.
     */
    public void showCommentMenu(View v) {
        selectedItem = (JsonPLItem) v.getTag();
        commentId = selectedItem.getId();
        if (!AppGlobals.getInstance().getMac().equals(selectedItem.getMac())) {
            int[] local = new int[2];
            v.getLocationOnScreen(local);
            this.clickedView = v;
            if (popupWindow == null) {
                View newView = LayoutInflater.from(context).inflate(R.layout.comment_dialog, null);
                replyText = (TextView) newView.findViewById(R.id.reply_comment);
                zanText = (TextView) newView.findViewById(R.id.zan_comment);
                popupWindow = new PopupWindow(newView);
                popupWindow.setWidth(AppGlobals.getInstance().getScreenWidth() / 2);
                popupWindow.setHeight(popupHeight);
                popupWindow.setFocusable(true);
                popupWindow.setTouchable(true);
                popupWindow.setOutsideTouchable(true);
                // Giving the popup a background makes outside touches and back presses dismiss it.
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                replyText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        if (subFloorListener != null) {
                            subFloorListener.onReplyClick(selectedItem);
                        }
                    }
                });
                zanText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        if (clickedView != null) {

                            // A selected like-count view marks the comment as already liked, so
                            // only a toast is shown and no second like is submitted.
                            TextView dianzan = (TextView) clickedView.getTag(R.id.tag_first);
                            if (dianzan != null && dianzan.isSelected()) {
                                showToast("已赞");
                            } else {
                                subFloorListener.onZanSubmit(commentId, true, selectedItem, null);
                            }
                        }
                    }
                });
            }
            // The popup is centred over v with its bottom at v's top. Example: v at x = 100 with
            // width 200 and a popup width of 540 gives x = 100 + 100 − 270 = −70.
            popupWindow.showAtLocation(v, android.view.Gravity.NO_GRAVITY,
                    local[0] + v.getWidth() / 2 - popupWindow.getWidth() / 2,
                    local[1] - popupWindow.getHeight()
            );
        }
    }

    @Override
    public void addView(View child) {
        super.addView(child);
    }

    /**
     * Builds a hot summary card with its title, content, author, date and, for normal comments, a
     * reply/like/read menu. Link-type items open their URL instead of calling the listener.
     */
    private void addSummaryItem(final JsonPLItem item, int index) {
        final ViewGroup summaryViewNew = (ViewGroup) inflater.inflate(R.layout.comment_floor_listview_child_bztj, null);
        TextView commentTag = (TextView) summaryViewNew.findViewById(R.id.hotComment_tag);
        TextView fname = (TextView) summaryViewNew.findViewById(R.id.floor_name);
        TextView fCap = (TextView) summaryViewNew.findViewById(R.id.floor_cap);
        TextView fTitle = (TextView) summaryViewNew.findViewById(R.id.floor_title);
        TextView fcontent = (TextView) summaryViewNew.findViewById(R.id.floor_content);
        LinearLayout threeMenu = (LinearLayout) summaryViewNew.findViewById(R.id.floor_three_menu);
        LinearLayout clickArea = (LinearLayout) summaryViewNew.findViewById(R.id.floor_click_area);
        TextView menuComment = (TextView) summaryViewNew.findViewById(R.id.menu_comment);
        TextView menuZan = (TextView) summaryViewNew.findViewById(R.id.menu_zan);
        TextView menuView = (TextView) summaryViewNew.findViewById(R.id.menu_view);
        View clickComment = summaryViewNew.findViewById(R.id.menu_click_comment);
        View clickZan = summaryViewNew.findViewById(R.id.menu_click_zan);
        View clickView = summaryViewNew.findViewById(R.id.menu_click_view);
        final ImageView zanImage = (ImageView) summaryViewNew.findViewById(R.id.menu_image_zan);
        TextView floor_date = (TextView) summaryViewNew.findViewById(R.id.floor_date_bztj);
        View more_bztj = summaryViewNew.findViewById(R.id.more_bztj);
        fcontent.setTag(item);
        fname.setTag(item);
        fTitle.setTag(item);
        clickArea.setTag(item);
        summaryViewNew.setTag(item.getId());
        // Only the last summary card gets the "more" button; with hotNumbers = 3, that is index 2.
        if (hotNumbers != 0 && index == hotNumbers - 1) {
            more_bztj.setVisibility(VISIBLE);
            more_bztj.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Functions.statisticsUserAction(stockCode, 20074);
                    if (subFloorListener != null) {
                        subFloorListener.onMoreFloorsClick();
                    }
                }
            });
        } else {//隐藏显示全部按钮
            more_bztj.setVisibility(GONE);
        }
        //设置姓名
        fname.setText(item.getIp());
        //显示个人名片
        if (item.getCap() != null && !item.getCap().isEmpty()) {
            fCap.setText(item.getCap());
            fCap.setVisibility(View.VISIBLE);
        } else {
            fCap.setVisibility(View.GONE);
        }
        // Date formatting follows the same rules and length requirement as in addFloorItem.
        String otime = item.getOtime();
        if (otime.startsWith(today)) {
            floor_date.setText("今日" + " " + otime.subSequence(11, 16));
        } else if (!"".equals(otime)) {
            floor_date.setText(otime.subSequence(5, 16));
        }
        if (item.getTitle() != null && !item.getTitle().isEmpty()) {
            fTitle.setText(item.getTitle());
            fTitle.setVisibility(View.VISIBLE);
        } else {
            fTitle.setVisibility(View.GONE);
        }
        if (item.getContent() != null && !item.getContent().isEmpty()) {
            fcontent.setText(item.getContent());
            fcontent.setVisibility(View.VISIBLE);
        } else {
            fcontent.setVisibility(View.GONE);
        }
        // A null, empty or "0" calltype marks a normal comment, which gets the three-item menu;
        // any other value hides the menu, and the card acts as a link through clickArea.
        if (item.getCalltype() == null || item.getCalltype().isEmpty() || "0".equals(item.getCalltype())) {
            //如果非链接跳转，则显示三栏菜单
            threeMenu.setVisibility(VISIBLE);
            menuComment.setText(item.getReply());
            // Non-zero reply and like counts are drawn in orange, zero in grey. getReply and
            // getGood must not be null here.
            if (!item.getReply().equals("0")) {
                menuComment.setTextColor(Color.parseColor("#ff8208"));
            } else {
                menuComment.setTextColor(Color.parseColor("#757575"));
            }
            menuZan.setText(item.getGood());
            if (!item.getGood().equals("0")) {
                menuZan.setTextColor(Color.parseColor("#ff8208"));
            } else {
                menuZan.setTextColor(Color.parseColor("#757575"));
            }
            // The read count is rendered as HTML so that a non-zero value appears bold and orange.
            menuView.setText(Html.fromHtml(item.getView().equals("0") ? "阅读  " + item.getView() : "阅读  <font color='#ff8208'><b>" + item.getView() + "</b></font>"));
            clickComment.setTag(item);
            clickZan.setTag(item);
            clickView.setTag(item);
            // The selected state is reset first, then set only when LookViewActivity.zanStatus
            // holds true for this id; a missing entry counts as not liked.
            zanImage.setSelected(false);
            if (LookViewActivity.zanStatus.get(item.getId()) != null && LookViewActivity.zanStatus.get(item.getId())) {
                zanImage.setSelected(true);
            }
            clickComment.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Functions.statisticsUserAction(stockCode, 20072);
                    JsonPLItem itemClick = (JsonPLItem) v.getTag();
                    if (itemClick.getCalltype() == null || itemClick.getCalltype().isEmpty() || "0".equals(itemClick.getCalltype())) {
                        if (subFloorListener != null) {
                            // The card is recorded as clickedView before the listener runs, with
                            // true marking that the request came from the reply entry.
                            clickedView = summaryViewNew;
                            subFloorListener.onMenuItemClick(itemClick, true);
                        }
                    } else {
                        // Calltype "1" opens the URL in a browser through the host activity; "2"
                        // routes it through LinkJumper.jumpToLink; other values do nothing.
                        if ("1".equals(itemClick.getCalltype())) {
                            LinkJumper.openInBrowser(activity, null, itemClick.getCallurl(), null);
                        } else if ("2".equals(itemClick.getCalltype())) {
                            LinkJumper.jumpToLink(itemClick.getCallurl(), getContext(), null, null);
                        }
                    }
                }
            });
            clickZan.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Functions.statisticsUserAction(stockCode, 20073);
                    //已经点过赞则只提示
                    if (zanImage.isSelected()) {
                        showToast("已赞");
                    } else {
                        if (subFloorListener != null) {
                            JsonPLItem itemClick = (JsonPLItem) v.getTag();
                            clickedView = summaryViewNew;
                            subFloorListener.onZanSubmit(itemClick.getId(), true, itemClick, null);
                        }
                    }
                }
            });
            clickView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Functions.statisticsUserAction(stockCode, 20071);
                    JsonPLItem itemClick = (JsonPLItem) v.getTag();
                    if (itemClick.getCalltype() == null || itemClick.getCalltype().isEmpty() || "0".equals(itemClick.getCalltype())) {
                        if (subFloorListener != null) {
                            clickedView = summaryViewNew;
                            subFloorListener.onMenuItemClick(itemClick, false);
                        }
                    } else {
                        if ("1".equals(itemClick.getCalltype())) {
                            LinkJumper.openInBrowser(activity, null, itemClick.getCallurl(), null);
                        } else if ("2".equals(itemClick.getCalltype())) {
                            LinkJumper.jumpToLink(itemClick.getCallurl(), getContext(), null, null);
                        }
                    }
                }
            });
        } else {
            threeMenu.setVisibility(GONE);
        }
        // Only author types "1" and "2" make the name underlined and tappable; "1" opens
        // authorlink in a browser and "2" jumps to it in the app.
        if (("1".equals(item.getAuthortype())) || ("2".equals(item.getAuthortype()))) {
            fname.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            fname.getPaint().setAntiAlias(true);
            fname.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    JsonPLItem itemClick = (JsonPLItem) v.getTag();
                    if (itemClick.getAuthortype() == null || itemClick.getAuthortype().isEmpty() || "0".equals(itemClick.getAuthortype())) {

                    } else {
                        if ("1".equals(itemClick.getAuthortype())) {
                            LinkJumper.openInBrowser(activity, null, itemClick.getAuthorlink(), null);
                        } else if ("2".equals(itemClick.getAuthortype())) {
                            LinkJumper.jumpToLink(itemClick.getAuthorlink(), getContext(), null, null);
                        }
                    }
                }
            });
        }
        // A tap anywhere on the body opens a normal comment through onMenuItemClick with false, or
        // follows the link for link-type items, like the read entry.
        clickArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Functions.statisticsUserAction(stockCode, 20071);
                JsonPLItem itemClick = (JsonPLItem) v.getTag();
                if (itemClick.getCalltype() == null || itemClick.getCalltype().isEmpty() || "0".equals(itemClick.getCalltype())) {
                    if (subFloorListener != null) {
                        clickedView = summaryViewNew;
                        subFloorListener.onMenuItemClick(itemClick, false);
                    }
                } else {
                    if ("1".equals(itemClick.getCalltype())) {
                        LinkJumper.openInBrowser(activity, null, itemClick.getCallurl(), null);
                    } else if ("2".equals(itemClick.getCalltype())) {
                        LinkJumper.jumpToLink(itemClick.getCallurl(), getContext(), null, null);
                    }
                }
            }
        });
        // Inserted at its index so the summary cards stay ahead of the floor views.
        this.addView(summaryViewNew, index);
    }

    /**
     * Receives user actions from this view: onMoreFloorsClick from the "more" button, onReplyClick
     * from the popup, onMenuItemClick with true for the reply entry and false for read or body
     * taps, and onZanSubmit for likes from the popup or a card.
     */
    public interface SubFloorListener {
        void onMoreFloorsClick();

        void onSubReplyChosen(UtilsItem reply, List<UtilsItem> list);

        void onReplyClick(JsonPLItem item);

        void onMenuItemClick(JsonPLItem item, Boolean check);

        void onZanClick(String itemId, JsonPLItem item);

        void onZanSubmit(String id, boolean isFromFloor, JsonPLItem clickItem, UtilsItem list);
    }

    /**
     * Needed before link-type items are tapped, since the browser links use this activity.
     */
    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }

    public int getHotNumbers() {
        return hotNumbers;
    }

    /**
     * Updates the existing Toast's text when one exists; otherwise it creates a short one bound to
     * the view's context.
     */
    public void showToast(String msg) {
        if (toast != null) {
            toast.setText(msg);
        } else {
            toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    /**
     * The stock code sent with each statistics call made by the cards.
     */
    public String getmStockCode() {
        return stockCode;
    }

    public void setmStockCode(String mStockCode) {
        this.stockCode = mStockCode;
    }
}
