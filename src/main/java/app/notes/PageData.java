package app.notes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Mutable holder of a folder's meta: color, order, levels, page backgrounds and every other
 * key (json).
 */
public final class PageData {
    public String color;

    public List<String> order = new ArrayList<>();

    public Map<String, Integer> levels = new LinkedHashMap<>();

    public Map<String, String> backgrounds = new LinkedHashMap<>();

    public JSONObject json = new JSONObject();
}
