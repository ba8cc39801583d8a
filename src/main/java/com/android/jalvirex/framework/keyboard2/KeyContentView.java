/*
 * A key container that places each Key at fixed coordinates from its KeyLayoutParams and takes all
 * touches itself. A touch is tested against each key's rectangle to find the key under it and
 * update its pressed look. Only lifting the finger sends keyCurrentXmlId and codes to the
 * OnClickKeyListener. addKeys can shuffle digit and letter keys among their slots while the slot
 * positions stay fixed. The measured height is whatever setSpaceHeight set.
 */
package com.android.jalvirex.framework.keyboard2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.thinkive.framework.keyboard2.KeyLayoutParams;
import com.android.thinkive.framework.keyboard2.OnClickKeyListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class KeyContentView extends ViewGroup {

	private Context mContext;

	private Key mCurrTouchKey;
	private Key mOldTouchKey;

	private int keyboardHeight;
	private OnClickKeyListener mOnClickKeyListener;

	private TextView mLabel;

	public KeyContentView(Context context) {
		this(context, null);
	}

	public KeyContentView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public KeyContentView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * Becomes the measured height in onMeasure. It stays 0 until set.
	 */
	public void setSpaceHeight(int height) {
		keyboardHeight = height;
	}

	/**
	 * 添加按键
	 *
	 * @param list
	 * @param isRandom
	 */
	public void addKeys(List<Key> list, boolean isRandom) {
		// Earlier keys are removed first, so each call replaces the whole set.
		removeAllViews();
		if (!isRandom) {
			for (Key key : list) {
				addView(key);
			}
		} else {
			// Lists the indexes of shuffleable keys. Each shuffled slot then takes a random
			// remaining entry, removed once used, so no key is added twice.
			List<Integer> othersIndexFixed = new ArrayList<>();
			for (int i = 0; i < list.size(); i++) {
				if (isRandomKey(list.get(i).codes)) {
					othersIndexFixed.add(i);
				}
			}
			List<LayoutParams> lpList = new ArrayList<>();
			Random random = new Random();
			for (int i = 0; i < list.size(); i++) {
				Key key = list.get(i);
				lpList.add((KeyLayoutParams) key.getLayoutParams());
				if (isRandomKey(key.codes)) {
					int index = random.nextInt(othersIndexFixed.size());
					addView(list.get(othersIndexFixed.get(index)));
					othersIndexFixed.remove(index);
				} else {
					addView(key);
				}
			}
			// Gives the key now in slot i the layout params of the key that was originally at i.
			// Keys change places while positions stay. For example, [A, DEL, B] may become [B,
			// DEL, A], with B drawn at A's spot.
			for (int i = 0; i < lpList.size(); i++) {
				KeyLayoutParams lp = (KeyLayoutParams) lpList.get(i);
				getChildAt(i).setLayoutParams(lp);
			}
		}

	}

	/**
	 * ASCII digits 0-9, lowercase a-z and uppercase A-Z are shuffled. All other codes keep their
	 * slot.
	 */
	private boolean isRandomKey(int code) {
		if ((code >= 48 && code <= 57) || (code >= 97 && code <= 122) || (code >= 65 && code <= 90)) {
			return true;
		}
		return false;
	}

	/**
	 * Clears the pressed state of each key checked before the hit. It returns the first key whose
	 * padded rectangle, the same one onLayout uses, strictly contains the point, or null.
	 */
	private Key getPositionKeyAndShowState(float x, float y) {
		Key key = null;
		KeyLayoutParams lp;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			key = (Key) getChildAt(i);
			lp = (KeyLayoutParams) key.getLayoutParams();
			if (key.isPressed()) {
				key.setPressed(false);
				key.invalidate();
			}
			if (x > lp.x + lp.paddingLeft && x < (lp.x + lp.paddingLeft) + lp.width && y > lp.y + lp.paddingTop && y < (lp.y + lp.paddingTop) + lp.height) {
				if (!key.isPressed()) {
					key.setPressed(true);
					key.invalidate();
				}
				return key;
			}
		}
		return null;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mCurrTouchKey = getPositionKeyAndShowState(event.getX(), event.getY());
		boolean result;
		if (mCurrTouchKey == null) {
			result = super.onTouchEvent(event);
		} else {
			// Sliding onto another key releases the previous one's pressed look.
			if (mOldTouchKey != null && mCurrTouchKey != mOldTouchKey) {
				mOldTouchKey.setPressed(false);
				mOldTouchKey.invalidate();
			}
			int code = mCurrTouchKey.codes;
			int xmlId = mCurrTouchKey.keyCurrentXmlId;
			switch (event.getAction()) {
				// Cancel only releases the pressed look; lifting the finger delivers the key event.
				case MotionEvent.ACTION_CANCEL:
					mCurrTouchKey.setPressed(false);
					mCurrTouchKey.invalidate();
					break;
				case MotionEvent.ACTION_UP: {
					mCurrTouchKey.setPressed(false);
					mCurrTouchKey.invalidate();
					if (mOnClickKeyListener != null) {
						mOnClickKeyListener.onKeyEvent(xmlId, code);
					}
				}
				break;
			}

			mOldTouchKey = mCurrTouchKey;
			// Consuming the event keeps later MOVE and UP events coming here. Touches outside
			// every key go to the default handling.
			result = true;
		}

		return result;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = getChildAt(i);
			KeyLayoutParams lp = (KeyLayoutParams) child.getLayoutParams();
			child.layout(lp.x + lp.paddingLeft, lp.y + lp.paddingTop, lp.x + lp.paddingLeft + lp.width, lp.y + lp.paddingTop + lp.height);
		}
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		final int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		final int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
		final int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
		final int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

		// Width comes from the spec and height from setSpaceHeight. An UNSPECIFIED mode on either
		// side throws.
		if ((widthSpecMode == MeasureSpec.UNSPECIFIED) || (heightSpecMode == MeasureSpec.UNSPECIFIED)) {
			throw new RuntimeException("Dockbar cannot have UNSPECIFIED dimensions");
		}

		setMeasuredDimension(widthSpecSize, keyboardHeight);
	}

	private boolean isLetter(int keyCode) {
		return (keyCode >= 'A' && keyCode <= 'Z') || (keyCode >= 'a' && keyCode <= 'z');
	}

	/**
	 * The four ASCII punctuation ranges between the digits and letters.
	 */
	private boolean isSymbols(int keyCode) {
		return (keyCode >= '!' && keyCode <= '/') || (keyCode >= ':' && keyCode <= '@')
				|| (keyCode >= '[' && keyCode <= '`') || (keyCode >= '{' && keyCode <= '~');
	}

	public void setOnKeyClickListener(OnClickKeyListener onClickKeyListener) {
		mOnClickKeyListener = onClickKeyListener;
	}
}
