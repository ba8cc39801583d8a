/*
 * Stacks a two-page pager, the front curtain, over a left-menu container and routes every touch
 * itself to open and close that menu. Page 1 holds the center fragment from a FrameObserver. Page
 * 0 is a transparent page 80% wide, so when it is current the menu shows through on the left and
 * only the right 20% of the curtain stays visible. onLayout sizes the menu to end where that strip
 * starts, and onTouchEvent picks a target by page and touch x: the pager, a fake drag of the
 * strip, or the menu. The observer must be set before the pager builds its pages, because the
 * adapter reads it.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.R;

public class SlideableFrame extends FrameLayout {

    /**
     * Pager whose item 1 shows the center content and item 0 reveals the menu; it is looked up in
     * initViews after inflation.
     */
    private CustomViewPager frontCurtain;

    private FragmentManager fragmentManager;

    private FrameLayout leftStub;
    Fragment leftFragment;
    private FramePagerAdapter adapter;
    private FrameObserver observer;

    /**
     * Width from the last layout pass; stubMargin is 20% of it and also bounds the strip that can
     * be fake-dragged.
     */
    private int width;
    private int stubMargin;

    /**
     * Chosen on ACTION_DOWN and kept for every later event of the same gesture.
     */
    private int touchRegion;

    /**
     * Stays true while a strip gesture has moved no more than 5 px from its down point on each
     * axis; ACTION_UP checks it to tell a tap from a drag.
     */
    private boolean tapCandidate = true;

    /**
     * Copy of the strip gesture's down event, kept for the distance check and recycled on
     * ACTION_UP or ACTION_CANCEL.
     */
    private MotionEvent downEvent;
    private float lastDragX;

    private MainScreen screen;

    private LeftMenuShowListener leftMenuListener;

    public SlideableFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (context instanceof FragmentActivity) {
            // The host is cast to MainScreen, so a FragmentActivity of any other type fails here
            // with a ClassCastException, while contexts that are not a FragmentActivity get the
            // RuntimeException below.
            screen = (MainScreen) context;
            fragmentManager = screen.getSupportFragmentManager();

            LayoutInflater.from(context).inflate(R.layout.frame_slideable, this);
        } else {
            throw new RuntimeException("the Activity of SlideableFrame must be a FragmentActivity");
        }
    }

    public void setScrollable(boolean s) {
        if (null != frontCurtain)
            frontCurtain.setScrollable(s);
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews() {
        frontCurtain = (CustomViewPager) findViewById(R.id.front_curtain);
        leftStub = (FrameLayout) findViewById(R.id.left_stub);

        adapter = new FramePagerAdapter(fragmentManager);
        frontCurtain.setAdapter(adapter);
        // Starts on the center page with the menu hidden.
        frontCurtain.setCurrentItem(1);
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        width = right - left;
        // Example: a 1080 px frame gives stubMargin 216, so the menu ends 216 px from the right,
        // matching the 0.8 width of page 0.
        stubMargin = (int) (width * 0.2f);

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) leftStub.getLayoutParams();
        lp.rightMargin = stubMargin;
        super.onLayout(changed, left, top, right, bottom);
    }

    // 0: forward to the pager, 1: fake-drag the front curtain by its visible edge,
    // 2: forward to the left menu, -1: ignore
    private int getTouchRegion(float x, float y) {
        // Example: width 1000 gives stubMargin 200; on page 0 a touch at x=850 is in the strip (1)
        // and one at x=400 goes to the menu (2); on page 1 every touch goes to the pager.
        int currentIndex = frontCurtain.getCurrentItem();
        if (1 == currentIndex) {
            return 0;
        } else {
            if (currentIndex == 0 && x > width - stubMargin) {
                return 1;
            } else if (currentIndex == 0) {
                return 2;
            } else {
                return -1;
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Every event, including those aimed at children, comes to onTouchEvent, which alone
        // decides where it goes.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchRegion = getTouchRegion(ev.getX(), ev.getY());
        }

        switch (touchRegion) {
            case 0:
                frontCurtain.dispatchTouchEvent(ev);
                break;
            case 1:
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (frontCurtain.beginFakeDrag()) {
                            lastDragX = ev.getX();
                            tapCandidate = true;
                            downEvent = MotionEvent.obtain(ev);
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        frontCurtain.endFakeDrag();
                        // A gesture that never left the 5 px box counts as a tap on the strip: it
                        // closes the menu by going back to page 1 and tells the listener the menu
                        // is hidden.
                        if (tapCandidate) {
                            frontCurtain.setCurrentItem(1);
                            if (leftMenuListener != null) leftMenuListener.onShowChanged(false);
                        }
                        downEvent.recycle();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // Uses the pointer at this event's action index, while the tap check below
                        // reads the first pointer.
                        int index = MotionEventCompat.getActionIndex(ev);
                        float x = MotionEventCompat.getX(ev, index);
                        // The offset is measured from the previous move, not from the down point;
                        // for example, moves at x=700 and then x=690 drag the pager by -10.
                        float offset = x - lastDragX;
                        lastDragX = x;
                        frontCurtain.fakeDragBy(offset);

                        if (tapCandidate) {
                            // Once false it stays false for the rest of the gesture, so moving
                            // away and coming back still ends as a drag.
                            tapCandidate = ((Math.abs(ev.getX() - downEvent.getX()) <= 5f))
                                    && (Math.abs(ev.getY() - downEvent.getY()) <= 5f);
                        }
                        return true;
                }
                break;
            case 2:
                leftStub.dispatchTouchEvent(ev);
                break;
        }
        return true;

    }

    public void setObserver(FrameObserver observer) {
        this.observer = observer;
        // When the new observer already has a left fragment, that fragment is shown at once.
        if (this.observer.getLeftFragment() != null) {
            updateLeftFragment();
        }
    }

    public void updateLeftFragment() {
        // Hides the fragment shown before, then shows the observer's left fragment, keyed by its
        // class simple name. A fragment already in the manager under that tag is shown in place of
        // the observer's instance; otherwise the observer's instance is added into left_stub.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (leftFragment != null) {
            transaction.hide(leftFragment);
        }

        String tag = observer.getLeftFragment().getClass().getSimpleName();
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            transaction.show(fragment);
        } else {
            fragment = observer.getLeftFragment();
            transaction.add(R.id.left_stub, fragment, fragment.getClass().getSimpleName());
        }
        leftFragment = fragment;

        // Allowing state loss lets this run after the activity has saved its state, but the change
        // is then missing from that saved state.
        transaction.commitAllowingStateLoss();
    }

    public void setCurrentItem(int index) {
        if (index <= adapter.getCount()) {
            // The listener hears true only for page 0, the open menu, and hears it before the
            // pager moves.
            if (leftMenuListener != null) leftMenuListener.onShowChanged(index == 0);
            frontCurtain.setCurrentItem(index);
        }
    }

    public int getCurrentItem() {
        return frontCurtain.getCurrentItem();
    }

    public void setLeftMenuShowListener(LeftMenuShowListener listener) {
        this.leftMenuListener = listener;
    }

    public interface LeftMenuShowListener {
        void onShowChanged(boolean show);
    }

    /**
     * Follows the fragment-pager pattern: instantiateItem and destroyItem add to one pending
     * transaction, which finishUpdate commits.
     */
    class FramePagerAdapter extends PagerAdapter {

        private final FragmentManager fragmentManager;

        /**
         * Open from the first item call of an update until finishUpdate; null otherwise.
         */
        private FragmentTransaction transaction = null;

        /**
         * The page whose menu and user-visible hint are on; null until setPrimaryItem first runs.
         */
        private Fragment primaryFragment = null;

        private int pageCount = 2;

        public FramePagerAdapter(FragmentManager manager) {
            fragmentManager = manager;
        }

        @Override
        public void startUpdate(ViewGroup container) {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (transaction == null) {
                transaction = fragmentManager.beginTransaction();
            }

            long itemId = getItemId(position);

            String tag = makeFragmentTag(container.getId(), itemId, position);
            Fragment fragment = getPageFragment(position);

            // A fragment already added is attached again instead of being added a second time.
            if (fragment.isAdded()) {
                transaction.attach(fragment);
            } else {
                transaction.add(container.getId(), fragment,
                        makeFragmentTag(container.getId(), itemId, position));
            }
            // Pages other than the primary start with menu and user-visible hint off.
            // setPrimaryItem turns them on for the new primary.
            if (fragment != primaryFragment) {
                fragment.setMenuVisibility(false);
                fragment.setUserVisibleHint(false);
            }
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (transaction == null) {
                transaction = fragmentManager.beginTransaction();
            }
            // Detaching keeps the fragment in the manager with its view torn down, so
            // instantiateItem can attach it again.
            transaction.detach((Fragment) object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            Fragment fragment = (Fragment) object;
            if (fragment != primaryFragment) {
                if (primaryFragment != null) {
                    primaryFragment.setMenuVisibility(false);
                    primaryFragment.setUserVisibleHint(false);
                }
                if (fragment != null) {
                    fragment.setMenuVisibility(true);
                    fragment.setUserVisibleHint(true);
                }
                primaryFragment = fragment;
            }
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            // The pending transaction is committed and cleared, so the next item call opens a
            // fresh one.
            if (transaction != null) {
                transaction.commitAllowingStateLoss();
                transaction = null;
                // Pending transactions run now, so the fragments' views are created right away
                // instead of later on the main loop.
                fragmentManager.executePendingTransactions();
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A page matches only its fragment's root view, so a fragment whose view is not yet
            // created matches nothing.
            return ((Fragment) object).getView() == view;
        }

        @Override
        public Parcelable saveState() {
            // No adapter state is kept, and restoreState ignores what it receives.
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        public long getItemId(int position) {
            return position;
        }

        private String makeFragmentTag(int viewId, long id, int pos) {
            // Example: container id 5 at position 0 gives "android:switcher:5:0"; position 1 uses
            // the center fragment's class simple name instead.
            return pos == 1 ? observer.getCenterFragment().getClass().getSimpleName() : "android:switcher:" + viewId + ":" + id;
        }

        public Fragment getPageFragment(int pos) {
            Fragment result;
            if (pos == 1) {
                result = observer.getCenterFragment();
            } else {
                // Each call builds a new TransparentFragment and stores its position under "pos",
                // which its view reads to place the edge shadow.
                result = new TransparentFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("pos", pos);
                result.setArguments(bundle);
            }

            return result;
        }

        @Override
        public int getItemPosition(Object object) {
            // -1 is POSITION_UNCHANGED and -2 is POSITION_NONE, so on notifyDataSetChanged the
            // transparent page stays while the center page is rebuilt from the observer's current
            // center fragment.
            return object instanceof TransparentFragment ? -1 : -2;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public float getPageWidth(int position) {
            // Example: on a 1000 px pager, page 0 takes 800 px and page 1 the full width.
            return position != 1 ? 0.8f : super.getPageWidth(position);
        }
    }

    /**
     * Content of page 0: an edge-shadow strip over a see-through page. It is public, static and
     * has an empty constructor so the framework can recreate it.
     */
    public static class TransparentFragment extends Fragment {

        private int position;

        public TransparentFragment() {
            super();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Bundle bundle = this.getArguments();
            if (bundle != null) {
                // Without arguments, position stays 0, the same as page 0.
                position = bundle.getInt("pos", 0);
            }
            View root = inflater.inflate(R.layout.frame_ux_invisible, container, false);
            View m = root.findViewById(R.id.slide_edge);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) m.getLayoutParams();
            // Position 0 puts the shadow on the right edge, against the center page; a position
            // above 0 puts it on the left.
            if (position > 0) {
                lp.gravity = Gravity.LEFT;
                m.setBackgroundResource(R.drawable.frame_home_slide_mask_projection_right);
            } else {
                lp.gravity = Gravity.RIGHT;
                m.setBackgroundResource(R.drawable.frame_home_slide_mask_projection);
            }

            return root;
        }
    }

    /**
     * Supplies the fragment for the menu container and the one for pager page 1; each is read
     * again on every use.
     */
    public interface FrameObserver {

        Fragment getLeftFragment();

        Fragment getCenterFragment();
    }
}
