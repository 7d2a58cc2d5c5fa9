/*
 * A Robolectric test that builds HostActivity and runs its onCreate, which does three SDK steps in
 * order. It starts SDKContext with the application context and a work path, stores a private
 * KeySpace item and reads it back, then runs a synchronous login on a worker thread. Each step's
 * return value is printed.
 */
package example;

import android.app.Activity;
import android.os.Bundle;

import com.huawei.anyoffice.sdk.SDKContext;
import com.huawei.anyoffice.sdk.SDKContextOption;
import com.huawei.anyoffice.sdk.keyspace.KeySpace;
import com.huawei.anyoffice.sdk.login.LoginAgent;
import com.huawei.anyoffice.sdk.login.LoginParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;

/**
 * A short host app: its activity starts the SDK, uses its store, then logs in
 * through the gateway stand-in, printing what each step returned.
 * Run with: mvn -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHostApp {

    public static class HostActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            SDKContextOption option = new SDKContextOption();
            option.setContext(getApplicationContext());
            // The SDK work path is a "sdk" folder under the app's private files directory.
            option.setWorkPath(getFilesDir().getAbsolutePath() + "/sdk");
            boolean started = SDKContext.getInstance().init(option);
            System.out.println("SDKContext.init -> " + started + ", version " + SDKContext.getInstance().getVersion());

            boolean stored = KeySpace.setGroupItemPrivate("example", "greeting", "hello from the host app");
            System.out.println("KeySpace.setGroupItemPrivate -> " + stored);
            System.out.println("KeySpace.getGroupItemPrivate -> " + KeySpace.getGroupItemPrivate("example", "greeting"));

            // A login blocks until the gateway answers, so the host runs it off the UI thread.
            final LoginParam param = new LoginParam();
            param.setInternetAddress(InetSocketAddress.createUnresolved("gateway.corp.example", 443));
            // UserInfo is an inner class of LoginParam, so it is created through param.new and
            // belongs to this param.
            param.setUserInfo(param.new UserInfo());
            param.getUserInfo().userName = "alice";
            param.getUserInfo().password = "alice-pass";
            param.setLoginBackground(true);
            Thread login = new Thread(new Runnable() {
                @Override
                public void run() {
                    // loginSync returns an int result code, and the activity goes in as the
                    // Context.
                    int ret = LoginAgent.getInstance().loginSync(HostActivity.this, param);
                    System.out.println("LoginAgent.loginSync -> " + ret + ", user "
                            + LoginAgent.getInstance().getUserInfo().userName);
                }
            });
            login.start();
            try {
                // onCreate waits for the login thread, so the login result is printed before
                // setup() returns to the test.
                login.join();
            } catch (InterruptedException e) {
                // Catching InterruptedException clears the thread's interrupt flag, so it is set
                // again for callers further up.
                Thread.currentThread().interrupt();
            }
        }
    }

    @Test
    public void run() {
        // setup() drives the activity through create, start and resume, which runs onCreate.
        Robolectric.buildActivity(HostActivity.class).setup();
    }
}
