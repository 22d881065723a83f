/*
 * Runs the app under Robolectric and checks what a user would see: start writes one fixed tree
 * into the in-process database, runs AsyncTasks inline, clears FileProvider's cache, launches
 * MainActivity and idles so the database deliveries fill both lists. Tests then click rows or fire
 * listeners and broadcasts, idle, and read back snackbar text, the requests the shadow
 * DownloadManager recorded and the intents the activity started, with onDisk placing files where
 * the app looks.
 */
package galvetix.whatsappstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;
import android.webkit.WebView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The jobs, from the launcher activity, on a database that each test writes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp", shadows = {AppTest.Storage.class, AppTest.LegacyRequest.class})
public class AppTest {
    /** Android puts a public directory such as "/STATUS/POST" in external storage; Robolectric, at the file system's root. */
    @Implements(Environment.class)
    public static class Storage extends ShadowEnvironment {
        @Implementation
        protected static File getExternalStoragePublicDirectory(String type) {
            // File(parent, child) joins a child that begins with a slash under the parent, so
            // "/STATUS/POST" gives <external storage>/STATUS/POST.
            return new File(Environment.getExternalStorageDirectory(), type);
        }
    }

    /** Android lets an app that targets 28 download into a folder of its own; Robolectric, into the standard ones alone. */
    @Implements(DownloadManager.Request.class)
    public static class LegacyRequest extends ShadowDownloadManager.ShadowRequest {
        @RealObject
        private DownloadManager.Request request;

