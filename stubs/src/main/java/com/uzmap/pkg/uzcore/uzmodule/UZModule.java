package com.uzmap.pkg.uzcore.uzmodule;

import android.view.View;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.UZWebView;

/**
 * Stand-in for the hybrid-app host's module base class. The host creates a module on its page,
 * calls its jsmethod_NAME methods from JavaScript and onClean when the page goes away.
 */
public class UZModule {
    private final UZWebView webView;

    public UZModule(UZWebView webView) {
        this.webView = webView;
    }

    public String getFeatureValue(String module, String key) {
        return webView.getFeatureValue(module, key);
    }

    protected void onClean() {
    }

    /** Puts the view on the page; its tag is the fixedOn name that it was put there under. */
    public void insertViewToCurWindow(View view, RelativeLayout.LayoutParams params, String fixedOn, boolean fixed) {
        view.setTag(fixedOn);
        webView.addView(view, params);
    }

    public void removeViewFromCurWindow(View view) {
        webView.removeView(view);
    }
}
