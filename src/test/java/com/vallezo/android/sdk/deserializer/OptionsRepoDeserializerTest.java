/*
 * Checks that OptionsRepoDeserializer turns a JSON object into a repo map. A registered key such
 * as strokeConfig is read into its own type, other keys keep the value the reader produced, and
 * input that is not an object gives an empty map.
 */
package com.vallezo.android.sdk.deserializer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson2.JSONObject;
import com.alibaba.fastjson2.JSONReader;
import com.vallezo.android.sdk.api.data.model.StrokeConfig;
import com.vallezo.android.sdk.utils.OptionsRepo;

import org.junit.Test;

import java.util.Map;

public class OptionsRepoDeserializerTest {

    private static Map<String, Object> read(String json) {
        // The helper passes a null type and name and zero features, so each test exercises
        // readObject on the whole input and inspects only the resulting map.
        return new OptionsRepoDeserializer().readObject(JSONReader.of(json), null, null, 0L).getRepo();
    }

    @Test
    public void registeredOptionsGetTheirTypeOthersStayAsRead() {
        // Three keys go in and three entries come out: the nested tag object stays a JSONObject
        // and size stays the Integer 2.
        Map<String, Object> repo = read("{\"strokeConfig\":{\"strokeWidth\":3.5,\"strokeColor\":7},\"tag\":{\"a\":1},\"size\":2}");
        StrokeConfig config = (StrokeConfig) repo.get("strokeConfig");
        assertEquals(3.5f, config.getStrokeWidth(), 0f);
        assertEquals(7, config.getStrokeColor());
        assertTrue(repo.get("tag") instanceof JSONObject);
        assertEquals(2, repo.get("size"));
        assertEquals(3, repo.size());
    }

    @Test
    public void nonObjectInputGivesAnEmptyRepo() {
        assertTrue(read("[1,2]").isEmpty());
        assertTrue(read("\"text\"").isEmpty());
        assertTrue(read("null").isEmpty());
    }
}
