/*
 * Starts an asynchronous branch-list load as soon as the screen initializes and listens on its
 * emitter. On a non-null result it starts the picker with the list plus a copy of this screen's
 * extras, then finishes itself. On a null result, a network error or a timeout it stays open and
 * shows a message or error prompt instead.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.content.Intent;
import android.os.Bundle;

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.ui.delegate.model.async.AsyncLoader;
import com.android.dazhihui.ui.delegate.model.async.Emitter;
import com.android.dazhihui.ui.delegate.model.async.LoaderRegistry;
import com.android.dazhihui.ui.delegate.screen.newTrade.RegionLoader;
import com.android.dazhihui.ui.delegate.screen.newTrade.RegionTableSM;
import com.android.dazhihui.ui.delegate.screen.newTrade.region.RegionInfo;

/**
 * Branch choice of the trade login without a session (legacy handshake): the branch list is
 * loaded here (10004, RegionLoader) and shown by the same picker as the session mode,
 * RegionTableSM, which receives it as "Regions" with this screen's extras.
 */
public class RegionTable extends DelegateBaseActivity {
    private AsyncLoader<RegionInfo> loader;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        loader = new RegionLoader().loadRegions(this);
        loader.subscribe(new Emitter<RegionInfo>() {
            @Override
            public void onResult(RegionInfo result) {
                // Each of the three callbacks releases the loader from the registry first, so the
                // loader is released however the load ends.
                LoaderRegistry.release(loader);
                if (result == null) {
                    showMessage("读取营业部列表失败！", true);
                    return;
                }
                // The extras are copied into a new Bundle, or a fresh one is made when there are
                // none, so adding "Regions" leaves this screen's own intent unchanged.
                Bundle extras = getIntent().getExtras() == null ? new Bundle() : new Bundle(getIntent().getExtras());
                extras.putParcelable("Regions", result);
                Intent intent = new Intent(RegionTable.this, RegionTableSM.class);
                intent.putExtras(extras);
                startActivity(intent);
                // Finishing after the picker starts removes this loading screen from the back
                // stack, so going back from the picker does not land here again.
                finish();
            }

            @Override
            public void netException(Request2 request, Exception e) {
                LoaderRegistry.release(loader);
                promptError(9);
            }

            @Override
            public void handleTimeout(Request2 request) {
                LoaderRegistry.release(loader);
                promptError(1);
            }
        });
    }
}
