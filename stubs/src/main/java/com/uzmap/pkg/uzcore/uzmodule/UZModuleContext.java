package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.function.BiConsumer;

/**
 * Stand-in for the hybrid-app host's call context: the JSON arguments of one JavaScript call
 * (optString gives "" for a missing one) and its callback. release false keeps the callback for
 * later calls, as event listeners need.
 */
public class UZModuleContext extends JSONObject {
    private final BiConsumer<JSONObject, Boolean> callback;

    public UZModuleContext(String arguments, BiConsumer<JSONObject, Boolean> callback) throws JSONException {
        super(arguments);
        this.callback = callback;
    }

    public void success(JSONObject json, boolean release) {
        callback.accept(json, release);
    }
}
