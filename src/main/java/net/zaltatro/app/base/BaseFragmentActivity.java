/*
 * Fragment-capable counterpart of BaseActivity. onCreate runs the four abstract setup hooks in a
 * fixed order and then registers the activity in BaseApplication's shared list; onDestroy removes
 * it again. There is no fling detection here, so touches that reach the activity only hide the
 * soft keyboard while a view has focus.
 */
package net.zaltatro.app.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

/**
 * 此类提供了一个模板，为处理activity的创建过程，确认activity创建过程的顺序
 * 数据获取->监听绑定->视图初始化->其他...
 * 
 *
 */

public abstract class BaseFragmentActivity extends FragmentActivity {
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData(savedInstanceState);
		bindListeners();
		initViews(savedInstanceState);
		initOthers();
		// Registered after the hooks, unlike BaseActivity, so the activity is not yet in the
		// shared list during subclass setup, and a hook that throws leaves it unregistered.
		BaseApplication.addActivity(this);
		
	}

	/**
	 * These are pass-through overrides; a subclass that overrides one must still call super.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	// touching outside an input field hides the soft keyboard
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getCurrentFocus() != null
				&& getCurrentFocus().getWindowToken() != null) {
			// When a view has focus, the result of hiding the keyboard is returned and the
			// superclass handler is skipped.
			return ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
		}

		return super.onTouchEvent(event);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BaseApplication.removeActivity(this);
	}
	
	/**
	 * 初始化数据
	 * 
	 * @param savedInstanceState
	 */
	protected abstract void initData(Bundle savedInstanceState);

	/**
	 * 初始化视图
	 * 
	 * @param savedInstanceState
	 */
	protected abstract void initViews(Bundle savedInstanceState);
	
	/**
	 * 绑定监听事件
	 * 
	 */
	protected  abstract void bindListeners();
	
	/**
	 * 其他
	 * 
	 */
	protected  abstract void initOthers();
}
