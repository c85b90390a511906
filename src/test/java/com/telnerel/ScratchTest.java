package com.telnerel;
import com.telnerel.activities.TabViewActivity;
import org.junit.Test;
import stubs.Phone;
public class ScratchTest extends AppFlow {
    @Test public void shots() throws Exception {
        TabViewActivity tabs = market("United States");
        for (int i = 0; i < 8; i++) {
            tabs.getTabHost().setCurrentTab(i);
            Phone.settle();
            Phone.picture(tabs, "tab" + i + ".png");
        }
    }
}
