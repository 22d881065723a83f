/*
 * Shows a pull-to-refresh list of image posts, newest first, read live from one of three database
 * paths that a spinner chooses; each row has share and download buttons. loadStatus builds a new
 * FirebaseUI recycler adapter for the current reference, cleans up the old one and shows or hides
 * the background layout depending on connectivity. It runs when the view is created, on pull to
 * refresh, on spinner selection and on each connectivity broadcast. The row holders share the
 * static mdatabase and IMGdownload references, the static activity and the static totalIMG count.
 * To download or share, a holder reads the current path once, finds its row's child by index and
 * enqueues a DownloadManager request into STATUS/POST. When that request's completion broadcast
 * arrives, the holder either shares the file or shows a message.
 */
package galvetix.whatsappstatus;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.GenericTypeIndicator;
import com.google.firebase.database.ValueEventListener;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

public class ThoughtsFragment extends Fragment implements AdapterView.OnItemSelectedListener {
    private RelativeLayout relatiS_bg;
    /**
     * Item count of the current adapter, refreshed each time getItem runs; holders use it to turn
     * a displayed position back into a database index.
     */
    public static int totalIMG;
    /**
     * Set in onCreateView and used by the static showMSG and by the holders' share fallback, so
     * messages go to the activity of the most recently created view.
     */
    public static Activity activity;
    public static ViewGroup viewGroup;
    /**
     * Each language path gets two references; mdatabase feeds the list and IMGdownload is read
     * once per download, and the spinner points both at the same D reference.
     */
    public static com.google.firebase.database.DatabaseReference Edatabase,EdbD,Hdatabase,HdbD,mdatabase,Gdatabase,GdbD,IMGdownload;
    public SwipeRefreshLayout st_SwipeRefreshLayout;
    private Spinner st_spinner;
    private RecyclerView st_RecyclerView;
    private static final String GdbName = "post/gujarati";
    private static final String HdbName = "post/hindi";
    private static final String EdbName = "post/english";

