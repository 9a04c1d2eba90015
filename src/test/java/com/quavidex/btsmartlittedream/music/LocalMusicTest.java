/*
 * Tests the local music side end to end. setUp installs DeviceMusic with five files, resets the
 * database helper singleton and the track controller, and creates PlayService. scanFromLocalTab
 * takes the user's path to a local tile and runs the RetrievalService that the tile starts, until
 * the service stops itself. Each test then browses, edits playlists, plays through MediaManager,
 * or checks the error list. The private helpers work on RecyclerViews. holder lays a list out and
 * waits for a row, and tap, rows and swipeDelete build on holder. idle drains the main looper
 * after each UI step, so every assertion sees settled state.
 */
package com.quavidex.btsmartlittedream.music;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.demo.sisyphus.hellorobot.model.TulingEven;
import com.google.gson.Gson;
import com.quavidex.btsmartlittedream.CSmartApplication;
import com.quavidex.btsmartlittedream.R;
import com.quavidex.btsmartlittedream.activity.MainActivity;
import com.quavidex.btsmartlittedream.activity.PlayerActivity;
import com.quavidex.btsmartlittedream.activity.StartupTest;
import com.quavidex.btsmartlittedream.bean.MusicInfo;
import com.quavidex.btsmartlittedream.db.DatabaseHelper;
import com.quavidex.btsmartlittedream.fragment.LocalFragment;
import com.quavidex.btsmartlittedream.local.activity.AddPlaylistActivity;
import com.quavidex.btsmartlittedream.local.activity.FilesActivity;
import com.quavidex.btsmartlittedream.local.activity.GenresActivity;
import com.quavidex.btsmartlittedream.local.activity.GenresTrackActivity;
import com.quavidex.btsmartlittedream.local.activity.LocalAlbumActivity;
import com.quavidex.btsmartlittedream.local.activity.PlaylistActivity;
import com.quavidex.btsmartlittedream.local.activity.PlaylistTrackActivity;
import com.quavidex.btsmartlittedream.service.PlayService;
import com.quavidex.btsmartlittedream.service.RetrievalService;
import com.quavidex.btsmartlittedream.utils.SqlUtil;
import com.quavidex.tuling.music.OnlineMediaManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The device's music scanned into music.db, browsed, put in playlists and played. */
@RunWith(RobolectricTestRunner.class)
public class LocalMusicTest {
    @Rule
    public TemporaryFolder sd = new TemporaryFolder();
    private ServiceController<PlayService> playService;
    /**
     * The "First" folder under Music. Some tests add their own files to it.
     */
    private File album;

    @Before
    public void setUp() throws Exception {
        // Storage permissions are granted before any screen starts, so the app can read the music
        // files.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // install runs before any add, because it clears the rows. The ids then follow the add
        // order: Alpha 1, Beta 2, Gamma 3, Jingle 4, Clip 5.
        DeviceMusic.install();
        File music = sd.newFolder("Music");
        album = new File(music, "First");
        album.mkdir();
        DeviceMusic.add(album, "alpha.mp3", "Alpha", "Ann", "First", "Rock", 60);
        DeviceMusic.add(music, "beta.mp3", "Beta", "Ann", "Second", "Jazz", 40);
        DeviceMusic.add(album, "gamma.wav", "Gamma", "Bob", "First", "Rock", 30);
        // Jingle lasts only 5 seconds and Clip is an .mp4. Neither appears in the scanned lists
        // below.
        DeviceMusic.add(music, "jingle.mp3", "Jingle", "Bob", "Second", "Jazz", 5);
        DeviceMusic.add(music, "clip.mp4", "Clip", "Bob", "Second", "Jazz", 60);
        playService = Robolectric.buildService(PlayService.class).create();
        // A new process for each test: no database helper or track controller left from the last.
        Field db = DatabaseHelper.class.getDeclaredField("mInstance");
        db.setAccessible(true);
        // The old helper is closed before the static field is cleared, so its open database is
        // released.
        if (db.get(null) != null) ((DatabaseHelper) db.get(null)).close();
        db.set(null, null);
        TrackManager.getInstance().setTrackController(null);
    }

    @After
    public void tearDown() {
        playService.destroy();
    }

