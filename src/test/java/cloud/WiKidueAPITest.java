/*
 * Runs the API client against stub servers. The default one is reached through host.api, and a
 * second one is started inside a test. The login helper encrypts the password the way the app does
 * and blocks until the login call emits its first result. One test checks that setIp moves both
 * login and user log calls to the named server. The other test checks each login status the stub
 * can answer.
 */
package cloud;

import com.valtetro.ets.wikidue.AppTestBase;
import com.valtetro.ets.wikidue.data.Login;
import com.valtetro.ets.wikidue.data.UserLog;
import com.valtetro.ets.wikidue.utility.AESUtils;

import org.junit.Test;

import java.util.List;

import stubs.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class WiKidueAPITest extends AppTestBase {

    private static Login login(String account, String password, String mac) throws Exception {
        return WiKidueAPI.getInstance().login(account, AESUtils.encrypt(password), mac).toBlocking().first();
    }

    @Test
    public void setIpMovesLoginAndUserLogToTheNamedServer() throws Exception {
        ApiServer other = new ApiServer();
        other.start(0);
        try {
            // The shared client exists before setIp, which must re-point it.
            WiKidueAPI.getInstance();
            // start(0) lets the system pick a free port, which getPort reads back.
            ServiceConfig.getInstance().setIp("127.0.0.1:" + other.getPort());
            Login login = login("teacher01", "pass1234", "02:00:00:00:00:00");
            assertEquals(ApiServer.STATUS_OK, login.getStatus());
            assertFalse(login.getToken().isEmpty());
            assertTrue(login.getCourseAuth().isEmpty());

            // execute runs the user log call synchronously on the test thread.
            UserLog answer = WiKidueAPI.getInstance().userlog(login.getToken(), 1, "login, 1.0, 1").execute().body();
            assertEquals(0, answer.getStatus());
            List<ApiServer.UserLogEntry> logs = other.getUserLogs();
            assertEquals(1, logs.size());
            assertEquals(login.getToken(), logs.get(0).token);
            assertEquals(1, logs.get(0).code);
            assertEquals("login, 1.0, 1", logs.get(0).content);
            // The default stub received no user log, which shows the call went only to the other
            // server.
            assertTrue(host.api.getUserLogs().isEmpty());
        } finally {
            other.stop();
        }
    }

    @Test
    public void loginAnswersWrongPasswordDeviceInvalidAndUnknownAccount() throws Exception {
        assertEquals(ApiServer.STATUS_WRONG_PASSWORD, login("teacher01", "wrong", "02:00:00:00:00:00").getStatus());
        // teacher02 is refused from the default address but accepted from the second one with the
        // same password, so the device check is separate from the password check.
        assertEquals(ApiServer.STATUS_DEVICE_INVALID, login("teacher02", "pass1234", "02:00:00:00:00:00").getStatus());
        assertEquals(ApiServer.STATUS_OK, login("teacher02", "pass1234", "0A:1B:2C:3D:4E:5F").getStatus());
        Login unknown = login("nobody", "pass1234", "02:00:00:00:00:00");
        assertEquals(ApiServer.STATUS_UNKNOWN_ACCOUNT, unknown.getStatus());
        // An unknown account gets an empty token rather than a null one.
        assertTrue(unknown.getToken().isEmpty());
    }
}
