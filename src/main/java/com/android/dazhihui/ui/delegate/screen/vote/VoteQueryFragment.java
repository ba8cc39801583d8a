/*
 * Query tab for vote results that chooses its query settings from the category it was given.
 */
package com.android.dazhihui.ui.delegate.screen.vote;

import com.android.dazhihui.ui.delegate.model.screen.TradeNormalQueryFragment;

public class VoteQueryFragment extends TradeNormalQueryFragment {
   @Override
   public void restartRequests() {
      super.restartRequests();
      // After a restart, only the two vote categories reload, and only once the table exists.
      if (this.tableLayoutGroup != null && (this.category == 12886 || this.category == 22024)) {
         this.refreshData();
      }
   }

   @Override
   public TradeNormalQueryFragment.QueryParams configureQuery(TradeNormalQueryFragment.QueryParams params) {
      switch(this.category) {
      case 22024:
         // Category 22024 uses mode 1 with offsets from -6 to 0; any other category uses mode 2
         // and keeps the incoming offsets.
         params.mode = 1;
         params.startOffset = -6;
         params.endOffset = 0;
         break;
      default:
         params.mode = 2;
         break;
      }
      return params;
   }
}
