/*
 * Builds the parameter maps sent when a GDT bid wins or loses, and reads an old AppId from the GDT
 * SDK manager by reflection. Every price goes through price(), so a value outside
 * 0..Integer.MAX_VALUE throws IllegalArgumentException instead of being truncated.
 */
package com.tapsdk.tapad.lib_gdtadapter.utils;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.managers.IGDTAdManager;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import unnamed.CommonUtils;

public class Utils {

    private static final String GDT_BIDDER_NAME = "GDT";

    /**
     * Narrows a long price to int only when it fits. For example, 3000000000 exceeds 2147483647
     * and throws, and any negative price throws too.
     */
    private static int price(long price) {
        if (price < 0 || price > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("GDT price outside Integer range");
        }
        return (int) price;
    }

    /**
     * 获取广点通旧 AppId
     */
    public static String getOldAppId() {
        // 获取 GDTAdManger 实例
        IGDTAdManager gdtAdManager = GDTAdSdk.getGDTAdManger();
        if (gdtAdManager == null) {
            return "";
        }

        // 获取 GDTAdManger 所有字段
        Field[] declaredFields = gdtAdManager.getClass().getDeclaredFields();

        // 长度为 10 的字符串字段视为 AppId
        for (Field field : declaredFields) {
            // Fields that cannot be made accessible or read are skipped. The first ten-character
            // String found in getDeclaredFields order is returned, and that order is not specified
            // by Java. If nothing matches, the result is the empty string.
            try {
                field.setAccessible(true);
                Object fieldValue = field.get(gdtAdManager);
                if (fieldValue instanceof String && ((String) fieldValue).length() == 10) {
                    return (String) fieldValue;
                }
            } catch (Exception ignored) {

            }
        }

        return "";
    }

    public static Map<String, Object> getWinMap(long highestLossPrice, long expectCostPrice) {
        HashMap<String, Object> winPriceMap = new HashMap<>();
        winPriceMap.put("expectCostPrice", price(expectCostPrice));
        winPriceMap.put("highestLossPrice", price(highestLossPrice));
        return winPriceMap;
    }


    public static Map<String, Object> getLossMap(long price, String lossAdsType, String adnId) {
        HashMap<String, Object> map = new HashMap<>();
        CommonUtils.putTwoInts(price(price), map, "winPrice", 1, "lossReason");
        // Objects.equals accepts null, so a null adnId maps to "2", like any other non-GDT bidder.
        map.put("adnId", Objects.equals(adnId, GDT_BIDDER_NAME) ? "1" : "2");
        return map;
    }

    public static Map<String, Object> getNoFillLossMap(Map<String, Object> params) {
        Object winningPrice = params.get("winning_price");
        Object lossReason = params.get("provider_loss_reason");
        Object adnId = params.get("provider_source");

        // All checks must pass. Both values must be Numbers, and the loss reason must be 2 after
        // intValue truncation, so 2.9 is accepted. The source must be the string "3" or "5".
        if (!(winningPrice instanceof Number)
                || !(lossReason instanceof Number)
                || ((Number) lossReason).intValue() != 2
                || (!"3".equals(adnId) && !"5".equals(adnId))) {
            throw new IllegalArgumentException("Invalid GDT no-fill parameters");
        }

        HashMap<String, Object> lossPriceMap = new HashMap<>();
        CommonUtils.putTwoInts(price(((Number) winningPrice).longValue()), lossPriceMap, "winPrice", 2, "lossReason");
        lossPriceMap.put("adnId", adnId);
        return lossPriceMap;
    }

    public static Map<String, Object> getLossMap(long price, String lossReasonType, String oldAppId, String adnId) {
        // matches() tests the whole string, so only the single characters "1" to "4" pass. Inputs
        // such as "12" or " 1" throw.
        if (adnId == null || !adnId.matches("[1-4]")) {
            throw new IllegalArgumentException("Invalid GDT winner source");
        }
        final int reason;
        try {
            reason = Integer.parseInt(lossReasonType);
        } catch (NumberFormatException exception) {
            throw new IllegalArgumentException("Invalid GDT loss reason", exception);
        }
        // Parsing happens before this check, so "01" becomes 1 and is accepted, while "3" parses
        // but is rejected here.
        if (reason != 1 && reason != 2 && reason != 101 && reason != 10001) {
            throw new IllegalArgumentException("Invalid GDT loss reason");
        }
        HashMap<String, Object> winPriceMap = new HashMap<>();
        winPriceMap.put("winPrice", price(price));
        winPriceMap.put("adnId", adnId);
        winPriceMap.put("lossReason", reason);
        return winPriceMap;
    }
}
