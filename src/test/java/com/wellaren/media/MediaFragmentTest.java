/*
 * Drives MainActivity under Robolectric through its menu, grid taps and lifecycle. The tests check
 * the media fragment, the screens its taps start and the shared Application state. Each test keeps
 * one controller and one activity. start sets them up, open switches module by menu title, and tap
 * clicks a grid position and returns the started intent. idle advances the paused main looper,
 * which every step needs before fragment commits and animations take effect.
 */
package com.wellaren.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.VideoView;
import android.widget.WrapperListAdapter;

import com.egyptrail2.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.wellaren.activity.ExoMediaPlayerActivity;
import com.wellaren.activity.ImageViewerActivity;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.MediaPlayerActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.media.MediaItem;
import com.wellaren.util.HashHelper;
import com.wellaren.view.MultiSwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Native graphics mode makes bitmaps real, so PNG files can be written and decoded.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaFragmentTest {
    /**
     * This is the Application instance of the run; tests change its settings, database and list
     * state directly.
     */
    private final ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The commit() in openModule is asynchronous, so the fragment exists only after the looper
        // runs.
        idle(0);
    }

    private static void idle(int millis) {
        // The paused main looper runs only the tasks that fall due within the advanced time; 0
        // runs what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void open(String name) {
        // Rebuilds the menu so that modules added to the database after start appear in it.
        activity.invalidateOptionsMenu();
        idle(0);
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(name)) {
                // This goes through onOptionsItemSelected, as a user's choice would.
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
            }
        }
        idle(0);
    }

    private MediaFragment fragment() {
        return (MediaFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private ListAdapter items() {
        // The grid adapter wraps the item adapter behind header cells. Unwrapping gives item
        // positions, while tap takes grid positions.
        return ((WrapperListAdapter) fragment().gridView.getAdapter()).getWrappedAdapter();
    }

    private Intent tap(int position) {
        fragment().gridView.performItemClick(null, position, 0);
        // Returns null when the click started no activity.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // Waits up to 250 rounds of 20 ms, about 5 s. The real sleeps let the image pipeline's
        // background threads make progress between looper runs.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            idle(0);
            Thread.sleep(20);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    private int cellColor() {
        // Builds a fresh cell for item 0; its background must be a plain ColorDrawable for the
        // cast to succeed.
        View cell = items().getView(0, null, fragment().gridView);
        return ((ColorDrawable) cell.getBackground()).getColor();
    }

    @Test
    public void opensEachModuleFromTheMenuWithCellsOfTheTheme() {
        start();
        // On a fresh start the first seeded module opens, with 27 images in dark cells and no
        // error view.
        assertEquals("Image Gallery", activity.getSupportActionBar().getTitle());
        assertEquals(27, items().getCount());
        assertEquals(0xFF212121, cellColor());
        assertEquals(View.GONE, activity.findViewById(R.id.error_view).getVisibility());

        // The theme is changed before opening, so the next fragment builds its cells in the light
        // colour.
        app.settings.theme.PrimaryBgColor = "LIGHT";
        open("Audio Streaming");
        assertEquals("Audio Streaming", app.moduleState.module.getName());
        assertEquals("Audio Streaming", activity.getSupportActionBar().getTitle());
        assertEquals(2, items().getCount());
        assertEquals(0xFFFAFAFA, cellColor());

        open("Movie & TV");
        assertEquals(12, items().getCount());
    }

    @Test
    public void moduleOfAnotherNameLeavesTheErrorView() {
        // getWritableDatabase creates and seeds a new file first, so News follows the three seeded
        // modules in the menu.
        app.dbManager.getWritableDatabase().execSQL("INSERT INTO modules (name, layout) VALUES (?, ?)", new Object[]{"News", "GRID"});
        start();
        open("News");
        assertEquals("News", activity.getSupportActionBar().getTitle());
        assertNull(fragment().gridView.getAdapter());
        assertTrue(activity.findViewById(R.id.error_view).isShown());
        // A module of an unknown name is expected to end in a NullPointerException, logged through
        // Logger under the app's tag.
        assertTrue(ShadowLog.getLogsForTag("wellaren").get(0).throwable instanceof NullPointerException);
    }

    @Test
    public void thumbnailsLoadTheCachedCopyAtGridSizeElseThePlaceholder() throws Exception {
        start();
        MediaItem first = (MediaItem) items().getItem(0);
        Uri cached = app.imageCache.getCacheUri(HashHelper.hash(first.thumbnail));
        // The cache file is named by the hash of the thumbnail address.
        File file = new File(cached.getPath());
        // The images folder may not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ((MediaItem) items().getItem(1)).thumbnail = "content://elsewhere";
        // Item 1 now points to an address that cannot be loaded here. Rebuilding the cells makes
        // both thumbnails load again.
        fragment().gridView.invalidateViews();
        // Cells are expected to be square at a third of the screen width; for example, 1080 px
        // wide gives 360 by 360.
        int size = activity.getResources().getDisplayMetrics().widthPixels / 3;

        // The memory cache key includes the resize options, so only a decode at grid size matches.
        await("cached copy", () -> Fresco.getImagePipeline().isInBitmapMemoryCache(
                ImageRequestBuilder.newBuilderWithSource(cached).setResizeOptions(new ResizeOptions(size, size)).build()));
        await("placeholder", () -> Fresco.getImagePipeline().isInBitmapMemoryCache(MediaFragment.PIXEL_URI));
    }

    @Test
    public void tapOnAnImageOpensTheViewerThere() {
        start();
        // Grid positions 0 to 2 are the header row, so position 7 is image 4.
        Intent intent = tap(3 + 4);
        assertEquals(ImageViewerActivity.class.getName(), intent.getComponent().getClassName());
        ViewPager pager = Robolectric.buildActivity(ImageViewerActivity.class, intent).setup().get().findViewById(R.id.image_pager);
        // The viewer is built from the tap's own intent, so the index and all 27 links came
        // through its extras.
        assertEquals(4, pager.getCurrentItem());
        assertEquals(27, pager.getAdapter().getCount());
    }

    @Test
    public void tapOnAStreamOpensThePlayerWhichPlaysAndPausesIt() {
        start();
        open("Audio Streaming");
        String url = ((MediaItem) items().getItem(0)).url;
        // The shadow player fails sources it has no info for. This one lasts 60000 ms and prepares
        // with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        Intent intent = tap(3);
        assertEquals(MediaPlayerActivity.class.getName(), intent.getComponent().getClassName());

        MediaPlayerActivity player = Robolectric.buildActivity(MediaPlayerActivity.class, intent).setup().get();
        // The title shown is expected to equal the item's url.
        assertEquals(url, ((TextView) player.findViewById(R.id.media_player_title)).getText().toString());
        Button play = player.findViewById(R.id.media_player_play);
        assertEquals("Play", play.getText().toString());
        play.performClick();
        // Preparing is asynchronous; the 100 ms let the prepared callback start playback.
        idle(100);
        // Reads the manager's private platform player, so the field name must stay player.
        MediaPlayer mediaPlayer = ReflectionHelpers.getField(app.mediaPlayer, "player");
        assertTrue(mediaPlayer.isPlaying());
        assertEquals("Pause", play.getText().toString());
        // Pausing needs no idle: once the stream is prepared, setPlaying pauses at once.
        play.performClick();
        assertFalse(mediaPlayer.isPlaying());
        assertEquals("Play", play.getText().toString());
    }

    @Test
    public void tapOnAVideoOpensItsPlayer() {
        start();
        open("Movie & TV");
        MediaItem video = (MediaItem) items().getItem(0);
        Intent intent = tap(3);
        ExoMediaPlayerActivity player = Robolectric.buildActivity(ExoMediaPlayerActivity.class, intent).setup().get();
        assertEquals(video.title, player.getSupportActionBar().getTitle());
        ShadowVideoView videoView = shadowOf((VideoView) player.findViewById(R.id.video_view));
        assertEquals(video.url, videoView.getVideoURIString());
        // START shows that the start call in onCreate reached the view.
        assertEquals(ShadowVideoView.START, videoView.getCurrentVideoState());
    }

    @Test
    public void pullRefreshesOnlyAtTheTop() {
        start();
        MultiSwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_container);
        assertTrue(swipe.isEnabled());
        // At the top no visible child can scroll up, so a pull may refresh.
        assertFalse(swipe.canChildScrollUp());
        swipe.setRefreshing(true);
        fragment().onRefresh();
        idle(999);
        // The refresh is expected to last exactly 1000 ms: still on at 999, off after one more.
        assertTrue(swipe.isRefreshing());
        idle(1);
        assertFalse(swipe.isRefreshing());

        fragment().gridView.setSelection(12);
        idle(100);
        // Away from the top, the pull is disabled and a child can scroll up.
        assertFalse(swipe.isEnabled());
        assertTrue(swipe.canChildScrollUp());
    }

    @Test
    public void toolbarHidesOnScrollUpAndComesBackOnScrollDownAndResume() {
        start();
        View toolbar = activity.findViewById(R.id.toolbar);
        fragment().onUpOrCancelMotionEvent(ScrollState.UP);
        idle(1000);
        // One second is enough for the hide animation to finish at minus the toolbar height.
        assertTrue(activity.isToolbarHidden());
        assertEquals(-toolbar.getHeight(), toolbar.getTranslationY(), 0);
        fragment().onUpOrCancelMotionEvent(ScrollState.DOWN);
        idle(1000);
        assertTrue(activity.isToolbarShown());

        fragment().onUpOrCancelMotionEvent(ScrollState.UP);
        idle(1000);
        controller.pause().resume();
        // This is checked with no idle after resume, so resuming must put the toolbar back at once
        // rather than animate.
        assertEquals(0, toolbar.getTranslationY(), 0);
    }

    @Test
    public void rotationReappliesTheConfigurationAndResizesTheHeaderAndStateSurvives() {
        start();
        View header = ((ViewGroup) fragment().gridView.getChildAt(0)).getChildAt(0);
        // The header is expected at 56 - 8 in portrait and 48 - 8 in landscape; the same view is
        // read again after the change.
        assertEquals(56 - 8, header.getLayoutParams().height);
        // The language is set before the change so that the reapplied configuration picks up
        // French.
        app.settings.language = "fr";
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, activity.getResources().getConfiguration().orientation);
        assertEquals("fr", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(48 - 8, header.getLayoutParams().height);

        fragment().pauseOnScroll = true;
        fragment().pauseOnFling = false;
        // Recreating the activity rebuilds the fragment; the two flags must come back from saved
        // state.
        controller.recreate();
        activity = controller.get();
        idle(0);
        assertTrue(fragment().pauseOnScroll);
        assertFalse(fragment().pauseOnFling);
    }

    @Test
    public void pauseRecordsTheTopVisibleItem() {
        start();
        List<Integer> rows = new ArrayList<>();
        for (int i = 0; i < 40; i++) {
            rows.add(i);
        }
        app.listState.source = "media";
        // Each row holds its own index, so the recorded top item equals the first visible
        // position.
        app.listState.items = rows;
        app.listActive = true;
        fragment().gridView.setSelection(12);
        idle(100);
        int top = fragment().gridView.getFirstVisiblePosition();
        assertTrue(top > 0);
        controller.pause();
        assertFalse(app.listActive);
        assertEquals(top, app.listState.topItem);

        controller.resume();
        fragment().gridView.setSelection(0);
        idle(100);
        controller.pause();
        // At the very top, no item is expected to be recorded.
        assertNull(app.listState.topItem);
    }

    @Test
    public void hostThatIsNoMediaCallbacksIsRefused() {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        try {
            // commitNow attaches the fragment inside the try, where the check on its host throws.
            host.getSupportFragmentManager().beginTransaction().add(new MediaFragment(), "media").commitNow();
            fail();
        } catch (ClassCastException ex) {
            assertTrue(ex.getMessage().endsWith(" must implement MediaCallbacks"));
        }
    }
}
