/*
 * Stand-in for the trackers' native queue (Tracker, SecTracker): keeps the basic info pushed per
 * tracker type and queues each event as it would be uploaded: {time, basic info, event, type}.
 */
package stubs.natives;

import com.huawei.anyoffice.sdk.tracker.Tracker;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(Tracker.class)
public class ShadowTracker {
    public static final List<String[]> queue = new CopyOnWriteArrayList<>();
    public static final Map<Integer, String> basicInfo = new ConcurrentHashMap<>();

    @Implementation
    protected void nativeSend(String time, String info, String event, int type) {
        queue.add(new String[] {time, info, event, String.valueOf(type)});
    }

    @Implementation
    protected void nativeSetBasicInfo(String info, int type) {
        basicInfo.put(type, info);
    }

    public static void resetState() {
        queue.clear();
        basicInfo.clear();
    }
}
