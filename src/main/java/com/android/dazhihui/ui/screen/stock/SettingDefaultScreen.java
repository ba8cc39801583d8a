/*
 * A settings screen for choosing a default page from five radio buttons and a begin and end time.
 * Values are loaded from the "DefaultScreen" SharedPreferences and written back only when the
 * header's save button is pressed. Each radio button maps to one code from 0x00000000 to
 * 0x40000000 in pageSwitchTag. The time pickers accept a new time only if begin stays strictly
 * earlier than end. Edits stay in fields until savePrefs, so leaving through back discards them.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.R;

/**
 * 默认页面设置界面
 *
 */
public class SettingDefaultScreen extends BaseActivity implements DzhHeader.HeaderCallback{

    private DzhHeader header;
    private RadioGroup screenGroup = null;// 页面
    private RelativeLayout beginLayout;// 起始时间
    private RelativeLayout endLayout;// 截止时间
    private TextView beginText;// 起始时间
    private TextView endText;// 截止时间

    /**
     * A single dialog serves both time rows; its title and time are reset before each show.
     */
    private TimePickerDialog2 timePicker = null;

    // 页面及时间设置
    private int pageSwitchTag = 0;
    /**
     * Stored as separate hour and minute values; loadPrefs replaces these zeros, defaulting to
     * 9:00 and 16:00.
     */
    private int beginHour = 0;
    private int beginMinute = 0;
    private int endHour = 0;
    private int endMinute = 0;
    //在SharedPreferences中存取内容。数据保存到文件"DefaultScreen.xml"中
    private SharedPreferences prefs = null;
    /**
     * Created on the first save and reused for later saves.
     */
    private SharedPreferences.Editor prefsEditor = null;

    @Override
    protected void init(Bundle savedInstanceState) {
        // loadPrefs must run before initViews, because initViews shows the times and checks the
        // radio button from the loaded fields.
        setContentView(R.layout.setting_default_page);
        // 恢复数据
        loadPrefs();
        initViews();
    }

    private void loadPrefs() {// 获得Share数据：页面设置，时间
        prefs = getSharedPreferences("DefaultScreen",
                Context.MODE_PRIVATE);
        // The default code 0x10000000 checks rbSelf when nothing has been stored.
        pageSwitchTag = prefs.getInt("Page_Switch_Tag", 0x10000000); // 无数据时默认自选
        beginHour = prefs.getInt("Begin_Hour_Tag", 9); //默认值：9
        beginMinute = prefs.getInt("Begin_Minute_Tag", 0); //默认值：0
        endHour = prefs.getInt("End_Hour_Tag", 16);
        endMinute = prefs.getInt("End_Minute_Tag", 0);
    }

