/*
 * Builds a loading spinner in code: a centered horizontal inner LinearLayout holding a
 * default-style ProgressBar is added to this layout, filling it. Both constructors run the same
 * setup.
 */
package com.pribeto.ProApp.medical.view.pulltofresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class AbLoadingView extends LinearLayout {
    private LinearLayout loadingView;
    private ProgressBar loadingProgressBar;
    private Context mContext;

    public AbLoadingView(Context context) {
        super(context);
        initView(context);
    }

    public AbLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        loadingView = new LinearLayout(context);
        loadingView.setOrientation(LinearLayout.HORIZONTAL);
        loadingView.setGravity(Gravity.CENTER);

        loadingProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyle);
        LinearLayout.LayoutParams layoutParamsWW = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        layoutParamsWW.gravity = Gravity.CENTER;
        loadingView.addView(loadingProgressBar, layoutParamsWW);

        // Filling the outer layout lets the inner layout's center gravity put the spinner in the
        // middle of the whole view.
        LinearLayout.LayoutParams layoutParamsFF = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        addView(loadingView, layoutParamsFF);
    }
    
    public ProgressBar getFooterProgressBar() {
    	return loadingProgressBar;
    }
    
    /**
     * Only the field changes; the bar added in initView stays on screen, while
     * getFooterProgressBar returns the new one.
     */
    public void setLoadingProgressBar(ProgressBar loadingProgressBar) {
    	this.loadingProgressBar = loadingProgressBar;
    }
}
