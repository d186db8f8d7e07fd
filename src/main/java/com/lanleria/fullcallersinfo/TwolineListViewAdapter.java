/*
 * Abstract list adapter that leaves BaseAdapter's count, item and view methods to subclasses. It
 * supplies two helpers: one builds a row as a vertical layout with a large caption above a small
 * title, and the other rewrites the texts of such a row when it is reused.
 */
package com.lanleria.fullcallersinfo;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class TwolineListViewAdapter extends BaseAdapter {
    Context mContext;
    
    public TwolineListViewAdapter(Context context) {
        mContext = context;
    }
    
    public Context getContext() {
        return mContext;
    }
    
    public View getGenericView(String caption, String title) {
        // Vertical layout holding the caption and title text views
        LinearLayout v = new LinearLayout(mContext);
        v.setOrientation(LinearLayout.VERTICAL);
        
        TextView text1 = new TextView(mContext);
        text1.setText(caption);
        text1.setTextAppearance(mContext, android.R.style.TextAppearance_Large);
        text1.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        text1.setPadding(15, 5, 0, 5);

        TextView text2 = new TextView(mContext);
        text2.setText(title);
        text2.setTextAppearance(mContext, android.R.style.TextAppearance_Small);
        text2.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        text2.setPadding(15, 0, 0, 5);
           
        
        v.addView(text1,0);
        v.addView(text2, 1);
        return v;
    }
    
    /**
     * Expects a view made by getGenericView: it casts to LinearLayout and treats child 0 as the
     * caption and child 1 as the title, so other views fail these casts.
     */
    public void setViewTexts(View v, String caption, String title) {
        ((TextView)((LinearLayout)v).getChildAt(0)).setText(caption);
        ((TextView)((LinearLayout)v).getChildAt(1)).setText(title);
    }
}
