/*
 * Shows 三板新股 rows in a RecyclerView and opens the purchase screen for a tapped row. The
 * adapter-wide type, fixed in the constructor, decides both the button each holder gets when it is
 * created and how the price is shown when a row is bound. Each holder keeps the stock it currently
 * displays, and its click listener reads that field, so a recycled holder opens the screen for the
 * row it now shows.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.domain.ThreeTradeNewStock;
import com.android.dazhihui.ui.delegate.screen.threetrade.ThreeTradeIPOPurchase;

import java.util.List;

public class StockTransferAdapter extends RecyclerView.Adapter<StockTransferAdapter.StockViewHolder> {

  private LayoutInflater inflater;
  private List<ThreeTradeNewStock> stocks;
  private Context context;
  private int type;

  /**
   * Replaces the list reference and redraws every row; passing null empties the list.
   */
  public void setStocks(List<ThreeTradeNewStock> stocks) {
    this.stocks = stocks;
    notifyDataSetChanged();
  }

  public StockTransferAdapter(int type, Context context) {
    this.context = context;
    inflater = LayoutInflater.from(context);
    this.type = type;
  }

  @Override
  public StockViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View v = inflater.inflate(R.layout.three_trade_stock_transfer_item_layout, parent, false);
    StockViewHolder vh = new StockViewHolder(v);
    // The button is set up once per holder from the adapter type, since the type never changes.
    vh.setupButton(type);
    // Assigned after setupButton, but the listeners read context only when clicked, so it is set
    // by then.
    vh.context = context;
    return vh;
  }

  @Override
  public void onBindViewHolder(StockViewHolder holder, int position) {
    ThreeTradeNewStock stock = stocks.get(position);
    // Keeps the holder's stock current so the button launches the purchase screen for this row.
    holder.stock = stock;
    holder.stockNameView.setText(stock.getStockName());
    holder.stockCodeView.setText("(" + stock.getStockCode() + ")");
    // Type 4098 always shows the range as limit then cap, e.g. "10.00-12.00"; other types show a
    // single purchase price when cap equals limit.
    if (type == 4098) {
      holder.priceLabelView.setText("价格区间(元)");
      holder.priceView.setText(stock.getPriceLimit() + "-" + stock.getPriceCap());
    } else {
      if (stock.getPriceCap().equals(stock.getPriceLimit())) {
        holder.priceLabelView.setText("申购价格(元)");
        holder.priceView.setText(stock.getPurchasePrice());
      } else {
        holder.priceLabelView.setText("价格区间(元)");
        holder.priceView.setText(stock.getPriceLimit() + "-" + stock.getPriceCap());
      }
    }

    holder.transferTypeView.setVisibility(View.GONE);


    // Shown as minimum then maximum quantity, e.g. "100-1000".
    holder.countView.setText(stock.getPurchaseLimit() + "-" + stock.getPurchaseCap());
    // Transfer status "1" (set by the presenter for any type other than 4097) reads as 询价认购, and
    // every other value reads as 申购.
    if ("1".equals(stock.getTransferStatus())) {
      holder.statusView.setText("询价认购");
    } else {
      holder.statusView.setText("申购");
    }
  }

  @Override
  public int getItemCount() {
    return stocks == null ? 0 : stocks.size();
  }

  static class StockViewHolder extends RecyclerView.ViewHolder {

    TextView stockNameView;
    TextView stockCodeView;
    TextView priceLabelView;
    TextView priceView;
    TextView countView;
    TextView statusView;
    ImageView transferTypeView;

    Button operateButton;
    ThreeTradeNewStock stock;

    Context context;
    public StockViewHolder(View itemView) {
      super(itemView);
      stockNameView = (TextView) itemView.findViewById(R.id.tvStockName);
      stockCodeView = (TextView) itemView.findViewById(R.id.tvStockCode);
      priceLabelView = (TextView) itemView.findViewById(R.id.tvPriceName);
      priceView = (TextView) itemView.findViewById(R.id.tvPrice);
      countView = (TextView) itemView.findViewById(R.id.tvCount);
      statusView = (TextView) itemView.findViewById(R.id.tvStatus);
      transferTypeView = (ImageView) itemView.findViewById(R.id.ivTransferType);
      operateButton = (Button) itemView.findViewById(R.id.btnOperate);

    }


    /**
     * Both branches open ThreeTradeIPOPurchase with the holder's stock; type 4097 opens it at
     * position 0 (申购) and every other type at position 1 (询价).
     */
    public void setupButton(int type) {
      if (type == 4097) {
        operateButton.setText("立即申购");
        operateButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            Intent intent = new Intent(context, ThreeTradeIPOPurchase.class);
            Bundle bundle = new Bundle();
            bundle.putInt("first_show_position", 0);
            bundle.putParcelable("new_stock", stock);
            intent.putExtras(bundle);
            context.startActivity(intent);
          }
        });
      } else {
        operateButton.setText("立即询价");
        operateButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            Intent intent = new Intent(context, ThreeTradeIPOPurchase.class);
            Bundle bundle = new Bundle();
            bundle.putInt("first_show_position", 1);
            bundle.putParcelable("new_stock", stock);
            intent.putExtras(bundle);
            context.startActivity(intent);
          }
        });
      }
    }

  }
}
