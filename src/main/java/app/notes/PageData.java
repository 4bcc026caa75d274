package app.notes;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Mutable holder; every field is null until it is assigned.
 */
public final class PageData {
    public String title;

    public List items;

    public Map meta;

    public Map extras;

    public JSONObject json;
}
