/*
 * Base dialog fragment that shows an untitled dialog the user cannot cancel, 80% of the screen
 * width wide, with a transparent window background. Subclasses supply the content view, which must
 * contain buttons with ids btn_positive and btn_negative. Clicks on both buttons go to this
 * fragment's onClick, which subclasses implement.
 */
package net.zaltatro.app.base;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import net.zaltatro.uuwifidata.R;

/**
 * 自定义样式的dialog 辅助类
 * 
 */

public abstract class BaseDialogFragment extends DialogFragment implements
		android.view.View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The style is set before super.onCreate so that it is in place when the dialog is
		// created.
		this.setCancelable(false);//the dialog can not be cancelled by back key or touching outside
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onStart() {
		super.onStart();
		Dialog dialog = getDialog();
		if (dialog != null) {
			DisplayMetrics metrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay()
					.getMetrics(metrics);
			int width = metrics.widthPixels;
			if(dialog.getWindow()!=null){
				// On a 1080px-wide display the dialog is 864px wide, and its height follows the
				// content.
				dialog.getWindow().setLayout((int) (width * 0.8),ViewGroup.LayoutParams.WRAP_CONTENT);
				dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			}			
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View created=createContentView(inflater , container, savedInstanceState);
		// findViewById returns null when either id is missing from the content view, and the
		// setOnClickListener calls then throw.
		Button positive=(Button)created.findViewById(R.id.btn_positive);
		Button negative=(Button)created.findViewById(R.id.btn_negative);
		negative.setOnClickListener(this);
		positive.setOnClickListener(this);
		return created;
	}
	
	protected abstract View createContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState);
	
}
