/*
 * Gives a RecyclerView a vertical LinearLayoutManager and declares its size fixed, so adapter
 * changes do not resize the view itself.
 */
package listui;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** A plain vertical list. */
public final class RecyclerViewHelper {
    private RecyclerViewHelper() {
    }

    public static void setup(Context context, RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setHasFixedSize(true);
    }
}
