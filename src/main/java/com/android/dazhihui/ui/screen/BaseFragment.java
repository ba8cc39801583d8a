/*
 * Base class for screen fragments that route their network requests through one RequestAdapter and
 * tie its polling to the fragment's lifecycle and visibility. Requests are sent, registered and
 * given an auto period through the adapter, whose callbacks come back to the empty handleResponse,
 * netException and handleTimeout hooks that subclasses override. Polling starts in onResume and on
 * show, stops in onStop and on hide, and the adapter is destroyed in onDestroy. Hide and show
 * events are passed down to child fragments with a flag, so that only the fragment actually
 * toggled runs its page hooks. The fragment also forwards activity and permission results to a
 * helper, and offers dialog and toast shortcuts.
 */
package com.android.dazhihui.ui.screen;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.app.ActivityTracker;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.RequestListener;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.ui.model.IRequestAdapterListener;
import com.android.dazhihui.ui.model.RequestAdapter;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.CommonDialog.DialogListener;
import com.android.dazhihui.util.PermissionHelper;
import com.android.dazhihui.R;

import java.util.Iterator;
import java.util.List;

public abstract class BaseFragment extends Fragment implements RequestListener, IRequestAdapterListener {
   /**
    * Position value stored by setIndex; setting it does not call onIndexSet.
    */
   protected int index;
   protected Bundle args;
   /**
    * Links to neighbouring fragments, kept only through the getters and setters below.
    */
   protected BaseFragment nextFragment;
   protected BaseFragment previousFragment;
   // Forwards network callbacks only while the fragment is attached to a live activity
   protected RequestAdapter requestAdapter = new RequestAdapter() {
      @Override
      public void handleResponseEx(Request2 request, Response2 response) {
         // The null check on the activity runs before isFinishing, so a late callback after detach
         // is dropped without a null dereference.
         if(BaseFragment.this.getActivity() != null && !BaseFragment.this.getActivity().isFinishing() && BaseFragment.this.isAdded()) {
            BaseFragment.this.handleResponse(request, response);
         }

      }

      @Override
      public void netExceptionEx(Request2 request, Exception exception) {
         if(BaseFragment.this.getActivity() != null && !BaseFragment.this.getActivity().isFinishing() && BaseFragment.this.isAdded()) {
            BaseFragment.this.netException(request, exception);
         }

      }

      @Override
      public void handleTimeoutEx(Request2 request) {
         if(BaseFragment.this.getActivity() != null && !BaseFragment.this.getActivity().isFinishing() && BaseFragment.this.isAdded()) {
            BaseFragment.this.handleTimeout(request);
         }

      }
   };
   /**
    * Optional receiver for activity and permission results; when it is null those results stop at
    * the superclass.
    */
   protected PermissionHelper resultHandler;
   /**
    * Last colour theme applied; updateCurrentScreen replaces it only when a different, non-null
    * theme arrives.
    */
   protected ScreenState screenState;

   public void clearRequests() {
      this.requestAdapter.clearRequest();
   }

   public View getContentView() {
      return null;
   }

   public int getIndex() {
      return this.index;
   }

   public Bundle getArgs() {
      return this.args;
   }

   public BaseFragment getNextFragment() {
      return this.nextFragment;
   }

   public void setNextFragment(BaseFragment fragment) {
      this.nextFragment = fragment;
   }

   public BaseFragment getPreviousFragment() {
      return this.previousFragment;
   }

   public void setPreviousFragment(BaseFragment fragment) {
      this.previousFragment = fragment;
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      if(this.resultHandler != null) {
         this.resultHandler.onActivityResult(requestCode, resultCode, data);
      }

   }

