package start;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import pl.solnolix.px333_2_teatr.ConfigurationActivity;
import standin.StandInDevice;
import testutil.Host;

/**
 * The start (README): the host's part only. It starts the stand-in device, puts the phone on a
 * Wi-Fi network and points the app's device address at the stand-in, then runs the launcher,
 * ConfigurationActivity, under Robolectric as a user's phone would. It prints the devices the
 * screen lists and writes a PNG of the screen to target/start.png. Not part of `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // try-with-resources closes the device even when the wait times out or the PNG write
        // fails.
        try (StandInDevice device = Host.startDevice()) {
            Context app = RuntimeEnvironment.getApplication();
            ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Set before the activity is built, so any connectivity check the launcher makes at
            // start already sees a connected Wi-Fi network.
            shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                    NetworkInfo.State.CONNECTED));

            ConfigurationActivity activity = Robolectric.buildActivity(ConfigurationActivity.class).setup().get();
            View root = activity.getWindow().getDecorView();
            Host.await(() -> cards(root).size() > 0);
            // Two more seconds of looper time after the first card appears let later cards and
            // pending layout settle before reading and drawing.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

            System.out.println("Devices listed by the app:");
            for (String card : cards(root)) System.out.println("  " + card);

            // The bitmap takes the decor view's laid-out size, which is bounded by the class's
            // qualifiers: 411x731 dp at xhdpi, that is 822x1462 pixels.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so Android ignores the quality value 100.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen written to " + png.getAbsolutePath());
        }
    }

    /** The text of each device card in the list, one line a card. */
    private static List<String> cards(View root) {
        List<String> cards = new ArrayList<>();
        // When no RecyclerView exists yet, the result is an empty list, so the await keeps polling
        // instead of failing.
        RecyclerView list = find(root, RecyclerView.class);
        // Only children that are laid out are read, so cards scrolled off screen are not listed.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            StringBuilder line = new StringBuilder();
            texts(list.getChildAt(i), line);
            cards.add(line.toString().trim());
        }
        return cards;
    }

    private static void texts(View view, StringBuilder line) {
        // Skips hidden and empty TextViews, and each text is followed by two spaces that cards
        // trims from the end. Visibility is checked on the view alone, so a visible TextView
        // inside a hidden group is still read.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0)
            line.append(((TextView) view).getText()).append("  ");
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), line);
    }

    private static <T> T find(View view, Class<T> type) {
        // Pre-order, depth first: the root itself counts, and the first match in child order is
        // returned.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }
}
