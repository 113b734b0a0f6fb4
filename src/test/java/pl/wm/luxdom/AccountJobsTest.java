/*
 * Checks the account statement opened from menu row 1290: the first opening asks the PIN once and
 * shows the balance, and a second opening after the PIN window closes asks the PIN again. With the
 * server stopped, that second opening still shows the balance from the fragment's static cache.
 * Once the static download time is moved 15 minutes back by reflection, the next opening asks for
 * the statement again, and with no server it ends showing no balance.
 */
package pl.wm.luxdom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import pl.wm.coreguide.modules.pin.PinValidator;
import pl.wm.coreguide.modules.user.UserAccountFragment;

/**
 * J36: the account statement behind the PIN, kept for 15 minutes.
 */
public class AccountJobsTest extends AppHarness {

    /**
     * The HTML last loaded into the fragment's WebView, read from Robolectric's shadow instead of
     * from rendering.
     */
    private static String shown(Fragment account) {
        return shadowOf((WebView) account.getView().findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
    }

    /**
     * Counts every PIN dialog shown so far, dismissed ones included, found by its PIN field; hence
     * 1 then 2 below.
     */
    private static int pinDialogs() {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.findViewById(R.id.text_edit) != null) n++;
        return n;
    }

    @Test
    public void j36TheStatementShowsAfterOnePinEntryAndIsKeptFor15Minutes() throws Exception {
        UserAccountFragment.logout();
        signIn(101, 1111);
        LActivity main = launch(LActivity.class);
        Fragment account = open(main, 1290L, "UserAccountFragment");
        await(() -> shown(account).contains("Saldo: <b>-612,40 zł</b>"));
        assertEquals(1, pinDialogs());

        // The PIN window closed (as after 10 minutes), the cache still fresh: the PIN is asked
        // again, the server is not.
        server.stop();
        PinValidator.logout();
        Fragment cached = open(main, 1290L, "UserAccountFragment");
        assertEquals(2, pinDialogs());
        assertTrue(shown(cached).contains("Saldo: <b>-612,40 zł</b>"));

        // 15 minutes after the download the statement is asked for again.
        Field downloaded = UserAccountFragment.class.getDeclaredField("lastDownloadedMs");
        downloaded.setAccessible(true);
        // The field is static, hence the null target; subtracting 15 minutes stands in for waiting
        // that long.
        downloaded.setLong(null, downloaded.getLong(null) - TimeUnit.MINUTES.toMillis(15));
        Fragment stale = open(main, 1290L, "UserAccountFragment");
        await(() -> !stale.getView().findViewById(R.id.progressLayout).isShown());
        assertFalse(shown(stale).contains("Saldo"));
    }
}