   @Override
   public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
      // The host is told only when it is a BaseActivity; any other host activity gets nothing
      // beyond the framework call.
      if(this.getActivity() != null && this.getActivity() instanceof BaseActivity) {
         ((BaseActivity)this.getActivity()).onFragmentConfigurationChanged();
      }

   }

   public void onDataChanged(int first, int second) {
   }

   @Override
   public void onDestroy() {
      // The adapter is torn down before the superclass finishes, so no request callback is owned
      // by a destroyed fragment.
      this.requestAdapter.destory();
      super.onDestroy();
   }

   /** True while this fragment hands its hidden state on to its children (onHiddenChanged). */
   private boolean handingOnHidden;

   @Override
   public void onHiddenChanged(boolean hidden) {
      super.onHiddenChanged(hidden);
      // The page hooks answer this fragment's own show or hide, not its parent's handed on below: the
      // parent's own hook restarts or stops the page it shows (the trade tab shows its login page again).
      boolean handedOn = this.getParentFragment() instanceof BaseFragment && ((BaseFragment)this.getParentFragment()).handingOnHidden;
      if(hidden && !handedOn) {
         this.onPageHidden();
      } else if(!hidden && !handedOn) {
         this.onPageVisible();
      }
      List<Fragment> fragments = this.getChildFragmentManager().getFragments();
      // getFragments may return null when no child was ever added, so nothing is handed on then.
      if(fragments != null) {
         this.handingOnHidden = true;
         Iterator<Fragment> iterator = fragments.iterator();

         while(iterator.hasNext()) {
            Fragment child = iterator.next();
            if(child != null) {
               child.onHiddenChanged(hidden);
            }
         }
         // Cleared after the loop so a later direct hide or show of a child again runs that
         // child's hooks.
         this.handingOnHidden = false;
      }

   }

   public void onIndexSet(int value) {
   }

   /**
    * The page became the one shown (also called when the fragment is un-hidden); polling restarts.
    */
   public void onPageVisible() {
      this.restartRequests();
   }

   /**
    * The page left the screen (also called when the fragment is hidden); polling stops.
    */
   public void onPageHidden() {
      this.stopRequests();
   }

   /**
    * One step back inside the page (a web page goes back in its history); nothing by default.
    */
   public void goBack() {
   }

   public void onInitData() {
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      if(this.resultHandler != null) {
         this.resultHandler.onRequestPermissionsResult(requestCode, permissions, grantResults);
      }

   }

   @Override
   public void onResume() {
      this.updateCurrentScreen();
      // isVisible is false for a hidden fragment, so a fragment resumed while hidden does not poll
      // until onHiddenChanged shows it.
      boolean visible = this.isVisible();
      if(visible) {
         this.requestAdapter.startAutoRequestPeriod();
      }

      super.onResume();
   }

   public void onShowChanged(boolean shown) {
   }

   @Override
   public void onStop() {
      // Polling stops whenever the fragment leaves the screen, even if it is not hidden; onResume
      // starts it again.
      this.requestAdapter.stop();
      super.onStop();
   }

   /**
    * Same effect as stopRequests.
    */
   public void pauseRequests() {
      this.stopRequests();
   }

   @Override
   public void registRequestListener(Request2 request) {
      this.requestAdapter.registRequestListener(request);
   }

   @Override
   public void removeRequest(Request2 request) {
      this.requestAdapter.removeRequest(request);
   }

   public void restartRequests() {
      // The theme is refreshed before polling restarts, so a theme change made while the page was
      // away is picked up on return.
      this.updateCurrentScreen();
      this.requestAdapter.startAutoRequestPeriod();
   }

   @Override
   public void sendRequest(Request2 request) {
      this.requestAdapter.sendRequest(request);
   }

   public void sendRequestWithDialog(Request2 request, boolean showDialog) {
      this.sendRequest(request);
      // The loading dialog appears only when this fragment's activity is the top one; the cast
      // assumes that activity is a BaseActivity.
      if(showDialog && this.getActivity() == ActivityTracker.getInstance().getTopActivity()) {
         ((BaseActivity)this.getActivity()).getLoadingDialog().show();
      }

   }

   public void setArgs(Bundle bundle) {
      this.args = bundle;
   }

   @Override
   public void setAutoRequest(Request2 request) {
      this.requestAdapter.setAutoRequest(request);
   }

   @Override
   public void setAutoRequestPeriod(long period) {
      this.requestAdapter.setAutoRequestPeriod(period);
   }

   @Override
   public void handleResponse(Request2 request, Response2 response) {
   }

   @Override
   public void netException(Request2 request, Exception exception) {
   }

   @Override
   public void handleTimeout(Request2 request) {
   }

   public void setCurrentScreen(ScreenState state) {
      // Null and the already stored theme are ignored, so repeated calls with the same state
      // change nothing.
      if(state != null && state != this.screenState) {
         this.screenState = state;
      }

   }

   public void setIndex(int value) {
      this.index = value;
   }

   public void showConfirmDialog(String content) {
      CommonDialog dialog = new CommonDialog();
      dialog.setContentText(content);
      // A single confirm button with no listener, so tapping it only closes the dialog.
      dialog.setConfirmButton(this.getResources().getString(R.string.confirm), (DialogListener)null);
      dialog.showDialog(this.getActivity());
   }

   public void showDialog(String message, String content, String confirmText, String cancelText, DialogListener confirmListener, DialogListener cancelListener, DialogListener dismissListener) {
      CommonDialog dialog = new CommonDialog();
      // Message, confirm and cancel are each added only when non-empty, so passing null or "" for
      // cancelText gives a one-button dialog; the content text is always set.
      if(!TextUtils.isEmpty(message)) {
         dialog.setMessage(message);
      }

      dialog.setContentText(content);
      if(!TextUtils.isEmpty(confirmText)) {
         dialog.setConfirmButton(confirmText, confirmListener);
      }

      if(!TextUtils.isEmpty(cancelText)) {
         dialog.setCancelButton(cancelText, cancelListener);
      }

      if(dismissListener != null) {
         dialog.setDismissListener(dismissListener);
      }

      dialog.showDialog(this.getActivity());
   }

   public void showToast(int resId) {
      if(this.getActivity() != null) {
         // Duration 0 is Toast.LENGTH_SHORT; nothing is shown once the fragment has no activity.
         Toast.makeText(this.getActivity(), this.getString(resId), 0).show();
      }

   }

   public void showToast(String text) {
      if(this.getActivity() != null) {
         Toast.makeText(this.getActivity(), text, 0).show();
      }

   }

   public void startAutoRequest() {
      this.requestAdapter.startAutoRequestPeriod();
   }

   public void stopRequests() {
      this.requestAdapter.stop();
   }

   public void updateCurrentScreen() {
      ScreenState state = ServerConnectionManager.getInstance().getColorTheme();
      // The theme comes from the connection manager and is applied only while the fragment is
      // added, so a detached fragment keeps its old screenState.
      if(state != null && state != this.screenState && this.isAdded()) {
         this.setCurrentScreen(state);
         this.screenState = state;
      }

   }
}
