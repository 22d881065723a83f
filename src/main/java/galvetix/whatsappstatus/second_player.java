/*
 * The whole screen is built in code with no layout: a single VideoView fills the content, and
 * playback starts as soon as the path is set, with no media controls attached.
 */
package galvetix.whatsappstatus;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.VideoView;

/** Plays a downloaded video: the file at v_path, titled v_title. */
public class second_player extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("v_title"));
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setVideoPath(getIntent().getStringExtra("v_path"));
        videoView.start();
    }
}
