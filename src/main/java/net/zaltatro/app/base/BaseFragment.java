/*
 * Subclasses supply the view through createView and fill in only the hooks they need, since the
 * four hooks are empty by default. All four run inside onViewCreated, after super, so each can
 * find child views of the already inflated layout.
 */
package net.zaltatro.app.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 此类提供了一个模板，为处理fragment的创建过程，确认创建过程的顺序（同BaseActivity）
 * 视图创建->数据获取->监听绑定->视图初始化->其他...
 */

public abstract class BaseFragment extends Fragment {

	/**
	 * Delegates straight to createView, so whatever the subclass returns, including null, becomes
	 * the fragment's view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return createView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Data comes first, so the listeners and view setup in the next steps can use what
		// initData loaded; savedInstanceState is null on a first creation.
		initData(savedInstanceState);
		bindListeners();
		initViews(savedInstanceState);
		initOthers();
	}

	/**
	 * 创建视图（inflate 并注入）
	 */
	protected abstract View createView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState);

	/**
	 * 初始化数据
	 * 
	 * @param savedInstanceState
	 */
	protected void initData(Bundle savedInstanceState) {
	}

	/**
	 * 绑定监听事件
	 * 
	 */
	protected void bindListeners() {
	}

	/**
	 * 初始化视图
	 * 
	 * @param savedInstanceState
	 */
	protected void initViews(Bundle savedInstanceState) {
	}

	/**
	 * 其他
	 * 
	 */
	protected void initOthers() {
	}
}
