// Stand-in for the YouTube stream extractor (see YouTubeExtractor): one stream's address.
package at.huber.youtubeExtractor;

public class YtFile {
    private final String url;

    YtFile(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
