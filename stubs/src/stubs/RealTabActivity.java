/*
 * Part of the phone stand-in: Robolectric's own shadow of TabActivity hands out a new, empty
 * TabHost from getTabHost(). A phone returns the tab host of the activity's content, so this
 * shadow lets TabActivity's real methods run (registered in robolectric.properties).
 */
package stubs;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.TabActivity;
import android.widget.TabHost;
import android.widget.TabWidget;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTabActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(TabActivity.class)
public class RealTabActivity extends ShadowTabActivity {

    @RealObject
    private TabActivity real;

    @Implementation
    @Override
    protected TabHost getTabHost() {
        return reflector(TabActivityReflector.class, real).getTabHost();
    }

    @Implementation
    @Override
    protected TabWidget getTabWidget() {
        return reflector(TabActivityReflector.class, real).getTabWidget();
    }

    @ForType(TabActivity.class)
    interface TabActivityReflector {
        @Direct
        TabHost getTabHost();

        @Direct
        TabWidget getTabWidget();
    }
}
