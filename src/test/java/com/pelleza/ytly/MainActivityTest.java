/*
 * Checks MainActivity's first state and one tab switch. After launch, the home fragment, found by
 * its tag, is visible and all four tab buttons are shown. Clicking llTab2 makes the activities
 * fragment visible and the home fragment no longer visible.
 */
package com.pelleza.ytly;

import android.support.v4.app.Fragment;

import com.pelleza.ytly.activity.MainActivity;
import com.pelleza.ytly.fragment.Tab1Fragment;
import com.pelleza.ytly.fragment.Tab2Fragment;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends AppTest {

    @Test
    public void startsOnHomeTabAndSwitchesToActivitiesTab() {
        MainActivity main = launch();
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("MainActivity.tabFragment1");
        assertTrue(home instanceof Tab1Fragment && home.isVisible());
        for (int tab : new int[]{R.id.llTab1, R.id.llTab2, R.id.llTab3, R.id.llTab4})
            assertTrue(main.findViewById(tab).isShown());

        click(main, R.id.llTab2);
        Fragment activities = main.getSupportFragmentManager().findFragmentByTag("MainActivity.tabFragment2");
        assertTrue(activities instanceof Tab2Fragment && activities.isVisible());
        assertFalse(home.isVisible());
    }
}
