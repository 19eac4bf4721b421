/* Stand-in for the platform's serializer, handing on to Gson: an object's fields as JSON. */
package kd.bos.dataentity.serialization;

import com.google.gson.Gson;

public class SerializationUtils {

    public static String toJsonString(Object obj) {
        return new Gson().toJson(obj);
    }
}