    private void initViews() {
        header = (DzhHeader) findViewById(R.id.customHeader);
        header.setup(this, this);
        screenGroup = (RadioGroup) findViewById(R.id.rgScreen);
        beginLayout = (RelativeLayout) findViewById(R.id.rl_begintime);
        endLayout = (RelativeLayout) findViewById(R.id.rl_endtime);
        beginText = (TextView) findViewById(R.id.tv_begintime);
        endText = (TextView) findViewById(R.id.tv_endtime);
        timePicker = new TimePickerDialog2(this);
        showTime(beginText, beginHour, beginMinute);// 设置显示
        showTime(endText, endHour, endMinute);

        // 单选组件响应
        screenGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A checked id not listed here leaves pageSwitchTag unchanged.
                if (checkedId == R.id.rbHome) {
                    pageSwitchTag = 0x00000000;
                } else if (checkedId == R.id.rbSelf) {
                    pageSwitchTag = 0x10000000;
                } else if (checkedId == R.id.rbMarket) {
                    pageSwitchTag = 0x20000000;
                } else if (checkedId == R.id.rbInfo) {
                    pageSwitchTag = 0x30000000;
                } else if (checkedId == R.id.rbTrade) {
                    pageSwitchTag = 0x40000000;
                }
            }
        });

        // 选中默认值
        switch (pageSwitchTag) {
            // The listener is already set, so check() fires it and writes the same code back. A
            // stored value outside the five codes leaves no button checked.
            case 0x00000000:
                screenGroup.check(R.id.rbHome);
                break;
            case 0x10000000:
                screenGroup.check(R.id.rbSelf);
                break;
            case 0x20000000:
                screenGroup.check(R.id.rbMarket);
                break;
            case 0x30000000:
                screenGroup.check(R.id.rbInfo);
                break;
            case 0x40000000:
                screenGroup.check(R.id.rbTrade);
                break;
        }

        // 设置响应时间
        // 起始时间
        beginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timePicker.setTitle("起始时间");
                timePicker.setTime(beginHour, beginMinute);
                timePicker.show(new TimePickerDialog2.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(int hour, int minute) {
                        // 若开始时间早于结束时间
                        if (isTimeBefore(hour, minute, endHour, endMinute)) {
                            // Equal times are rejected; for example, a begin time of 16:00 against
                            // an end of 16:00 shows the toast and keeps the old begin time.
                            beginHour = hour;// 开始时间
                            beginMinute = minute;
                            showTime(beginText, beginHour, beginMinute);
                        } else {
                            showToast("起始时间必须在截止时间在之前");
                        }
                    }
                });
            }
        });
        // 截止时间
        endLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timePicker.setTitle("截止时间");
                timePicker.setTime(endHour, endMinute);
                timePicker.show(new TimePickerDialog2.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(int hour, int minute) {
                        // 若开始时间早于结束时间
                        if (isTimeBefore(beginHour, beginMinute, hour, minute)) {
                            // The check reuses isTimeBefore with the current begin time, so the
                            // end must be strictly later; with begin 9:00, an end of 9:00 is
                            // rejected.
                            endHour = hour;// 截止时间
                            endMinute = minute;
                            showTime(endText, endHour, endMinute);
                        } else {
                            showToast("截止时间必须在起始时间之后");
                        }
                    }
                });
            }
        });
    }

    // 将配置存储到本地
    private void savePrefs() {
        // 第一次保存则获取配置文件编辑器
        if (prefsEditor == null) {
            prefsEditor = prefs.edit();
        }
        prefsEditor.putInt("Page_Switch_Tag", pageSwitchTag);
        prefsEditor.putInt("Begin_Hour_Tag", beginHour);
        prefsEditor.putInt("Begin_Minute_Tag", beginMinute);
        prefsEditor.putInt("End_Hour_Tag", endHour);
        prefsEditor.putInt("End_Minute_Tag", endMinute);
        // The toast below is shown whatever commit returns.
        prefsEditor.commit();
        showToast("保存成功");
    }

    public void showToast(String str) {
        Toast toast = Toast.makeText(this, str,
                Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private boolean isTimeBefore(int beginHour, int beginMinute, int endHour,
                                 int endMinute) {
        // For example, 9:30 gives 570 and 16:00 gives 960, so 570 < 960 returns true.
        int beginInMinute = beginHour * 60 + beginMinute;// 将小时转分钟
        int endInMinute = endHour * 60 + endMinute;
        if (beginInMinute < endInMinute) {
            return true;
        } else {
            return false;
        }
    }

    // 显示时间，分钟不足两位时补0
    private void showTime(TextView v, int hour, int minute) {
        // Only minutes are padded, so 9 and 5 display as "9:05" and 16 and 0 as "16:00".
        v.setText(hour + ":"
                + (minute < 10 ? "0" + minute : minute));
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig headerConfig) {
        headerConfig.style = 16680;// 标识
        headerConfig.rightText = "保存";// 按钮文字
        headerConfig.title = getString(R.string.SystemSettingMenu_DefaultScreen);// 标题
        headerConfig.listener = new DzhHeader.OnHeaderItemListener() {// 标题栏按钮点击监听
            @Override
            public boolean onHeaderButtonClick(View v) {
                // The button's tag must be an Integer. Tag 0 closes the screen without saving, tag
                // 3 saves, and other tags do nothing but still return true.
                switch ((Integer) v.getTag()) {
                    case 0:// 后退
                        finish();
                        break;
                    case 3:// 保存
                        savePrefs();
                        break;
                }
                return true;
            }
        };
    }

    @Override
    public void setHeader(DzhHeader header) {

    }

    @Override
    protected void applyTheme(ScreenState screen) {
        super.applyTheme(screen);
        header.refresh();
    }

}
