package example;

import android.app.Activity;
import android.os.Bundle;

import com.huawei.anyoffice.sdk.SDKContext;
import com.huawei.anyoffice.sdk.SDKContextOption;
import com.huawei.anyoffice.sdk.keyspace.KeySpace;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A short host app: its activity starts the SDK, then uses it, printing what each step returned.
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
            option.setWorkPath(getFilesDir().getAbsolutePath() + "/sdk");
            boolean started = SDKContext.getInstance().init(option);
            System.out.println("SDKContext.init -> " + started + ", version " + SDKContext.getInstance().getVersion());

            boolean stored = KeySpace.setGroupItemPrivate("example", "greeting", "hello from the host app");
            System.out.println("KeySpace.setGroupItemPrivate -> " + stored);
            System.out.println("KeySpace.getGroupItemPrivate -> " + KeySpace.getGroupItemPrivate("example", "greeting"));
        }
    }

    @Test
    public void run() {
        Robolectric.buildActivity(HostActivity.class).setup();
    }
}
