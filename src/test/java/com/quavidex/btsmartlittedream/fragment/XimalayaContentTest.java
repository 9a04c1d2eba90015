/*
 * Walks the app's cloud content screens against a local content server on port 80. The main
 * screen's category row opens a category's albums, an album opens its tracks, a track starts
 * playback through MediaManager, and the search screen finds tracks and albums and records the
 * keyword in the history. Each screen is built with Robolectric from the Intent the previous one
 * started. Lists are paged by calling the pull-to-refresh listener directly and then waiting for
 * the new count. The helpers find fragments by type and name argument, read row titles through
 * each adapter and click rows, while setUp and tearDown create and destroy the PlayService and the
 * server around every test.
 */
package com.quavidex.btsmartlittedream.fragment;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.StringRequest;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;
import com.quavidex.btsmartlittedream.CSmartApplication;
import com.quavidex.btsmartlittedream.R;
import com.quavidex.btsmartlittedream.activity.MainActivity;
import com.quavidex.btsmartlittedream.activity.SearchActivity;
import com.quavidex.btsmartlittedream.activity.StartupTest;
import com.quavidex.btsmartlittedream.activity.XmlyCategoryAlbumActivity;
import com.quavidex.btsmartlittedream.activity.XmlyTrackActivity;
import com.quavidex.btsmartlittedream.music.MediaManager;
import com.quavidex.btsmartlittedream.music.Wait;
import com.quavidex.btsmartlittedream.service.PlayService;
import com.quavidex.btsmartlittedream.utils.SqlUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import standin.XimalayaServer;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ximalaya categories, tags, hot albums, album tracks and search, from the main screen on. */
@RunWith(RobolectricTestRunner.class)
public class XimalayaContentTest {
    private XimalayaServer server;
    private ServiceController<PlayService> playService;

    @Before
    public void setUp() throws Exception {
        // Port 80, the one the app's URLs use; other suites on this machine may hold it for a moment.
        for (int tries = 0; server == null; tries++) {
            try {
                server = new XimalayaServer().start(80);
            } catch (java.net.BindException e) {
                if (tries == 60) throw e;
                Thread.sleep(500);
            }
        }
        // The service is created but never started, and tearDown destroys it.
        playService = Robolectric.buildService(PlayService.class).create();
        // The phone's decoder: every stream of the stand-in plays for three minutes.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 10));
    }

    @After
    public void tearDown() {
        playService.destroy();
        server.stop();
    }

