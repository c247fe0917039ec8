package com.uzmap.pkg.uzcore;

import android.content.Context;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the hybrid-app host's page: a layout that module views are inserted into, and the
 * feature values that the host hands to its modules.
 */
public class UZWebView extends RelativeLayout {
    private final Map<String, String> featureValues = new HashMap<>();

    public UZWebView(Context context) {
        super(context);
    }

    public void setFeatureValue(String module, String key, String value) {
        featureValues.put(module + "." + key, value);
    }

    public String getFeatureValue(String module, String key) {
        return featureValues.get(module + "." + key);
    }
}
