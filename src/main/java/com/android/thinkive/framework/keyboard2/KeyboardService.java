/*
 * Builds and holds a single shared soft-keyboard view tree: a root layout inflated from a layout
 * resource, holding a header slot followed by a key content area. Callers get the instance from
 * getKeyboardService and call initLoadKeboard first with the target EditText, an optional header
 * and a keyboard XML resource. That call installs the header, then switchKeyboard parses the XML
 * into positioned, colored Key views for the content view, and finally resets the parent height to
 * content plus header height. The XML pass also rewrites shared fields (background color, content
 * height, random flag) that later calls read. switchKeyDxXie flips letter keys between cases in
 * place on the current key list.
 */
package com.android.thinkive.framework.keyboard2;

import com.android.jalvirex.framework.keyboard2.Key;
import com.android.jalvirex.framework.keyboard2.KeyContentView;
import com.android.jalvirex.framework.keyboard2.KeyboSwitchSet;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.dazhihui.R;
import com.android.thinkive.framework.keyboard2.header.BaseKeyHeader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class KeyboardService {

    public static boolean hasShowUserKeyBoard=false;
    // 是否启用键盘随机排列
    private boolean isRandomKeyboard = false;

    /**
     * volatile is needed for the double-checked locking in getKeyboardService, so another thread
     * never sees a partly built instance.
     */
    private static volatile KeyboardService mKeyboardService;
    private Context context;
    private RelativeLayout keyboardRoot;
    private LinearLayout keyboardParent;
    private int keyboardBgColor;
    private ViewGroup keyBoardHeaderView;
    private BaseKeyHeader curkeyHeader;
    private KeyContentView keyContentView;
    private List<Key> currentKeyList;
    private EditText currentEditText;
    /**
     * Screen size is read once in the constructor; contentHeight is rewritten by every parse from
     * the Keyboard tag and is 0 until the first parse.
     */
    private int screenWidth;
    private int screenHeight;
    private int contentHeight;

    /**
     * Private so only getKeyboardService builds the instance; the whole view tree is created here,
     * before any keyboard XML is loaded.
     */
    private KeyboardService(Context context) {
        this.context = context;

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        // 创建键盘
        creatKeyboard();
    }

    /**
     * 获取设备单例
     * 
     * @param context
     * @return
     */
    public static KeyboardService getKeyboardService(Context context) {
        // The first unsynchronized check skips locking once the instance exists; the second, under
        // the lock, stops two threads from both constructing it. Only the first call's context is
        // kept, and later contexts are ignored.
        if (mKeyboardService == null) {
            synchronized (KeyboardService.class) {
                if (mKeyboardService == null) {
                    mKeyboardService = new KeyboardService(context);
                }
            }
        }
        return mKeyboardService;
    }

    private boolean isBlackSkin;
    private KeyboardBlackSkin keyboardBlackSkin;

    /**
     * 开启黑色主题，如果有其他主题，请按自己情况写代码实现设置主题
     * 
     * @param isBlackSkin
     */
    public void initBlackSkinEnable(boolean isBlackSkin) {
        // Must be set before switchKeyboard, because the parser reads keyboardBlackSkin colors
        // whenever this flag is true. The skin object is created once and kept even if the flag is
        // later turned off.
        this.isBlackSkin = isBlackSkin;
        if (isBlackSkin && keyboardBlackSkin == null) {
            keyboardBlackSkin = new KeyboardBlackSkin();
        }
    }

    /**
     * 判断是否黑暗主题
     * 
     * @return
     */
    public boolean isBlackSkin() {
        return isBlackSkin;
    }

    /**
     * 创建键盘
     */
    private void creatKeyboard() {
        // Guard keeps the view tree built only once per instance.
        if (keyboardRoot == null) {
            // 背景全布局
            keyboardRoot = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.tk_keyboard2_parent, null);

            // 键盘父布局
            keyboardParent = (LinearLayout) keyboardRoot.findViewById(R.id.ll_keyboard_root);

            // 键盘header背景
            keyBoardHeaderView = new FrameLayout(context);
            // The header container is added before the content view, so it always comes first in
            // keyboardParent's child order.
            keyBoardHeaderView.setId(R.id.id_keyboard_header); // 键盘头部View，父布局中定义的View
            keyBoardHeaderView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            keyboardParent.addView(keyBoardHeaderView);

            // 创建键盘键值区
            View keyboardContent = creatContentView();
            if (null != keyboardContent) {
                keyboardParent.addView(keyboardContent);
            }
        }
    }

    /**
     * 创建键盘键值区
     * 
     * @return
     */
    private View creatContentView() {
        // Created lazily once, so repeated calls hand back the same content view.
        if (keyContentView == null) {
            keyContentView = new KeyContentView(this.context);
        }
        return keyContentView;
    }

    /**
     * 加载键盘xml
     * 
     * @param keyboardXmlId
     */
    public void switchKeyboard(int keyboardXmlId) {
        //大小写状态切换
        isLowerCaseState = true;

        // Parsing has to come first: it sets contentHeight and keyboardBgColor from the Keyboard
        // tag, which the next lines pass on. The case state was reset to lower just above because
        // freshly parsed keys carry their XML labels.
        currentKeyList = parserKeyXml(keyboardXmlId);

        // 设置内容区域高度
        keyContentView.setSpaceHeight(contentHeight);
        
        //给键盘容器添加键
        keyContentView.addKeys(currentKeyList,isRandomKeyboard);

        // 设置键盘背景颜色
        keyboardParent.setBackgroundColor(keyboardBgColor);
    }

    /**
     * 初始化加载（必须先调用）
     * 
     * @param editText
     * @param keyHeader
     * @param keyboardXmlId
     */
    public void initLoadKeboard(EditText editText, BaseKeyHeader keyHeader, int keyboardXmlId) {

        // Both references are replaced on every call, so getCurrentEditText and getKeyboardHeight
        // follow the latest call.
        this.currentEditText = editText;
        this.curkeyHeader = keyHeader;

        // 设置键盘头部
        if (this.curkeyHeader != null && this.curkeyHeader.getView() != null) {
            // 先移除之前的view并回收
            ViewGroup preParent = (ViewGroup) this.curkeyHeader.getView().getParent();
            // The header view may still sit in a parent from an earlier call. Android refuses to
            // add a view that already has a parent, so that parent is emptied first. This removes
            // all of its children, not only the header.
            if (preParent != null) {
                preParent.removeAllViewsInLayout();
            }
            keyBoardHeaderView.removeAllViews();

            // 再添加新的view
            keyBoardHeaderView.addView(this.curkeyHeader.getView());
        } else {
            // With no header, or a header without a view, the slot is emptied so no earlier header
            // stays visible.
            keyBoardHeaderView.removeAllViews();
        }

        // 加载键盘xml
        switchKeyboard(keyboardXmlId);
        
        // 重新设置键盘高度
        RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) getKeyboardParent().getLayoutParams();
        // Set after switchKeyboard because contentHeight is only known after parsing. The cast
        // assumes keyboardParent sits inside a RelativeLayout, as in the inflated parent layout.
        mParams.height = getKeyboardHeight();
        getKeyboardParent().setLayoutParams(mParams);
    }

    public EditText getCurrentEditText() {
        return currentEditText;
    }

    public View getKeyboardRoot() {
        return keyboardRoot;
    }

    public ViewGroup getKeyboardParent() {
        return keyboardParent;
    }

    public KeyContentView getContentView() {
        return keyContentView;
    }

    public View getHeaderView() {
        return keyBoardHeaderView;
    }

    public int getKeyboardHeight() {
        int keyboradHeight = 0;
        // 当前键盘高度=键值区高度+headerView高度
        keyboradHeight = contentHeight + (null == curkeyHeader ? 0 : curkeyHeader.getHeight());
        return keyboradHeight;
    }

    /**
     * 解析xml
     * 
     * @param keyCurrentXmlId
     * @return
     */
    private List<Key> parserKeyXml(int keyCurrentXmlId) {
        //解析xml返回Keys
        List<Key> keylist = new ArrayList<Key>();
        // Walks the XML's start tags in order. Keyboard sets keyboard-wide values. Row starts a
        // new horizontal row. Col switches to stacking keys vertically. Key builds one Key view.
        // Values from the last Keyboard, Row or Col tag become defaults for the Keys after it, so
        // tag order matters.
        Resources res = this.context.getResources();
        XmlResourceParser parser = res.getXml(keyCurrentXmlId);
        
        int keypadding;// 矩阵键单个键盘内容(text or drawable)与按键背景之间的间距
        int keypaddingBottom;// 矩阵键单个键盘内容(text or drawable)与按键背景之间的间距
        int keypaddingTop;// 矩阵键单个键盘内容(text or drawable)与按键背景之间的间距
        int keypaddingLeft;// 矩阵键单个键盘内容(text or drawable)与按键背景之间的间距
        int keypaddingRight;// 矩阵键单个键盘内容(text or drawable)与按键背景之间的间距
        Drawable keyIcon; // 矩阵键单个键Icon
        ColorStateList keyTextColor;//矩阵键单个键字体颜色
        int keyTextSize;// 矩阵键单个键字体大小
        boolean isBold;// 矩阵键单个键字体加粗否
        int keyWidth;// 矩阵键单个键对应宽度
        int keyHeight;// 矩阵键单个键对应高度
        boolean keyStatePressed;// 矩阵键单个键是否响应Touch监听事件（点击事件）
        boolean keyStateClickEnable;// 矩阵键单个键是否响应Touch监听事件（点击事件）
        boolean roundEnable = false;// 是否要矩阵键的首(行首)、尾(行尾)矩阵键设置定制的圆角背景
        int codes;// 矩阵键单个键的功能标识码
        String keyLabel;// 矩阵键单个键的功能名称(此处需要配合下面codes，来处理功能标识码以及功能名称错乱的bug)

        int pre_X = 0;// -> 前一个矩阵键的布局的X轴位置
        int pre_Y = 0;// -> 前一个矩阵键的布局的Y轴位置
        int current_row = -1;// -> 当前所处第几行
        int current_col = -1;// -> 当前所处第几列
        // On a 1080-pixel-wide screen each key defaults to 216 pixels. The row height here uses
        // the previous contentHeight and is recomputed once the Keyboard tag is read.
        int defaultRowWidth = screenWidth / 5;// 默认行情下矩阵键盘每个键盘所占的宽度
        int defaultRowHeight = (contentHeight / 4);// 默认行情下矩阵键盘每行高度

        int colWidth = 0;// 列情下矩阵键盘每个键盘所占的宽度
        int colHeight = 0;// 列情下矩阵键盘每个键盘所占的高度
        int colPressedBackgroundColor = -1;// 列情下矩阵键盘给当前这列deface的按键设置特定的按下时的背景色,默认为灰色
        int colBackgroundColor = -1;// 列情下矩阵键盘给当前这列deface的按键设置特定的没有按下时的背景色

        boolean bInColumnMode = false;// 矩阵键盘按列排版

        try {
            int XmlEventType;
            // Only START_TAG events are handled and end tags are ignored, so a Col section stays
            // in effect until the next Row tag.
            while ((XmlEventType = parser.next()) != XmlResourceParser.END_DOCUMENT) {// START_DOCUMENT：定位到XML文件的开头,END_DOCUMENT：定位到XML文件的末尾
                if (XmlEventType == XmlResourceParser.START_TAG) {// START_TAG：定位到Tag的开头
                    String xmlTagName = parser.getName();// 获取首次进入xml标签
                    if ("Keyboard".equals(xmlTagName)) {
                        TypedArray array = res.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.Tk_Keyboard);
                        keyboardBgColor = array.getColor(R.styleable.Tk_Keyboard_tk_keyboardBgColor, 0xFFAAAAAA);
                        // A dark skin overrides whatever background color the XML gave.
                        keyboardBgColor = isBlackSkin ? Color.parseColor(keyboardBlackSkin.getKeyboardBgColor()) : keyboardBgColor;
                        // A dimension is used as pixels and a fraction is taken of the screen
                        // height; otherwise a quarter of the screen is used. Screen height 2000
                        // with 40% gives 800, and with no attribute it gives 500.
                        contentHeight = getDimensionOrFraction(array, R.styleable.Tk_Keyboard_tk_keyboardHeight, screenHeight, (screenHeight / 4));
                        // Rows default to a quarter of the content area: content 800 gives rows of
                        // 200.
                        defaultRowHeight = (contentHeight / 4);
                        roundEnable = array.getBoolean(R.styleable.Tk_Keyboard_tk_keyroundEnable, true);
                        //开启键盘随机排列
                        isRandomKeyboard = array.getBoolean(R.styleable.Tk_Keyboard_tk_keyrandomEnable, false);
                        array.recycle();
                    } else if ("Col".equals(xmlTagName)) {// 开启列情布局
                        TypedArray array = res.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.Tk_Keyboard_Row);
                        // colWidth also offsets every later row key to the right (see the x
                        // calculation below), not only the column keys.
                        colWidth = getDimensionOrFraction(array, R.styleable.Tk_Keyboard_Row_tk_keyCellWidth, screenWidth, defaultRowWidth);
                        colHeight = getDimensionOrFraction(array, R.styleable.Tk_Keyboard_Row_tk_keyCellHeight, contentHeight, defaultRowHeight);
                        colPressedBackgroundColor = array.getColor(R.styleable.Tk_Keyboard_Row_tk_keyPressedBgColor, Color.parseColor("#ffcccccc"));
                        colBackgroundColor = array.getColor(R.styleable.Tk_Keyboard_Row_tk_keyBgColor, Color.parseColor("#ffffffff"));
                        array.recycle();
                        // Keys after this tag are stacked vertically at x 0 until a Row tag turns
                        // this off.
                        bInColumnMode = true;
                    } else if ("Row".equals(xmlTagName)) {
                        bInColumnMode = false;
                        TypedArray array = res.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.Tk_Keyboard_Row);
                        // Saved before this row's own height is read, so the y advance below uses
                        // the height in force before this row.
                        int prevRowHeight = defaultRowHeight;
                        // An unset width or height keeps the value from the previous Row, so row
                        // sizes carry forward through the document.
                        defaultRowWidth = getDimensionOrFraction(array, R.styleable.Tk_Keyboard_Row_tk_keyCellWidth, screenWidth, defaultRowWidth);
                        defaultRowHeight = getDimensionOrFraction(array, R.styleable.Tk_Keyboard_Row_tk_keyCellHeight, contentHeight, defaultRowHeight);
                        // Unlike the sizes, unset colors fall back to gray pressed and white
                        // normal on every Row, not to the previous row's colors.
                        colPressedBackgroundColor = array.getColor(R.styleable.Tk_Keyboard_Row_tk_keyPressedBgColor, Color.parseColor("#ffcccccc"));
                        colBackgroundColor = array.getColor(R.styleable.Tk_Keyboard_Row_tk_keyBgColor, Color.parseColor("#ffffffff"));
                        array.recycle();
                        // 用tag标识来控制记住当前所处第几行以及每行高度(叠加高度值)
                        ++current_row;
                        // Each row's keys are laid out from the left edge again.
                        pre_X = 0;// 换行后X轴归0
                        // The first row stays at y 0. Each later row moves down by the previous
                        // row's height. With heights of 100, rows sit at y 0, 100 and
                        // 200.
                        if (current_row >= 1) {
                            pre_Y += prevRowHeight;
                        }
                    } else if ("Key".equals(xmlTagName)) {
                        TypedArray array = res.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.Tk_Keyboard_Row);
                        // Per-key colors fall back to the colors of the current Row or Col.
                        int tKeyPressedBgColor = array.getColor(R.styleable.Tk_Keyboard_Row_tk_keyPressedBgColor, colPressedBackgroundColor);
                        int tKeyBgColor = array.getColor(R.styleable.Tk_Keyboard_Row_tk_keyBgColor, colBackgroundColor);
                        
                        //黑色皮肤处理
                        tKeyBgColor =  isBlackSkin ? (tKeyBgColor == Color.parseColor("#ffffffff")? Color.parseColor(keyboardBlackSkin.getKeyNormalBgColor()) :Color.parseColor(keyboardBlackSkin.getNotPressedStateBgColor())) : tKeyBgColor;
                        keyStatePressed = array.getBoolean(R.styleable.Tk_Keyboard_Row_tk_statePressed, true);
                        keyStateClickEnable = array.getBoolean(R.styleable.Tk_Keyboard_Row_tk_stateClickEnable, true);
                        // Keys without tk_codes get -10000.
                        codes = array.getInt(R.styleable.Tk_Keyboard_Row_tk_codes, -10000);
                        keyLabel = array.getString(R.styleable.Tk_Keyboard_Row_tk_keyLabel);
                        keyIcon = array.getDrawable(R.styleable.Tk_Keyboard_Row_tk_keyIcon);
                        // Same rules as the other sizes: a fraction is of the screen width, so 50%
                        // on 1080 gives 540. Without the attribute the key takes the column or row
                        // default, depending on the mode.
                        keyWidth = getDimensionOrFraction(array, R.styleable.Tk_Keyboard_Row_tk_keyCellWidth, screenWidth,
                                ((bInColumnMode) ? colWidth : defaultRowWidth));
                        keyHeight = getDimensionOrFraction(array, R.styleable.Tk_Keyboard_Row_tk_keyCellHeight, contentHeight,
                                ((bInColumnMode) ? colHeight : defaultRowHeight));
                        // Each side falls back to the shared tk_padding, and then to 0.
                        keypadding = array.getDimensionPixelOffset(R.styleable.Tk_Keyboard_Row_tk_padding, 0);
                        keypaddingLeft = array.getDimensionPixelOffset(R.styleable.Tk_Keyboard_Row_tk_paddingLeft, keypadding);
                        keypaddingTop = array.getDimensionPixelOffset(R.styleable.Tk_Keyboard_Row_tk_paddingTop, keypadding);
                        keypaddingRight = array.getDimensionPixelOffset(R.styleable.Tk_Keyboard_Row_tk_paddingRight, keypadding);
                        keypaddingBottom = array.getDimensionPixelOffset(R.styleable.Tk_Keyboard_Row_tk_paddingBottom, keypadding);
                        // A zero left padding triggers a second read with getDimensionPixelSize,
                        // which rounds instead of truncating and turns any non-zero size into at
                        // least one pixel, so tiny paddings are not lost.
                        if (keypaddingLeft == 0) {
                            keypadding = array.getDimensionPixelSize(R.styleable.Tk_Keyboard_Row_tk_padding, 0);
                            keypaddingLeft = array.getDimensionPixelSize(R.styleable.Tk_Keyboard_Row_tk_paddingLeft, keypadding);
                            keypaddingTop = array.getDimensionPixelSize(R.styleable.Tk_Keyboard_Row_tk_paddingTop, keypadding);
                            keypaddingRight = array.getDimensionPixelSize(R.styleable.Tk_Keyboard_Row_tk_paddingRight, keypadding);
                            keypaddingBottom = array.getDimensionPixelSize(R.styleable.Tk_Keyboard_Row_tk_paddingBottom, keypadding);
                        }
                        keyTextColor = array.getColorStateList(R.styleable.Tk_Keyboard_Row_tk_keyTextColor);
                        // Text size is 0 when the attribute is missing.
                        keyTextSize = array.getDimensionPixelOffset(R.styleable.Tk_Keyboard_Row_tk_keyTextSize, 0);
                        isBold = array.getBoolean(R.styleable.Tk_Keyboard_Row_tk_keyTextBold, false);
                        array.recycle();

                        // 键值
                        Key key = new Key(this.context);
                        // Each key records which keyboard XML produced it.
                        key.keyCurrentXmlId = keyCurrentXmlId;
                        key.roundEnable = roundEnable;

                        // 设置功能类型
                        key.codes = codes;

                        // 设置标签内容
                        key.keyLabel = keyLabel;

                        // 设置字体颜色
                        key.setTextColor(keyTextColor);

                        // 设置大小
                        key.setTextSize(keyTextSize);
                        key.setTextBold(isBold);

                        key.keyIcon = keyIcon;

                        // 设置是否响应点击事件
                        key.setEnabled(keyStatePressed);
                        // Enabled and clickable come from two separate attributes, and both
                        // default to true.
                        key.setClickEnable(keyStateClickEnable);

                        // 设置普通状态背景颜色
                        key.keyBackgroundColor = tKeyBgColor;
                        
                        // 设置按下背景颜色
                        key.keyPressedBackgroundColor = isBlackSkin ? Color.parseColor(keyboardBlackSkin.getKeyPressedBgColor()) : tKeyPressedBgColor;

                        // 键盘布局
                        KeyLayoutParams mLayoutParam = new KeyLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        mLayoutParam.paddingLeft = keypaddingLeft;
                        mLayoutParam.paddingTop = keypaddingTop;
                        mLayoutParam.paddingRight = keypaddingRight;
                        mLayoutParam.paddingBottom = keypaddingBottom;
                        mLayoutParam.cellWidth = keyWidth;
                        mLayoutParam.cellHeight = keyHeight;
                        // The view fills its cell minus padding: a 216-pixel cell with 4 pixels on
                        // each side gives a width of 208.
                        mLayoutParam.width = mLayoutParam.cellWidth - mLayoutParam.paddingLeft - mLayoutParam.paddingRight;
                        mLayoutParam.height = mLayoutParam.cellHeight - mLayoutParam.paddingTop - mLayoutParam.paddingBottom;

                        // current_col is never reset, so in column mode the index runs across
                        // every column key in the document, and key y values keep growing by
                        // colHeight.
                        if (bInColumnMode) {
                            ++current_col;
                            mLayoutParam.x = 0;
                            mLayoutParam.y = current_col * colHeight;
                        } else {
                            // Row keys start after the column width: with colWidth 216 and
                            // 216-pixel keys, x is 216, 432, 648. With no Col tag, colWidth is 0
                            // and the first key sits at 0.
                            mLayoutParam.x = (colWidth + pre_X);
                            pre_X += mLayoutParam.cellWidth;
                            mLayoutParam.y = pre_Y;
                        }
                        // KeyLayoutParams carries the cell position and padding for KeyContentView
                        // to place the key.
                        key.setLayoutParams(mLayoutParam);

                        // 最后把所有矩阵键添加到全局数组里
                        keylist.add(key);
                    }
                }
            }

        } catch (XmlPullParserException e) {
            // On a parse or read error the keys built so far are still returned. The parser is
            // closed in finally either way.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            parser.close();
        }
        return keylist;
    }

    /**
     * Reads the raw value first. A dimension becomes a pixel offset, and a fraction is resolved
     * against base and rounded, so 25% of 1080 gives 270. Any other type, or a missing attribute,
     * gives defValue.
     */
    private static int getDimensionOrFraction(TypedArray a, int index, int base, int defValue) {
        TypedValue value = a.peekValue(index);
        if (value != null) {
            if (value.type == TypedValue.TYPE_DIMENSION) {
                return a.getDimensionPixelOffset(index, defValue);
            } else if (value.type == TypedValue.TYPE_FRACTION) {
                return Math.round(a.getFraction(index, base, base, defValue));
            }
        }
        return defValue;
    }

    /**
     * 是否包含于咱们的大小写范围
     * 
     * @param str
     * @return
     */
    private final boolean isword(String str) {
        String wordstr = "abcdefghijklmnopqrstuvwxyz";
        // A substring test: any single letter of either case passes, but so does a run of
        // consecutive letters such as "abc", and the empty string. The length check in
        // switchKeyDxXie limits it to single letters.
        if (wordstr.indexOf(str.toLowerCase()) > -1) {
            return true;
        }
        return false;
    }

    /**
     * Reset to true by each switchKeyboard call.
     */
    private boolean isLowerCaseState = true;// 默认小写状态

    /**
     * 大小写切换
     */
    public void switchKeyDxXie() {
        // Does nothing until a keyboard has been loaded.
        if (currentKeyList != null) {
            isLowerCaseState = !isLowerCaseState;
            // 32 is the gap between 'A' (65) and 'a' (97) in ASCII.
            int limit = 32;
            for (Key mKeyItem : currentKeyList) {
                //给转换大小写按键键换icon
                if(mKeyItem.codes==-6){
                    // The key with code -6 gets the icon for the case just switched to.
                    mKeyItem.setKeyIcon(isLowerCaseState ? R.drawable.btn_keyboard_ios_shift_upper_case : R.drawable.btn_keyboard_ios_shift_lower_case);
                }
                
                if (mKeyItem.keyLabel != null && isword(mKeyItem.keyLabel)) {
                    // always keep the keylable's length is 1!!!
                    if (mKeyItem.keyLabel.length() != 1) {
                        continue;
                    }
                    // Label and code change together, so a key whose code is outside the letter
                    // ranges keeps its label. Switching to lower turns 'A' with code 65 into 'a'
                    // with code 97.
                    if (mKeyItem.codes >= (int) ('A') && mKeyItem.codes <= (int) ('Z') && isLowerCaseState) {
                        mKeyItem.keyLabel = mKeyItem.keyLabel.toLowerCase();
                        mKeyItem.codes += limit;
                    } else if (mKeyItem.codes >= (int) ('a') && mKeyItem.codes <= (int) ('z') && !isLowerCaseState) {
                        mKeyItem.keyLabel = mKeyItem.keyLabel.toUpperCase();
                        mKeyItem.codes -= limit;
                    }
                    // Redraws the key so the new label shows.
                    mKeyItem.invalidate();
                }
            }
        }
    }

}
