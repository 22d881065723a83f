/*
 * Adapter for a list of videos with a banner ad row at every fourth position after the first; each
 * video row can play, download or share its video. getItemViewType, getItemCount and
 * onBindcontentViewHolder must agree on the same position mapping. A download runs the YouTube
 * extractor library on the video's watch link, picks one stream and enqueues it into STATUS/VIDEOS
 * as title.mp4 with DownloadManager. The completion broadcast then either shares the file or shows
 * a message. On each click, isFileAvailable decides whether a local copy exists, which switches
 * share, download and playback between the local file and the online path.
 */
package galvetix.whatsappstatus;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;


import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;

public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    /**
     * Sent as EXTRA_TEXT with every share, both here and by ThoughtsFragment.
     */
    public static String appLINK="https://status-app.example/get";
    /** The authority of the manifest's FileProvider, which shares the downloaded files. */
    static final String FILES="galvetix.whatsappstatus.files";
    Activity activity;
    private ArrayList<Video> videos;
    private int rowLayout;
    private Context mContext;
    /**
     * Carries the URL from extraction to enqueue; an empty value means there is nothing to
     * download.
     */
    public String downloadURL="";
    private static boolean isSHARE;
    /**
     * Never assigned here, so it keeps Java's default of 0, which differs from the content view
     * type 1 that getItemViewType returns.
     */
    private static int AD_TYPE;
    /**
     * Last looked-up local path, shared by all click handlers and by the extractor's completion
     * receiver.
     */
    private static String path;

    public VideoAdapter (ArrayList<Video> videos, int rowLayout, Context context,Activity activity){
        this.videos = videos;
        this.rowLayout = rowLayout;
        this.mContext = context;
        this.activity = activity;
    }
    /**
     * Returns the path of STATUS/VIDEOS/videoNAME.mp4 when that file exists, and an empty string
     * otherwise or when the lookup throws. Callers test for the empty string to choose between the
     * local file and a download.
     */
    public static String isFileAvailable(String videoNAME) {
        String path = "";
        try {
            File file = new File(Environment.getExternalStoragePublicDirectory("/STATUS/VIDEOS"), videoNAME+".mp4");
            if (file.exists()) {
                path=file.toString();
            } else {
                path="";
            }
        } catch (Exception e) {
            path="";
        }
        return path;
    }
    private void showMSG(String s) {
        Snackbar.make(activity.findViewById(android.R.id.content), s,  Snackbar.LENGTH_SHORT).show();
    }
    @Override
    public int getItemViewType(int position) {
        // Position 0 is always content and other multiples of 4 are ads. Example: positions 4 and
        // 8 get AD_TYPE, while 5 to 7 get 1.
        return position == 0 ? 1 : (position % 4 == 0) ? AD_TYPE : 1;

    }
    //Download Code
    public void filedownload(String video_id,final String v_title,boolean isShare) {
        // Kept in a static field for the message below; the extractor keeps a copy, so the flag of its own
        // call applies.
        isSHARE=isShare;
        // The extractor resolves this watch link, built from the id, to stream URLs.
        String youtubeLink="http://youtube.com/watch?v="+video_id;
        at.huber.youtubeExtractor.YouTubeExtractor youTubeExtractor = new at.huber.youtubeExtractor.YouTubeExtractor(mContext) {
            // This call's own flag and download id, which a later call's must not overwrite.
            boolean isSHARE = isShare;
            // Set from enqueue and compared against each completion broadcast's download id.
            long mDownloadedFileID;
            BroadcastReceiver onComplete=new BroadcastReceiver() {
                @Override
                public void onReceive(Context ctxt, Intent intent) {
                    long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                    if (mDownloadedFileID == referenceId) {
                        if(isSHARE) {
                            // The path is looked up again on completion, and the video is shared
                            // only if the file now exists.
                            path=isFileAvailable(v_title);
                            if(!path.equalsIgnoreCase("")) {
                                v_share(path,v_title,false);
                            }
                        } else {
                            showMSG("Downloaded! "+v_title);
                        }
                        // The receiver unregisters itself once its own download has completed.
                        mContext.unregisterReceiver(onComplete);
                    }
                }
            };

            @Override
            protected void onCancelled(SparseArray<at.huber.youtubeExtractor.YtFile> sparseArray) {
                showMSG("try again");
                super.onCancelled(sparseArray);
            }
            @Override
            public void onExtractionComplete(SparseArray<at.huber.youtubeExtractor.YtFile> sparseArray, at.huber.youtubeExtractor.VideoMeta vMeta) {
                // A null result neither shows a message nor starts a download.
                if (sparseArray != null) {
                    try {
                        // If key 22 is missing, get returns null and getUrl() throws, so downloadURL
                        // keeps its previous value. It is reset to "" after each enqueue, so no
                        // request is made.
                        downloadURL = sparseArray.get(22).getUrl();
                    } catch (Exception e){
                        // For a share, a failure falls back to sending an invitation text with the
                        // app link instead of the video.
                        if(isSHARE) { v_share("","",true); } else{
                        showMSG("Error during downloading");}
                    }
                    if (!downloadURL.equalsIgnoreCase("")) {
                        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadURL));
                        request.setTitle(v_title);
                        request.setDescription("WhatsAppStatus Video");
                        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI|DownloadManager.Request.NETWORK_MOBILE);
                        request.allowScanningByMediaScanner();
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                        // The destination name matches isFileAvailable, so later clicks find this
                        // file.
                        request.setDestinationInExternalPublicDir("/STATUS/VIDEOS", v_title+".mp4");
                        DownloadManager dm = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
                        mDownloadedFileID = dm.enqueue(request);
                        downloadURL="";
                        // Registered only after enqueue, so mDownloadedFileID already holds the id
                        // to match.
                        mContext.registerReceiver(onComplete,
                                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                    }
                }
            }
        };
        youTubeExtractor.extract(youtubeLink, true, true);
        // Shown right away, before the extraction result arrives.
        showMSG( isSHARE? "Share Link provided Shortly.." : "Download Started Shortly..");
    }
    @Override
    public int getItemCount() {
        // A null list shows as empty rather than throwing.
        // A row for each video, and an ad row after the 4th, 7th, 10th, ... (positions 4, 8, 12, ...).
        return videos == null ? 0 : videos.size() + (videos.size() - 1) / 3;
    }

    public ArrayList<Video> getList() {
        return videos;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
        // Ad holders need no binding; their ad loads in the constructor.
        if (viewHolder instanceof VideoViewHolder) {
            onBindcontentViewHolder((VideoViewHolder) viewHolder, i);
        }
    }
    public void onBindcontentViewHolder(VideoViewHolder holder, int i) {
        // The ad rows at 4, 8, ... before position i are skipped.
        final Video currentVideo = videos.get(i - i / 4);
        final String videoId = currentVideo.getVideoId();
        holder.title.setText(currentVideo.getTitle());
        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // A local copy is shared directly; otherwise the video is downloaded with the share
               // flag and shared on completion.
               path=isFileAvailable(currentVideo.getTitle());
                if(!path.equalsIgnoreCase("")) {  v_share(path,currentVideo.getTitle(),false); }else {filedownload(videoId,currentVideo.getTitle(),true);}
            }
        });
        holder.download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The download is skipped when the title-named file already exists.
                path=isFileAvailable(currentVideo.getTitle());
                if(!path.equalsIgnoreCase("")) {  showMSG("Already Downloaded");} else { filedownload(videoId,currentVideo.getTitle(),false); }
            }
        });
        com.bumptech.glide.Glide.with(mContext).load(currentVideo.getCoverLink()).thumbnail(com.bumptech.glide.Glide.with(mContext).load(R.drawable.loading_spinner)).apply(new com.bumptech.glide.request.RequestOptions().centerCrop().dontAnimate()).into(holder.image);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A local copy plays in second_player from its path; otherwise FullScreen gets the
                // video id and title.
                try {
                    path = isFileAvailable(currentVideo.getTitle());
                }catch(Exception e){}
                Intent intent ;
                if (!path.equals("")) {
                    intent = new Intent(mContext, second_player.class);
                    intent.putExtra("v_path", path);
                    intent.putExtra("v_title", currentVideo.getTitle());
                } else {
                    intent = new Intent(mContext, FullScreen.class);
                    intent.putExtra("v_id", videoId);
                    intent.putExtra("v_name",currentVideo.getTitle());
                }
                mContext.startActivity(intent);
            }
        });

    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Ad rows get the banner layout; all other rows inflate rowLayout.
        if (viewType == AD_TYPE) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adslayout, parent, false);
            return new AdViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(rowLayout, parent, false);
            return new VideoViewHolder(itemView);
        }
    }

    /**
     * With isError, sends only an invitation text with the app link to the fixed target package,
     * showing a toast if that fails. Otherwise shares path as a video content URI from the FILES
     * provider, with read permission and the link text, through a chooser whose caption includes
     * title.
     */
    void v_share(String path,String title,boolean isError) {
		String s;
        if(isError ) {
            Intent sharingIntent = new Intent();
            sharingIntent.setAction(Intent.ACTION_SEND);
			s="Get All Language Status Videos "+appLINK;
            sharingIntent.setPackage("com.whatsapp");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, s);
            sharingIntent.setType("text/*");
            try {
                mContext.startActivity(Intent.createChooser(sharingIntent, "Share via:"));
            } catch (Exception e) {
                Toast.makeText(mContext, "Install First", Toast.LENGTH_SHORT).show();
            }
        } else {
            Intent sharingIntent = new Intent();
            sharingIntent.setAction(Intent.ACTION_SEND);
            sharingIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(mContext, FILES, new File(path)));
            sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            s=appLINK;
            sharingIntent.putExtra(Intent.EXTRA_TEXT, s);
            sharingIntent.setType("video/*");
            mContext.startActivity(Intent.createChooser(sharingIntent, "Send " + title));
        }
    }

    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
		ImageView share,download,image;
        public VideoViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            // The download button is found under the pubDate id.
            download = view.findViewById(R.id.pubDate);
            image=view.findViewById(R.id.image);
            share=view.findViewById(R.id.share);
        }

    }
    /**
     * Loads its banner when the holder is created, so each created ad row loads once rather than
     * on every bind.
     */
    public static class AdViewHolder extends RecyclerView.ViewHolder {
        AdView recyclerBANNER;

        public AdViewHolder(View view) {
            super(view);

            TextView AD_TITLE = view.findViewById(R.id.advertise);
            recyclerBANNER = view.findViewById(R.id.recyclerBANNER);
            recyclerBANNER.bringToFront();
            loadBannerAd();
            // If the banner is not shown, the caption stays visible and a second load is
            // requested.
            if (recyclerBANNER.isShown())
            {
                AD_TITLE.setVisibility(View.GONE);
            } else {
                loadBannerAd();
            }
        }
        void  loadBannerAd() {
            Bundle extras = new Bundle();
            // Adds the is_designed_for_families network extra for the AdMob adapter to every
            // banner request.
            extras.putBoolean("is_designed_for_families", true);
            recyclerBANNER.loadAd(new com.google.android.gms.ads.AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build());
        }
    }
}
