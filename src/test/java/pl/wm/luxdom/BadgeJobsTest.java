package pl.wm.luxdom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import pl.wm.coreguide.BadgeService;
import pl.wm.mobilneapi.network.MConnection;
import pl.wm.mobilneapi.network.callbacks.MBaseCallback;
import pl.wm.mobilneapi.network.callbacks.wrapers.MBase;

/**
 * J10: the home tiles show the unread reports and tasks, polled every 10 s. J11: the launcher
 * badge shows their total, from BadgeService, which BadgeRestarterBR starts again.
 */
public class BadgeJobsTest extends AppHarness {

    private static final String BADGE_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

    private final Application app = RuntimeEnvironment.getApplication();

    private static String shownText(Activity activity, int layout, int text) {
        if (activity.findViewById(layout).getVisibility() != View.VISIBLE) return null;
        return ((TextView) activity.findViewById(text)).getText().toString();
    }

    @Test
    public void noUnreadHidesTheCounterAndMoreThanNineShowsNinePlus() {
        // The owner of flat 101 has two unread reports of his own and no tasks.
        signIn(101, 1111);
        LActivity owner = launch(LActivity.class);
        await(() -> shownText(owner, R.id.report_badge_layout, R.id.report_badge) != null);
        assertEquals("2", shownText(owner, R.id.report_badge_layout, R.id.report_badge));
        assertEquals(View.GONE, owner.findViewById(R.id.task_badge_layout).getVisibility());

        // Seven more reports from him make ten unread for the manager.
        final int[] sent = new int[1];
        for (int i = 0; i < 7; i++) {
            MConnection.get().sendReport(10, 101, 1, "Zgłoszenie " + i, null, new File[4], new MBaseCallback<MBase>() {
                @Override
                protected void onMSuccess(MBase data) {
                    sent[0]++;
                }

                @Override
                public void onMError(String message) {
                }
            });
        }
        await(() -> sent[0] == 7);
        signIn(9001, 2222);
        LActivity manager = launch(LActivity.class);
        await(() -> shownText(manager, R.id.report_badge_layout, R.id.report_badge) != null);
        assertEquals("9+", shownText(manager, R.id.report_badge_layout, R.id.report_badge));
        assertEquals("3", shownText(manager, R.id.task_badge_layout, R.id.task_badge));
    }

    /**
     * A home screen that takes badge counts, as the launchers that ShortcutBadger's default badger
     * serves do.
     */
    static void installLauncher() {
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "launcher.example";
        launcher.activityInfo.name = "launcher.example.BadgeReceiver";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(BADGE_UPDATE), launcher);
    }

    /**
     * The count the launcher was last sent, or -1.
     */
    static int launcherBadge() {
        int count = -1;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (BADGE_UPDATE.equals(sent.getAction())) count = sent.getIntExtra("badge_count", -1);
        }
        return count;
    }

    private Intent startedBadgeService() {
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (BadgeService.class.getName().equals(started.getComponent().getClassName())) return started;
        }
        return null;
    }

    @Test
    public void theLauncherBadgeShowsTheUnreadTotalAndItsServiceIsRestarted() {
        installLauncher();
        signIn(9001, 2222);
        launch(LActivity.class);
        // Opening the app clears the badge and starts the badge service.
        assertEquals(0, launcherBadge());
        Intent service = startedBadgeService();
        assertNotNull(service);

        ServiceController<BadgeService> badges = Robolectric.buildService(BadgeService.class, service).create().startCommand(0, 1);
        await(() -> launcherBadge() == 6);

        // A destroyed service asks to be started again.
        badges.destroy();
        ShadowLooper.idleMainLooper();
        assertNotNull(startedBadgeService());
    }
}
