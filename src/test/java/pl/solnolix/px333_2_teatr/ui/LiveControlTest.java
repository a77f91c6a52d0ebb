package pl.solnolix.px333_2_teatr.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Host.await;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import app.ui.RadioChoiceFragment;
import app.ui.SceneEditFragment;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import pl.solnolix.px333_2_teatr.R;
import pl.solnolix.px333_2_teatr.RemoteActivity;
import standin.StandInDevice;
import testutil.Host;
import ui.ConfigFragment;

/** The main screen's zone pages: scenes switched, levelled, muted, ordered and edited live. */
@RunWith(RobolectricTestRunner.class)
public class LiveControlTest {
    /**
     * Replaced in every setUp and closed in tearDown, so each test talks to its own device.
     */
    private StandInDevice standIn;
    /**
     * Built by Host.openRemote through a search, a login and a configuration download against
     * standIn, so setUp must start the device first.
     */
    private ActivityController<RemoteActivity> remote;

    @Before
    public void setUp() throws Exception {
        standIn = Host.startDevice();
        remote = Host.openRemote();
    }

    @After
    public void tearDown() {
        // JUnit runs this after every test, passing or failing, so the next setUp always starts a
        // new device.
        standIn.close();
    }

    /** The shown page of the pager (zone page), after switching to tab. */
    private PagerFragment.PageFragment page(int tab) {
        ViewPager pager = remote.get().findViewById(R.id.view_pager);
        // Changing the item only schedules the pager's fragment work. The empty await idles the
        // main looper so the page is created and laid out before the search below.
        pager.setCurrentItem(tab);
        await(() -> true);
        // The pager keeps neighbouring pages alive as child fragments of the content fragment. The
        // one shown is picked out by isMenuVisible, which the pager's adapter sets for its current
        // page.
        for (Fragment f : content().getChildFragmentManager().getFragments())
            if (f.isMenuVisible() && f instanceof PagerFragment.PageFragment) return (PagerFragment.PageFragment) f;
        throw new AssertionError("no page");
    }

