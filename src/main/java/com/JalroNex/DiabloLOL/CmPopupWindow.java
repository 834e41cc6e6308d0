/*
 * A popup window that closes itself on a touch outside its content view and on the Menu or Back
 * key. The constructors that take a content view set no background, touchable and
 * outside-touchable mode and an animation style, and they install the touch and key listeners. The
 * Context-based constructors skip all of that and keep plain PopupWindow behavior.
 */
package com.JalroNex.DiabloLOL;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

public class CmPopupWindow extends PopupWindow {

	public CmPopupWindow() {
		this(null, 0, 0);
	}

	public CmPopupWindow(int width, int height) {
		this(null, width, height);
	}

	public CmPopupWindow(Context context) {
		this(context, null, 0);
	}

	public CmPopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
		this(context, attrs, defStyleAttr, 0);
	}

	@SuppressLint("NewApi")
	public CmPopupWindow(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public CmPopupWindow(View contentView) {
		this(contentView, 0, 0);
	}

	public CmPopupWindow(View contentView, int width, int height) {
		this(contentView, width, height, false);
	}

	public CmPopupWindow(View menuView, final int W, final int H, boolean focusable) {
		super(menuView, W, H, focusable);
		setBackgroundDrawable(null);
		setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		setTouchable(true);
		setOutsideTouchable(true);
		if (menuView != null) {
			menuView.setFocusableInTouchMode(true);
			setOutSideTouch(menuView);
		}
		setAnimationStyle(R.style.menushow);
		update();
	}
	
	/**
	 * This constructor does the same setup with an animation style chosen by the caller, but
	 * menuView must be non-null because it is used without a check.
	 */
	public CmPopupWindow(View menuView, final int W, final int H, boolean focusable,int animationStyle) {
		super(menuView, W, H, focusable);
		setBackgroundDrawable(null);
		setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		setTouchable(true);
		setOutsideTouchable(true);
		menuView.setFocusableInTouchMode(true);
		setOutSideTouch(menuView);
		setAnimationStyle(animationStyle);
		update();
	}

	
	private boolean isInMenu(float x, float y, View v_menu) {
		int left = v_menu.getLeft();
		int right = v_menu.getRight();
		int top = v_menu.getTop();
		int bottom = v_menu.getBottom();

		// The comparisons are strict, so a point exactly on an edge counts as outside; for
		// example, x == left gives false.
		return (left < x && right > x && top < y && bottom > y);
	}

	private void setOutSideTouch(final View v_menu) {
		v_menu.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// A down event inside the content falls through to return false, so the
					// content view's children still handle it.
					if (!isInMenu(event.getX(), event.getY(), v_menu)) {
						dismiss();
						return true;
					}

				default:
					;
					break;
				}
				return false;
			}
		});
		v_menu.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent e) {
				if ((keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK)
						&& e.getAction() == KeyEvent.ACTION_DOWN) {
					if (isShowing()) {
						dismiss();
					}
					// Menu and Back key-downs are consumed even when the popup is not showing.
					return true;
				}
				return false;
			}
		});
	}
}
