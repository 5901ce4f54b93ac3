/*
 * Checks that handling one work intent sends a badge broadcast carrying the intent's count.
 */
package com.mivorio.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BadgeIntentServiceTest {

    @Test
    public void workSetsTheLauncherBadgeToTheCount() {
        Application application = RuntimeEnvironment.getApplication();
        // The host's default launcher takes the badge broadcast.
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "launcher";
        // Registers the launcher entry against the badge update action, so the package manager
        // resolves that intent.
        shadowOf(application.getPackageManager())
                .addResolveInfoForIntent(new Intent("android.intent.action.BADGE_COUNT_UPDATE"), launcher);

        // onHandleWork is called directly, skipping the job queue, so the broadcast is sent before
        // the next line runs.
        Robolectric.setupService(BadgeIntentService.class).onHandleWork(new Intent().putExtra("ARGS_BADGE_COUNT", 3));

        List<Intent> broadcasts = shadowOf(application).getBroadcastIntents();
        // Reads the last broadcast in case others came first; -1 as the default makes a missing
        // extra fail instead of passing as zero.
        assertEquals(3, broadcasts.get(broadcasts.size() - 1).getIntExtra("badge_count", -1));
    }
}
