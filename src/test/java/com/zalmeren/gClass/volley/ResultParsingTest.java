/*
 * Feeds hand-written bodies straight into the parseNetworkResponse of StringJsonObjectRequest and
 * StringJsonArrayRequest, with no network, and checks how the envelope is handled. A resultCode of
 * 1 fills data and dataEx and passes Result.defaultParser. A resultCode of 0 fails it, shows
 * resultMsg as a toast and leaves data null. A non-JSON body gives an unsuccessful Response that
 * carries a ParseError. The plain Application config means the app's own application class is not
 * started.
 */
package com.zalmeren.gClass.volley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.zalmeren.gClass.bean.Specialist;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/** The server's envelope: success, an error code, a malformed body. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResultParsingTest {

    /**
     * Volley's NetworkResponse(byte[]) gives status 200 and empty headers.
     */
    private static NetworkResponse body(String json) {
        return new NetworkResponse(json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The listeners are null, and only parsing is used, which does not call them.
     */
    private static <T> StringJsonObjectRequest<T> objectRequest(Class<T> clazz) {
        return new StringJsonObjectRequest<T>("http://www.app-server.example/api/v1/x", null, null, clazz,
                new HashMap<String, String>());
    }

    @Test
    public void successFillsDataAndPasses() {
        Response<ObjectResult<Specialist>> response = objectRequest(Specialist.class).parseNetworkResponse(body(
                "{\"resultCode\":1,\"resultMsg\":\"\",\"dataEx\":\"42\",\"data\":{\"truename\":\"张明\",\"userId\":7}}"));
        ObjectResult<Specialist> result = response.result;
        assertTrue(Result.defaultParser(RuntimeEnvironment.getApplication(), result, true));
        assertEquals("张明", result.getData().getTruename());
        assertEquals(7, result.getData().getUserId());
        // dataEx comes back as the string 42, not mapped into the data type.
        assertEquals("42", result.getDataEx());

        StringJsonArrayRequest<Specialist> list = new StringJsonArrayRequest<Specialist>("http://x/", null, null,
                Specialist.class, null);
        ArrayResult<Specialist> array = list.parseNetworkResponse(
                body("{\"resultCode\":1,\"data\":[{\"userId\":1},{\"userId\":2}]}")).result;
        assertEquals(2, array.getData().size());
        assertEquals(2, array.getData().get(1).getUserId());
    }

    @Test
    public void errorCodeFailsAndShowsTheServersMessage() {
        ObjectResult<Boolean> result = objectRequest(Boolean.class).parseNetworkResponse(
                body("{\"resultCode\":0,\"resultMsg\":\"验证码错误\"}")).result;
        assertFalse(Result.defaultParser(RuntimeEnvironment.getApplication(), result, true));
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // A failed envelope still parses, and only its data is null.
        assertNull(result.getData());
    }

    @Test
    public void malformedBodyIsAParseError() {
        Response<ObjectResult<Boolean>> response = objectRequest(Boolean.class).parseNetworkResponse(
                body("<html>502 Bad Gateway</html>"));
        // An HTML body is not JSON, so parsing returns an error Response instead of throwing.
        assertFalse(response.isSuccess());
        assertTrue(response.error instanceof ParseError);
    }
}
