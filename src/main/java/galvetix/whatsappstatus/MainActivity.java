/*
 * Fills the launcher's video list from the database's "video" node: onCreate wires the
 * RecyclerView to a VideoAdapter over the videos list, then a value listener rebuilds that list
 * with one Video per child, in the order the snapshot gives them, and tells the adapter, on its
 * first delivery and after every change.
 */
package galvetix.whatsappstatus;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;


import java.util.ArrayList;

/** The launcher activity: the posts (ThoughtsFragment, in its layout) above the videos. */
public class MainActivity extends AppCompatActivity {
    private final ArrayList<Video> videos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        RecyclerView videoList = findViewById(R.id.video_list);
        videoList.setLayoutManager(new LinearLayoutManager(this));
        final VideoAdapter videoAdapter = new VideoAdapter(videos, R.layout.video_row, this, this);
        videoList.setAdapter(videoAdapter);
        FirebaseDatabase.getInstance().getReference().child("video").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Clearing first makes each delivery a full replacement, so removed videos go and
                // none appears twice.
                videos.clear();
                for (DataSnapshot child : dataSnapshot.getChildren()) videos.add(child.getValue(Video.class));
                videoAdapter.notifyDataSetChanged();
            }

            // A cancelled listener leaves the last list on screen.
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }
}
