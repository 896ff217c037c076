/*
 * Shows a two-button dialog inflated from layout_dialog and reports which button was pressed to a
 * registered ClickCallback. Each press first dismisses the dialog, then, if a callback is set,
 * calls onPositive or onNegative with dialogPosition.
 */
package net.zaltatro.uuwifi.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import net.zaltatro.uuwifidata.R;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AlertDialogFragment extends DialogFragment implements View.OnClickListener{

    @ViewInject(R.id.btn_positive)
    private Button positiveButton;
    @ViewInject(R.id.btn_negative)
    private Button negativeButton;
    /**
     * Index handed to both callback methods; it starts at -1.
     */
    private int dialogPosition = -1;

    private ClickCallback callback;

    /**
     * If no callback has been set, a press only dismisses the dialog.
     */
    public interface ClickCallback{
        void onPositive(int pos);
        void onNegative(int pos);
    }

    public void setClickCallback(ClickCallback callback) {
        this.callback = callback;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without a parent, so container is not used. xUtils injection then
        // fills the two @ViewInject buttons, which must happen before listeners are attached or
        // the buttons are still null.
        View view = View.inflate(getActivity(), R.layout.layout_dialog, null);
        x.view().inject(this, view);
        negativeButton.setOnClickListener(this);
        positiveButton.setOnClickListener(this);
        return view;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_positive:{
                // dismissAllowingStateLoss still dismisses after the activity has saved its state,
                // where plain dismiss would throw; losing the dialog's state is accepted.
                dismissAllowingStateLoss();
                if (callback != null){
                    callback.onPositive(dialogPosition);
                }
                break;
            }
            case R.id.btn_negative:{
                dismissAllowingStateLoss();
                if (callback != null){
                    callback.onNegative(dialogPosition);
                }
                break;
            }
        }
    }
}
