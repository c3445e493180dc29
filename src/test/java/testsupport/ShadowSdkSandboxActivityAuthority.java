/*
 * Shadows the static sandbox check so that it ignores both arguments and returns false for every
 * intent. The LocalActivityManager then takes its ordinary activity start path.
 */
package testsupport;

import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host side only: Robolectric has no SDK sandbox service, so a TabActivity's LocalActivityManager
 * could not start its tab activities. No intent here is an SDK sandbox activity's.
 */
@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
