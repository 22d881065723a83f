// Stand-in for the YouTube stream extractor (see YouTubeExtractor): the video's details, of which
// the app reads none.
package at.huber.youtubeExtractor;

public class VideoMeta {
}
