package com.zentatix.tntn.DBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answer of a query: one child a row, in order, each row a JSONObject keyed by column name.
 */
public class DataSnap {

    private final List<DataSnap> children = new ArrayList<>();
    private JSONObject value;

    DataSnap(JSONArray rows) throws JSONException {
        for (int i = 0; i < rows.length(); i++) {
            DataSnap row = new DataSnap(new JSONArray());
            row.value = rows.getJSONObject(i);
            children.add(row);
        }
    }

    public List<DataSnap> getChildren() {
        return children;
    }

    public JSONObject getValue() {
        return value;
    }
}
