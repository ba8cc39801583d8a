/*
 * Hosts one list fragment chosen by the intent's "screenType" extra. A value of 0 adds a
 * NewsListFragment built from the "type", "url" and "name" extras, 1 adds a BulletinListFragment,
 * and any other value adds none. The header takes its title from "name" and its style from the
 * same choice. Its buttons close the screen, reload the news list or open stock search.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.R;

public class MoreNewsListScreen extends BaseActivity {

    private String title;
    private int type;
    private int screenType;
    private String url;
    private DzhHeader header;
    private BulletinListFragment bulletinFragment;
    private NewsListFragment newsFragment;

    @Override
    public void init(Bundle savedInstanceState) {
        //这里要对intent进行获取和判断是从那个界面传回来的
        setContentView(R.layout.more_news_list_layout);
        Intent intent = getIntent();
        title = intent.getStringExtra("name");
        // The defaults are type 1 and screenType 0, so an intent without these extras shows the
        // news list.
        type = intent.getIntExtra("type", 1);
        screenType = intent.getIntExtra("screenType", 0);
        url = intent.getStringExtra("url");
        header = (DzhHeader) findViewById(R.id.customHeader);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // 根据条件显示Fragment
        if (screenType == 0) {//新闻界面
            // Fragment添加数据
            newsFragment = NewsListFragment.newInstance(type, url, title, false);
            // The news fragment receives the header instance found above, which is set up only
            // after this transaction.
            newsFragment.setHeader(header);
            ft.add(R.id.myFragment, newsFragment);
        } else if (screenType == 1) {//公告界面
            bulletinFragment = new BulletinListFragment();
            ft.add(R.id.myFragment, bulletinFragment);
        }
        // The transaction is committed with no fragment when screenType is neither 0 nor 1.
        ft.commit();
        // 标题设置
        header.setup(this, new DzhHeader.HeaderCallback() {

            @Override
            public void setHeader(DzhHeader header) {
            }

            @Override
            public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
                if (screenType == 0) {
                    config.style = 8744;
                } else if (screenType == 1) {
                    config.style = 8232;
                }
                config.title = title;
                config.rightIcon = context.getResources().getDrawable(
                        R.drawable.icon_refresh);
                config.listener = new DzhHeader.OnHeaderItemListener() {

                    @Override
                    public boolean onHeaderButtonClick(View v) {
                        // Tag 0 closes the screen, tag 2 reloads and tag 3 opens
                        // SearchStockScreen. Every tag, handled or not, returns true.
                        switch ((Integer) v.getTag()) {
                            case 0:
                                finish();
                                break;
                            case 2:// 刷新
                                refresh();
                                break;
                            case 3:
                                Intent it = new Intent(getApplicationContext(),
                                        SearchStockScreen.class);
                                startActivity(it);
                                break;
                        }
                        return true;
                    }
                };
            }
        });
    }

    /**
     * 刷新
     */
    private void refresh() {
        // Asks the news fragment to fetch its data again.
        newsFragment.refreshData();
    }

    /**
     * 界面状态变化时更新标题栏
     **/
    @Override
    protected void applyTheme(ScreenState state) {
        super.applyTheme(state);
        // Runs after the base class applies the new state, so the header redraws with it.
        header.refresh();
    }
}
