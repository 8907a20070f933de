/*
 * Checks MainActivity's update channel under Robolectric. It covers the unknown-sources install
 * grant, installing an APK through the system installer, and opening a download URL in a browser.
 * The shadow package manager sets the grant, registers fake browsers and records a preferred
 * activity. Each started intent is read back from the activity's shadow. install answers a status
 * string and openInBrowser a boolean.
 */
package com.norterio.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UpdateInstallerTest {
    /**
     * The MIME type of an Android package archive, which the installer intent must carry.
     */
    private static final String APK = "application/vnd.android.package-archive";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for each test, so every test gets a freshly read shadow of the
     * package manager.
     */
    private final ShadowPackageManager pm = shadowOf(app.getPackageManager());
    private MainActivity activity;
    private Dart dart;

    @Before
    public void startMainActivity() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = new Dart(activity);
    }

    private Object install(File file) {
        // Sends a single path argument and returns only the reply value: ok, need_permission,
        // not_found, or a string starting with error:.
        return dart.call(MainActivity.UPD, "install", Collections.singletonMap("path", file.getPath())).value;
    }

    private Intent nextStarted() {
        // Pops the next started activity intent, or null if none was started since the last read.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void installPermissionFollowsTheGrantAndOpensItsSettingsPage() {
        pm.setCanRequestPackageInstalls(false);
        assertEquals(false, dart.call(MainActivity.UPD, "canInstall", null).value);
        pm.setCanRequestPackageInstalls(true);
        assertEquals(true, dart.call(MainActivity.UPD, "canInstall", null).value);
        // requestInstallPermission answers true and opens the unknown-sources page scoped to this
        // app's own package.
        assertEquals(true, dart.call(MainActivity.UPD, "requestInstallPermission", null).value);
        Intent settings = nextStarted();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        assertEquals(Uri.parse("package:com.norterio.app"), settings.getData());
    }

    /** FileProvider caches its roots for the process, so both cases share one test's data dir. */
    @Test
    public void installOpensTheSystemInstallerOnAFileProviderUriWithinItsRoots() throws Exception {
        // A file in the cache dir lies within a FileProvider root, so it is shared as a content
        // URI with a read grant for the installer.
        File apk = new File(app.getCacheDir(), "update.apk");
        Files.write(apk.toPath(), new byte[] {1, 2, 3});
        pm.setCanRequestPackageInstalls(true);
        assertEquals("ok", install(apk));
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(APK, view.getType());
        assertEquals("content", view.getData().getScheme());
        assertEquals("com.norterio.app.fileprovider", view.getData().getAuthority());
        assertTrue(view.getData().getPath().endsWith("/update.apk"));
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // createTempFile puts the file in the JVM temp dir, outside every FileProvider root, so
        // install answers an error: string and starts nothing.
        File outside = File.createTempFile("outside", ".apk");
        Files.write(outside.toPath(), new byte[] {1});
        assertTrue(((String) install(outside)).startsWith("error:"));
        assertNull(nextStarted());
    }

    @Test
    public void installWithoutTheGrantOpensTheSettingsPage() throws Exception {
        File apk = new File(app.getFilesDir(), "update.apk");
        Files.write(apk.toPath(), new byte[] {1});
        pm.setCanRequestPackageInstalls(false);
        // Without the grant, install answers need_permission and opens the grant settings page
        // instead of the installer.
        assertEquals("need_permission", install(apk));
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, nextStarted().getAction());
    }

    @Test
    public void installOfAMissingOrEmptyFileAnswersNotFound() throws Exception {
        pm.setCanRequestPackageInstalls(true);
        // A missing file, a zero-length file and no arguments at all each answer not_found, and
        // none of them starts an activity.
        assertEquals("not_found", install(new File(app.getCacheDir(), "none.apk")));
        File empty = new File(app.getCacheDir(), "empty.apk");
        assertTrue(empty.createNewFile());
        assertEquals("not_found", install(empty));
        assertEquals("not_found", dart.call(MainActivity.UPD, "install", null).value);
        assertNull(nextStarted());
    }

    private Object openInBrowser(Map<String, String> arguments) {
        return dart.call(MainActivity.UPD, "openInBrowser", arguments).value;
    }

    private ComponentName addBrowser(String pkg) {
        // Adds an activity named after the package with an https VIEW filter in the BROWSABLE and
        // DEFAULT categories, so an https VIEW intent resolves to it.
        ComponentName browser = new ComponentName(pkg, pkg + ".Browser");
        pm.addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        pm.addIntentFilterForActivity(browser, filter);
        return browser;
    }

    @Test
    public void browserDownloadWithoutABrowserAnswersFalse() {
        // With no activity handling https VIEW intents, openInBrowser answers false and starts
        // nothing.
        assertEquals(false, openInBrowser(Map.of("url", "https://example.com/a.apk")));
        assertNull(nextStarted());
    }

    @Test
    public void theOnlyBrowserIsLaunchedByPackage() {
        addBrowser("org.one.browser");
        // A single browser is launched directly: the intent carries its package and the URL as
        // data.
        assertEquals(true, openInBrowser(Map.of("url", "https://example.com/a.apk")));
        Intent launched = nextStarted();
        assertEquals("org.one.browser", launched.getPackage());
        assertEquals(Uri.parse("https://example.com/a.apk"), launched.getData());
    }

    @Test
    public void aRememberedDefaultBrowserIsLaunchedByPackage() {
        addBrowser("org.one.browser");
        ComponentName remembered = addBrowser("org.two.browser");
        // With the chooser shown for an ambiguous intent, the default can only come from the
        // preferred activity added below for org.two.browser.
        pm.setShouldShowActivityChooser(true);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("https");
        app.getPackageManager().addPreferredActivity(filter, 0, null, remembered);
        assertEquals(true, openInBrowser(Map.of("url", "https://example.com/a.apk")));
        assertEquals("org.two.browser", nextStarted().getPackage());
    }

    @Test
    public void severalBrowsersWithoutADefaultOpenAChooserWithoutThisApp() {
        addBrowser("org.one.browser");
        addBrowser("org.two.browser");
        // This app also handles https, and must appear in EXTRA_EXCLUDE_COMPONENTS so the chooser
        // cannot offer it.
        ComponentName own = addBrowser(app.getPackageName());
        pm.setShouldShowActivityChooser(true);
        assertEquals(true, openInBrowser(Map.of("url", "https://example.com/a.apk")));
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("选择浏览器下载", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Parcelable[] excluded = chooser.getParcelableArrayExtra(Intent.EXTRA_EXCLUDE_COMPONENTS);
        assertArrayEquals(new Parcelable[] {own}, excluded);

        // A title argument replaces the default chooser title.
        openInBrowser(Map.of("url", "https://example.com/a.apk", "title", "下载"));
        assertEquals("下载", nextStarted().getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
    }
}
