/*
 * Tabbed screen for vote queries. Its tab titles come from an array resource, and each title that
 * matches one of two string resources gets a VoteQueryFragment carrying that tab's category in its
 * arguments.
 */
package com.android.dazhihui.ui.delegate.screen.vote;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;
import com.android.dazhihui.R;

import java.util.ArrayList;

public class VoteResultScreen extends TradeTabBaseActivity {
   @Override
   protected void init(Bundle savedInstanceState) {
      super.init(savedInstanceState);
      // Turns on the tab indicator after the base setup has run.
      this.setIndicatorEnabled(true);
   }

   @Override
   public String getHeaderTitle() {
      return "网络投票查询";
   }

   @Override
   public int getTabArrayResId() {
      return R.array.TradeVoteSearchTabMenu;
   }

   @Override
   public void initFragments(ArrayList<Fragment> fragments) {
      Resources resources = this.getResources();

      // A title matching neither resource adds no fragment, so the fragment list can be shorter
      // than the title list.
      for (String title : this.getTabTitles()) {
         if (title.equals(resources.getString(R.string.Vote_DRTP))) {
            Fragment fragment = new VoteQueryFragment();
            Bundle bundle = new Bundle();
            // The category chosen here selects both the refresh rule and the query mode in
            // VoteQueryFragment.
            bundle.putInt("category", 12886);
            fragment.setArguments(bundle);
            fragments.add(fragment);
         } else if (title.equals(resources.getString(R.string.Vote_LSTP))) {
            Fragment fragment = new VoteQueryFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("category", 22024);
            fragment.setArguments(bundle);
            fragments.add(fragment);
         }
      }

   }
}
