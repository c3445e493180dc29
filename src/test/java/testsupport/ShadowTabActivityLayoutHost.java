package testsupport;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;

/**
 * Host side only: Robolectric's own TabActivity shadow hands out a new, never set up TabHost, so a
 * screen's clearAllTabs fails and its tabs are not those of its layout. With this shadow the real
 * TabActivity code finds the layout's TabHost and sets it up, as on a device (the TabHost shadow
 * still records the tabs; TabScreens starts a tab's activity).
 */
@Implements(TabActivity.class)
public class ShadowTabActivityLayoutHost extends ShadowActivityGroup {
}
