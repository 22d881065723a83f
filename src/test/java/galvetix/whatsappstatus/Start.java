package galvetix.whatsappstatus;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The start, not a test: runs the launcher activity under Robolectric on the database that
 * -Dfirebase.db names and prints what its screen shows (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        online(controller.get(), true);
        MainActivity activity = controller.setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        print("Posts", (RecyclerView) activity.findViewById(R.id.st_list), R.id.img_txt);
        print("Videos", (RecyclerView) activity.findViewById(R.id.video_list), R.id.title);
    }

    /** Robolectric's device has no connected network unless it is given one. */
    static void online(Context context, boolean connected) {
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(connected ? DetailedState.CONNECTED : DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected ? State.CONNECTED : State.DISCONNECTED));
    }

    private static void print(String heading, RecyclerView list, int textId) {
        System.out.println(heading + ":");
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            TextView text = (TextView) row.itemView.findViewById(textId);
            if (text != null) System.out.println("  " + text.getText());
        }
    }
}
