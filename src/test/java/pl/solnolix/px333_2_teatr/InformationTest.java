package pl.solnolix.px333_2_teatr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import app.ui.ManualFragment;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import standin.StandInDevice;
import testutil.Host;

/** The information screens: About from the main screen's menu, the app text and the version. */
@RunWith(RobolectricTestRunner.class)
public class InformationTest {

    private static InformationActivity openInformation() {
        InformationActivity activity = Robolectric.buildActivity(InformationActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static View click(InformationActivity activity, int buttonId) {
        activity.findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getView();
    }

    @Test
    public void aboutMenuOpensManualScreen() throws Exception {
        try (StandInDevice device = Host.startDevice()) {
            RemoteActivity remote = Host.openRemote().get();
            MenuItem about = ((Toolbar) remote.findViewById(R.id.toolbar)).getMenu().findItem(R.id.showAbout);
            remote.onOptionsItemSelected(about);

            Intent started = shadowOf(remote).getNextStartedActivity();
            assertEquals(InformationActivity.class.getName(), started.getComponent().getClassName());
            InformationActivity info = Robolectric.buildActivity(InformationActivity.class, started).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            Fragment shown = info.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
            assertTrue(shown instanceof ManualFragment);
            // No raw/manual in the build: the PDF button stays hidden.
            assertEquals(View.GONE, info.findViewById(R.id.buttonManualPdf).getVisibility());
        }
    }

    @Test
    public void textButtonShowsRawText() throws Exception {
        View screen = click(openInformation(), R.id.buttonManualText);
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
