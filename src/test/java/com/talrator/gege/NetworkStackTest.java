/*
 * Sends two captcha requests through NetClient and checks them against the stub server's session
 * store: the first reply is parsed into CaptachCode and leaves an "sid=" cookie in the cookie
 * manager, and the second, carrying that cookie, must reuse the same session instead of creating
 * another. The replies come back asynchronously, so each is captured in an AtomicReference and
 * awaited with waitFor.
 */
package com.talrator.gege;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.mglibrary.network.MGNetworkCookieManager;
import com.android.mglibrary.network.MGNetworkRequest;
import com.android.mglibrary.network.MGNetworkResponse;
import com.android.mglibrary.network.MGResponseListener;
import com.talrator.gege.network.NetClient;
import com.talrator.gege.network.model.rsp.CaptachCode;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.atomic.AtomicReference;

import stubserver.State;

/** A request through NetClient, MGRequest, MGNetworkRequest and Volley, with the sid cookie kept. */
public class NetworkStackTest extends AppTestCase {

    @Test
    public void captchaReplyIsParsedAndSessionCookieKept() {
        // A plain activity created through Robolectric, passed to NetClient as the request's
        // context.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<CaptachCode> first = new AtomicReference<>();
        NetClient.getCaptcha(activity, new MGResponseListener() {
            @Override
            public void onResponse(MGNetworkRequest request, MGNetworkResponse response) {
                first.set(response.parse(CaptachCode.class));
            }
        });
        waitFor(() -> first.get() != null);
        assertEquals(0, first.get().getStatus());
        String imageName = first.get().data.image_name;
        assertNotNull(imageName);
        String cookie = MGNetworkCookieManager.getInstance().getCookie();
        assertTrue(cookie, cookie.startsWith("sid="));
        // The session id is the text after "sid=" up to the first ";", for example "sid=abc;
        // Path=/" gives "abc", which is the key in the server's session map.
        String sid = cookie.substring(4).split(";")[0];
        State.Session session = server.state().sessions.get(sid);
        assertNotNull(session.captcha);

        // The next request carries the cookie, so the server refreshes the same session's code.
        AtomicReference<CaptachCode> second = new AtomicReference<>();
        NetClient.getCaptcha(activity, (request, response) -> second.set(response.parse(CaptachCode.class)));
        waitFor(() -> second.get() != null);
        // Still one session, so the cookie sent with the second request pointed the server back to
        // the first session.
        assertEquals(1, server.state().sessions.size());
        assertTrue(server.state().sessions.containsKey(sid));
    }
}
