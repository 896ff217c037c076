/*
 * Base activity that fixes the order of a subclass's setup and adds app-wide touch behaviour.
 * onCreate registers the activity in BaseApplication's shared list, calls the four abstract hooks
 * in a fixed order, and builds a fling detector between initViews and initOthers. onDestroy
 * removes the activity from the list again. Touches that reach the activity go to the detector,
 * which turns fast horizontal swipes into onLeftFling or onRightFling, and they also hide the soft
 * keyboard while a view has focus.
 */
package net.zaltatro.app.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import net.zaltatro.app.log.AppLogger;
import net.zaltatro.app.util.ScreenUtils;

/**
 * 此类提供了一个模板，为处理activity的创建过程，确认activity创建过程的顺序
 * 数据获取->监听绑定->视图初始化->其他...
 * 
 * 
 */

public abstract class BaseActivity extends AppCompatActivity {
	

	private GestureDetector gestureDetector;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering before the hooks run means the activity is already in the shared list while
		// subclass setup code executes.
		BaseApplication.addActivity(this);//add to global activity store
		initData(savedInstanceState);
		bindListeners();
		initViews(savedInstanceState);
		// Built after the data, listener and view hooks, so initOthers is the first hook that runs
		// with the detector in place.
		setupGestureDetector();
		initOthers();
	}

	/**
	 * These lifecycle overrides only pass through to the superclass; a subclass that overrides one
	 * must still call super, as Android requires.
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

	/**
	 * Sends the message to the shared AppLogger instance at info level.
	 */
	protected void logInfo(String msg){
		AppLogger.getInstance().info(msg);
	}
	
	private void setupGestureDetector()
	{	
		// Minimum horizontal speed, in pixels per second, for a fling to count (either direction).
		final float minFlingVelocity=200;
		
		gestureDetector=new GestureDetector(this,new GestureDetector.OnGestureListener() {
			
			@Override
			public boolean onDown(MotionEvent e) {
				
				return false;
			}
			
			@Override
			public void onShowPress(MotionEvent e) {
				
				
			}
			
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				
				return false;
			}
			
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
					float distanceY) {
				
				
				return false;
			}
			
			@Override
			public void onLongPress(MotionEvent e) {
				
				
			}
			
			// fast, mostly horizontal swipes of at least 100dp are reported as left/right flings
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
					float velocityY) {
								
				// Only the horizontal speed is tested against the threshold; a null start or end
				// event skips the distance tests entirely.
				if(Math.abs(velocityX)>minFlingVelocity && e1!=null && e2!=null)
				{
					// dX is positive when the finger moved right. If 100dp comes to 300px, a swipe
					// from x=100 to x=450 with 40px of vertical drift gives dX=350, which passes
					// the 300px bound, and the drift stays under 150px, so onLeftFling is called.
					float dX=e2.getX()-e1.getX();
					float dY=e2.getY()-e1.getY();
					if(dX>ScreenUtils.dpToPx(100.0F) && Math.abs(dY)<ScreenUtils.dpToPx(50.0F))
					{
						onLeftFling();
					}
					else if(dX<-ScreenUtils.dpToPx(100.0F) && Math.abs(dY)<ScreenUtils.dpToPx(50.0F) )
					{
						onRightFling();
					}
				}
				
				// Returns true even when neither branch matched, so every fling reaching this
				// method is reported as handled.
				return true;
			}
		});
	}
	
	// touching outside an input field hides the soft keyboard
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every touch first, whatever the keyboard branch below returns.
		gestureDetector.onTouchEvent(event);	
		if (getCurrentFocus() != null
				&& getCurrentFocus().getWindowToken() != null) {
			// When a view has focus, the result of hiding the keyboard is returned and
			// super.onTouchEvent is skipped.
			return ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
		}

		return super.onTouchEvent(event);

	}
		
	/**
	 * The default fling handlers only log, and subclasses override them to react. Left here means
	 * the finger moved toward the right, as onFling computes it.
	 */
	protected  void onLeftFling() {
		logInfo("on left fling");		
	}

	protected  void onRightFling() {
		logInfo("on right fling");			
	}
		
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removed after super.onDestroy, pairing with the addActivity call in onCreate.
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