    /**
     * Registered in onCreateView for connectivity broadcasts; each broadcast rebuilds the list
     * from mdatabase, whether the network came up or went down.
     */
    private BroadcastReceiver mConnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ((NetworkInfo) intent.getParcelableExtra("networkInfo")).isConnected();
            loadStatus(mdatabase);
        }
    };

    /**
     * Replaces the list's adapter with one bound to reference. Offline, the new adapter is cleaned
     * up at once, so it does not keep listening to the reference. It also ends the refresh
     * indicator, so every refresh path relies on reaching the end of this method.
     */
    private void loadStatus(com.google.firebase.database.DatabaseReference reference) {
        com.firebase.ui.database.FirebaseRecyclerAdapter<Thought,ThoughtViewHolder> RecyclerViewAdapter=
                new com.firebase.ui.database.FirebaseRecyclerAdapter<Thought, ThoughtViewHolder>(Thought.class,R.layout.st_row,ThoughtViewHolder.class,reference) {
                    @Override
                    public Thought getItem(int position) {
                        // totalIMG is refreshed here so that st_fetch can undo the reversal below.
                        totalIMG=getItemCount();
                        // Reversed index: with 5 items, position 0 reads item 4 and position 4
                        // reads item 0, so the last child in database order appears first.
                        return super.getItem(getItemCount()-(position+1));
                    }
                    @Override
                    public int getItemCount() {

                        return super.getItemCount();
                    }

                    @Override
                    protected void populateViewHolder(ThoughtViewHolder viewHolder, Thought model, int position) {
                        // Binding only sets the image and caption; the holder's click handlers
                        // re-read the database instead of using model.
                        viewHolder.setImage(getActivity(),model.getImage(),model.getName());
                    }
                };
        if(isNetworkAvailable()) {
            relatiS_bg.setVisibility(View.VISIBLE);
        } else {
            relatiS_bg.setVisibility(View.GONE);
            RecyclerViewAdapter.cleanup();
            RecyclerViewAdapter.notifyDataSetChanged();
        }
        // The adapter that this one replaces stops listening to the database.
        if (st_RecyclerView.getAdapter() != null) ((com.firebase.ui.database.FirebaseRecyclerAdapter) st_RecyclerView.getAdapter()).cleanup();
        st_RecyclerView.setAdapter(RecyclerViewAdapter);
        RecyclerViewAdapter.notifyDataSetChanged();
        st_SwipeRefreshLayout.setRefreshing(false);
    }
    private static void showMSG(String s) {
        Snackbar.make(activity.findViewById(android.R.id.content), s,  Snackbar.LENGTH_SHORT).show();
    }
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network, as when nothing is connected, gives false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_thoughtstatus, container, false);
        activity = getActivity();
        viewGroup=container;
        // Each language path gets two references with keepSynced, so its data stays in the local
        // cache; the list starts on the hindi path, matching spinner position 0.
        Hdatabase = FirebaseDatabase.getInstance().getReference().child(HdbName);
        Hdatabase.keepSynced(true);
        HdbD = FirebaseDatabase.getInstance().getReference().child(HdbName);
        HdbD.keepSynced(true);
        Edatabase = FirebaseDatabase.getInstance().getReference().child(EdbName);
        Edatabase.keepSynced(true);
        EdbD = FirebaseDatabase.getInstance().getReference().child(EdbName);
        EdbD.keepSynced(true);
        Gdatabase = FirebaseDatabase.getInstance().getReference().child(GdbName);
        Gdatabase.keepSynced(true);
        GdbD = FirebaseDatabase.getInstance().getReference().child(GdbName);
        GdbD.keepSynced(true);
        mdatabase = Hdatabase;
        IMGdownload=HdbD;
        relatiS_bg=view.findViewById(R.id.relatiS_bg);
        // Each connectivity broadcast rebuilds the list through mConnReceiver.
        getContext().registerReceiver(mConnReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        st_SwipeRefreshLayout = view.findViewById(R.id.st_refresh);
        st_SwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.tab_thoughts);
        st_SwipeRefreshLayout.isRefreshing();
        st_SwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // loadStatus ends with setRefreshing(false), which stops the indicator again.
                st_SwipeRefreshLayout.setRefreshing(true);
                loadStatus(mdatabase);

            }
        });
        st_spinner=view.findViewById(R.id.st_spinner);
        // The order of this array must match the switch in onItemSelected: position 0 is hindi, 1
        // is english, 2 is gujarati.
        String [] StaLanguage=getResources().getStringArray(R.array.st_language);
        ArrayAdapter<String> arrayAdapter=new ArrayAdapter<String>(getActivity(),R.layout.status_main,R.id.text, StaLanguage);
        st_spinner.setAdapter(arrayAdapter);
        st_spinner.setOnItemSelectedListener(this);
        st_RecyclerView = view.findViewById(R.id.st_list);
        st_RecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        st_RecyclerView.setHasFixedSize(true);
        loadStatus(mdatabase);
        return view;
    }

    @Override
    public void onDestroyView() {
        // onCreateView registers the receiver again for the next view.
        getContext().unregisterReceiver(mConnReceiver);
        super.onDestroyView();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // Offline, a selection is ignored and both references keep the previous path.
        if(isNetworkAvailable()) {
            switch (position) {
                case 0:
                    // The list and the download lookup must use the same path, or the index
                    // computed in st_fetch would point into a different list.
                    mdatabase = HdbD;
                    IMGdownload=HdbD;
                    loadStatus(mdatabase);
                    break;
                case 1:
                    mdatabase = EdbD;
                    IMGdownload=EdbD;
                    loadStatus(mdatabase);
                    break;
                case 2:
                    mdatabase = GdbD;
                    IMGdownload=GdbD;
                    loadStatus(mdatabase);
                    break;
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Row holder that keeps the state of the last download it started, from the click through to
     * the completion broadcast.
     */
    public static class ThoughtViewHolder extends RecyclerView.ViewHolder {

        /**
         * Whether the pending download should be shared when its completion broadcast arrives.
         */
        boolean Ishare;
        /**
         * File to share after the download; the share click sets it before st_fetch, and
         * completion clears it.
         */
        String path;
        /**
         * Lets the one-shot database listener enqueue at most one download per st_fetch call.
         */
        boolean isREQ=true;
        /**
         * DownloadManager id of the last enqueued request, matched against completion broadcasts.
         */
        long sID;
        TextView st_name;
        ImageView st_share,st_Download;
        View st_view;
        public ThoughtViewHolder(View itemView) {
            super(itemView);
            st_view=itemView;
            st_share=itemView.findViewById(R.id.st_share);
            st_name=itemView.findViewById(R.id.img_txt);
            st_Download=itemView.findViewById(R.id.st_download);
            st_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The file name comes from the row caption; a post already at STATUS/POST
                    // under that caption is shared without downloading.
                    File file= new File(Environment.getExternalStoragePublicDirectory("/STATUS/POST"), st_name.getText() + ".jpg");
                    if(file.exists()) {
                       setSt_share(file.toString());
                    } else {
                    path=file.toString();
                    st_fetch(true);
                    showMSG("share Link Provide Shortly..");
                    }
                }
            });
            st_Download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String res="";
            File file= new File(Environment.getExternalStoragePublicDirectory("/STATUS/POST"), st_name.getText() + ".jpg");
                // The caption-named file's existence is the only check, so two posts with the same
                // caption map to one file.
                if(file.exists()) { res="Already Download"; } else { res="Downloading.."; st_fetch(false); }
                    showMSG(res);
                }
            });
        }
        public void setImage(final Context ctx,String image,String txt) {
            ImageView imageView=st_view.findViewById(R.id.st_image);
            st_name.setText(txt);
            // A loading spinner drawable shows as the thumbnail until the image URL loads,
            // center-cropped.
            com.bumptech.glide.Glide.with(ctx).load(image).thumbnail(com.bumptech.glide.Glide.with(ctx).load(R.drawable.loading_spinner)).apply(new com.bumptech.glide.request.RequestOptions().skipMemoryCache(false).centerCrop()).into(imageView);
        }

        /**
         * Enqueues image into the public STATUS/POST directory as title.jpg, the name the click
         * handlers check, and registers onComplete for the completion broadcast. Any exception,
         * such as an unparseable URL, shows an error message instead of propagating.
         */
        void setSt_Download(String image,String title,boolean isShare) {
            Ishare=isShare;
            try {
                DownloadManager.Request request=new DownloadManager.Request(Uri.parse(image)
                );
                request.setTitle("Status Thoughts");
                request.setDescription("WhatsAppStatus Thoughts");
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI|DownloadManager.Request.NETWORK_MOBILE);
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setDestinationInExternalPublicDir("/STATUS/POST", ""+title+".jpg");
                final DownloadManager dm = (DownloadManager) st_view.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
                sID = dm.enqueue(request);
                // Registered on the view's context; the receiver unregisters itself when its own
                // id completes.
                st_view.getContext().registerReceiver(onComplete,
                        new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            } catch(Exception e){ showMSG("Error during downloading"); }
        }
        BroadcastReceiver onComplete=new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctxt, Intent intent) {
                //Fetching the download id received with the broadcast
                long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                //Checking if the received broadcast is for our enqueued download by matching download id
                if (sID == referenceId) {
                    // Sharing waits until the file is on disk; path was set by the share click
                    // before st_fetch.
                    if(Ishare){
                        setSt_share(path);
                        Ishare=false;
                    } else {
                        showMSG("Post Downloaded");
                    }
                    path="";
                    // Unregisters once its own download has completed.
                    st_view.getContext().unregisterReceiver(onComplete);
                }
            }
        };

       /**
        * Wraps the file in a content URI from the FileProvider authority VideoAdapter.FILES,
        * grants read permission and sends it with the app link text to the fixed target package
        * through a chooser. If starting it throws, a toast appears on the static activity.
        */
       public void setSt_share(String path) {
           Intent sharingIntent = new Intent();
           sharingIntent.setAction(Intent.ACTION_SEND);
           sharingIntent.setPackage("com.whatsapp");
           sharingIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(st_view.getContext(), VideoAdapter.FILES, new File(path)));
           sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
           sharingIntent.putExtra(Intent.EXTRA_TEXT, VideoAdapter.appLINK);
           sharingIntent.setType("image/*");
           try {
               st_view.getContext().startActivity(Intent.createChooser(sharingIntent, "Send Status to"));
           } catch (Exception e) {
               Toast.makeText(activity, "Install First", Toast.LENGTH_SHORT).show();
           }
       }

        /**
         * Reads the current IMGdownload path once. Example: with totalIMG 5 and this row at
         * adapter position 1, j is 3, so the fourth child in database order is used, the same
         * child getItem showed at position 1.
         */
        void st_fetch(final boolean iSHARE) {
            isREQ=true;
            IMGdownload.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                    try {
                        int j = totalIMG - (getAdapterPosition() + 1);
                        int m = 0;
                        Iterator<com.google.firebase.database.DataSnapshot> children = dataSnapshot.getChildren().iterator();
                        String image = "";
                        String txt = "";
                        while (children.hasNext()) {
                            com.google.firebase.database.DataSnapshot child = children.next();
                            if (m == j) {
                                // Each child is read as a string map; its image and name fields
                                // give the download URL and the file title.
                                Map<String, String> n = child.getValue(new GenericTypeIndicator<Map<String, String>>() {
                                });
                                image = n.get("image");
                                txt = n.get("name");
                                if(isREQ) { setSt_Download(image, txt, iSHARE); }
                                break;
                            }
                            m++;
                        }
                    } catch (Exception e) { }
                    isREQ=false;
                    // Removing the listener makes this a single read, so a later data change does
                    // not start another download.
                    dataSnapshot.getRef().removeEventListener(this);
                }
                @Override
                public void onCancelled(com.google.firebase.database.DatabaseError firebaseError) {
                    showMSG("Internet Connection Problem");
                }
            });
        }
    }
}
