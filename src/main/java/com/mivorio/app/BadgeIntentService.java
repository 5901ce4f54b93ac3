/*
 * Runs badge updates as queued background work: enqueueWork hands the intent to the
 * JobIntentService queue under one fixed job id, and onHandleWork later applies the intent's count
 * through ShortcutBadger.
 */
package com.mivorio.app;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import me.leolin.shortcutbadger.ShortcutBadger;

// Sets the launcher icon's badge to the intent's ARGS_BADGE_COUNT; 0 removes it.
public class BadgeIntentService extends JobIntentService {

    private static final int JOB_ID = 1;

    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, BadgeIntentService.class, JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        ShortcutBadger.applyCount(getApplicationContext(), intent.getIntExtra("ARGS_BADGE_COUNT", 0));
    }
}
