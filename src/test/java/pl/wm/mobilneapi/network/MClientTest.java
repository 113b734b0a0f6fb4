package pl.wm.mobilneapi.network;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static pl.wm.luxdom.AppHarness.await;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import apiserver.ApiServer;
import pl.wm.mobilneapi.app.Application;
import pl.wm.mobilneapi.data.MObjects;
import pl.wm.mobilneapi.data.user.User;
import pl.wm.mobilneapi.data.user.UserPreferences;
import pl.wm.mobilneapi.network.callbacks.MAuthCallback;
import pl.wm.mobilneapi.network.callbacks.MUserCallback;
import pl.wm.mobilneapi.network.callbacks.MVersionCallback;
import pl.wm.mobilneapi.network.callbacks.wrapers.MAuth;
import pl.wm.mobilneapi.network.callbacks.wrapers.MDbVersion;
import pl.wm.mobilneapi.network.callbacks.wrapers.MUser;
import pl.wm.mobilneapi.util.Versions;

/**
 * MConnection and MClient against the server stand-in on 127.0.0.1 (the setting
 * pl.wm.server.url): the stored token goes with every request, an invalid one logs out, and a newer
 * content database is downloaded and installed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MClientTest {

    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        File contentDb = File.createTempFile("luxdom", ".sqlite");
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("luxdom.sqlite")) {
            Files.copy(in, contentDb.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        server = ApiServer.start(0, new File("stubs/api-server/data.json"), contentDb);
        System.setProperty("pl.wm.server.url", server.baseUrl());
        final boolean[] signedIn = new boolean[1];
        MConnection.get().signInHomeManager(101, 1111, new MUserCallback<MUser>() {
            @Override
            protected void onLogIn(boolean saved) {
                signedIn[0] = saved;
            }
        });
        await(() -> signedIn[0]);
    }

    @After
    public void stopServer() {
        System.setProperty("pl.wm.server.url", "http://127.0.0.1:9/");
        server.stop();
    }

    @Test
    public void theStoredTokenIsSentAndAnInvalidOneLogsOut() {
        final boolean[] authorized = new boolean[1];
        MConnection.get().authorizeUser(new MAuthCallback<MAuth>() {
            @Override
            protected void onMSuccess(MAuth body) {
                super.onMSuccess(body);
                authorized[0] = true;
            }
        });
        await(() -> authorized[0]);

        User stale = new User();
        stale.id = 1;
        stale.token = "stale";
        UserPreferences.getInstance().login(stale);
        MConnection.get().authorizeUser(new MAuthCallback<MAuth>());
        await(() -> !UserPreferences.getInstance().hasUser());
    }

    @Test
    public void aNewerServerDatabaseIsDownloadedAndKept() {
        final MDbVersion[] answer = new MDbVersion[1];
        MConnection.get().checkDatabaseVersion(new MVersionCallback<MDbVersion>() {
            @Override
            protected void isUpdate(boolean isUpdate, MDbVersion body) {
                assertTrue(isUpdate);
                answer[0] = body;
            }
        });
        await(() -> answer[0] != null);

        final boolean[] done = new boolean[1];
        new MDownloadManager(RuntimeEnvironment.getApplication(), answer[0].getDb().getVersion())
                .setListener(new MDownloadManager.MDownloadListener() {
                    @Override
                    public void onProgress(int progress) {
                    }

                    @Override
                    public void onFailed(String error) {
                        fail(error);
                    }

                    @Override
                    public void onComplete() {
                        done[0] = true;
                    }
                }).start();
        await(() -> done[0]);
        assertFalse(Versions.isNewestVersionInAssets(answer[0].getDb().getVersion(), "luxdom"));
        assertTrue(MObjects.getStyle().length() > 0);
    }
}
