/*
 * Converts between Java objects and the native registry's JSON, carried as UTF-8 bytes.
 * encodeAdapters builds the create payload, decodeBatch reads each answer into a ResponseBatch,
 * and encodeResult turns a finished batch into the success or failure JSON.
 */
package com.tapsdk.tapad.group.config;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The JSON the native registry speaks: adapters in, answers (steps and counts) out, and the
 * final result handed to the registry's callback. Anything malformed is -9503.
 */
public final class ResponseCodec {

    /**
     * Each adapter becomes one object with five fields, and the array order follows the list
     * order.
     */
    public static byte[] encodeAdapters(List<AdapterFlags> adapters) throws RegistryException {
        try {
            JSONArray array = new JSONArray();
            for (AdapterFlags flags : adapters) {
                array.put(new JSONObject()
                        .put("network_id", flags.networkId)
                        .put("support", flags.support)
                        .put("min_version", flags.minVersion)
                        .put("sdk_version_code", flags.sdkVersionCode)
                        .put("adapter_version_code", flags.adapterVersionCode));
            }
            return array.toString().getBytes(StandardCharsets.UTF_8);
        } catch (Throwable e) {
            // Any failure, including a null list or element, becomes -9503.
            throw new RegistryException(-9503);
        }
    }

    public static ResponseBatch decodeBatch(byte[] payload) throws RegistryException {
        // A null answer from the native side counts as registry unavailable rather than malformed.
        if (payload == null) {
            throw new RegistryException(-9502);
        }
        try {
            JSONObject json = new JSONObject(new String(payload, StandardCharsets.UTF_8));
            // A missing status reads as 0; a non-zero status is thrown as its own code and
            // rethrown below instead of becoming -9503.
            int status = json.optInt("status", 0);
            if (status != 0) {
                throw new RegistryException(status);
            }
            JSONArray ops = json.getJSONArray("operations");
            List<AdapterOp> operations = new ArrayList<>(ops.length());
            for (int i = 0; i < ops.length(); i++) {
                JSONObject op = ops.getJSONObject(i);
                // network_id and action are required; reason and init_token default to 0 when
                // absent.
                operations.add(new AdapterOp(op.getInt("network_id"), op.getInt("action"), op.optInt("reason", 0),
                        op.optInt("init_token", 0)));
            }
            // The three counts and finished are required, so a batch missing any of them fails as
            // -9503. The operations list is returned read-only.
            return new ResponseBatch(Collections.unmodifiableList(operations), json.getInt("initialized"),
                    json.getInt("failed"), json.getInt("skipped"), json.getBoolean("finished"));
        } catch (RegistryException e) {
            throw e;
        } catch (Throwable e) {
            throw new RegistryException(-9503);
        }
    }

    /** A finished batch succeeds when at least one network initialized. */
    public static JSONObject encodeResult(ResponseBatch batch) throws RegistryException {
        if (!batch.finished) {
            // Only a finished batch has a result; asking earlier gives -9504.
            throw new RegistryException(-9504);
        }
        try {
            // Example: initialized 0 with failed 3 yields succeeded false, code -9506 and a
            // message; initialized 1 yields succeeded true with code 0, however many failed.
            boolean succeeded = batch.initializedCount > 0;
            return new JSONObject()
                    .put("succeeded", succeeded)
                    .put("code", succeeded ? 0 : -9506)
                    .put("message", succeeded ? "" : "no ad network initialized");
        } catch (Throwable e) {
            throw new RegistryException(-9503);
        }
    }
}
