/*
 * Builds and drives an in-app custom keyboard for EditText fields and hands view loading and
 * sizing to KeyboardService. A manager comes from builder() and can take listeners.
 * bindingKeyboard maps a type constant to a keyboard XML, picks a header, and hooks focus and
 * click on the field. Focus gain loads the layout and shows it; focus loss schedules a delayed
 * close guarded by a focus counter. Key presses reach OnKeyboardActionListener, which lets an
 * interceptor consume them or else edits the text at the cursor or switches layouts through a
 * KeyboSwitchSet, then reports the produced string.
 */
package com.android.thinkive.framework.keyboard2;

import com.android.jalvirex.framework.keyboard2.Key;
import com.android.jalvirex.framework.keyboard2.KeyContentView;
import com.android.jalvirex.framework.keyboard2.KeyboSwitchSet;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.keyboard.KeyboardManager;
import com.android.jalvirex.framework.keyboard.KeyboardTools;
import com.android.thinkive.framework.keyboard2.header.BaseKeyHeader;
import com.android.thinkive.framework.keyboard2.header.ComKeyboardHeader;
import com.android.thinkive.framework.keyboard2.header.IOSKeyboardHeader;
import com.android.thinkive.framework.keyboard2.header.WarnKeyboardHeader;
import com.android.thinkive.framework.util.NotchScreenUtil;
import com.android.thinkive.framework.util.ScreenUtil;

import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 前端键盘辅助类
 */
public class TkKeyboardManager {
    /** 数字键盘 */
    public static final short KEYBOARD_TYPE_DIGITAL = 3;
    /** 随机数字键盘 */
    public static final short KEYBOARD_TYPE_RANDOM_DIGITAL = 4;
    /** 英文键盘 */
    public static final short KEYBOARD_TYPE_ENGLISH = 1;
    /** 股票键盘 */
    public static final short KEYBOARD_TYPE_STOCK = 2;
    /** 通用随机键盘 */
    public static final short KEYBOARD_TYPE_RANDOM_COMMON = 5;
    /**
     * getKeyboardXml maps this type to the merchandise layout.
     */
    public static final short KEYBOARD_TYPE_MERCHANDISE = 6;
    /** 通用键盘 */
    public static final short KEYBOARD_TYPE_COMMON = 7;
    /**
     * getKeyboardXml maps this to the third-board layout, which the default switch set groups with
     * the stock and common layouts.
     */
    public static final short KEYBOARD_TYPE_THIRD_BOARD = 8;

    /** 苹果数字键盘 */
    public static final short KEYBOARD_TYPE_IOS_DIGITAL = 10;
    /** 苹果随机数字键盘 */
    public static final short KEYBOARD_TYPE_IOS_DIGITAL_RANDOM = 11;
    /** 苹果英文键盘 */
    public static final short KEYBOARD_TYPE_IOS_ALPHABET = 12;
    /** 苹果符号数字键盘 */
    public static final short KEYBOARD_TYPE_IOS_SIGN_DIGITAL = 13;
    /** 苹果符号键盘 */
    public static final short KEYBOARD_TYPE_IOS_SIGN = 14;

    /** 股票键盘 */
    public static final short KEYBOARD_TYPE_TF_STOCK = 21;
    /** 登录密码键盘 */
    public static final short KEYBOARD_TYPE_TF_DIGITAL_LOGIN = 20;
    /** 数字键盘 */
    public static final short KEYBOARD_TYPE_TF_DIGITAL_NUMBER = 23;
    /** 数字金额键盘 */
    public static final short KEYBOARD_TYPE_TF_DIGITAL_PRICE = 22;
    /** 字母数字键盘 */
    public static final short KEYBOARD_TYPE_TF_ALPHABET = 24;
    /** 字母数字符号键盘 */
    public static final short KEYBOARD_TYPE_TF_SIGN_DIGITAL = 25;
    /** 符号键盘 */
    public static final short KEYBOARD_TYPE_TF_SIGN = 26;

    /** 期货-英文键盘 */
    public static final short KEYBOARD_TYPE_QH_ENGLISH = 40;
    /** 期货-数字键盘 */
    public static final short KEYBOARD_TYPE_QH_DIGITAL = 41;
    /**
     * getKeyboardXml maps this to the futures sign layout, the third tab (index 2) of the
     * ComKeyboardHeader.
     */
    public static final short KEYBOARD_TYPE_HQ_SIGN = 42;

    /**
     * getKeyboardXml has no case for this value, so its default branch returns 30 unchanged and
     * that number is used as the layout id.
     */
    public static final short KEYBOARD_TYPE_THIRD_BOARD_688X = 30;
    /**
     * 外部键盘顶部额外自定义布局的高度
     */
    private int externalHeight;
    /**
     * 系统键盘是否已加载
     */
    private boolean hasLoadSystemKeyboard;
    /**
     * focus数量
     */
    private int hasFocusNum = 0;
    /**
     * 点击顶部显示用户键盘时为true，点击顶部切换到系统键盘时为false
     */
    private boolean hasClickShowUserKeyboard = true;

