package com.taptap.lite.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.LinkedHashMap;

import org.json.JSONObject;

import unnamed.ApiException2;

/**
 * Sign-in requests are laid out by the account protocol in lite_account_jni: a phone sign-in
 * carries number, country code and code; bad input never leaves the device. The user record the
 * page gets is rebuilt from the server's profile and needs its id.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountRequestTest {

    @Test
    public void phoneSignInCarriesNumberCountryAndCode() throws ApiException2 {
        AccountRequest request = AccountRequest.createPhoneRequest("authenticate", "13800138000", "+86", "123456");

        assertEquals("authenticate", request.token);
        LinkedHashMap<String, Object> expected = new LinkedHashMap<>();
        expected.put(AccountProtocolNative.requestKeys[4], "13800138000");
        expected.put(AccountProtocolNative.requestKeys[6], "+86");
        expected.put(AccountProtocolNative.requestKeys[10], "123456");
        assertEquals(expected, request.fields);
    }

    @Test
    public void badInputIsRefusedWithItsMessage() {
        assertEquals("请输入正确的手机号", assertThrows(ApiException2.class,
                () -> AccountRequest.createPhoneRequest("authenticate", "12345", "+86", null)).getMessage());
        assertEquals("请输入六位验证码", assertThrows(ApiException2.class,
                () -> AccountRequest.createPhoneRequest("authenticate", "13800138000", "+86", "12ab")).getMessage());
        LinkedHashMap<String, Object> register = new LinkedHashMap<>();
        register.put("operation", "register");
        register.put("method", "phone");
        register.put("phone", "13800138000");
        register.put("countryCode", "+86");
        register.put("nickname", "  ");
        assertEquals("请填写昵称并选择头像", assertThrows(ApiException2.class,
                () -> new AccountRequest(register, true)).getMessage());
    }

    @Test
    public void publicUserRecordKeepsTheProfileAndNeedsAnId() throws Exception {
        LinkedHashMap<String, Object> profile = new LinkedHashMap<>();
        profile.put("id", "u-1");
        profile.put("nickname", "小明");
        profile.put("phone", Collections.singletonMap("number", "138****8000"));
        profile.put("idcard", Collections.singletonList(Collections.singletonMap("label", "身份证")));
        profile.put("is_certified", true);
        profile.put("stats", Collections.singletonMap("created_days", 12));

        JSONObject user = new JSONObject(AccountCore.buildUserInfo(profile));
        assertEquals("u-1", user.getString("id"));
        assertEquals("小明", user.getString("nickname"));
        assertEquals("138****8000", user.getJSONObject("phone").getString("number"));
        assertEquals(12L, user.getLong("created_days"));
        assertEquals(true, user.getBoolean("is_certified"));
        assertEquals(true, user.getBoolean("has_idcard"));

        profile.remove("id");
        assertEquals("账号资料缺少 ID", assertThrows(ApiException2.class,
                () -> AccountCore.buildUserInfo(profile)).getMessage());
    }
}
