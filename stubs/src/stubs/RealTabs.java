/*
 * Part of the phone stand-in: Robolectric's own shadows of TabActivity, TabHost and TabSpec keep
 * tabs in lists of their own and hand out an empty TabHost, so no tab reaches the tab widget. A
 * phone runs the real classes; these empty shadows take the place of Robolectric's and let the
 * real methods run (registered in robolectric.properties).
 */
package stubs;

import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

public class RealTabs {

    @Implements(TabActivity.class)
    public static class RealTabActivity extends ShadowActivityGroup {
    }

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
