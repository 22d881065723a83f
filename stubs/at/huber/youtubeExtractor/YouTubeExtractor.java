// Stand-in for the YouTube stream extractor (not served, and YouTube can't be reached): for a link's
// video id (its v parameter) it hands onExtractionComplete the stream at itag 22, <base>/<id>.mp4,
// where base is the system property youtube.base (default http://localhost:8080/videos), an
// address on this machine. A link without an id gets no streams.
package at.huber.youtubeExtractor;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.SparseArray;

public abstract class YouTubeExtractor extends AsyncTask<String, Void, SparseArray<YtFile>> {
    public YouTubeExtractor(Context context) {
    }

    public void extract(String youtubeLink, boolean parseDashManifest, boolean includeWebM) {
        execute(youtubeLink);
    }

    @Override
    protected SparseArray<YtFile> doInBackground(String... links) {
        SparseArray<YtFile> streams = new SparseArray<>();
        String videoId = Uri.parse(links[0]).getQueryParameter("v");
        if (!TextUtils.isEmpty(videoId))
            streams.put(22, new YtFile(System.getProperty("youtube.base", "http://localhost:8080/videos") + "/" + videoId + ".mp4"));
        return streams;
    }

    @Override
    protected void onPostExecute(SparseArray<YtFile> streams) {
        onExtractionComplete(streams, new VideoMeta());
    }

    protected abstract void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta videoMeta);
}
