package com.taptap.game.launcher.bean;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.LongSerializationPolicy;
import com.google.gson.ToNumberStrategy;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.Excluder;
import com.google.gson.internal.bind.DefaultDateTypeAdapter;
import com.google.gson.internal.sql.SqlTypesSupport;
import com.taptap.instantgame.capability.dependency.bean.runtime.RuntimeStartV2Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;

import kotlin.Result.Failure;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ResultKt;
import kotlin.text.StringsKt;

public final class RuntimeFilingInfoKt {

    public static final String ICP_NUMBER_KEY = "icp_number";

    public static final String ICP_ENTITY_NAME_KEY = "icp_entity_name";

    private static final Gson runtimeFilingInfoGson;

    // Gson instance assembled from a default builder whose excluder gets its flag set
    static {
        GsonBuilder builder = new GsonBuilder();
        // The flag is set on a clone, which leaves the builder's original excluder unchanged.
        Excluder excluder = builder.a.clone();
        excluder.a = true;
        builder.a = excluder;
        ArrayList factories = builder.e;
        int factoryCount = factories.size();
        ArrayList hierarchyFactories = builder.f;
        // The extra 3 slots hold the date factory and the two SQL date factories.
        int capacity = hierarchyFactories.size() + factoryCount + 3;
        ArrayList allFactories = new ArrayList<>(capacity);
        allFactories.addAll(factories);
        // Registered factories go in reversed, then the reversed hierarchy factories, so later
        // registrations are consulted first.
        Collections.reverse(allFactories);
        ArrayList reversedHierarchyFactories = new ArrayList<>(hierarchyFactories);
        Collections.reverse(reversedHierarchyFactories);
        allFactories.addAll(reversedHierarchyFactories);
        boolean sqlTypesSupported = SqlTypesSupport.a;
        int dateStyle = builder.g;
        // Date factories are added only when neither the date style nor the time style equals 2.
        if (dateStyle != 2) {
            int timeStyle = builder.h;
            if (timeStyle != 2) {
                TypeAdapterFactory dateFactory = DefaultDateTypeAdapter.DateType.b.a(dateStyle, timeStyle);
                TypeAdapterFactory firstSqlFactory;
                TypeAdapterFactory secondSqlFactory;
                // The SQL date factories are included only when SqlTypesSupport.a reports SQL
                // types as available.
                if (sqlTypesSupported) {
                    firstSqlFactory = SqlTypesSupport.c.a(dateStyle, timeStyle);
                    secondSqlFactory = SqlTypesSupport.b.a(dateStyle, timeStyle);
                } else {
                    firstSqlFactory = null;
                    secondSqlFactory = null;
                }
                allFactories.add(dateFactory);
                if (sqlTypesSupported) {
                    allFactories.add(firstSqlFactory);
                    allFactories.add(secondSqlFactory);
                }
            }
        }
        Excluder builderExcluder = builder.a;
        HashMap instanceCreators = builder.d;
        HashMap instanceCreatorsCopy = new HashMap<>(instanceCreators);
        new ArrayList<>(factories);
        new ArrayList<>(hierarchyFactories);
        LinkedList filters = builder.m;
        ArrayList filtersCopy = new ArrayList<>(filters);
        FieldNamingStrategy fieldNamingStrategy = builder.c;
        boolean firstFlag = builder.i;
        boolean secondFlag = builder.j;
        LongSerializationPolicy longSerializationPolicy = builder.b;
        ToNumberStrategy objectToNumberStrategy = builder.k;
        ToNumberStrategy numberToNumberStrategy = builder.l;
        runtimeFilingInfoGson = new Gson(builderExcluder, fieldNamingStrategy, instanceCreatorsCopy, firstFlag, secondFlag,
                longSerializationPolicy, allFactories, objectToNumberStrategy, numberToNumberStrategy, filtersCopy);
    }

    /**
     * Serializes the response to a JSON tree and reads its "miniapp" object. If that fails, is
     * absent or is not an object, the result still exists, with both fields null; this method
     * never returns null.
     */
    public static final RuntimeFilingInfo getRuntimeFilingInfo(RuntimeStartV2Response runtimeStartResponse) {
        Intrinsics.checkNotNullParameter(runtimeStartResponse, "<this>");
        Object miniApp;
        try {
            miniApp = (JsonObject) runtimeFilingInfoGson.m(runtimeStartResponse).e().a.get("miniapp");
        } catch (Throwable th) {
            miniApp = ResultKt.createFailure(th);
        }
        JsonObject runtimeJson = miniApp instanceof Failure ? null : (JsonObject) miniApp;
        return new RuntimeFilingInfo(optionalString(runtimeJson, "icpNumber"), optionalString(runtimeJson, "icpEntityName"));
    }

    /**
     * A null object, missing key, JSON null, blank text or a failing read all give null. Otherwise
     * it returns the trimmed text.
     */
    private static final String optionalString(JsonObject json, String key) {
        Object value;
        if (json != null) {
            try {
                JsonElement element = json.get(key);
                if (element instanceof JsonNull) {
                    element = null;
                }
                if (element != null) {
                    String text = element.getAsString();
                    if (text != null) {
                        CharSequence trimmed = StringsKt.trim(text);
                        String strNormalize = trimmed.toString();
                        if (strNormalize == null || strNormalize.length() <= 0) {
                            strNormalize = null;
                        }
                        value = strNormalize;
                    } else {
                        value = null;
                    }
                } else {
                    value = null;
                }
            } catch (Throwable th) {
                value = ResultKt.createFailure(th);
            }
        } else {
            value = null;
        }
        return (String) (value instanceof Failure ? null : value);
    }
}
