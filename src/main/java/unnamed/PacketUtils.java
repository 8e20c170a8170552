/*
 * Turns request headers, parameters and optional raw data into one UTF-8 JSON packet, and reads
 * error codes out of JSON responses. encodePacket builds the headers and params objects through
 * headersToJson and paramsToJson. It then checks that the caller's data is a single JSON value and
 * splices that text into the packet unchanged as its data member. Headers in a fixed lowercase set
 * are dropped, and a few named params are converted to numbers or booleans.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public abstract class PacketUtils
{
    /**
     * Lowercase header names that headersToJson drops; lookup is case-insensitive because keys are
     * lowered with Locale.ROOT first.
     */
    public static final Set ignoredHeaders;

    static 
    {
        HashSet hashset = new HashSet();
        Collections.addAll(hashset, new String[] {
            "x-ua", "x-gid", "x-smfp", "authorization", "x-ut", "x-dt", "x-mock-user-id", "x-mock-disable-signature", "x-lite-client-time", "idempotency-key"
        });
        // Made read-only so no caller can change the filter that every packet shares.
        ignoredHeaders = Collections.unmodifiableSet(hashset);
    }

    /**
     * Returns the UTF-8 bytes of {headers, params} plus a data member when data is non-empty;
     * malformed data throws IllegalArgumentException and JSON building failures throw
     * IllegalStateException.
     */
    public static byte[] encodePacket(LinkedHashMap headers, Map params, byte data[])
    {
        JSONObject packet = new JSONObject();
        try
        {
            packet.put("headers", headersToJson(headers));
            packet.put("params", paramsToJson(params));
        }
        catch(JSONException p_exception) {
            throw new IllegalStateException(p_exception);
        }
        String json = packet.toString();
        if (data != null && data.length > 0) {
            // The data is parsed only to validate it; the original text, not a re-serialized
            // value, is what ends up in the packet.
            String dataText = new String(data, StandardCharsets.UTF_8);
            try {
                JSONTokener tokener = new JSONTokener(dataText);
                Object value = tokener.nextValue();
                // The data has to be exactly one JSON value
                if (tokener.nextClean() != 0) {
                    throw new IllegalArgumentException("packet data");
                }

                // A string value has to be a quoted JSON string
                if((value instanceof String)){
                    // org.json's tokener also reads bare unquoted words as strings, so without
                    // this check text like abc would pass and the spliced packet would not be
                    // valid JSON.
                    String trimmed = dataText.trim();
                    int j = trimmed.length();
                    if(j < 2 || trimmed.charAt(0) != '"' || trimmed.charAt(j - 1) != '"'){
                        throw new IllegalArgumentException("packet data");
                    }

                }

            } catch (JSONException e) {
                throw new IllegalArgumentException("packet data", e);
            }

            if (!json.endsWith("}"))
                throw new IllegalStateException("packet encoding");
            // The closing brace is cut and the data text is placed after it, so
            // {"headers":{},"params":{}} with data [1] becomes
            // {"headers":{},"params":{},"data":[1]}.
            json = CodeUtils.appendTwo((new StringBuilder()).append(json.substring(0, json.length() - 1)).append(",\"data\":"), dataText, "}");
        }
        return json.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Each kept header becomes a one-element array in its original key case, e.g. X-Foo: bar gives
     * "X-Foo":["bar"]; empty or null values are skipped.
     */
    public static JSONObject headersToJson(LinkedHashMap headers)
        throws JSONException
    {
        JSONObject jsonobject = new JSONObject();
        for (Map.Entry entry : (Set<Map.Entry>) headers.entrySet())
        {
            String key = (String)entry.getKey();
            String value = (String)entry.getValue();
            // The listed headers are left out of the packet
            boolean skip = true;
            // skip starts true, so a null or empty key is dropped as well.
            if (key != null && !key.isEmpty())
                skip = ignoredHeaders.contains(key.toLowerCase(Locale.ROOT));
            if (!skip && value != null && !value.isEmpty())
            {
                JSONArray jsonarray = new JSONArray();
                jsonarray.put(value);
                jsonobject.put(key, jsonarray);
            }
        }
        return jsonobject;
    }

    /**
     * A null map gives an empty object; entries with a null or empty key or a null value are left
     * out.
     */
    public static JSONObject paramsToJson(Map map)
        throws JSONException
    {
        JSONObject jsonobject = new JSONObject();
        if (map == null)
            return jsonobject;
        for (Map.Entry param : (Set<Map.Entry>) map.entrySet())
        {
            String key = (String)param.getKey();
            String value = (String)param.getValue();
            if (key == null || key.isEmpty() || value == null)
                continue;
            // Paging values that are plain integers are sent as numbers
            numeric:
            {
                // Only these three keys are candidates for numeric conversion; all other keys keep
                // string values unless handled below.
                boolean result = "limit".equals(key) || "offset".equals(key) || "minPlayedSeconds".equals(key);
                if (result && !value.isEmpty())
                {
                    int k = 0;
                    if (value.charAt(0) == '-') {
                        if (value.length() == 1)
                            break numeric;
                        k = 1;
                    }
                    // A leading zero skips the digit scan: "0" and "-0" still become 0 via the
                    // length check below, but "007" falls through and stays a string.
                    if (value.charAt(k) != '0')
                    {
                        for(; k < value.length(); k++) {
                            char c = value.charAt(k);
                            if (c < '0' || c > '9')
                                break numeric;
                        }
                        try
                        {
                            // Catches digit strings beyond long range, e.g. 99999999999999999999,
                            // which then stay strings.
                            Long.parseLong(value);
                        }
                        catch(NumberFormatException p) {
                            break numeric;
                        }

                        jsonobject.put(key, Long.parseLong(value));
                        continue;
                    }
                    if (value.length() == ++k)
                    {
                        jsonobject.put(key, Long.parseLong(value));
                        continue;
                    }
                }
            }
            // withImages becomes a boolean only for exact lowercase true or false; every other
            // value, including paging values rejected above, is stored as the original string.
            if ("withImages".equals(key) && ("true".equals(value) || "false".equals(value)))
                jsonobject.put(key, Boolean.parseBoolean(value));
            else
                jsonobject.put(key, value);
        }
        return jsonobject;
    }

    /**
     * Linear search of ServiceEndpoints.ENDPOINTS for an entry whose name equals s; a null s
     * yields false.
     */
    public static boolean isKnownErrorCode(String s)
    {
        List list = ServiceEndpoints.ENDPOINTS;
        for(Object endPoint : list){
            if(((EndpointSpec) (endPoint)).name.equals(s))
                return true;
        }
        return false;
    }

    /**
     * A top-level code that is not a string is ignored and error.code is tried next, so
     * {"code":5,"error":{"code":"X"}} returns X.
     */
    public static String extractErrorCode(JSONObject jsonobject)
    {
        if (jsonobject == null)
            return null;
        Object code = jsonobject.opt("code");
        if (code instanceof String)
            return (String)code;
        JSONObject error = jsonobject.optJSONObject("error");
        if (error == null)
            return null;
        Object errorCode = error.opt("code");
        if (errorCode instanceof String)
            return (String)errorCode;
        else
            return null;
    }
}