    /**
     * 定时器。
     */
    private Timer mTimer;
    /**
     * Decor view that the current global layout listener is registered on, kept so
     * creatExternalHeaderView can unregister the old listener before adding a new one.
     */
    private View mGlobalLayoutView;
    /**
     * Listener created by creatExternalHeaderView that switches the top strip between
     * custom-keyboard and system-keyboard states.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;
    /**
     * Reassigned from KeyboardService.getKeyboardService in the binding methods and in show();
     * getConfigHeader and the strip helpers read it, so it must be set before they run.
     */
    private KeyboardService keyBoardService;
    private Context mContext;

    /**
     * Consulted before every key press; returning true from it skips the built-in handling and the
     * results listener.
     */
    private OnKeyCodeInterceptor mOnKeyCodeInterceptor;
    /**
     * Receives each handled key's tag and the string it produced, which is empty for control keys.
     */
    private OnKeyboardResultsListener mOnKeyboardResultsListener;
    /**
     * Notified on focus gain, focus loss and clicks on a bound field, together with the header in
     * use.
     */
    private OnFocusChangeListener onFocusChangeListener;


    /**
     * Instances are created only through builder().
     */
    private TkKeyboardManager(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * 创建者
     */
    public static TkKeyboardManager builder(Context mContext) {
        // Returns a new manager on every call, so the focus counter, timer and listeners belong to
        // that instance.
        return new TkKeyboardManager(mContext);
    }

    /**
     * Forwards the flag to the KeyboardService and returns this for chaining.
     */
    public TkKeyboardManager initBlackSkinEnable(boolean isBlackSkinEnable) {
        KeyboardService.getKeyboardService(mContext).initBlackSkinEnable(isBlackSkinEnable);
        return this;
    }

    /**
     * Binds with the header chosen by getConfigHeader, no switch set and no options, so focus gain
     * falls back to getConfigKeyboSwitchSet and no top strip is shown.
     */
    public final TkKeyboardManager bindingKeyboard(EditText editText, int keyBoardType) {
        int keyboardXml = getKeyboardXml(keyBoardType);
        // Must come before getConfigHeader, which reads keyBoardService.isBlackSkin() when it
        // builds futures and warn headers.
        keyBoardService = KeyboardService.getKeyboardService(mContext);
        bindingKeyboard(editText, keyboardXml, getConfigHeader(keyboardXml), null, null);
        return this;
    }

    /**
     * Same as the two-argument overload, but passes options through so show() can add the top
     * strip when hasTopSwitchSysKeyboard is set.
     */
    public final TkKeyboardManager bindingKeyboard(EditText editText, int keyBoardType, KeyBoardOptions options) {
        int keyboardXml = getKeyboardXml(keyBoardType);
        keyBoardService = KeyboardService.getKeyboardService(mContext);
        bindingKeyboard(editText, keyboardXml, getConfigHeader(keyboardXml), null, options);
        return this;
    }

    /**
     * @param editText    框对象
     * @param keyboXml    键盘xml
     * @param headView    键盘头部定制
     * @param switchSet   切换设置
     * @param keyBoOption 键盘显示配置
     */
    public final TkKeyboardManager bindingKeyboard(EditText editText, final int keyboXml, BaseKeyHeader headView, KeyboSwitchSet switchSet, final KeyBoardOptions keyBoOption) {
        //1.EditText 禁止选择时弹出系统键盘
        setSystemKeyboardFocusEnable(editText, false);
        //2.获取键盘 service
        keyBoardService = KeyboardService.getKeyboardService(mContext);
        //3.绑定键盘拦截
        if (editText != null) {
            // Captured by the focus listener; a null value is replaced by the default rule table
            // each time focus is gained.
            final KeyboSwitchSet keyboSwitchSet = switchSet;
            // Replaces any focus listener already on the field; the layout is loaded on every
            // focus gain, not once at bind time.
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        int xmlId = keyboXml;
                        // For a tabbed futures header the current tab overrides the bound layout,
                        // so refocusing reopens the tab last picked: index 0 gives English, 1
                        // digital, 2 sign, and any other index keeps keyboXml.
                        if (headView != null && (headView instanceof ComKeyboardHeader)) {
                            ComKeyboardHeader comKeyboardHeader = (ComKeyboardHeader) headView;
                            if (comKeyboardHeader.getCurrentIndex() == 0) {
                                xmlId = R.xml.tk_framework_keyboard_type_qh_english;
                            } else if (comKeyboardHeader.getCurrentIndex() == 1) {
                                xmlId = R.xml.tk_framework_type_qh_digital;
                            } else if (comKeyboardHeader.getCurrentIndex() == 2) {
                                xmlId = R.xml.tk_framework_type_qh_sign;
                            }
                        }
                        // Loading comes first; the key listener and hide button are then wired on
                        // the service's current content and header views.
                        keyBoardService.initLoadKeboard(editText, headView, xmlId);
                        // The action listener gets the bound keyboXml, not the tab-adjusted xmlId,
                        // so switch lookups always start from the originally bound layout.
                        keyBoardService.getContentView().setOnKeyClickListener(new OnKeyboardActionListener(editText, keyboXml, keyboSwitchSet == null ? getConfigKeyboSwitchSet() : keyboSwitchSet));
                        // The header may have no hide button; then the keyboard closes through
                        // focus loss, close keys or an outside call to close().
                        View hiddenViewID = keyBoardService.getHeaderView().findViewById(R.id.tk_keyboard_hide_btn);
                        if (hiddenViewID != null) {
                            hiddenViewID.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    close();
                                }
                            });
                        }
                        // The keyboard is shown only after its listeners are in place.
                        show(keyBoOption);
                        // When focus moves between two bound fields, the loss on one and the gain
                        // on the other both happen before the 120 ms check, so the count returns
                        // to 1 and the keyboard stays open.
                        hasFocusNum++;
                    } else {
                        // The decrement alone does not close anything; closing waits for the timer
                        // check.
                        hasFocusNum--;
                        timerCheckFocusNumClose();
                    }
                    // Called for both gain and loss, after the keyboard has been shown or the
                    // close check scheduled.
                    if (onFocusChangeListener != null) {
                        onFocusChangeListener.onFocusChange(v, hasFocus, headView);
                    }
                }
            });
            // A field that keeps focus after the hide button closed the keyboard gets no new focus
            // event, so a click on it shows the keyboard again.
            editText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editText.hasFocus()) {
                        show(keyBoOption);
                        if (onFocusChangeListener != null) {
                            onFocusChangeListener.onFocusChange(v, true, headView);
                        }
                    }
                }
            });
        }
        // 没有输入框时直接加载并显示键盘
        else {
            // With no field the keyboard is loaded and shown at once; keys still reach the results
            // listener, but nothing is inserted because start stays -1.
            int xmlId = keyboXml;
            if (headView != null && (headView instanceof ComKeyboardHeader)) {
                ComKeyboardHeader comKeyboardHeader = (ComKeyboardHeader) headView;
                if (comKeyboardHeader.getCurrentIndex() == 0) {
                    xmlId = R.xml.tk_framework_keyboard_type_qh_english;
                } else if (comKeyboardHeader.getCurrentIndex() == 1) {
                    xmlId = R.xml.tk_framework_type_qh_digital;
                } else if (comKeyboardHeader.getCurrentIndex() == 2) {
                    xmlId = R.xml.tk_framework_type_qh_sign;
                }
            }
            keyBoardService.initLoadKeboard(null, headView, xmlId);
            keyBoardService.getContentView().setOnKeyClickListener(new OnKeyboardActionListener(null, keyboXml, switchSet == null ? getConfigKeyboSwitchSet() : switchSet));
            View hiddenViewID = keyBoardService.getHeaderView().findViewById(R.id.tk_keyboard_hide_btn);
            if (hiddenViewID != null) {
                hiddenViewID.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        close();
                    }
                });
            }
            show(keyBoOption);
            if (onFocusChangeListener != null) {
                // There is no field to report, so the listener gets a fresh placeholder View.
                onFocusChangeListener.onFocusChange(new View(mContext), true, headView);
            }
        }
        return this;
    }

    /**
     * Translates type constants into R.xml ids. Values without a case, such as the TF constants 20
     * to 26 or an R.xml id passed directly, come back unchanged.
     */
    private int getKeyboardXml(int keyboType) {
        int xmlId = keyboType;
        switch (keyboType) {
            case KEYBOARD_TYPE_DIGITAL:  //数字
                xmlId = R.xml.tk_framework_keyboard_type_digital;
                break;
            case KEYBOARD_TYPE_RANDOM_DIGITAL: //随机数字
                xmlId = R.xml.tk_framework_keyboard_type_random_digital;
                break;
            case KEYBOARD_TYPE_ENGLISH: //英文
                xmlId = R.xml.tk_framework_keyboard_type_english;
                break;
            case KEYBOARD_TYPE_STOCK: //股票
                xmlId = R.xml.tk_framework_keyboard_type_stock;
                break;
            case KEYBOARD_TYPE_RANDOM_COMMON: //通用随机
                xmlId = R.xml.tk_framework_keyboard_type_random_common;
                break;
            case KEYBOARD_TYPE_MERCHANDISE:
                xmlId = R.xml.tk_framework_keyboard_type_merchandise;
                break;
            case KEYBOARD_TYPE_COMMON: //通用
                xmlId = R.xml.tk_framework_keyboard_type_common;
                break;
            case KEYBOARD_TYPE_IOS_DIGITAL://苹果数字键盘
                xmlId = R.xml.tk_framework_keyboard_type_ios_digital;
                break;
            case KEYBOARD_TYPE_IOS_DIGITAL_RANDOM://苹果随机数字键盘
                xmlId = R.xml.tk_framework_keyboard_type_ios_digital_random;
                break;
            case KEYBOARD_TYPE_IOS_ALPHABET://苹果英文键盘
                xmlId = R.xml.tk_framework_keyboard_type_ios_alphabet;
                break;
            case KEYBOARD_TYPE_IOS_SIGN_DIGITAL://苹果符号数字键盘
                xmlId = R.xml.tk_framework_keyboard_type_ios_sign_digital;
                break;
            case KEYBOARD_TYPE_IOS_SIGN://苹果符号键盘
                xmlId = R.xml.tk_framework_keyboard_type_ios_sign;
                break;
            case KEYBOARD_TYPE_THIRD_BOARD:
                xmlId = R.xml.tk_framework_keyboard_type_third_board;
                break;
            case KEYBOARD_TYPE_QH_ENGLISH://期货英文键盘
                xmlId = R.xml.tk_framework_keyboard_type_qh_english;
                break;
            case KEYBOARD_TYPE_QH_DIGITAL://期货数字键盘
                xmlId = R.xml.tk_framework_type_qh_digital;
                break;
            case KEYBOARD_TYPE_HQ_SIGN://期货符号键盘
                xmlId = R.xml.tk_framework_type_qh_sign;
                break;
            // Unmatched values fall through so xmlId keeps the value passed in.
            default:
                break;
        }
        return xmlId;
    }

    /**
     * 键盘焦点多控制
     */
    private void timerCheckFocusNumClose() {
        // Only the latest focus loss keeps a pending check; earlier timers are cancelled so rapid
        // losses collapse into one check.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        // The TimerTask runs on the Timer's own thread, so close(), which changes views, is posted
        // to the initializer's Handler.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Read 120 ms after the loss; a gain in that window brings the count back above
                // zero and cancels the close.
                if (hasFocusNum == 0) {
                    JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            close();
                        }
                    });
                }
            }
        }, 120);

    }

    /**
     * 设置开启关闭系统键盘
     */
    private void setSystemKeyboardFocusEnable(EditText editText, boolean enableFocus) {
        // Calls EditText.setShowSoftInputOnFocus through reflection so focusing the field does not
        // raise the system keyboard. Any failure, including a null editText throwing inside the
        // try, is printed and ignored.
        Method setShowSoftInputOnFocus;
        try {
            setShowSoftInputOnFocus = editText.getClass().getMethod("setShowSoftInputOnFocus", boolean.class);
            setShowSoftInputOnFocus.setAccessible(true);
            setShowSoftInputOnFocus.invoke(editText, enableFocus);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭系统键盘
     */
    public void closeSystemKeyBoard() {
        // Works on the activity reported as current; with no activity nothing is hidden and the
        // flag is left as it was.
        Activity topActivity = JalvirexInitializer.getInstance().getCurActivity();
        if (topActivity != null) {
            InputMethodManager inputManager = (InputMethodManager) topActivity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                // Hides the system keyboard using the decor view's window token, with no flags.
                inputManager.hideSoftInputFromWindow(topActivity.getWindow().getDecorView().getWindowToken(),
                        0);

            }
            // Reset here; showSystemKeyboard sets it back to true 500 ms after asking for the
            // system keyboard.
            hasLoadSystemKeyboard = false;
        }
    }

    /**
     * 特例：在键盘切换类型 动态处理
     */
    private KeyboSwitchSet getConfigKeyboSwitchSet() {
        // Each rule pairs a group of source layouts and a key tag with target layouts;
        // diyKeyboardSwitch asks the set for a target given the bound source layout, the id the
        // key reports and the tag. Tag -7 appears in two rules with different source groups, so
        // the source decides which rule applies.
        KeyboSwitchSet keyboSwitchSet = KeyboSwitchSet.creat();
        //苹果键盘问题处理
        keyboSwitchSet.setSwitchAction(new int[]{R.xml.tk_framework_keyboard_type_ios_digital, R.xml.tk_framework_keyboard_type_ios_digital_random}, -19,
                new int[]{R.xml.tk_framework_keyboard_type_ios_alphabet});
        //苹果键盘问题处理
        keyboSwitchSet.setSwitchAction(new int[]{R.xml.tk_framework_keyboard_type_ios_alphabet, R.xml.tk_framework_keyboard_type_ios_sign}, -1,
                new int[]{R.xml.tk_framework_keyboard_type_ios_sign_digital});
        //苹果键盘问题处理
        keyboSwitchSet.setSwitchAction(new int[]{R.xml.tk_framework_keyboard_type_ios_alphabet, R.xml.tk_framework_keyboard_type_ios_sign_digital, R.xml.tk_framework_keyboard_type_ios_sign}, -15,
                new int[]{R.xml.tk_framework_keyboard_type_ios_digital, R.xml.tk_framework_keyboard_type_ios_digital_random});
        //苹果键盘问题处理
        keyboSwitchSet.setSwitchAction(new int[]{R.xml.tk_framework_keyboard_type_ios_sign_digital, R.xml.tk_framework_keyboard_type_ios_sign}, -7,
                new int[]{R.xml.tk_framework_keyboard_type_ios_alphabet});
        //苹果键盘问题处理
        keyboSwitchSet.setSwitchAction(new int[]{R.xml.tk_framework_keyboard_type_ios_sign_digital}, -17,
                new int[]{R.xml.tk_framework_keyboard_type_ios_sign});
        //常用键盘切换
        keyboSwitchSet.setSwitchAction(new int[]{R.xml.tk_framework_keyboard_type_stock, R.xml.tk_framework_keyboard_type_random_common,
                        R.xml.tk_framework_keyboard_type_common, R.xml.tk_framework_keyboard_type_third_board}, -7,
                new int[]{R.xml.tk_framework_keyboard_type_english});
        // From the English layout, tag -1 leads back to one of four layouts; choosing among them
        // is left to KeyboSwitchSet.getSwitchToXmlId.
        keyboSwitchSet.setSwitchAction(new int[]{R.xml.tk_framework_keyboard_type_english}, -1,
                new int[]{R.xml.tk_framework_keyboard_type_stock, R.xml.tk_framework_keyboard_type_random_common, R.xml.tk_framework_keyboard_type_common, R.xml.tk_framework_keyboard_type_third_board});
        // The table is rebuilt on every call, so each focus gain without an explicit switch set
        // gets a new instance.
        return keyboSwitchSet;
    }

    /**
     * topView 布局定制
     */
    private BaseKeyHeader getConfigHeader(int keyboXml) {
        // Futures layouts get a tabbed header preselected to match, the warn layout gets a warn
        // header, and the iOS layouts get a header only when an icon or title is configured; any
        // other layout gets null.
        BaseKeyHeader headView = null;
        if (keyboXml == R.xml.tk_framework_type_qh_sign || keyboXml == R.xml.tk_framework_type_qh_digital || keyboXml == R.xml.tk_framework_keyboard_type_qh_english) {
            ComKeyboardHeader comKeyboardHeader = new ComKeyboardHeader(mContext);
            headView = comKeyboardHeader;
            comKeyboardHeader.setBlackSkinEnable(keyBoardService.isBlackSkin());
            if (keyboXml == R.xml.tk_framework_keyboard_type_qh_english) {
                // Runs before setOnClickListener below, so any callback from clickItem cannot
                // reach switchKeyboard yet.
                comKeyboardHeader.clickItem(0);
            } else if (keyboXml == R.xml.tk_framework_type_qh_digital) {
                comKeyboardHeader.clickItem(1);
            } else if (keyboXml == R.xml.tk_framework_type_qh_sign) {
                comKeyboardHeader.clickItem(2);
            }
            // A tab tap switches the service to that layout; the tab index is also read on the
            // next focus gain to pick the layout.
            comKeyboardHeader.setOnClickListener(new ComKeyboardHeader.OnClickListener() {
                @Override
                public void onClick(int i) {
                    switch (i) {
                        case 0: //期货英
                            switchKeyboard(R.xml.tk_framework_keyboard_type_qh_english);
                            break;
                        case 1://期货数
                            switchKeyboard(R.xml.tk_framework_type_qh_digital);
                            break;
                        case 2://期货符号
                            switchKeyboard(R.xml.tk_framework_type_qh_sign);
                            break;
                    }

                }
            });

        } else if (keyboXml == R.xml.tk_framework_keyboard_warn_set) {
            // No type constant maps to the warn layout, so this branch is reached only when a
            // caller passes its R.xml id directly.
            WarnKeyboardHeader warn = new WarnKeyboardHeader(mContext);
            headView = warn;
            warn.setBlackSkinEnable(keyBoardService.isBlackSkin());
        } else if (keyboXml == R.xml.tk_framework_keyboard_type_ios_alphabet
                || keyboXml == R.xml.tk_framework_keyboard_type_ios_digital
                || keyboXml == R.xml.tk_framework_keyboard_type_ios_digital_random
                || keyboXml == R.xml.tk_framework_keyboard_type_ios_sign
                || keyboXml == R.xml.tk_framework_keyboard_type_ios_sign_digital) {
            String title = mContext.getResources().getString(R.string.tk_ios_keyboard_title);
            // The header is added when either the configured icon or the title string is
            // non-empty; otherwise the iOS layouts show with no header.
            if (!TextUtils.isEmpty(KeyboardManager.getConfig_iOSKeyboardIcon()) || !TextUtils.isEmpty(title)) {
                headView = new IOSKeyboardHeader(mContext);
            }
        }
        return headView;
    }


    /**
     * 显示键盘
     */
    public void show() {
        // Without options the top strip is removed, if present.
        show(null);
    }

    /**
     * 显示键盘
     */
    public void show(KeyBoardOptions keyBoOption) {
        //关闭系统键盘
        closeSystemKeyBoard();
        //禁止系统键盘弹出事件
        KeyboardService.hasShowUserKeyBoard = true;
        // Fetched again so show() also works when called on a manager that never bound a field;
        // removeExternalHeaderView below needs keyBoardService.
        keyBoardService = KeyboardService.getKeyboardService(mContext);
        //显示
        keyBoardService.getKeyboardRoot().setVisibility(View.VISIBLE);
        keyBoardService.getHeaderView().setVisibility(View.VISIBLE);
        keyBoardService.getContentView().setVisibility(View.VISIBLE);
        // The keyboard root is moved into the content frame of whichever activity is current at
        // each show.
        ViewGroup viewGroup = (ViewGroup) JalvirexInitializer.getInstance().getCurActivity().getWindow().getDecorView().findViewById(android.R.id.content);
        ViewGroup parent = (ViewGroup) keyBoardService.getKeyboardRoot().getParent();
        // A view can have only one parent, so the root is detached from any earlier container
        // before being added here.
        if (parent != null) {
            parent.removeView(keyBoardService.getKeyboardRoot());
        }
        viewGroup.removeView(keyBoardService.getKeyboardRoot());
        // addView appends the root as the last child, so it draws above the activity's content.
        viewGroup.addView(keyBoardService.getKeyboardRoot());
        //创建视图
        if (keyBoOption != null && keyBoOption.hasTopSwitchSysKeyboard) {
            //初始化显示用户键盘去掉自定义布局
            removeExternalHeaderView();
            // The old strip is removed first so repeated shows never stack strips; the new one
            // goes at index 0, above the header.
            ViewGroup externalView = creatExternalHeaderView(keyBoOption);
            keyBoardService.getKeyboardParent().addView(externalView, 0);
        } else {
            // Without the option any strip left from an earlier show is dropped.
            removeExternalHeaderView();
        }
    }

    /**
     * 关闭键盘
     */
    public void close() {
        // Hides the root but leaves it attached; the hide button, close keys and the focus-loss
        // timer all end here.
        KeyboardService keyboardService = KeyboardService.getKeyboardService(mContext);
        keyboardService.getKeyboardRoot().setVisibility(View.GONE);
        KeyboardService.hasShowUserKeyBoard = false;
    }

    /**
     * 外部布局高度
     */
    public int getExternalHeaderHeight() {
        // Set when the strip is created; 0 until creatExternalHeaderView has run at least once.
        return externalHeight;
    }

    /**
     * 隐藏外部布局
     */
    private void removeExternalHeaderView() {
        // Only index 0 is checked because that is where show() inserts the strip, identified by
        // its tag string.
        View externalHeaderView = keyBoardService.getKeyboardParent().getChildAt(0);
        if (externalHeaderView.getTag() instanceof String && "externalHeaderView".equals(externalHeaderView.getTag())) {
            keyBoardService.getKeyboardParent().removeViewAt(0);
        }
    }

    /**
     * 获取当前外部布局
     */
    private ViewGroup getCurrentExternalHeaderView() {
        // Returns null when index 0 is not the strip; the layout listener then does nothing.
        ViewGroup externalHeaderView = (ViewGroup) keyBoardService.getKeyboardParent().getChildAt(0);
        if (externalHeaderView.getTag() instanceof String && "externalHeaderView".equals(externalHeaderView.getTag())) {
            return externalHeaderView;
        }
        return null;
    }

    /**
     * 创建外部布局
     */
    private ViewGroup creatExternalHeaderView(final KeyBoardOptions keyBoOption) {
        // The strip height is 45 dp converted to pixels; the same value is added to the keyboard
        // parent's height in both listener branches.
        externalHeight = (int) ScreenUtil.dpToPx(mContext, 45);
        FrameLayout frameLayout = new FrameLayout(mContext);
        frameLayout.setTag("externalHeaderView");
        TextView textView = new TextView(mContext);
        // The label fills the strip's width and height, with 15 dp of left padding.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, externalHeight);
        textView.setPadding((int) ScreenUtil.dpToPx(mContext, 15), 0, 0, 0);
        textView.setLayoutParams(params);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        frameLayout.addView(textView);
        final View view = JalvirexInitializer.getInstance().getCurActivity().getWindow().getDecorView();
        // Each call makes a new listener, so the previous one is unregistered to keep at most one
        // per manager on the decor view.
        if (mGlobalLayoutListener != null && mGlobalLayoutView != null) {
            mGlobalLayoutView.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
        }
        mGlobalLayoutView = view;
        mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Activity activity = JalvirexInitializer.getInstance().getCurActivity();
                // Element [1] of the notch dimensions is used as the notch height.
                int notchHeight = NotchScreenUtil.getNotchDimensionPixelSize(activity)[1];
                int systemKeyBoardHeight = KeyboardTools.getSystemKeyboardHeight(activity);
                int systemKeyBoardDiffHeight = notchHeight + systemKeyBoardHeight;
                // A positive system keyboard height means the system keyboard is up: custom keys
                // are hidden and the strip turns grey with a label whose tap returns to the custom
                // keyboard.
                if (systemKeyBoardHeight > 0) {
                    //当系统高度不为0时，设置背景显示系统键盘
                    ViewGroup externalHeaderView = getCurrentExternalHeaderView();
                    if (externalHeaderView != null) {
                        externalHeaderView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hasClickShowUserKeyboard = true;
                                show(keyBoOption);
                            }
                        });
                        // INVISIBLE rather than GONE keeps the header and keys in the layout while
                        // they are not drawn.
                        keyBoardService.getHeaderView().setVisibility(View.INVISIBLE);
                        keyBoardService.getContentView().setVisibility(View.INVISIBLE);
                        externalHeaderView.setBackgroundColor(0xff666666);
                        TextView textView = (TextView) externalHeaderView.getChildAt(0);
                        textView.setTextColor(Color.WHITE);
                        textView.setText(TEXT_TRANS_VIEW_SYSTEM);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) keyBoardService.getKeyboardParent().getLayoutParams();
                        //系统键盘高度 + notch高度(不是全面屏0) + 低于用户键盘的布局高度
                        int layoutHeight = systemKeyBoardDiffHeight + externalHeight;
                        // Example: system keyboard 800 px, notch 80 px and a 135 px strip give a
                        // parent height of 1015 px, so the strip sits just above the system
                        // keyboard.
                        params.height = layoutHeight;
                        keyBoardService.getKeyboardParent().setLayoutParams(params);
                        // Cleared while the system keyboard is up; show() sets it again when the
                        // strip is tapped.
                        KeyboardService.hasShowUserKeyBoard = false;
                    }
                } else {
                    //当系统高度为0时，设置背景显示用户定义键盘
                    ViewGroup externalHeaderView = getCurrentExternalHeaderView();
                    if (externalHeaderView != null) {
                        externalHeaderView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hasClickShowUserKeyboard = false;
                                showSystemKeyboard();
                            }
                        });
                        keyBoardService.getHeaderView().setVisibility(View.VISIBLE);
                        keyBoardService.getContentView().setVisibility(View.VISIBLE);
                        externalHeaderView.setBackgroundColor(0xffffffff);
                        TextView textView = (TextView) externalHeaderView.getChildAt(0);
                        textView.setTextColor(Color.BLACK);
                        textView.setText(TEXT_TRANS_VIEW_FRAMEWORK);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) keyBoardService.getKeyboardParent().getLayoutParams();
                        // The parent is sized to the service's keyboard height plus the strip,
                        // e.g. 600 + 135 = 735 px.
                        int layoutHeight = keyBoardService.getKeyboardHeight() + externalHeight;
                        params.height = layoutHeight;
                        keyBoardService.getKeyboardParent().setLayoutParams(params);
                    }
                }
            }
        };
        // The listener runs on every layout pass of the decor view, so the strip state is
        // recomputed whenever the system keyboard appears or disappears.
        view.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
        return frameLayout;
    }

    /**
     * Label shown while the system keyboard is up; tapping the strip then shows the custom
     * keyboard.
     */
    private static final String TEXT_TRANS_VIEW_SYSTEM = "<股票输入";
    /**
     * Label shown while the custom keyboard is up; tapping the strip then asks for the system
     * keyboard.
     */
    private static final String TEXT_TRANS_VIEW_FRAMEWORK = "<中文输入";

    /**
     * 显示系统键盘
     */
    public void showSystemKeyboard() {
        //显示按键
        if (KeyboardService.getKeyboardService(mContext).getCurrentEditText() != null) {
            // Nothing happens unless the service has a current EditText to aim the system keyboard
            // at.
            InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                // SHOW_FORCED is used because the bound field had soft input on focus turned off
                // by setSystemKeyboardFocusEnable.
                inputMethodManager.showSoftInput(KeyboardService.getKeyboardService(mContext).getCurrentEditText(), InputMethodManager.SHOW_FORCED);
                // The flag is set 500 ms later rather than at once, even though showSoftInput
                // returns immediately.
                JalvirexInitializer.getInstance().getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hasLoadSystemKeyboard = true;
                    }
                }, 500);

            }
        }
    }

    /**
     * Listeners are read when events fire, so they may be set before or after bindingKeyboard;
     * each setter returns this.
     */
    public TkKeyboardManager setOnFocusChangeListener(OnFocusChangeListener onFocusChangeListener) {
        this.onFocusChangeListener = onFocusChangeListener;
        return this;
    }

    public TkKeyboardManager setOnKeyCodeInterceptor(OnKeyCodeInterceptor onKeyCodeInterceptor) {
        this.mOnKeyCodeInterceptor = onKeyCodeInterceptor;
        return this;
    }

    public TkKeyboardManager setOnKeyboardResultsListener(OnKeyboardResultsListener onKeyboardResultsListener) {
        this.mOnKeyboardResultsListener = onKeyboardResultsListener;
        return this;
    }

    /**
     * One instance is created per focus gain or unbound load, tied to that field, the bound layout
     * id and the switch rules.
     */
    private class OnKeyboardActionListener implements OnClickKeyListener {
        private EditText editText;
        private int keySrcXmlId;
        private KeyboSwitchSet keyboSwitchSet;

        public OnKeyboardActionListener(EditText editText, int keySrcXmlId, KeyboSwitchSet keyboSwitchSet) {
            this.editText = editText;
            this.keySrcXmlId = keySrcXmlId;
            this.keyboSwitchSet = keyboSwitchSet;
        }

        /**
         * Reads the text and selection at the moment of the press; with no field, editable stays
         * null and start and end stay -1.
         */
        @Override
        public void onKeyEvent(int switchKeyboXmlId, int tag) {
            Editable editable = null;
            int start = -1;
            int end = -1;
            if (editText != null) {
                editable = editText.getText();
                start = editText.getSelectionStart();
                end = editText.getSelectionEnd();
            }
            // A true return from the interceptor consumes the key, so neither the built-in
            // handling nor the results listener runs.
            if (mOnKeyCodeInterceptor == null || !mOnKeyCodeInterceptor.onKeyInterceptor(switchKeyboXmlId, tag, editable, start, end)) {
                String keyStr = keyEventHandler(switchKeyboXmlId, tag, editable, start, end);
                if (mOnKeyboardResultsListener != null) {
                    // Reported even when nothing was inserted, e.g. with no field bound.
                    mOnKeyboardResultsListener.onKeyboardResults(tag, keyStr);
                }
            }

        }

        /**
         * Negative tags are control or shortcut keys; any other tag is cast to a char, so tag 49
         * gives "1". Non-empty results are inserted at the selection start.
         */
        private String keyEventHandler(int switchKeyboXmlId, int tag, Editable editable, int start, int end) {
            String keyStr = "";
            if (tag == (-26)) {
                keyStr = ".";
            } else if (tag == (-4) || tag == (-3)) {
                close();
            } else if (tag == (-5)) {
                // Deletes the one character before the selection start and ignores the end, so a
                // selected range is not removed: "1234" with the cursor at 2 becomes "134".
                if (editable != null && editable.length() > 0) {
                    if (start > 0) {
                        editable.delete(start - 1, start);
                    }
                }
            } else if (tag == (-2)) {
                if (editable != null) {
                    editable.clear();
                }
            } else if (tag == (-8)) {
                // Tags -8 and -9 move the cursor one position left or right, bounded by the text's
                // start and end.
                if (editText != null && start > 0) {
                    editText.setSelection(start - 1);
                }
            } else if (tag == (-9)) {
                if (editText != null && editable != null && start < editable.length()) {
                    editText.setSelection(start + 1);
                }
            } else if (tag == (-6)) {
                // Delegated to the service's switchKeyDxXie with no text produced.
                keyBoardService.switchKeyDxXie();
            } else if (tag == (-7) || tag == (-17) || tag == (-1) || tag == (-15) || tag == (-19)) {
                // These tags are the ones used in the switch rules, and the lookup starts from the
                // bound layout id.
                diyKeyboardSwitch(keySrcXmlId, switchKeyboXmlId, tag);
            } else if (tag == (-21)) {
                // Tags -21 to -25 and -27 insert fixed digit strings instead of single characters.
                keyStr = "600";
            } else if (tag == (-22)) {
                keyStr = "601";
            } else if (tag == (-23)) {
                keyStr = "000";
            } else if (tag == (-24)) {
                keyStr = "002";
            } else if (tag == (-25)) {
                keyStr = "300";
            } else if (tag == (-27)) {
                keyStr = "00";
            } else if (tag == (-14)) {
                // Tags -14 to -11 produce their own decimal text, e.g. -12 gives "-12", which is
                // then inserted like any other string.
                keyStr = "-14";
            } else if (tag == (-13)) {
                keyStr = "-13";
            } else if (tag == (-12)) {
                keyStr = "-12";
            } else if (tag == (-11)) {
                keyStr = "-11";
            } else if (tag == (-10000)) {//不产生输入
            } else {
                // Tag -10000 is skipped just above and yields an empty string; every remaining tag
                // becomes a one-character string.
                Character ch = (char) tag;
                keyStr = Character.toString(ch);
            }
            if (!TextUtils.isEmpty(keyStr)) {
                // Inserted at the selection start without replacing a selection: "12" with the
                // cursor at 2 and tag -21 gives "12600". start is -1 when there is no field.
                if (editable != null && start >= 0) {
                    editable.insert(start, keyStr);
                }
            }
            // Returned whether or not it was inserted, so the results listener sees it either way.
            return keyStr;

        }

        /**
         * 自定义键盘切换
         */
        private boolean diyKeyboardSwitch(int srcId, int keyboXmlId, int tag) {
            // Switches only when the rule table returns a positive id and reports true; with no
            // table or no match it returns false and the layout stays.
            if (keyboSwitchSet != null) {
                int switchId = keyboSwitchSet.getSwitchToXmlId(srcId, keyboXmlId, tag);
                if (switchId > 0) {
                    switchKeyboard(switchId);
                    return true;
                }
            }
            return false;
        }

    }

    /**
     * Used by the futures header tabs and by switch rules; the service does the actual layout
     * change.
     */
    public void switchKeyboard(int keyboXmlId) {
        KeyboardService keyboardService = KeyboardService.getKeyboardService(mContext);
        keyboardService.switchKeyboard(keyboXmlId);
    }
}
