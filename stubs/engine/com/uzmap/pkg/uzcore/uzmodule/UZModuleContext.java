package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app engine's call context (the engine is served by no registry): the page
 * script's parameters, and the results handed to its callback, in order.
 */
public class UZModuleContext {
    private final JSONObject params;
    private final List<JSONObject> results = new ArrayList<>();

    public UZModuleContext(JSONObject params) {
        this.params = params;
    }

    public JSONObject optJSONObject(String name) {
        return params.optJSONObject(name);
    }

    public JSONArray optJSONArray(String name) {
        return params.optJSONArray(name);
    }

    public int optInt(String name) {
        return params.optInt(name);
    }

    /**
     * Hands a result to the script's callback; deleteCallback false keeps it open for more.
     */
    public void success(JSONObject result, boolean deleteCallback) {
        results.add(result);
    }

    public List<JSONObject> results() {
        return results;
    }
}
