/*
 * Sends real requests through Request.Builder and records which listener callbacks fire and on
 * which thread. post builds a request from a URL, an optional form map and a Recorder, starts it,
 * then waits until the last recorded call is no longer onJson. onJson turns the body into a
 * GenericModel, which onSuccess reads back as the response's mode, so the tests check codeFlag and
 * message from it.
 */
package com.brivetia.fms;

import android.os.Looper;

import com.brivetia.fm.json.JsonClient;
import com.brivetia.fm.manager.URLManager;
import com.brivetia.fm.model.GenericModel;
import com.selvobex.net.lib.HttpResponseListener;
import com.selvobex.net.lib.Request;
import com.selvobex.net.lib.Response;

import org.junit.Test;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Requests through Request and HttpEngine to the backend stand-in and back into the listener. */
public class NetTest extends AppTest {

    /** Records each callback, and whether it ran on the main thread. */
    static class Recorder implements HttpResponseListener {
        /**
         * Calls are kept in order, and each gets a suffix when it ran off the main looper. An
         * exact list such as onJson then onSuccess therefore also proves both ran on the main
         * thread.
         */
        final List<String> calls = new ArrayList<>();
        Object mode;

        @Override
        public <T> void onSuccess(Response<T> response) {
            calls.add("onSuccess" + main());
            // The mode is whatever onJson returned for this response.
            mode = response.getMode();
        }

        @Override
        public void onFailure(int code, String failureBody, Throwable e) {
            calls.add("onFailure" + main());
        }

        @SuppressWarnings("unchecked")
        @Override
        public <T> T onJson(String json) {
            calls.add("onJson" + main());
            // The parsed envelope is returned unchecked so that it comes back as the response's
            // mode in onSuccess.
            return (T) JsonClient.client().parseOuterJson(json);
        }

        static String main() {
            return Looper.myLooper() == Looper.getMainLooper() ? "" : " off the main thread";
        }
    }

    static Recorder post(String url, Map<String, String> map) throws Exception {
        Recorder r = new Recorder();
        new Request.Builder(url).setMap(map).setListener(r).build().http();
        // The wait ends once the last call is onSuccess or onFailure, not merely the onJson that
        // comes before onSuccess.
        await("the reply", () -> r.calls.size() >= 1 && !r.calls.get(r.calls.size() - 1).startsWith("onJson"));
        return r;
    }

    @Test
    public void formPostsAreAnsweredOnTheMainThread() throws Exception {
        String number = account("secret12");
        Map<String, String> map = new HashMap<>();
        map.put("number", number);
        map.put("pwd", "wrong-one");
        // A wrong password still gets a normal reply, so it reaches onSuccess with codeFlag 0 and
        // the server's message.
        Recorder refused = post(URLManager.getInstance().getURL_ROOT(), URLManager.getInstance().getLogin(map));
        assertEquals(List.of("onJson", "onSuccess"), refused.calls);
        assertEquals(0, ((GenericModel) refused.mode).getCodeFlag());
        assertEquals("密码错误", ((GenericModel) refused.mode).getMessage());

        map.put("pwd", "secret12");
        // The nickname has Chinese text, a space and an ampersand; the login still succeeding
        // shows that the form body carries them intact.
        map.put("nickname", "中文 & 符号");
        Recorder accepted = post(URLManager.getInstance().getURL_ROOT(), URLManager.getInstance().getLogin(map));
        assertEquals(1, ((GenericModel) accepted.mode).getCodeFlag());
        assertTrue(((GenericModel) accepted.mode).getData().contains("\"sid\""));
    }

    @Test
    public void aWholeUrlIsFetchedAsGiven() throws Exception {
        Map<String, String> map = new HashMap<>();
        map.put("number", newNumber());
        map.put("checkFlag", "1");
        // getMessageCode returns a full URL with its query, so the map is null and that URL is
        // fetched as it is.
        Recorder r = post(URLManager.getInstance().getMessageCode(map), null);
        assertEquals(List.of("onJson", "onSuccess"), r.calls);
        assertEquals(1, ((GenericModel) r.mode).getCodeFlag());
    }

    @Test
    public void anUnreachableServerIsAFailure() throws Exception {
        int closed;
        // Binding port 0 picks a free port, and closing the socket leaves nothing listening there,
        // so the connect fails.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        Recorder r = post("http://127.0.0.1:" + closed + "/fm/router", URLManager.getInstance().getKind(new HashMap<>()));
        // Only onFailure is recorded; with no body there is no onJson.
        assertEquals(List.of("onFailure"), r.calls);
    }
}
