package app.notes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Mutable holder of a folder's meta: color (title), order (items), levels (meta), page
 * backgrounds (extras) and every other key (json).
 */
public final class PageData {
    public String title;

    public List<String> items = new ArrayList<>();

    public Map<String, Integer> meta = new LinkedHashMap<>();

    public Map<String, String> extras = new LinkedHashMap<>();

    public JSONObject json = new JSONObject();

    public List<String> getOrder() {
        return items;
    }

    public Map<String, String> getBackgrounds() {
        return extras;
    }
}
