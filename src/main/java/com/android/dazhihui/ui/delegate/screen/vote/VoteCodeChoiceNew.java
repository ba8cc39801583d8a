/*
 * Lists the distinct vote codes returned for one account number and opens VoteMainScreen for the
 * code the user taps. init reads the number from the "num" extra and sends a single query.
 * handleResponse then collects the trimmed, deduplicated codes into voteCodes and only then
 * attaches the adapter and the click listener, both of which index that array. A successful reply
 * with no rows shows a no-record background instead.
 */
package com.android.dazhihui.ui.delegate.screen.vote;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.R;

import java.util.Vector;

public class VoteCodeChoiceNew extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
   /**
    * Used by the adapter to create new row views.
    */
   private LayoutInflater inflater;
   private ListView voteCodeList;
   /**
    * Read from the "num" extra, sent in the query, and passed on under "num" to the next screen.
    */
   private String accountNum;
   /**
    * Filled only when the reply has rows; the adapter and the click listener read it by position.
    */
   private String[] voteCodes;
   private TradeRequest queryRequest;
   private DzhHeader header;
   private LinearLayout container;

   @Override
   public void init(Bundle bundle) {
      super.init(bundle);
      this.setContentView(R.layout.votestockchoice);
      this.bindViews();
      this.initViews();
      this.requestVoteCodes();
   }

   private void bindViews() {
      this.header = (DzhHeader)this.findViewById(R.id.mainmenu_upbar);
      this.voteCodeList = (ListView)this.findViewById(R.id.listview);
      this.container = (LinearLayout)this.findViewById(R.id.ll);
   }

   private void initViews() {
      this.header.setup(this, this);
      this.inflater = LayoutInflater.from(this);
      // Expects the launching intent to carry extras.
      this.accountNum = this.getIntent().getExtras().getString("num");
   }

   private void requestVoteCodes() {
      // The account number is the only value taken from the caller; the other query fields are
      // fixed.
      QueryResult queryResult = TradeSession.createQuery("12882").put("6075", this.accountNum).put("6077", 0).put("1026", "1").put("2315", "0");
      Packet packet = new Packet(queryResult.build());
      this.queryRequest = new TradeRequest(new Packet[]{packet});
      this.registRequestListener(this.queryRequest);
      this.sendRequest(this.queryRequest, true);
   }

   public void onItemSelected(int index) {
   }

   @Override
   public void handleResponse(Request2 request, Response2 response) {
      super.handleResponse(request, response);
      if (request == this.queryRequest) {
         Packet packet = ((TradeResponse)response).getPacket();
         if (Packet.showFailToastIfNull(packet, this)) {
            QueryResult queryResult = QueryResult.parse(packet.getData());
            if (queryResult.isSuccess()) {
               int count = queryResult.getRowCount();
               // With no rows the list gets no adapter, and the container shows the no-record
               // image instead.
               if (count == 0) {
                  this.container.setBackgroundResource(R.drawable.norecord);
               } else {
                  Vector<String> temp = new Vector();

                  for(int i = 0; i < count; ++i) {
                     String voteCode = queryResult.getString(i, "1036");
                     // Null or blank codes are dropped, and codes are compared after trimming, so
                     // " A1" and "A1" count once; first-seen order is kept.
                     if (voteCode != null && !voteCode.trim().equals("") && !temp.contains(voteCode.trim())) {
                        temp.add(voteCode.trim());
                     }
                  }

                  // Copied into a fixed array that the adapter and the click listener both read.
                  this.voteCodes = new String[temp.size()];

                  for(int i = 0; i < temp.size(); ++i) {
                     this.voteCodes[i] = temp.get(i).toString();
                  }

                  VoteCodeChoiceNew.VoteCodeAdapter voteHolderChoiceAdapter = new VoteCodeChoiceNew.VoteCodeAdapter();
                  this.voteCodeList.setAdapter(voteHolderChoiceAdapter);
                  this.voteCodeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                     @Override
                     public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Bundle bundle = new Bundle();
                        // The position maps straight into voteCodes because the adapter shows the
                        // array in order.
                        bundle.putString("votecode", VoteCodeChoiceNew.this.voteCodes[position]);
                        bundle.putString("num", VoteCodeChoiceNew.this.accountNum);
                        VoteCodeChoiceNew.this.startScreen(VoteMainScreen.class, bundle);
                     }
                  });
               }
            } else {
               // On failure the server's message is shown and the list stays empty.
               this.showMessage(queryResult.getMessage());
            }
         }
      }

   }

   @Override
   public boolean onHeaderButtonClick(View view) {
      // Only the header button tagged 0 is acted on, and it finishes the screen; false is always
      // returned.
      if ((Integer)view.getTag() == 0) {
         this.finish();
      }

      return false;
   }

   @Override
   public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
      config.style = 40;
      config.title = "投票代码选择";
      config.listener = this;
   }

   @Override
   public void setHeader(DzhHeader header) {
      this.header = header;
   }

   @Override
   protected void applyTheme(ScreenState screenState) {
      super.applyTheme(screenState);
      this.header.refresh();
   }

   class VoteCodeAdapter extends BaseAdapter {
      @Override
      public int getCount() {
         // Safe to read here because the adapter is only attached after voteCodes is filled.
         return VoteCodeChoiceNew.this.voteCodes.length;
      }

      @Override
      public Object getItem(int position) {
         return VoteCodeChoiceNew.this.voteCodes[position];
      }

      @Override
      public long getItemId(int position) {
         return position;
      }

      @Override
      @SuppressLint({"NewApi"})
      public View getView(int position, View convertView, ViewGroup parent) {
         VoteCodeChoiceNew.VoteCodeAdapter.VoteCodeViewHolder holder ;
         // Rows are recycled: a new row stores a holder in its tag so its TextView is looked up
         // once, and reused rows take the holder back from the tag.
         if (convertView == null) {
             convertView = VoteCodeChoiceNew.this.inflater.inflate(R.layout.vote_stock_choose_item, (ViewGroup)null);
             holder = new VoteCodeChoiceNew.VoteCodeAdapter.VoteCodeViewHolder();
            holder.text = (TextView)convertView.findViewById(R.id.tv);
            convertView.setTag(holder);
         } else {
            holder = (VoteCodeChoiceNew.VoteCodeAdapter.VoteCodeViewHolder)convertView.getTag();
         }

         holder.text.setText(VoteCodeChoiceNew.this.voteCodes[position]);
         return convertView;
      }

      private class VoteCodeViewHolder {
         TextView text;
      }
   }

}
