/*
 * Makes a GridView measure tall enough to show all of its rows instead of scrolling within a fixed
 * height.
 */
package net.zaltatro.uuwifi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 高度按全部内容展开的GridView
 */
public class MyGridView extends GridView {

    public MyGridView(Context context, AttributeSet attrs){
        super(context,attrs);
    }

    public MyGridView(Context context){
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyle){
        super(context,attrs,defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec,int heightMeasureSpec){
        // The top two bits of a MeasureSpec hold the mode, so the size is shifted right by 2 to
        // fit in the remaining bits.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE>>2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec,expandSpec);
    }
}
