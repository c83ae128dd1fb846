/*
 * Extracts the imageFileName value from a JSON object string, and returns the raw input when it is
 * not a JSON object. isJsonObject probes the text with Gson before handle decodes it.
 */
package kd.bos.mservice.abi.common.handler;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.kingdee.abi.util.JsonUtil;

public class JsonFilenameHandler extends FilenameHandler{

    @Override
    public String handle(String param) {
        if (!isJsonObject(param)) {
            return param;
        }
        JsonObject jsonObject = (JsonObject)JsonUtil.decodeFromString(param, JsonObject.class);
        // A JSON object without the key gives an empty string, not the input; for example {"a":1}
        // returns "".
        if (jsonObject.get("imageFileName") == null) {
            return "";
        }
        return jsonObject.get("imageFileName").getAsString();
    }

    private boolean isJsonObject(String param) {
        try {
            JsonElement jsonElement = JsonParser.parseString(param);
            return jsonElement.isJsonObject();
        } catch (Exception e) {
            // Any parse failure, including malformed text, counts as not an object.
            return false;
        }
    }
}
