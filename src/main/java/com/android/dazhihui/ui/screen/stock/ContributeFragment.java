/*
 * Shows two lists of contributor stocks for the market given by the first two characters of the
 * "code" argument. The lists are filled by type 2929 packet requests, sent on resume, on init and
 * on restart. Each response is decoded into ContributeItems and routed by its user data to the
 * view's min or max list. Tapping an item replaces AppController's stock list with that one stock
 * and asks the first StockChartFragment in the host to switch to it. onCreate casts the host
 * activity, so this fragment must be attached to a StockChartScreen.
 */
package com.android.dazhihui.ui.screen.stock;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.net.PacketReader;
import com.android.dazhihui.net.PacketRequest;
import com.android.dazhihui.net.PacketResponse;
import com.android.dazhihui.net.PacketWriter;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.RequestListener;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.ui.controller.AppController;
import com.android.dazhihui.ui.model.stock.ContributeItem;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.ContributeView;
import com.android.dazhihui.util.NumberFormatter;
import com.android.dazhihui.R;

import java.util.Vector;

public class ContributeFragment extends BaseFragment implements RequestListener {
    private String code;
    private ContributeView contributeView;
    private View contentView;
    private ScrollView scrollView;
    private StockChartScreen chartScreen;
    private String name;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArgs();
        this.code = bundle.getString("code");
        this.name = bundle.getString("name");
        // The cast throws ClassCastException if the host is any other activity.
        this.chartScreen = (StockChartScreen) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.contentView = inflater.inflate(R.layout.contribute_layout, null);
        this.scrollView = (ScrollView) this.contentView.findViewById(R.id.contribute_scrollview);
        this.contributeView = (ContributeView) this.contentView.findViewById(R.id.tline_contr);
        this.contributeView.setOnClickListener(new ContributeView.OnContributeClickListener() {
            @Override
            public void onItemClick(String market, String stockName) {
                Vector<StockVo> stocks = AppController.getInstance().getStockList();
                // Clears the shared stock list and resets the index to 0, so the list holds only
                // the tapped stock.
                stocks.clear();
                AppController.getInstance().setStockIndex(0);
                StockVo stockVo = new StockVo(stockName, market, 1, false);
                stocks.add(stockVo);
                Bundle bundle = new Bundle();
                bundle.putParcelable("stock_vo", stockVo);
                // Only the first StockChartFragment found is told to change stock; the return
                // stops the search there.
                for (Fragment fragment : ContributeFragment.this.chartScreen.getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof StockChartFragment) {
                        ((StockChartFragment) fragment).changeStock(bundle);
                        return;
                    }
                }
            }
        });
        return this.contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The background follows the colour theme: white for the WHITE theme, a fixed colour value
        // otherwise.
        if (ServerConnectionManager.getInstance().getColorTheme() == ScreenState.WHITE) {
            this.contentView.setBackgroundColor(getResources().getColor(R.color.white));
        } else {
            this.contentView.setBackgroundColor(-15657703);
        }
        // Clears the current lists before the new requests go out.
        this.contributeView.resetData();
        requestContributes();
    }

    @Override
    public void onInitData() {
        requestContributes();
    }

    @Override
    public void restartRequests() {
        requestContributes();
    }

    // Sends two requests for the market's top 20; user data 0 fills the minimum list, 1 the maximum list.
    private void requestContributes() {
        new PacketWriter();
        PacketWriter writer = new PacketWriter(2929);
        // Requires code to have at least two characters, otherwise substring throws. Both bytes of
        // that prefix are written.
        byte[] mCode = this.code.substring(0, 2).getBytes();
        writer.writeByte(mCode[0]);
        writer.writeByte(mCode[1]);
        // This flag byte is the only field that differs between the two packets: 0 here, 1 in the
        // second.
        writer.writeByte(0);
        writer.writeShort(0);
        writer.writeShort(20);
        PacketRequest request = new PacketRequest(writer);
        request.setUserData(0);
        request.setListener(this);
        NetworkManager.getInstance().sendRequest(request);
        // Same layout as the first packet except the flag byte is 1 and the user data is 1.
        PacketWriter writer2 = new PacketWriter(2929);
        byte[] mCode2 = this.code.substring(0, 2).getBytes();
        writer2.writeByte(mCode2[0]);
        writer2.writeByte(mCode2[1]);
        writer2.writeByte(1);
        writer2.writeShort(0);
        writer2.writeShort(20);
        PacketRequest request2 = new PacketRequest(writer2);
        request2.setUserData(1);
        request2.setListener(this);
        NetworkManager.getInstance().sendRequest(request2);
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        PacketResponse.Packet packet = ((PacketResponse) response).getPacket();
        byte[] data = packet.data;
        // Null data or any other packet type is ignored.
        if (data != null && packet.type == 2929) {
            PacketReader reader = new PacketReader(data);
            // A short item count comes first. Each item is then read as two strings, an int and a
            // signed short, in that order.
            int hasItems = reader.readShort();
            Vector<ContributeItem> items = new Vector<>();
            for (int i = 0; i < hasItems; i++) {
                String code = reader.readString();
                String name = reader.readString();
                String rise = NumberFormatter.formatDecimal(reader.readInt(), 2);
                // The signed short is offset by 10000 before formatting against a base of 10000;
                // for example a raw -250 becomes 9750.
                String contant = NumberFormatter.formatChangeRate(reader.readSignedShort() + 10000, 10000);
                // The rate string is passed before the rise string, matching the ContributeItem
                // constructor order.
                items.add(new ContributeItem(code, name, contant, rise));
            }
            Integer num = (Integer) request.getUserData();
            // Any nonzero user data fills the max list; 0 fills the min list.
            if (num.intValue() != 0) {
                this.contributeView.setMaxContrs(items);
            } else {
                this.contributeView.setMinContrs(items);
            }
            // The reader is closed only after all items have been read.
            reader.close();
        }
    }

    /**
     * Network errors and timeouts leave the view as it is.
     */
    @Override
    public void netException(Request2 request, Exception ex) {
    }

    @Override
    public void handleTimeout(Request2 request) {
    }

    @Override
    public View getContentView() {
        // The scroll view, not the inflated root, is reported as the content view.
        return this.scrollView;
    }
}
