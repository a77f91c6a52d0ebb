/*
 * Checks InformationActivity under Robolectric. Reached from RemoteActivity's About menu, it opens
 * on ManualFragment. In a Polish locale it shows a PDF button that hands the bundled manual to a
 * viewer through a content link. Other buttons switch the fragment container to the raw text and
 * version screens. Helpers build the activity directly or from the About intent, idle the main
 * looper after each action so fragment transactions finish, and read the fragment in
 * fragmentContainer.
 */
package pl.solnolix.px333_2_teatr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Looper;
import android.os.StrictMode;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import app.ui.ManualFragment;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import standin.StandInDevice;
import testutil.Host;

/** The information screens: About from the main screen's menu, the app text and the version. */
@RunWith(RobolectricTestRunner.class)
public class InformationTest {

    /**
     * Builds the activity without an intent; idling runs the fragment transaction posted during
     * setup.
     */
    private static InformationActivity openInformation() {
        InformationActivity activity = Robolectric.buildActivity(InformationActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Returns the view of whichever fragment fills the container once the click's transaction has
     * run.
     */
    private static View click(InformationActivity activity, int buttonId) {
        activity.findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getView();
    }

    /** Robolectric gives each test its own files folder, but FileProvider keeps the one it read first. */
    @Before
    public void forgetFileProviderFolders() throws Exception {
        // The field is private, so it is opened by reflection; passing null to get reads the
        // static map.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Main screen, then About from its menu, as a user opens it. */
    private static InformationActivity openAbout() throws Exception {
        // The device only has to live while the main screen opens and sends the About intent;
        // try-with-resources closes it before the InformationActivity is returned.
        try (StandInDevice device = Host.startDevice()) {
            RemoteActivity remote = Host.openRemote().get();
            MenuItem about = ((Toolbar) remote.findViewById(R.id.toolbar)).getMenu().findItem(R.id.showAbout);
            remote.onOptionsItemSelected(about);

            // The started intent is checked and then used to build the activity, so whatever the
            // main screen put in it reaches InformationActivity.
            Intent started = shadowOf(remote).getNextStartedActivity();
            assertEquals(InformationActivity.class.getName(), started.getComponent().getClassName());
            InformationActivity info = Robolectric.buildActivity(InformationActivity.class, started).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(info.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof ManualFragment);
            return info;
        }
    }

    @Test
    public void aboutMenuOpensManualScreen() throws Exception {
        // Not Polish: the PDF button stays hidden.
        assertEquals(View.GONE, openAbout().findViewById(R.id.buttonManualPdf).getVisibility());
    }

    @Test
    @Config(qualifiers = "pl")
    public void polishPdfButtonOpensManualInViewer() throws Exception {
        InformationActivity info = openAbout();
        View pdf = info.findViewById(R.id.buttonManualPdf);
        assertEquals(View.VISIBLE, pdf.getVisibility());
        pdf.performClick();
        // With no app registered for PDFs, the click only shows the not-found toast.
        assertEquals(info.getString(R.string.message_pdf_not_found), ShadowToast.getTextOfLatestToast());

        addPdfViewer(info);
        pdf.performClick();
        Intent view = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The bytes read back through ContentResolver must equal the raw manual resource, so the
        // file offered to the viewer is a full copy.
        assertTrue(view.getData().getPath().endsWith("/manual.pdf"));
        assertArrayEquals(info.getResources().openRawResource(R.raw.manual).readAllBytes(),
                info.getContentResolver().openInputStream(view.getData()).readAllBytes());
    }

    @Test
    @Config(qualifiers = "pl")
    public void polishPdfManualOpensWhenTargetingApi24OrLater() throws Exception {
        InformationActivity info = openAbout();
        addPdfViewer(info);
        // As Android runs an app that targets API 24 or later: no world-readable files, and a
        // file:// link given to another app throws (Robolectric skips startActivity's check).
        info.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N;
        StrictMode.enableDeathOnFileUriExposure();
        try {
            info.findViewById(R.id.buttonManualPdf).performClick();
            Intent view = shadowOf(info).getNextStartedActivity();
            view.prepareToLeaveProcess(info);
            assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            assertArrayEquals(info.getResources().openRawResource(R.raw.manual).readAllBytes(),
                    info.getContentResolver().openInputStream(view.getData()).readAllBytes());
        } finally {
            // StrictMode's policy is process-wide, so it is turned off even when an assertion
            // fails.
            StrictMode.disableDeathOnFileUriExposure();
        }
    }

    /**
     * Registers an activity that matches ACTION_VIEW for application/pdf; CATEGORY_DEFAULT is
     * added because implicit activity starts only match filters that carry it.
     */
    private static void addPdfViewer(InformationActivity info) throws Exception {
        ComponentName viewer = new ComponentName("pdf.viewer", "pdf.viewer.View");
        IntentFilter pdfs = new IntentFilter(Intent.ACTION_VIEW);
        pdfs.addCategory(Intent.CATEGORY_DEFAULT);
        pdfs.addDataType("application/pdf");
        shadowOf(info.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(info.getPackageManager()).addIntentFilterForActivity(viewer, pdfs);
    }

    @Test
    public void textButtonShowsRawText() throws Exception {
        View screen = click(openInformation(), R.id.buttonManualText);
        // The file is read relative to the working directory; joining lines with \n drops any
        // trailing newline and carriage returns, so the view's text must match that form.
        String expected = String.join("\n",
                Files.readAllLines(Paths.get("src/main/res/raw/coop.txt"), StandardCharsets.UTF_8));
        assertEquals(expected, ((TextView) screen.findViewById(R.id.textView)).getText().toString());
    }

    @Test
    public void versionButtonShowsVersionName() {
        InformationActivity activity = openInformation();
        View screen = click(activity, R.id.buttonVersion);
        assertEquals("1.0", ((TextView) screen.findViewById(R.id.version_view)).getText().toString());
        // Back returns to the manual screen.
        activity.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof ManualFragment);
    }
}
