/*
 * Turns the rows of a QueryResult into a list of HoldRecord items and renders each one as a card.
 * Each card has a title with a name and a code, a remark or date text, up to four value fields
 * that are always visible, and a collapsible section holding the rest. appendRecords fills or
 * overwrites items from a start position, applies any per-row overrides, and sorts in mode 1.
 * getView then picks the title keys from the mode or a ColumnProvider and lays out the remaining
 * display columns. Tapping the title opens a detail dialog or a reused popup listing every column.
 * The arrow and value areas toggle each record's expanded flag, which getView reads back when it
 * binds a recycled row.
 */
package com.android.dazhihui.ui.delegate.adapter;

import android.graphics.Color;
import android.app.Activity;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.dazhihui.ui.delegate.model.ColumnProvider;
import com.android.dazhihui.ui.delegate.model.HoldRecord;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.CustomTextView;
import com.android.dazhihui.ui.widget.SelfPopwindow;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class InfoQueryAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private Resources resources;
    /**
     * Overwritten on every getView call, so it refers only to the row currently being bound.
     */
    ViewHolder holder;
    ArrowClickListener clickListener;
    /**
     * One record per list position; appendRecords either overwrites a slot or appends after the
     * end.
     */
    private ArrayList<HoldRecord> items;
    /**
     * Parallel to items by position and handed out live through getRemarks. Once it holds any
     * entry, bindRemark reads remarks.get(position) for every bound row, so it must then cover
     * every position.
     */
    private ArrayList<String> remarks;
    /**
     * The record bound by the most recent getView call, shared by all rows.
     */
    HoldRecord item;
    /**
     * Full column set with titles and keys index-aligned; the detail dialog, the popup and the
     * detail listener use these, not the display arrays.
     */
    private String[] titles;
    private String[] keys;
    /**
     * The subset of columns shown in list rows. It starts as the same arrays as titles/keys and
     * becomes fresh copies only when removeColumn actually drops a column.
     */
    private String[] displayTitles;
    private String[] displayKeys;
    /**
     * When non-empty, appendRecords copies this key's value into each record's extra text, and
     * setColumns hides this column from list rows.
     */
    private String sortKey;
    /**
     * Index of key "1065" in the current batch's key list; -1 when it is absent or the mode
     * doesn't track it.
     */
    private int sortColumn;
    /**
     * Value cells of the popup table, created together with popWindow and refilled each time it is
     * shown.
     */
    private CustomTextView[] detailValueViews;
    private OnExpandListener expandListener;
    private OnDetailClickListener detailListener;

    private final String[] codeSetA = new String[]{"0", "38", "39", "40", "53", "54", "55", "56", "57", "64", "66", "68", "81", "83", "85", "87", "89", "91", "93", "95", "97"};
    private final String[] codeSetB = new String[]{"1", "59", "60", "61", "62", "63", "65", "67", "69", "82", "84", "86", "88", "90", "92", "94", "96", "98"};
    private List<String> codeListA;
    private List<String> codeListB;

    private SelfPopwindow popWindow;

    /**
     * Drives the choice of title keys, remark content, sorting, and whether tapping the title
     * opens details. The shown code branches on 0, 1, 2, 3, 4, 5, 6, 8, 9, 10 and 11.
     */
    private int mode = 0;
    private int textColor;
    /**
     * 0 means rows get no expand content; a positive layout id is inflated into every row's
     * content frame on each bind.
     */
    private int expandLayoutId = 0;
    /**
     * Every id must exist in the expand layout, because the findViewById result is dereferenced
     * directly.
     */
    private int[] expandButtonIds;
    /**
     * When true, the remark area shows the record's extra text, ahead of remarks and of every mode
     * rule.
     */
    private boolean useDetailText;
    private boolean useExtraFlag;
    /**
     * 是否显示颜色
     */
    private boolean colorEnabled;
    /**
     * Per-position colors for the date text; the first entry of a row wins over colorList.
     */
    private int[][] colorMatrix;
    private Vector<Integer> colorList;
    /**
     * -1 means unset; a positive drawable becomes the action image, and in modes 3, 5 and 11 also
     * the date text background.
     */
    private int arrowResId = -1;
    /**
     * When set, it supplies the candidate key pairs for the title instead of the per-mode rules.
     */
    private ColumnProvider columnProvider;
    /**
     * 为 true 时用对话框显示详情，否则用弹窗
     */
    private boolean selectMode = false;
    /**
     * Maps indexed by row number within the batch being appended, not by list position, so the
     * list needs at least as many entries as the batch has rows. A non-null map value replaces the
     * trimmed result value, and the list is dropped after the batch.
     */
    private ArrayList<Map<String, String>> overrideValues;
    /**
     * Title keys chosen anew in each getView; the value loop also skips them so they are not shown
     * twice.
     */
    private String primaryKey;
    private String secondaryKey;

    /**
     * Sorts in descending numeric order of the sort value. A record with an empty or null sort
     * value, or a null record, compares as smaller and so goes first. For example, src 10 and dst
     * 12.5 give a positive result, which places src after dst.
     */
    public Comparator<HoldRecord> sortComparator = new Comparator() {
        // The raw Comparator receives Objects, so both arguments are cast to HoldRecord before
        // comparing.
        public int compare(Object src, Object dst) {
            return compareRecords((HoldRecord) src, (HoldRecord) dst);
        }

        public int compareRecords(HoldRecord src, HoldRecord dst) {
            if (src != null && !TextUtils.isEmpty(src.getSortValue())) {
                return dst == null || TextUtils.isEmpty(dst.getSortValue()) ?
                        1 :
                        Double.compare(Double.valueOf(dst.getSortValue()), Double.valueOf(src.getSortValue()));
            } else {
                return -1;
            }
        }
    };
    /**
     * Same ordering rule as sortComparator, but the difference is truncated to an int. For
     * example, dst 12.5 and src 10 give (int) 2.5 = 2, while 10 against 10.5 gives 0 and counts as
     * equal.
     */
    public Comparator<HoldRecord> sortComparatorAlt = new Comparator() {
        public int compare(Object src, Object dst) {
            return compareRecords((HoldRecord) src, (HoldRecord) dst);
        }

        public int compareRecords(HoldRecord src, HoldRecord dst) {
            if (src != null && !TextUtils.isEmpty(src.getSortValue())) {
                return dst == null || TextUtils.isEmpty(dst.getSortValue()) ?
                        1 :
                        (int) (Double.valueOf(dst.getSortValue()) - Double.valueOf(src.getSortValue()));
            } else {
                return -1;
            }
        }
    };
    /**
     * formatDate parses an eight-character yyyyMMdd string with the first format and rewrites it
     * with the second as yyyy-MM-dd.
     */
    SimpleDateFormat compactDateFormat = new SimpleDateFormat("yyyyMMdd");
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Starts in mode 0 with empty items and remarks; the inflater and resources come from the
     * given activity.
     */
    public InfoQueryAdapter(Activity activity) {
        items = new ArrayList();
        remarks = new ArrayList();
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        resources = activity.getResources();
        mode = 0;
        codeListA = Arrays.asList(codeSetA);
        codeListB = Arrays.asList(codeSetB);
    }

    /**
     * Call this before rows are inflated: each holder's cell arrays are sized from displayTitles
     * when its view is first created, and recycled rows keep that size.
     */
    public void setColumns(String[] titles, String[] keys) {
        this.titles = titles;
        this.keys = keys;
        this.displayTitles = titles;
        this.displayKeys = keys;
        // Hides the sortKey column from list rows; a null or unmatched key leaves the display
        // arrays unchanged.
        this.removeColumn(this.sortKey);
    }

    /**
     * Writes the batch rows into items starting at startPos. For example, with 5 items, startPos 3
     * and 4 rows, positions 3 and 4 are overwritten and 2 rows are appended, giving 7. If startPos
     * is past the end, no rows are stored, but overrides are still cleared and the list still
     * refreshes.
     */
    public void appendRecords(QueryResult result, int startPos) {
        if (result != null) {
            int total = result.getRowCount();
            // Reset per batch so that only this batch decides whether mode 1 sorts.
            this.sortColumn = -1;
            // An empty batch changes nothing: overrides stay pending and no refresh is sent.
            if (total != 0) {
                if (this.items.size() >= startPos) {
                    // The key list of row 0 is used for every row in the batch.
                    String[] keys = result.getKeys(0);
                    String value = "";

                    for (int i = 0; i < total; ++i) {
                        HoldRecord record = new HoldRecord();
                        // Hashtable rejects null values, which is one reason override entries are
                        // applied only when non-null.
                        Hashtable ht = new Hashtable();
                        Map<String, String> override = null;
                        if (overrideValues != null) {
                            override = overrideValues.get(i);
                        }

                        for (int j = 0; j < keys.length; ++j) {
                            value = result.getString(i, keys[j], "").trim();
                            if (override != null && override.get(keys[j]) != null) {
                                value = override.get(keys[j]);
                            }
                            ht.put(keys[j], value);
                            // In modes 1, 3 and 11 the value under "1065" becomes the record's
                            // sort value, and its column index is kept so that mode 1 can sort.
                            if ((this.mode == 1 || this.mode == 3 || this.mode == 11)
                                    && keys[j].equals("1065")) {
                                this.sortColumn = j;
                                record.setSortValue(value);
                            }

                            // Stores where these two keys sit in the row's key list.
                            if (keys[j].equals("1036")) {
                                record.setCodeIndex(j);
                            } else if (keys[j].equals("1037")) {
                                record.setNameIndex(j);
                            }
                        }

                        // Stored even when "1021" is not among the batch keys.
                        ht.put("1021", result.getString(i, "1021", ""));
                        if (mode == 2) {
                            record.setDisplayName(Functions.nonNull(result.getString(i, "1083")));
                        }

                        if (!TextUtils.isEmpty(sortKey)) {
                            record.setExtraText(result.getString(i, sortKey, ""));
                        }

                        record.setData(ht);
                        record.setCategory(result.getString(i, "1026"));
                        // Overwrites when startPos + i falls inside the list; otherwise appends,
                        // so rows land in batch order.
                        if (startPos + i < items.size()) {
                            items.set(startPos + i, record);
                        } else {
                            items.add(record);
                        }
                    }
                }

                // Overrides apply to exactly one non-empty batch.
                overrideValues = null;
                // Sorts the whole list, earlier batches included, so positions given to later
                // appendRecords calls refer to the sorted order.
                if (mode == 1 && sortColumn != -1) {
                    Collections.sort(items, sortComparator);
                }

                this.notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns the live list, so callers fill remarks by position and getView reads them on the
     * next bind.
     */
    public ArrayList<String> getRemarks() {
        return remarks;
    }

    public void setRemarkTextColor(int color) {
        this.textColor = color;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Drops the first display column whose key equals the given key. For example, keys [a, b, c]
     * with titles [A, B, C] become [a, c] and [A, C]. It does nothing when the arrays are null or
     * no key matches.
     */
    private void removeColumn(String key) {
        if (this.displayTitles != null && this.displayKeys != null) {
            int pos = -1;

            int vCols;
            for (vCols = 0; vCols < this.displayKeys.length; ++vCols) {
                // Assumes no display key is null, since equals is called on each one.
                if (this.displayKeys[vCols].equals(key)) {
                    pos = vCols;
                    break;
                }
            }

            if (pos != -1) {
                List<String> vTitles = new ArrayList();
                vCols = (this.displayTitles).length;

                for (int key1 = 0; key1 < vCols; ++key1) {
                    vTitles.add(this.displayTitles[key1]);
                }

                List<String> vKeys = new ArrayList();
                vCols = (this.displayKeys).length;

                for (int key2 = 0; key2 < vCols; ++key2) {
                    vKeys.add(this.displayKeys[key2]);
                }

                vTitles.remove(pos);
                vKeys.remove(pos);
                this.displayTitles = vTitles.toArray(new String[vTitles.size()]);
                this.displayKeys = vKeys.toArray(new String[vKeys.size()]);
            }
        }

    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * The id is just the position, so ids shift whenever mode 1 sorting reorders items.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates or reuses a row, wires the title tap, binds the remark, rebuilds the expand
     * content, restores the expanded state, picks the title keys, and then fills the value cells.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.info_query_layout, (ViewGroup) null);
            holder = new ViewHolder();
            holder.titleLayout = (LinearLayout) convertView.findViewById(R.id.ll_title);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.codeText = (TextView) convertView.findViewById(R.id.tv_code);
            holder.actionImage = (ImageView) convertView.findViewById(R.id.img_action);
            holder.dateText = (TextView) convertView.findViewById(R.id.tv_date);
            holder.showLayout = (LinearLayout) convertView.findViewById(R.id.ll_show);
            holder.showLayout1 = (LinearLayout) convertView.findViewById(R.id.ll_show1);
            holder.showLayout2 = (LinearLayout) convertView.findViewById(R.id.ll_show2);
            holder.goneLayout = (LinearLayout) convertView.findViewById(R.id.ll_gone);
            holder.goneLayout1 = (LinearLayout) convertView.findViewById(R.id.ll_gone1);
            holder.goneLayout2 = (LinearLayout) convertView.findViewById(R.id.ll_gone2);
            holder.contentLayout = (FrameLayout) convertView.findViewById(R.id.content_fl);
            holder.arrowImage = (ImageView) convertView.findViewById(R.id.iv);
            // One cell per display column, created only when the row view is first inflated.
            View[] views = new View[displayTitles.length];
            holder.valueViews = new TextView[displayTitles.length];
            holder.sourceViews = new TextView[displayTitles.length];

            for (int i = 0; i < views.length; ++i) {
                views[i] = inflater.inflate(R.layout.info_query_item, (ViewGroup) null);
                holder.valueViews[i] = (TextView) views[i].findViewById(R.id.tv_name);
                holder.sourceViews[i] = (TextView) views[i].findViewById(R.id.tv_source);
                // The first four cells alternate between the two always-visible columns, and the
                // rest alternate inside the collapsible section. Indexes 0 and 2 go to
                // showLayout1, 1 and 3 to showLayout2, 4 and 6 to goneLayout1, and 5 and 7 to
                // goneLayout2.
                if (i < 4) {
                    if (i % 2 == 0) {
                        holder.showLayout1.addView(views[i]);
                    } else {
                        holder.showLayout2.addView(views[i]);
                    }
                } else if (i % 2 == 0) {
                    holder.goneLayout1.addView(views[i]);
                } else {
                    holder.goneLayout2.addView(views[i]);
                }
            }

            // One listener per row view; binding later only updates its position and holder
            // fields.
            clickListener = new ArrowClickListener();
            holder.arrowImage.setOnClickListener(clickListener);
            holder.showLayout.setOnClickListener(clickListener);
            holder.goneLayout.setOnClickListener(clickListener);
            // The tag key is the arrow's resource id, as View.setTag(int, Object) requires, so the
            // listener can be fetched again when the view is recycled.
            convertView.setTag(holder.arrowImage.getId(), clickListener);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            clickListener = (ArrowClickListener) convertView.getTag(holder.arrowImage.getId());
        }

        // A new listener per bind captures this row's position. Modes 3 and 11 open no details,
        // and selectMode chooses the dialog over the popup.
        holder.titleLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (mode != 3 && mode != 11) {
                    if (selectMode) {
                        showDetailDialog(position);
                    } else {
                        showDetailPopWindow(position);
                    }
                }

            }
        });
        item = items.get(position);
        bindRemark(position, holder, item);
        // The content is hidden and inflated again on every bind, so a recycled row never keeps
        // the expand view of another record.
        holder.contentLayout.setVisibility(View.GONE);
        if (expandLayoutId > 0) {
            inflateExpandContent(holder.contentLayout, item);
        }

        // The expanded state lives on the record, so recycled views show the right arrow and
        // sections.
        if (item.isExpanded()) {
            holder.arrowImage.setImageResource(R.drawable.list_arrow_up_selector);
            holder.goneLayout.setVisibility(View.VISIBLE);
            holder.contentLayout.setVisibility(View.VISIBLE);
        } else {
            holder.arrowImage.setImageResource(R.drawable.list_arrow_down_selector);
            holder.goneLayout.setVisibility(View.GONE);
            holder.contentLayout.setVisibility(View.GONE);
        }
        //查找title和code
        if (columnProvider != null) {
            // With a provider, the first pair from nextKeyPair in which either key has non-empty
            // data becomes the title keys.
            List keys = columnProvider.getKeyPairs();
            while (keys.size() > 0) {
                String[] pair = columnProvider.nextKeyPair();
                if (!TextUtils.isEmpty(pair[0]) && !TextUtils.isEmpty(item.getData().get(pair[0])) || !TextUtils.isEmpty(pair[1]) && !TextUtils.isEmpty(item.getData().get(pair[1]))) {
                    primaryKey = pair[0];
                    secondaryKey = pair[1];
                    break;
                }
            }
        } else {
            // Default title keys, which the mode rules below may replace. Modes 4 and 5 use
            // 1091/1090, mode 6 uses 1042 alone, and mode 8 uses 2363/6002. Modes 2, 9, 10 and 11
            // fall back to a single key when either default is empty. Other modes swap in 1083
            // when 1037 is empty, and drop the code when 1036 is empty.
            primaryKey = "1037";
            secondaryKey = "1036";
            if (mode != 4 && mode != 5) {
                if (mode == 6) {
                    primaryKey = "1042";
                    secondaryKey = "";
                } else if (mode == 2) {
                    if (TextUtils.isEmpty(item.getData().get("1037")) || TextUtils.isEmpty(item.getData().get("1036"))) {
                        primaryKey = "1083";
                        secondaryKey = "";
                    }
                } else if (mode == 9) {
                    if (TextUtils.isEmpty(item.getData().get("1037")) || TextUtils.isEmpty(item.getData().get("1036"))) {
                        primaryKey = "1738";
                        secondaryKey = "";
                    }
                } else if (mode != 10 && mode != 11) {
                    if (mode == 8) {
                        primaryKey = "2363";
                        secondaryKey = "6002";
                    } else if (TextUtils.isEmpty(item.getData().get("1037"))) {
                        primaryKey = "1083";
                        holder.nameText.setText(item.getDisplayName());
                        if (TextUtils.isEmpty(item.getData().get("1036"))) {
                            secondaryKey = "";
                        }
                    } else if (TextUtils.isEmpty(item.getData().get("1036"))) {
                        primaryKey = "1037";
                        secondaryKey = "";
                    }
                } else if (TextUtils.isEmpty(item.getData().get("1037")) || TextUtils.isEmpty(item.getData().get("1036"))) {
                    primaryKey = "2533";
                    secondaryKey = "";
                }
            } else {
                primaryKey = "1091";
                secondaryKey = "1090";
            }
        }

        // Shows "--" when the chosen name key is unset or has no value; the code is simply left
        // blank.
        if (!TextUtils.isEmpty(primaryKey) && !TextUtils.isEmpty(item.getData().get(primaryKey))) {
            holder.nameText.setText(item.getData().get(primaryKey));
        } else {
            holder.nameText.setText("--");
        }
        if (!TextUtils.isEmpty(secondaryKey) && !TextUtils.isEmpty(item.getData().get(secondaryKey))) {
            holder.codeText.setText(item.getData().get(secondaryKey));
        } else {
            holder.codeText.setText("");
        }
        // Only when colorEnabled is set: the row's first colorMatrix entry wins, and colorList is
        // the fallback.
        if (colorEnabled) {
            if (colorMatrix != null && colorMatrix[position] != null && colorMatrix[position].length > 0) {
                holder.dateText.setTextColor(colorMatrix[position][0]);
            } else if (colorList != null && colorList.size() > position) {
                holder.dateText.setTextColor(colorList.get(position));
            }
        }
        // Counts the shown fields so that visible cells are filled in order, skipping the title
        // columns. For example, keys [1037, 1036, a, b, c, d, e] with title keys 1037/1036 fill
        // cells 0 to 4: four always visible, one collapsible, and the arrow shown.
        int shownCount = 0;
        for (int i = 0; i < displayTitles.length; ++i) {
            // Each cell is hidden first; a later step can only show cells at index shownCount,
            // which is never above i, so cells past the last filled one stay hidden.
            holder.valueViews[i].setVisibility(View.GONE);
            holder.sourceViews[i].setVisibility(View.GONE);
            if ((TextUtils.isEmpty(primaryKey) || !primaryKey.equals(displayKeys[i]))
                    && (TextUtils.isEmpty(secondaryKey) || !secondaryKey.equals(displayKeys[i]))) {
                if (shownCount < displayTitles.length) {
                    holder.valueViews[shownCount].setVisibility(View.VISIBLE);
                    holder.sourceViews[shownCount].setVisibility(View.VISIBLE);
                    holder.valueViews[shownCount].setText(displayTitles[i] + "：");
                    // Values are formatted per key by TradeSession.formatValue, and a blank result
                    // shows as "--".
                    String value = Functions.nonNull(TradeSession.formatValue(displayKeys[i], item.getData().get(displayKeys[i])));
                    if (value.trim().equals("")) {
                        value = "--";
                    }
                    holder.sourceViews[shownCount].setText(value);
                }

                // The arrow is shown only once a fifth field exists, that is, when the collapsible
                // section has something in it.
                if (++shownCount > 4) {
                    holder.arrowImage.setVisibility(View.VISIBLE);
                } else {
                    holder.arrowImage.setVisibility(View.GONE);
                }
            }
        }

        // Points the reused listener at this row's position and holder.
        clickListener.position = position;
        clickListener.holder = holder;
        return convertView;
    }

    /**
     * Picks the remark text in this order: the record's extra text when useDetailText is set, then
     * a non-empty remark for the position, then a blank text in modes 3, 5 and 11, then the date
     * from 1442 in mode 8, then in mode 0 the date from 1045 or else 1038. Otherwise the text is
     * hidden.
     */
    private void bindRemark(int position, ViewHolder holder, HoldRecord item) {
        if (useDetailText) {
            holder.dateText.setBackgroundColor(Color.WHITE);
            holder.dateText.setVisibility(View.VISIBLE);
            holder.dateText.setText(item.getExtraText());
        } else if (remarks.size() > 0 && !TextUtils.isEmpty(remarks.get(position))) {
            holder.dateText.setBackgroundColor(Color.WHITE);
            holder.dateText.setVisibility(View.VISIBLE);
            holder.dateText.setTextColor(textColor);
            holder.dateText.setText(remarks.get(position));
        } else if (mode == 3 || mode == 5 || mode == 11) {
            if (arrowResId > 0) {
                holder.dateText.setBackgroundResource(arrowResId);
            }
            holder.dateText.setVisibility(View.VISIBLE);
            holder.dateText.setText("");
        } else if (mode == 8) {
            holder.dateText.setVisibility(View.VISIBLE);
            holder.dateText.setText(formatDate(item.getData().get("1442")));
        } else if (mode == 0) {
            holder.dateText.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(item.getData().get("1045"))) {
                holder.dateText.setText(formatDate(item.getData().get("1045")));
            } else if (!TextUtils.isEmpty(item.getData().get("1038"))) {
                holder.dateText.setText(formatDate(item.getData().get("1038")));
            } else {
                holder.dateText.setVisibility(View.GONE);
            }
        } else {
            holder.dateText.setVisibility(View.GONE);
        }
        // Tapping the remark passes the bound record and the full column arrays to detailListener.
        holder.dateText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (detailListener != null) {
                    detailListener.onDetailClick(item, titles, keys);
                }
            }
        });
        if (useExtraFlag) {

        }
        // Without arrowResId the action image is hidden.
        if (arrowResId > 0) {
            holder.actionImage.setImageResource(arrowResId);
        } else {
            holder.actionImage.setVisibility(View.GONE);
        }
    }

    /**
     * Set this before rows bind; the layout is inflated for every row on every bind, and each
     * listed button id reports clicks through the listener.
     */
    public void setExpandLayout(int layoutId, OnExpandListener listener, int... buttonIds) {
        this.expandLayoutId = layoutId;
        this.expandListener = listener;
        this.expandButtonIds = buttonIds;
    }

    /**
     * Clears the frame and inflates a fresh view. Each button is wired to report the record and
     * the clicked id, then the view is added, and only after that is onExpandInflated called so
     * the caller can fill it.
     */
    private void inflateExpandContent(FrameLayout contentLayout, final HoldRecord item) {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLayout.removeAllViews();
        View contentView = inflater.inflate(expandLayoutId, null);

        for (int i : expandButtonIds) {
            contentView.findViewById(i).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (expandListener != null) {
                        expandListener.onExpandItemClick(item, view.getId());
                    }
                }
            });
        }
        contentLayout.addView(contentView, layoutParams);
        if (expandListener != null) {
            expandListener.onExpandInflated(contentView, item);
        }
    }

    /**
     * Lists every column, not just the display subset, one per line as "title:", a tab and the
     * value; blank values become "--".
     */
    private void showDetailDialog(int position) {
        Hashtable<String, String> record = items.get(position).getData();
        CommonDialog dialog = new CommonDialog();
        dialog.setMessage("详情");
        StringBuilder content = new StringBuilder();

        for (int i = 0; i < titles.length; ++i) {
            String label = titles[i] + ":";
            String value;
            if (!TextUtils.isEmpty(Functions.nonNull(record.get(keys[i])).trim())) {
                value = TradeSession.formatValue(keys[i], record.get(keys[i]));
            } else {
                value = "--";
            }

            content.append(label).append("\t").append(value).append("\n");
        }

        dialog.setContentText(content.toString());
        dialog.setCancelButton("确定", null);
        dialog.showDialog(activity);
    }

    /**
     * The popup table is built on the first call, with one row per title; later calls reuse it and
     * only refresh the values. A record with no data opens nothing.
     */
    private void showDetailPopWindow(int position) {
        Hashtable<String, String> recordTable = items.get(position).getData();
        if (recordTable != null && recordTable.size() > 0) {
            int count = titles.length;
            if (popWindow == null) {
                LinearLayout root = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.fund_detail_popwin, null);
                TableLayout tableLayout = (TableLayout) root.findViewById(R.id.auto_table);
                TableRow[] rows = new TableRow[count];
                CustomTextView[] titleViews = new CustomTextView[count];
                detailValueViews = new CustomTextView[count];

                int i;
                for (i = 0; i < titles.length; ++i) {
                    rows[i] = new TableRow(activity);
                    rows[i].setGravity(Gravity.CENTER);
                    titleViews[i] = new CustomTextView(activity);
                    titleViews[i].setWidth(0);
                    titleViews[i].setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0F));
                    titleViews[i].setTextColor(-10192715);
                    titleViews[i].setGravity(Gravity.LEFT);
                    titleViews[i].setPadding(50, 5, 10, 5);
                    rows[i].addView(titleViews[i]);
                    titleViews[i].setText(titles[i]);
                    detailValueViews[i] = new CustomTextView(activity);
                    detailValueViews[i].setWidth(0);
                    detailValueViews[i].setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0F));
                    detailValueViews[i].setTextColor(activity.getResources().getColor(R.color.black));
                    detailValueViews[i].setGravity(Gravity.LEFT);
                    detailValueViews[i].setPadding(50, 5, 50, 5);
                    rows[i].addView(detailValueViews[i]);
                    detailValueViews[i].setText("--");
                    tableLayout.addView(rows[i]);
                }

                popWindow = new SelfPopwindow(activity);
                popWindow.setBottomView(root);
                popWindow.setTitle("详情");
            }

            for (int i = 0; i < count; ++i) {
                if (!TextUtils.isEmpty(Functions.nonNull(recordTable.get(keys[i])).trim())) {
                    detailValueViews[i].setText(TradeSession.formatValue(keys[i], recordTable.get(keys[i])));
                } else {
                    detailValueViews[i].setText("--");
                }
            }

            // Toggles the popup against the activity's decor view, so a second tap can close it.
            popWindow.toggle(activity.getWindow().getDecorView());
        }
    }

    /**
     * Only eight-character strings are reformatted; other lengths, and strings that fail to parse,
     * come back unchanged after the stack trace is logged.
     */
    private String formatDate(String source) {
        if (source.length() == 8) {
            try {
                Date date = compactDateFormat.parse(source);
                source = dateFormat.format(date);
            } catch (ParseException parseException) {
                parseException.printStackTrace();
            }

        }
        return source;
    }

    /**
     * Caches a row's child views plus one title/value cell pair per display column.
     */
    static class ViewHolder {
        LinearLayout titleLayout;
        TextView nameText;
        TextView codeText;
        ImageView actionImage;
        TextView dateText;
        LinearLayout showLayout;
        LinearLayout showLayout1;
        LinearLayout showLayout2;
        LinearLayout goneLayout;
        LinearLayout goneLayout1;
        LinearLayout goneLayout2;
        TextView[] valueViews;
        TextView[] sourceViews;
        FrameLayout contentLayout;
        ImageView arrowImage;
    }
    /**
     * Toggles the expanded flag of the record at its position and updates the held views directly,
     * without notifying the adapter; getView restores the same state from the record later.
     */
    class ArrowClickListener implements View.OnClickListener {
        int position;
        InfoQueryAdapter.ViewHolder holder;
        public void onClick(View view) {
            if (items.get(position).isExpanded()) {
                holder.goneLayout.setVisibility(View.GONE);
                holder.contentLayout.setVisibility(View.GONE);
                holder.arrowImage.setImageResource(R.drawable.list_arrow_down_selector);
                items.get(position).setExpanded(false);
            } else {
                holder.goneLayout.setVisibility(View.VISIBLE);
                holder.contentLayout.setVisibility(View.VISIBLE);
                holder.arrowImage.setImageResource(R.drawable.list_arrow_up_selector);
                items.get(position).setExpanded(true);
            }
        }
    }

    /**
     * Called when a row's remark text is tapped, with the record and the full column arrays.
     */
    public interface OnDetailClickListener {
        void onDetailClick(HoldRecord item, String[] titles, String[] keys);
    }

    /**
     * onExpandInflated runs after each bind adds the expand view to the frame; onExpandItemClick
     * receives the record and the tapped button's view id.
     */
    public interface OnExpandListener {
        void onExpandInflated(View contentView, HoldRecord item);

        void onExpandItemClick(HoldRecord item, int id);
    }
}
