package pl.wm.luxdom.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * Gson round trip for objects kept as text, such as fragment arguments and queued offline items.
 */
public class FragmentCreator {

    public static <T> String getJsonFromObject(T object) {
        return new Gson().toJson(object);
    }

    /**
     * The type token keeps generic types (for example ArrayList&lt;String&gt;); a null text gives
     * null.
     */
    public static <T> T getObjectFromJson(String json, TypeToken<T> typeToken) {
        return new Gson().fromJson(json, typeToken.getType());
    }
}
