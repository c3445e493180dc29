package smoke;

import static org.junit.Assert.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
  @Test public void works() throws Exception {
    StubServer s = StubServer.start();
    s.route("news.example", "/x", r -> StubServer.Response.text("text/plain", "hi " + r.host));
    String body = EntityUtils.toString(new DefaultHttpClient().execute(new HttpGet("http://news.example/x")).getEntity());
    assertEquals("hi news.example", body);
    assertEquals("com.zaltevel.PocketQin", RuntimeEnvironment.getApplication().getPackageName());
    assertEquals("掌上秦皇岛", RuntimeEnvironment.getApplication().getString(com.zaltevel.PocketQin.R.string.app_name));
  }
}