    /**
     * Holds the pager on the main screen, and other screens, such as the scene editor or the
     * settings hub, while they replace it.
     */
    private Fragment content() {
        return remote.get().getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static View card(PagerFragment.PageFragment page, int position) {
        // Works only for a bound position: an off-screen position gives a null holder and a
        // NullPointerException.
        RecyclerView.ViewHolder h = page.recyclerView.findViewHolderForAdapterPosition(position);
        return h.itemView.findViewById(R.id.fm_channel_card_view);
    }

    private static int u16(byte[] p, int at) {
        // The mask makes the signed short unsigned, so the bytes FF FF read as 65535 rather than
        // -1.
        return ByteBuffer.wrap(p).order(ByteOrder.LITTLE_ENDIAN).getShort(at) & 0xFFFF;
    }

    /** A finger on the card at from: held until the long press, moved onto the card at to, lifted. */
    private static void drag(RecyclerView list, int from, int to) {
        View a = list.findViewHolderForAdapterPosition(from).itemView;
        View b = list.findViewHolderForAdapterPosition(to).itemView;
        // The finger goes down at the centre of the from card.
        float x = a.getLeft() + a.getWidth() / 2f, y = a.getTop() + a.getHeight() / 2f;
        // The move covers 1.2 times the gap between the two cards' corners, so the finger ends
        // past the target's position rather than on its edge. With from equal to to, both deltas
        // are 0 and the finger is lifted where it went down.
        float dx = (b.getLeft() - a.getLeft()) * 1.2f, dy = (b.getTop() - a.getTop()) * 1.2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Idling 100 ms past the long-press timeout lets the list's pending long-press callback
        // run while the finger is still down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        // Three equal steps, each followed by 100 ms of looper time. For example, with dy = 240
        // the finger is at 80, 160 and then 240 pixels below its start.
        for (int i = 1; i <= 3; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x + dx * i / 3, y + dy * i / 3, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // A full second of looper time lets animations and work posted after the release finish
        // before the caller starts polling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void tapSwitchesSceneAndSliderSendsLevel() {
        PagerFragment.PageFragment page = page(1);
        card(page, 0).performClick();                                  // Scene 5, a button
        // Waits for both the record and the card's activated state, since either can lag behind
        // the other.
        await(() -> standIn.stored(20, 0xFFFF) != null && card(page, 0).isActivated());
        byte[] on = standIn.stored(20, 0xFFFF);
        // The whole record is 20 bytes, so the two fields checked here are its last four bytes.
        assertEquals(20, on.length);
        assertEquals(1, u16(on, 16));                                  // on
        assertEquals(4, u16(on, 18));                                  // scene 5 = number 4
        card(page, 0).performClick();                                  // tapped again: off
        // The second tap rewrites the same record: the field at 16 goes from 1 to 0.
        await(() -> u16(standIn.stored(20, 0xFFFF), 16) == 0 && !card(page, 0).isActivated());

        card(page, 3).performClick();                                  // Scene 8, a slider
        // The slider card opens a SliderDialog fragment instead of toggling. Idling lets that
        // fragment be added, so it can be found by its "Slider" tag.
        await(() -> true);
        SliderDialog slider = (SliderDialog) page.getParentFragmentManager().findFragmentByTag("Slider");
        VerticalSeekBar bar = slider.getDialog().findViewById(R.id.volumeBar);
        bar.setProgress(200);
        // Moving the bar sends a live datagram, looked up by scene 8's zero-based number 7, which
        // is also the field at offset 16.
        await(() -> standIn.lastUdp(7) != null);
        byte[] live = standIn.lastUdp(7);
        assertEquals(7, u16(live, 16));
        assertEquals(200, u16(live, 18));
        assertEquals("Scene 8", ((TextView) slider.getDialog().findViewById(android.R.id.title)).getText().toString());
        slider.getDialog().findViewById(R.id.popupClose).performClick();
        // The device's stored value for scene number 7 is awaited only after the dialog's close
        // button is clicked.
        await(() -> standIn.sceneValue(7) == 200);
    }

    @Test
    public void muteAllReachesTheZone() {
        page(2);
        shadowOf(remote.get()).clickMenuItem(R.id.menu_mute_all);
        // The record's field at 18 equals the tab index 2, and the field at 16 is 0.
        await(() -> standIn.stored(21, 0xFFFF) != null);
        byte[] mute = standIn.stored(21, 0xFFFF);
        assertEquals(0, u16(mute, 16));
        assertEquals(2, u16(mute, 18));
    }

    @Test
    public void dragStoresTheNewOrder() {
        PagerFragment.PageFragment page = page(0);
        drag(page.recyclerView, 0, 1);
        // The stored order holds one zero-based scene number per position, starting at offset 16.
        // After the swap it reads 1, 0, 2.
        await(() -> standIn.stored(19, 0xFFFF) != null);
        byte[] order = standIn.stored(19, 0xFFFF);
        assertEquals(1, u16(order, 16));                               // scene 1 now second
        assertEquals(0, u16(order, 18));
        assertEquals(2, u16(order, 20));
    }

    @Test
    public void sortByNameDescendingStoresTheNewOrder() {
        PagerFragment.PageFragment page = page(0);
        shadowOf(remote.get()).clickMenuItem(R.id.item_sort);
        await(() -> true);
        // The sort dialog is a RadioChoiceFragment in the pager's parent manager, found by the tag
        // "dialogSort". The preceding await lets it be created.
        View dialog = ((RadioChoiceFragment) page.getParentFragmentManager().findFragmentByTag("dialogSort")).getView();
        dialog.findViewById(R.id.option1).performClick();               // by name
        dialog.findViewById(R.id.option4).performClick();               // descending
        dialog.findViewById(R.id.confirm).performClick();
        await(() -> standIn.stored(19, 0xFFFF) != null);
        byte[] order = standIn.stored(19, 0xFFFF);
        // With four scenes, descending by name gives 3, 2, 1, 0 at offsets 16, 18, 20 and 22.
        for (int scene = 0; scene < 4; scene++) assertEquals(3 - scene, u16(order, 16 + 2 * scene));
    }

    @Test
    public void editedNameAndTimesReachTheDevice() {
        PagerFragment.PageFragment page = page(0);
        drag(page.recyclerView, 1, 1);                                 // released in place: the editor
        await(() -> true);
        // Because the long press is released without moving, content_frame now holds the
        // SceneEditFragment instead of a reordered list.
        SceneEditFragment editor = (SceneEditFragment) content();
        View view = editor.getView();
        ((EditText) view.findViewById(R.id.nameField)).setText("Finale");
        view.findViewById(R.id.firstTime).performClick();              // fade-in picker: 3 s
        NumberPicker seconds = ShadowDialog.getLatestDialog().findViewById(R.id.sekundaPick);
        seconds.setValue(3);
        // NumberPicker.setValue does not call the value-change listener, so the test calls the
        // listener the shadow captured.
        shadowOf(seconds).getOnValueChangeListener().onValueChange(seconds, 0, 3);
        shadowOf(remote.get()).clickMenuItem(R.id.saveMenu);
        await(() -> "Finale".equals(standIn.sceneName(1)) && standIn.stored(20, 1) != null);
        ByteBuffer times = ByteBuffer.wrap(standIn.stored(20, 1)).order(ByteOrder.LITTLE_ENDIAN);
        // The time is a 32-bit little-endian count of milliseconds: 3 s from the picker plus the
        // 0.1 s already there gives 3100.
        assertEquals(3100, times.getInt(16));                          // the 0.1 s fade-in made 3.1 s
        await(() -> content() instanceof PagerFragment);               // back on the main screen
        // After the save, each of the four zone tabs still lists four scenes.
        for (int tab = 0; tab < 4; tab++) assertEquals(4, page(tab).recyclerView.getAdapter().getItemCount());
        shadowOf(remote.get()).clickMenuItem(R.id.menu_config);        // the hub's "Main screen" entry
        await(() -> content() instanceof ConfigFragment && ((ConfigFragment) content()).getListView().getChildCount() > 0);
        ListView hub = ((ConfigFragment) content()).getListView();
        hub.performItemClick(hub.getChildAt(0), 0, 0);
        await(() -> content() instanceof PagerFragment);
        // The counts are checked again after leaving through the hub and coming back through its
        // first entry.
        for (int tab = 0; tab < 4; tab++) assertEquals(4, page(tab).recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void devicePushLightsTheCard() throws Exception {
        PagerFragment.PageFragment page = page(0);
        byte[] states = new byte[512];
        states[2] = 1;                                                 // Scene 3 playing
        InetAddress host = InetAddress.getByName("127.0.0.1");
        // A one-element array, because the lambda cannot assign a captured local but can update an
        // array slot.
        long[] next = {0};
        await(() -> {
            // Pushed again each second in case a datagram is lost, and no faster: an unchanged
            // repeat clears the flag by which the page redraws the card.
            if (System.currentTimeMillis() > next[0]) {
                next[0] = System.currentTimeMillis() + 1000;
                try {
                    standIn.pushStates(host, states);
                } catch (java.io.IOException e) {
                    throw new AssertionError(e);
                }
            }
            // Card position 2 is the one whose state byte was set above.
            return card(page, 2).isActivated();
        });
    }
}
