/*
 * Checks how NetworkRequest.request sends each kind of server answer to the callback methods,
 * using the server and data folder from ServerTestBase. Every callback method appends one line to
 * the shared calls list, and call() waits for a new line and returns it. The steps run in order
 * and build on each other: answer files first, then a login for per-user data, and finally
 * stopping the server.
 */
package cn.zaldarix.app.net;

import static org.junit.Assert.assertEquals;

import com.android.volley.VolleyError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import cn.zaldarix.app.activity.ServerTestBase;

@RunWith(RobolectricTestRunner.class)
public class NetworkRequestTest extends ServerTestBase {

    /**
     * Both callbacks append here, and call() reads by index, so entries must only be appended,
     * never removed.
     */
    private final List<String> calls = new ArrayList<>();

    private final ApiCallback plain = new ApiCallback() {
        @Override
        public void onSuccess(String data) {
            calls.add("success " + data);
        }

        @Override
        public void onTips(String code, String message) {
            calls.add("tips " + code + " " + message);
        }

        @Override
        public void onNetError(VolleyError error) {
            calls.add("net error");
        }
    };

    /**
     * Only onFailure is overridden; the step that uses it expects the code "1" answer to arrive
     * here with just its message.
     */
    private final DetailedApiCallback detailed = new DetailedApiCallback() {
        @Override
        public void onFailure(String message) {
            calls.add("failure " + message);
        }
    };

    /**
     * Remembers the size before the request and returns the first entry added after it, so if one
     * request fired two callbacks only the first would be checked.
     */
    private String call(String path, ApiCallback callback) throws Exception {
        int before = calls.size();
        NetworkRequest.request(app, path, null, callback);
        waitFor(() -> calls.size() > before);
        return calls.get(before);
    }

    @Test
    public void eachAnswerReachesItsCallback() throws Exception {
        write("text", "\"abc\"");
        write("object", "{\"a\":1}");
        write("empty", "null");
        write("failed", "{\"code\":\"1\",\"message\":\"bad\"}");
        write("other", "{\"code\":\"-4\",\"message\":\"later\"}");
        Files.write(new File(data, "page.txt").toPath(), "hello".getBytes());
        assertEquals("success abc", call("text", plain));
        assertEquals("success {\"a\":1}", call("object", plain));
        assertEquals("success null", call("empty", plain));
        assertEquals("tips 1 bad", call("failed", plain));
        assertEquals("failure bad", call("failed", detailed));
        assertEquals("tips -4 later", call("other", plain));
        // The server serves any existing file whose path has a dot as it is, so this returns the
        // text hello; the test expects that non-JSON body to count as a network error.
        assertEquals("net error", call("page.txt", plain));
        // Before login() no userId is sent, and the server answers an unknown user with code "-1"
        // and this message.
        assertEquals("tips -1 请先登录", call("mine", plain));
        login("7", "1");
        // Per-user data is read from users/<userId>/, so this file is only reached once requests
        // carry userId 7.
        write("users/7/mine", "\"seven\"");
        assertEquals("success seven", call("mine", plain));
        server.stop(0);
        assertEquals("net error", call("text", plain));
    }
}