        @Implementation
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            // Resolved through the Storage shadow above and created at once, so the request's
            // destination lies in an existing folder.
            File folder = Environment.getExternalStoragePublicDirectory(dirType);
            folder.mkdirs();
            setDestinationFromBase(folder, subPath);
            return request;
        }
    }

    private MainActivity activity;
    private RecyclerView posts, videos;

    @Before
    public void start() {
        Map<String, Object> post = new HashMap<>(), video = new HashMap<>();
        // Three languages: hindi, the spinner's first choice, has three posts, and the others have
        // one each.
        post.put("hindi", children("h", "H1", "H2", "H3"));
        post.put("english", children("e", "E1"));
        post.put("gujarati", children("g", "G1"));
        // Six videos v0 to v5: v5 gets an empty id, for which the extractor stub finds no stream,
        // and v3's title T3? puts a question mark into its file name.
        for (int i = 0; i < 6; i++)
            video.put("v" + i, Map.of("videoId", i == 5 ? "" : "id" + i, "title", i == 3 ? "T3?" : "T" + i, "coverLink", "http://localhost/c" + i + ".jpg"));
        // Writing at the root replaces the whole tree, whatever an earlier test left in the
        // database instance.
        FirebaseDatabase.getInstance().getReference().setValue(Map.of("post", post, "video", video));
        // AsyncTasks such as the stream extractor then do their background step on the calling
        // thread, with no worker thread to wait for.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // FileProvider keeps the roots that it first read; each test has external storage of its own.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        activity = Robolectric.setupActivity(MainActivity.class);
        posts = (RecyclerView) activity.findViewById(R.id.st_list);
        videos = (RecyclerView) activity.findViewById(R.id.video_list);
        // The database stub delivers listener data through the main looper, so the lists are empty
        // until this runs.
        idle();
    }

    private static Map<String, Object> children(String key, String... names) {
        Map<String, Object> children = new HashMap<>();
        for (int i = 0; i < names.length; i++) children.put(key + i, Map.of("name", names[i], "image", "http://localhost/" + names[i] + ".jpg"));
        return children;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String snackbar() {
        idle();
        // Idling first lets a pending snackbar appear; findViewById returns the first snackbar
        // text in the tree.
        return ((TextView) activity.findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
    }

    private ThoughtsFragment.ThoughtViewHolder post(int position) {
        return (ThoughtsFragment.ThoughtViewHolder) posts.findViewHolderForAdapterPosition(position);
    }

    private VideoAdapter.VideoViewHolder video(int position) {
        return (VideoAdapter.VideoViewHolder) videos.findViewHolderForAdapterPosition(position);
    }

    private static File onDisk(String folder, String name) throws Exception {
        File file = new File(Environment.getExternalStoragePublicDirectory(folder), name);
        file.getParentFile().mkdirs();
        // An empty file where the app checks makes it count as downloaded in the tests below;
        // createNewFile leaves an existing file alone.
        file.createNewFile();
        return file;
    }

    private ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) activity.getSystemService(DownloadManager.class));
    }

    /** A download request's address and destination. */
    private List<Uri> request(long id) {
        DownloadManager.Request request = downloads().getRequest(id);
        return Arrays.asList(shadowOf(request).getUri(), shadowOf(request).getDestination());
    }

    /** The id of the newest download request. */
    private static long videoDownload() {
        // queueCounter holds the id ShadowDownloadManager gave its latest enqueue, so read right
        // after a click it names that click's request, or an older one if the click queued
        // nothing.
        return ReflectionHelpers.<Long>getStaticField(ShadowDownloadManager.class, "queueCounter");
    }

    private void complete(long id) {
        // Completion reaches the app as this broadcast with the request's id, delivered by the
        // idle() after it.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
    }

    /** The intent offered by the last chooser that was started. */
    private Intent shared() {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // getNextStartedActivity removes what it returns, so each call reads the next start; the
        // shared intent sits in the chooser's EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private void selectLanguage(int position) {
        Spinner spinner = (Spinner) activity.findViewById(R.id.st_spinner);
        // Calls the listener directly, with no view and the position doubling as row id, then
        // idles so that language's reload lands.
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, position);
        idle();
    }

    private void broadcastConnectivity(boolean connected) {
        NetworkInfo network = ShadowNetworkInfo.newInstance(connected ? DetailedState.CONNECTED : DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected ? State.CONNECTED : State.DISCONNECTED);
        // Setting the active network too keeps ConnectivityManager queries in step with the
        // broadcast; networkInfo is the key of EXTRA_NETWORK_INFO.
        shadowOf((ConnectivityManager) activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(network);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("networkInfo", network));
        idle();
    }

    @Test
    public void startShowsPostsAndVideos() {
        // Posts run newest key first, H3 from h2 down to H1 from h0; videos run in key order.
        assertEquals(Arrays.asList("H3", "H2", "H1"), Start.texts(posts, R.id.img_txt));
        assertEquals("T0", Start.texts(videos, R.id.title).get(0));
    }

    @Test
    public void spinnerPicksTheLanguageInTheArraysOrder() {
        assertEquals("Hindi", ((Spinner) activity.findViewById(R.id.st_spinner)).getItemAtPosition(0));
        // Position 1 is english, with E1 alone, and 2 is gujarati, with G1.
        selectLanguage(1);
        assertEquals(Arrays.asList("E1"), Start.texts(posts, R.id.img_txt));
        selectLanguage(2);
        assertEquals(Arrays.asList("G1"), Start.texts(posts, R.id.img_txt));
    }

    @Test
    public void pullToRefreshReloadsAndStops() {
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) activity.findViewById(R.id.st_refresh);
        RecyclerView.Adapter before = posts.getAdapter();
        // onRefresh on the private mListener acts as a pull without a drag gesture.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        idle();
        // A reload sets a new adapter with the three hindi posts and ends the refresh indicator.
        assertNotSame(before, posts.getAdapter());
        assertEquals(3, posts.getAdapter().getItemCount());
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void connectivityReloadsOnlineAndEmptiesTheListOffline() {
        RecyclerView.Adapter before = posts.getAdapter();
        broadcastConnectivity(true);
        assertNotSame(before, posts.getAdapter());
        assertEquals(3, posts.getAdapter().getItemCount());
        broadcastConnectivity(false);
        assertEquals(View.GONE, activity.findViewById(R.id.relatiS_bg).getVisibility());
        assertEquals(0, posts.getAdapter().getItemCount());
        selectLanguage(1);
        // The english pick made offline must leave ThoughtsFragment's static HdbD and IMGdownload
        // on one object.
        assertSame(ThoughtsFragment.HdbD, ThoughtsFragment.IMGdownload);
        activity.recreate();
        idle();
        // One connectivity receiver after recreate: the destroyed activity's registration must not
        // linger beside the new one.
        assertEquals(1, shadowOf(activity.getApplication()).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).size());
    }

    @Test
    public void downloadPostRequestsThatRowsImage() throws Exception {
        // Row 1 shows H2, as posts run H3, H2, H1; sID is the id its click enqueued.
        ThoughtsFragment.ThoughtViewHolder row = post(1);
        row.st_Download.performClick();
        assertEquals("Downloading..", snackbar());
        assertEquals(Uri.parse("http://localhost/H2.jpg"), request(row.sID).get(0));
        File file = new File(request(row.sID).get(1).getPath());
        // The file takes the name in the image's address, H2.jpg, under /STATUS/POST.
        assertEquals(new File(Environment.getExternalStoragePublicDirectory("/STATUS/POST"), "H2.jpg"), file);
        complete(row.sID);
        assertEquals("Post Downloaded", snackbar());
        onDisk("/STATUS/POST", "H2.jpg");
        row.st_Download.performClick();
        assertEquals("Already Download", snackbar());
        // With the file present the second click enqueued nothing, so one request remains.
        assertEquals(1, downloads().getRequestCount());
    }

    @Test
    public void sharePostOnDiskOrAfterItsDownload() throws Exception {
        onDisk("/STATUS/POST", "H1.jpg");
        // H1 is already on disk, so row 2 shares it at once without a download.
        post(2).st_share.performClick();
        Intent share = shared();
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals(Uri.parse("content://galvetix.whatsappstatus.files/status/POST/H1.jpg"), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(VideoAdapter.appLINK, share.getStringExtra(Intent.EXTRA_TEXT));
        // H3 is not on disk: row 0 downloads it and shares only once the completion broadcast
        // arrives.
        ThoughtsFragment.ThoughtViewHolder row = post(0);
        row.st_share.performClick();
        assertEquals("share Link Provide Shortly..", snackbar());
        assertEquals(Uri.parse("http://localhost/H3.jpg"), request(row.sID).get(0));
        complete(row.sID);
        assertEquals(Uri.parse("content://galvetix.whatsappstatus.files/status/POST/H3.jpg"), shared().getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void everyFourthVideoRowIsAnAd() {
        // Start.texts skips rows without a title view, so the ad row drops out and six titles
        // remain.
        assertEquals(Arrays.asList("T0", "T1", "T2", "T3?", "T4", "T5"), Start.texts(videos, R.id.title));
        // Position 4 is the ad, so positions 0 to 3 hold v0 to v3 and positions 5 and 6 hold v4
        // and v5.
        assertTrue(videos.findViewHolderForAdapterPosition(4) instanceof VideoAdapter.AdViewHolder);
        assertTrue(videos.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.recyclerBANNER) != null);
    }

    @Test
    public void downloadVideoRequestsItsStream() throws Exception {
        video(1).download.performClick();
        assertEquals("Download Started Shortly..", snackbar());
        assertEquals(Arrays.asList(Uri.parse("http://localhost:8080/videos/id1.mp4"),
                Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory("/STATUS/VIDEOS"), "T1.mp4"))), request(videoDownload()));
        complete(videoDownload());
        assertEquals("Downloaded! T1", snackbar());
        onDisk("/STATUS/VIDEOS", "T1.mp4");
        video(1).download.performClick();
        assertEquals("Already Downloaded", snackbar());
        // A title with a question mark, T3?, must still find its file on disk.
        onDisk("/STATUS/VIDEOS", "T3?.mp4");
        video(3).download.performClick();
        assertEquals("Already Downloaded", snackbar());
    }

    @Test
    public void downloadVideoWithoutStreamFails() {
        // Row 6 is v5, whose empty id yields no stream, so no request is made.
        video(6).download.performClick();
        assertEquals("Error during downloading", snackbar());
        assertEquals(0, downloads().getRequestCount());
    }

    @Test
    public void shareVideoAfterItsDownloadOrAsTextWithoutStream() throws Exception {
        video(2).share.performClick();
        assertEquals("Share Link provided Shortly..", snackbar());
        onDisk("/STATUS/VIDEOS", "T2.mp4");
        // The file is placed before completion, so the share after the broadcast finds it; peek
        // below leaves the chooser for shared() to read.
        complete(videoDownload());
        Intent chooser = shadowOf(activity).peekNextStartedActivity();
        assertEquals("Send T2", chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals(Uri.parse("content://galvetix.whatsappstatus.files/status/VIDEOS/T2.mp4"), shared().getParcelableExtra(Intent.EXTRA_STREAM));
        // Without a stream the video goes out as text carrying the app link.
        video(6).share.performClick();
        idle();
        Intent text = shared();
        assertEquals("com.whatsapp", text.getPackage());
        assertEquals("Get All Language Status Videos " + VideoAdapter.appLINK, text.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void playVideoOnlineOrFromItsFile() throws Exception {
        video(0).itemView.performClick();
        FullScreen fullScreen = Robolectric.buildActivity(FullScreen.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        WebView web = (WebView) ((ViewGroup) fullScreen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://www.youtube.com/embed/id0?autoplay=1", shadowOf(web).getLastLoadedUrl());
        File file = onDisk("/STATUS/VIDEOS", "T0.mp4");
        // Once T0.mp4 exists the same click opens second_player on that file instead of the embed
        // page.
        video(0).itemView.performClick();
        second_player player = Robolectric.buildActivity(second_player.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        VideoView view = (VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(file.toString(), shadowOf(view).getVideoPath());
        assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
    }
}