    @Test
    public void categoryToAlbumsToTracksToSearch() throws Exception {
        StartupTest.hostBleService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CloudFragment cloud = (CloudFragment) main.getSupportFragmentManager().findFragmentByTag("cloud");
        // The fragment fills this private array with categories; once its first slot is set, the
        // category row has loaded.
        Object[] fixed = (Object[]) field(cloud, "mConCategory");
        Wait.until(() -> fixed[0] != null);
        ((ViewGroup) cloud.getView().findViewById(R.id.lay_xmly_category)).getChildAt(0).performClick();
        Wait.until(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent categoryIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(3, categoryIntent.getIntExtra("id", 0));
        assertEquals(Arrays.asList("Mystery", "History", "Fantasy"), categoryIntent.getStringArrayListExtra("list"));

        XmlyCategoryAlbumActivity category = Robolectric.buildActivity(XmlyCategoryAlbumActivity.class, categoryIntent).setup().get();
        PullToRefreshListView albums = list(fragment(category, CloudAlbumFragment.class, "Mystery"));
        // The first page shows 10 albums and a single pull adds the remaining 2, for 12 in all.
        Wait.until(() -> albums.getRefreshableView().getCount() == 10);
        pull(albums);
        Wait.until(() -> albums.getRefreshableView().getCount() == 12);
        // A set of the titles that is the same size shows the second page repeated nothing from
        // the first.
        assertEquals(12, new HashSet<>(titles(albums.getRefreshableView(), R.id.tv_title)).size());
        int harbour = titles(albums.getRefreshableView(), R.id.tv_title).indexOf("The Silent Harbour");
        click(albums.getRefreshableView(), harbour);
        Intent trackIntent = shadowOf(category).getNextStartedActivity();
        // The album screen is told that the album has 45 tracks.
        assertEquals(45, trackIntent.getIntExtra("count", 0));

        XmlyTrackActivity album = Robolectric.buildActivity(XmlyTrackActivity.class, trackIntent).setup().get();
        PullToRefreshListView tracks = album.findViewById(R.id.list_track);
        // Tracks arrive 20 per page, giving 20, then 40, then 45 after the last 5. The final title
        // is checked to show the order is kept.
        Wait.until(() -> tracks.getRefreshableView().getCount() == 20);
        pull(tracks);
        Wait.until(() -> tracks.getRefreshableView().getCount() == 40);
        pull(tracks);
        Wait.until(() -> tracks.getRefreshableView().getCount() == 45);
        assertEquals("Harbour Chapter 45", titles(tracks.getRefreshableView(), R.id.tv_title).get(44));
        // Row 2 is the third track. It becomes MediaManager's current track at once, and playback
        // starts after.
        click(tracks.getRefreshableView(), 2);
        assertEquals("Harbour Chapter 3", MediaManager.getInstance().getMusicInfo().getTitle());
        Wait.until(() -> MediaManager.getInstance().isPlaying());

        album.findViewById(R.id.lay_right).performClick();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(album).getNextStartedActivity()).setup().get();
        ((EditText) search.findViewById(R.id.search_src_text)).setText("harbour");
        // With text entered, the click on tv_cancle starts the search, which fills both result
        // pages.
        search.findViewById(R.id.tv_cancle).performClick();
        PullToRefreshListView foundTracks = list(fragment(search, CloudTrackSearchFragment.class, null));
        PullToRefreshListView foundAlbums = list(fragment(search, CloudAlbumSearchFragment.class, null));
        // Track results page by 20 like an album's tracks, while the album search finds a single
        // album.
        Wait.until(() -> foundTracks.getRefreshableView().getCount() == 20 && foundAlbums.getRefreshableView().getCount() == 1);
        pull(foundTracks);
        Wait.until(() -> foundTracks.getRefreshableView().getCount() == 40);
        assertEquals(Arrays.asList("The Silent Harbour"), titles(foundAlbums.getRefreshableView(), R.id.tv_title));
        assertTrue(SqlUtil.queryHistory(search, new ArrayList<String>()).contains("harbour"));

        // back on the main screen, another category opens with its own tags; the first keeps its own
        category.findViewById(R.id.img_left).performClick();
        while (shadowOf(main).getNextStartedActivity() != null) ; // the player screens the taps started stay unopened
        ((ViewGroup) cloud.getView().findViewById(R.id.lay_xmly_category)).getChildAt(1).performClick();
        Wait.until(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(Arrays.asList("Pop", "Classical", "Jazz"), shadowOf(main).getNextStartedActivity().getStringArrayListExtra("list"));
        // The first category screen's extras keep their own tags after the second category opens.
        assertEquals(Arrays.asList("Mystery", "History", "Fantasy"), category.getIntent().getStringArrayListExtra("list"));
    }

    @Test
    public void unknownCategoryOrMissingKeywordIsAnErrorReply() throws Exception {
        // id 999 is a category the server has no albums for.
        Intent intent = new Intent().putExtra("id", 999).putExtra("name", "None")
                .putStringArrayListExtra("list", new ArrayList<>(Arrays.asList("Mystery")));
        XmlyCategoryAlbumActivity category = Robolectric.buildActivity(XmlyCategoryAlbumActivity.class, intent).setup().get();
        Fragment page = fragment(category, CloudAlbumFragment.class, "Mystery");
        // The loading bar hiding marks the request as finished, after which the list must be
        // empty.
        Wait.until(() -> page.getView().findViewById(R.id.progressbar_loading).getVisibility() == View.GONE);
        assertEquals(0, list(page).getRefreshableView().getCount());

        // a request queued under its caller's tag is cancelled by that tag
        StringRequest request = new StringRequest("http://3rd.ximalaya.com/categories/list", r -> { }, e -> { });
        CSmartApplication.getInstance().addToRequestQueue(request, "XimalayaContentTest");
        CSmartApplication.getInstance().cancelPendingRequests("XimalayaContentTest");
        assertTrue(request.isCanceled());
    }

    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static Fragment fragment(FragmentActivity activity, Class<?> type, String name) {
        // Idling first lets pending fragment transactions commit, so the activity's fragments are
        // listed. A null name takes the first fragment of the type; otherwise the fragment's
        // arguments must exist and hold a matching "name".
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && (name == null || name.equals(f.getArguments().getString("name")))) return f;
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static PullToRefreshListView list(Fragment f) {
        // Album pages and track pages share the listview_album id.
        return f.getView().findViewById(R.id.listview_album);
    }

    /** The user's pull from the list's end. */
    @SuppressWarnings("unchecked")
    private static void pull(PullToRefreshListView view) throws Exception {
        // Calls the list's refresh listener directly instead of simulating a drag. The listener
        // must be set and must be a ListView OnRefreshListener, or this throws.
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
        f.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener<ListView>) f.get(view)).onRefresh(view);
    }

    private static ArrayList<String> titles(ListView list, int id) {
        ArrayList<String> titles = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // Builds each row fresh through the adapter rather than reading only the visible rows, so
        // the titles cover all loaded items.
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(((TextView) adapter.getView(i, null, list).findViewById(id)).getText().toString());
        }
        return titles;
    }

    private static void click(ListView list, int position) {
        // Passes a freshly built row view with the adapter's position and id, as a tap on that row
        // would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    @Test
    public void aSearchAfterTheScreenIsRecreatedShowsItsResults() throws Exception {
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
        ((EditText) controller.get().findViewById(R.id.search_src_text)).setText("harbour");
        controller.get().findViewById(R.id.tv_cancle).performClick();
        PullToRefreshListView before = list(fragment(controller.get(), CloudTrackSearchFragment.class, null));
        Wait.until(() -> before.getRefreshableView().getCount() == 20);
        controller.recreate(); // as a rotation: the pages come back from the saved state
        SearchActivity search = controller.get();
        ((EditText) search.findViewById(R.id.search_src_text)).setText("harbour");
        search.findViewById(R.id.tv_cancle).performClick();
        // The page is looked up again in the recreated activity, and a fresh search must fill it
        // with 20 results.
        PullToRefreshListView found = list(fragment(search, CloudTrackSearchFragment.class, null));
        Wait.until(() -> found.getRefreshableView().getCount() == 20);
    }
}
