/*
 * Shows one market index on a small board: its name, latest value, change, growth rate and
 * turnover, plus an up or down arrow. setData stores a SelfStock and calls refresh, which copies
 * that stock's formatted values into the text views and colors the price figures with the stock's
 * own color. setType picks between two arrangements of the same data.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.ui.model.stock.SelfStock;
import com.android.dazhihui.R;

// 大盘指数显示界面
public class IndexBoard extends LinearLayout {
	private Context context;
    private ImageView arrowImage;
    private TextView turnoverText;
    private TextView currentText;
    private TextView growthText;
  	private TextView percentText;
    private TextView deltaText;
	private TextView nameText;
	/**
	 * The stock last passed to setData. refresh reads it, so refresh must not be called before a
	 * non-null stock has been set.
	 */
	private SelfStock stock;
	
    public IndexBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        View contentView = LayoutInflater.from(context).inflate(R.layout.ui_index_board, this);
        nameText = (TextView) contentView.findViewById(R.id.tv_name);
    	turnoverText = (TextView) contentView.findViewById(R.id.tv_turnover);
        currentText = (TextView) contentView.findViewById(R.id.tv_current);
        deltaText = (TextView) contentView.findViewById(R.id.tv_delta);
        percentText = (TextView) contentView.findViewById(R.id.tv_percent);
        growthText = (TextView) contentView.findViewById(R.id.tv_percent1);
        arrowImage=(ImageView)contentView.findViewById(R.id.iv_arrow);
    }
	
	public void setData(SelfStock stock) {
		// A null argument is ignored, which keeps the previous stock and the text already on
		// screen.
		if (stock != null) {
			this.stock = stock;
			refresh();
		}
	}
	
    public void refresh() {
    	nameText.setText(stock.getName());
    	turnoverText.setText(stock.getFormatTradeVolumn());
    	currentText.setText(stock.getIndexLatestPrice());
    	currentText.setTextColor(stock.getColor());
    	deltaText.setText(stock.getIndexUpDown());
    	deltaText.setTextColor(stock.getColor());
    	percentText.setText(stock.getIndexGrowthRate());
    	percentText.setTextColor(stock.getColor());
    	// The same growth rate goes into both percentText and growthText, so switching
    	// arrangements with setType needs no new data.
    	growthText.setText(stock.getIndexGrowthRate());
    	growthText.setTextColor(stock.getColor());
    	arrowImage.setVisibility(View.VISIBLE);
       	Bitmap bitmap=null;
		// A result of zero or more, which includes a latest price equal to the close, shows the
		// rising icon. Only a negative result shows the falling icon. The bitmap is decoded again
		// on every refresh.
		if (stock.compareCloseAndLatestPrice()>=0) {
			bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.main_zhang);
		} else {         
			bitmap =BitmapFactory.decodeResource(context.getResources(), R.drawable.main_die);
		}
		arrowImage.setImageBitmap(bitmap);
    }
    
    public void setType(boolean split){
    	// With split true, only percentText is shown and turnover is hidden. With false,
    	// growthText and turnover are shown instead.
    	if(split){
    		growthText.setVisibility(View.GONE);
    		percentText.setVisibility(View.VISIBLE);
    		turnoverText.setVisibility(View.GONE);
    	}else{
    		growthText.setVisibility(View.VISIBLE);
    		percentText.setVisibility(View.GONE);
    		turnoverText.setVisibility(View.VISIBLE);
    	}
    }
    
    public SelfStock getSelfStock(){
		return stock;
	}
}