    /** The user's path: main screen, local tab, "tracks" tile; the device runs the service it starts. */
    private Intent scanFromLocalTab(int tile) {
        StartupTest.hostBleService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
        idle();
        // Clears the services started so far, such as PlayService from application start, so the
        // next started service is the one the tile starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        main.findViewById(tile).performClick();
        idle();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // When the tile starts no service, the scan is skipped and only the started activity is
        // returned.
        if (service != null) {
            assertEquals(RetrievalService.class.getName(), service.getComponent().getClassName());
            Robolectric.buildService(RetrievalService.class, service).create().startCommand(0, 1);
            // The retrieval service stops itself when done, so a recorded stop marks the end of
            // the scan.
            Wait.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService() != null);
        }
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void scanKeepsMusicFilesOverTenSecondsWithTheirGenre() {
        Intent tracks = scanFromLocalTab(R.id.iv_tracks);
        assertEquals(0, tracks.getIntExtra("index", -1));
        List<MusicInfo> added = TrackManager.getInstance().getRecetlyTrack();
        // Jingle, under ten seconds, and Clip, an .mp4, are left out.
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), titles(added));
        // Alpha and Gamma are both Rock, but each genre is listed once.
        assertEquals(Arrays.asList("Rock", "Jazz"), TrackManager.getInstance().getGenres());
        // A second scan adds nothing twice.
        new TrackController();
        // Building a new controller starts the retrieval service again, and the test waits for
        // that run to stop.
        Wait.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService() != null);
        assertEquals(3, TrackManager.getInstance().getRecetlyTrack().size());
    }

    @Test
    public void browseTracksAlbumsArtistsGenresAndFolders() {
        LocalAlbumActivity tracks = start(LocalAlbumActivity.class, scanFromLocalTab(R.id.iv_tracks));
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), rows(tracks, R.id.lv_playlist));

        // The "index" extra picks the view: 0 is tracks, 1 is albums, 2 is artists.
        LocalAlbumActivity albums = start(LocalAlbumActivity.class, new Intent().putExtra("index", 1));
        assertEquals(Arrays.asList("First", "Second"), rows(albums, R.id.lv_namelist));
        tap(albums, R.id.lv_namelist, 0);
        assertEquals(Arrays.asList("Alpha", "Gamma"), rows(albums, R.id.lv_playlist));
        // Back leaves the album's tracks and shows the album name list again.
        albums.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals(View.VISIBLE, albums.findViewById(R.id.lv_namelist).getVisibility());
        assertEquals(Arrays.asList("Ann", "Bob"), rows(start(LocalAlbumActivity.class, new Intent().putExtra("index", 2)), R.id.lv_namelist));

        GenresActivity genres = start(GenresActivity.class, null);
        assertEquals(Arrays.asList("Rock", "Jazz"), rows(genres, R.id.rv_list));
        tap(genres, R.id.rv_list, 0);
        assertEquals(Arrays.asList("Alpha", "Gamma"), rows(start(GenresTrackActivity.class, shadowOf(genres).getNextStartedActivity()), R.id.rv_list));

        // Folders from "/" down to the music folder, one level a tap.
        FilesActivity files = start(FilesActivity.class, null);
        while (!rows(files, R.id.rv_list).contains("First")) tap(files, R.id.rv_list, 0);
        // The music folder lists its "First" subfolder first, then Beta, which is its one kept
        // file.
        assertEquals(Arrays.asList("First", "Beta"), rows(files, R.id.rv_list));
        tap(files, R.id.rv_list, 0);
        assertEquals(Arrays.asList("Alpha", "Gamma"), rows(files, R.id.rv_list));
        files.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals(Arrays.asList("First", "Beta"), rows(files, R.id.rv_list));
    }

    @Test
    public void aFolderDoesNotListItsNamesakeSiblingsTracks() throws Exception {
        // "Firsts" is a sibling whose name starts with "First", so it tests that a folder does not
        // match another folder by path prefix.
        File firsts = new File(album.getParentFile(), "Firsts");
        firsts.mkdir();
        DeviceMusic.add(firsts, "delta.mp3", "Delta", "Bob", "Third", "Pop", 50);
        scanFromLocalTab(R.id.iv_tracks);
        FilesActivity files = start(FilesActivity.class, null);
        while (!rows(files, R.id.rv_list).contains("First")) tap(files, R.id.rv_list, 0);
        // Tapped by name, because "Firsts" is now listed too.
        tap(files, R.id.rv_list, rows(files, R.id.rv_list).indexOf("First"));
        assertEquals(Arrays.asList("Alpha", "Gamma"), rows(files, R.id.rv_list));
    }

    @Test
    public void createFillOpenAndDeletePlaylists() {
        PlaylistActivity playlists = start(PlaylistActivity.class, scanFromLocalTab(R.id.iv_playlist));
        // Three lists exist before any is created.
        assertEquals(3, rows(playlists, R.id.rv_list).size());
        create(playlists, "Road trip");
        // The second create with the same name shows the exists toast and adds no row, so the
        // count goes from 3 to 4, not 5.
        create(playlists, "Road trip");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.playlist_exists), ShadowToast.getTextOfLatestToast());
        assertEquals("Road trip", rows(playlists, R.id.rv_list).get(3));
        assertEquals(4, rows(playlists, R.id.rv_list).size());

        LocalAlbumActivity tracks = start(LocalAlbumActivity.class, new Intent().putExtra("index", 0));
        // Adds Alpha (row 0) and then Beta (row 1). Each time, the picker's first row is the
        // playlist that ends up holding both, Road trip.
        for (int i : new int[]{0, 1}) {
            holder(tracks, R.id.lv_playlist, i).findViewById(R.id.iv_add).performClick();
            AddPlaylistActivity add = start(AddPlaylistActivity.class, shadowOf(tracks).getNextStartedActivity());
            tap(add, R.id.rv_list, 0);
            assertTrue(add.isFinishing());
        }
        tap(playlists, R.id.rv_list, 3);
        PlaylistTrackActivity roadTrip = start(PlaylistTrackActivity.class, shadowOf(playlists).getNextStartedActivity());
        // Beta, added last, comes before Alpha.
        assertEquals(Arrays.asList("Beta", "Alpha"), rows(roadTrip, R.id.rv_list));
        swipeDelete(roadTrip, 0);
        assertEquals(Arrays.asList("Alpha"), rows(roadTrip, R.id.rv_list));
        // Removing a track from a playlist leaves it in the library.
        assertEquals(3, TrackManager.getInstance().getRecetlyTrack().size());

        // Swipe-deleting a playlist first asks for confirmation, and the list is removed only
        // after tv_sure is tapped.
        swipeDelete(playlists, 3);
        DialogFragment confirm = dialog(playlists);
        confirm.getView().findViewById(R.id.tv_sure).performClick();
        idle();
        assertEquals(3, rows(playlists, R.id.rv_list).size());
        assertTrue(TrackManager.getInstance().getPlaylistMusic("Road trip").isEmpty());
    }

    @Test
    public void playModesNextPreviousVoiceAndMostPlayed() {
        LocalAlbumActivity tracks = start(LocalAlbumActivity.class, scanFromLocalTab(R.id.iv_tracks));
        tap(tracks, R.id.lv_playlist, 0);
        assertEquals("Alpha", playing());
        assertEquals(PlayerActivity.class.getName(), shadowOf(tracks).getNextStartedActivity().getComponent().getClassName());
        // Tapping the playing track again pauses it, and a third tap resumes it.
        tap(tracks, R.id.lv_playlist, 0);
        assertFalse(MediaManager.getInstance().isPlaying());
        tap(tracks, R.id.lv_playlist, 0);
        assertTrue(MediaManager.getInstance().isPlaying());

        MediaManager.getInstance().playNext();
        assertEquals("Beta", playing());
        MediaManager.getInstance().playPre();
        assertEquals("Alpha", playing());
        // Previous from the first track wraps around to the last one, Gamma.
        MediaManager.getInstance().playPre();
        assertEquals("Gamma", playing());
        MediaManager.getInstance().setMode(2);
        // Gamma lasts 30 s, so 31 s runs past its end. In mode 2 it starts again.
        idleFor(31);
        assertEquals("Gamma", playing());
        MediaManager.getInstance().setMode(0);
        // In mode 0, the end of Gamma, the last track, wraps around to Alpha.
        idleFor(31);
        assertEquals("Alpha", playing());

        // The chat robot's music commands (as TulingVoiceListener hands them on) reach the local player.
        voice("quavidex_music_next", tracks);
        assertEquals("Beta", playing());
        voice("quavidex_music_pause", tracks);
        assertFalse(MediaManager.getInstance().isPlaying());
        // A headset's "previous" key.
        tracks.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PREVIOUS)));
        assertEquals("Alpha", playing());

        // Plays: Alpha 4, Beta 2, Gamma 2 (once more by repeat-one).
        assertEquals(3, TrackManager.getInstance().getPlaylistMusic(tracks.getString(R.string.recently_played)).size());
        PlaylistTrackActivity most = start(PlaylistTrackActivity.class, new Intent().putExtra("type", tracks.getString(R.string.most_played)));
        assertEquals("Alpha", rows(most, R.id.rv_list).get(0));
    }

    /** The older list reads the media store itself; nothing in the app shows it, so MainActivity (its host) takes it here. */
    @Test
    public void olderLocalListPlaysFromTheMediaStore() throws Exception {
        DeviceMusic.add(album, "delta.wma", "Delta", "Bob", "First", "Rock", 50);
        StartupTest.hostBleService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getSupportFragmentManager().beginTransaction().add(R.id.lay_content, new LocalFragment(), "older").commitNow();
        // The older list keeps the 5-second Jingle but leaves out clip.mp4 and delta.wma.
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma", "Jingle"), rows(main, R.id.lv_music));
        tap(main, R.id.lv_music, 1);
        assertEquals("Beta", playing());
    }

    @Test
    public void aFileThatDoesNotPlayGoesToTheErrorList() throws Exception {
        DeviceMusic.add(album, "broken.mp3", "Broken", "Bob", "First", "Rock", 20);
        // Empties the file, so reading its 44-byte header fails and DeviceMusic schedules a
        // playback error.
        new java.io.FileOutputStream(new File(album, "broken.mp3")).close();
        LocalAlbumActivity tracks = start(LocalAlbumActivity.class, scanFromLocalTab(R.id.iv_tracks));
        assertEquals(Arrays.asList("Alpha", "Beta", "Broken", "Gamma"), rows(tracks, R.id.lv_playlist));
        // Position 2 in the title order Alpha, Beta, Broken, Gamma.
        MusicInfo broken = TrackManager.getInstance().getRecetlyTrack().get(2);
        tap(tracks, R.id.lv_playlist, 2);
        Wait.until(() -> CSmartApplication.getInstance().isMusicError());
        // Moved to the error list: gone from every list, refused by every playlist, and play went on.
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), titles(TrackManager.getInstance().getRecetlyTrack()));
        assertFalse(SqlUtil.insertPlaylistTrack(broken, "Road trip"));
        // After Broken fails, play goes on to the next track, Gamma.
        assertEquals("Gamma", playing());
    }

    private static void voice(String emotion, Activity context) {
        // Builds a reply in the shape TulingEven parses, with the given emotion as the music
        // action. intiPlayVoice takes the reply, and playVoice acts on it.
        OnlineMediaManager.getInstance().intiPlayVoice(new Gson().fromJson("{\"intent\":{\"code\":100302},\"results\":"
                + "[{\"values\":{\"action\":{\"emotion\":\"" + emotion + "\"}}}]}", TulingEven.class), context);
        OnlineMediaManager.getInstance().playVoice(context);
    }

    private static String playing() {
        // Moves the clock 1 s so that a started track is playing before it is checked. Each call
        // therefore also advances playback by a second.
        idleFor(1);
        assertTrue(MediaManager.getInstance().isPlaying());
        return MediaManager.getInstance().getMusicInfo().getTitle();
    }

    private static void create(FragmentActivity host, String name) {
        // tv_create opens the name dialog. Its sure button creates the playlist, or shows the
        // exists toast.
        host.findViewById(R.id.tv_create).performClick();
        DialogFragment dialog = dialog(host);
        ((EditText) dialog.getView().findViewById(R.id.edt_name)).setText(name);
        dialog.getView().findViewById(R.id.tv_sure).performClick();
        idle();
    }

    private static DialogFragment dialog(FragmentActivity host) {
        idle();
        // The dialogs are looked up by an empty tag. The idle above lets their show transaction
        // commit first.
        return (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("");
    }

    /** The delete button the row's swipe menu shows. */
    private static void swipeDelete(Activity activity, int position) {
        View row = holder(activity, R.id.rv_list, position);
        ViewGroup menu = row.findViewById(R.id.swipe_right);
        // Scrolling the row by the menu's width reveals the right-hand menu. Its first child is
        // the delete button.
        row.scrollTo(menu.getWidth(), 0);
        menu.getChildAt(0).performClick();
        idle();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs create, start and resume. The idle then runs the work those steps posted.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private static View holder(Activity activity, int list, int position) {
        RecyclerView view = activity.findViewById(list);
        // Lays the list out as the next frame would (a frame after a paused player's refresh may not come).
        idle();
        // When a layout is pending, the list is measured and laid out at its current size, which
        // binds the rows holder needs.
        if (view.isLayoutRequested()) {
            view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
            view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        }
        Wait.until(() -> view.findViewHolderForAdapterPosition(position) != null);
        return view.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tap(Activity activity, int list, int position) {
        View row = holder(activity, list, position);
        View item = row.findViewById(R.id.lay_item);
        (item != null ? item : row).performClick();
        idle();
    }

    private static List<String> rows(Activity activity, int list) {
        idle();
        RecyclerView view = activity.findViewById(list);
        List<String> titles = new ArrayList<>();
        // A list that is not visible yields no titles, and so an empty list.
        for (int i = 0; view.getVisibility() == View.VISIBLE && i < view.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) holder(activity, list, i).findViewById(R.id.tv_title)).getText().toString());
        }
        return titles;
    }

    private static List<String> titles(List<MusicInfo> list) {
        List<String> titles = new ArrayList<>();
        for (MusicInfo info : list) titles.add(info.getTitle());
        return titles;
    }

    private static void idle() {
        // Runs every main-looper task due now, without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(int seconds) {
        // Advances the main looper's clock by the given seconds, running the tasks that fall due
        // along the way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
