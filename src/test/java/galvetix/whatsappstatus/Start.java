package galvetix.whatsappstatus;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, not a test: runs the launcher activity under Robolectric on the database that
 * -Dfirebase.db names and prints what its screen shows (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        print("Posts", (RecyclerView) activity.findViewById(R.id.st_list), R.id.img_txt);
        print("Videos", (RecyclerView) activity.findViewById(R.id.video_list), R.id.title);
    }

    private static void print(String heading, RecyclerView list, int textId) {
        System.out.println(heading + ":");
        for (String text : texts(list, textId)) System.out.println("  " + text);
    }

    /** The text of each row of a list, as the row shows it when scrolled to. */
    static List<String> texts(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            TextView text = (TextView) row.itemView.findViewById(textId);
            if (text != null) texts.add(text.getText().toString());
        }
        return texts;
    }
}
