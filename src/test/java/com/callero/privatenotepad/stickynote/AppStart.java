/*
 * Starts the launcher screen under Robolectric and prints each notebook cell's name and note count
 * to standard output. It asserts nothing, so it passes whenever the screen starts and the grid can
 * be read.
 */
package com.callero.privatenotepad.stickynote;

import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric: the launcher activity, then prints what its notebook
 * grid shows. Run with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        AllDiaryListActivity activity = Robolectric.buildActivity(AllDiaryListActivity.class)
                .setup().get();
        // Runs the work posted to the main looper, so that whatever the screen queued during setup
        // has finished before the grid is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        GridView grid = activity.findViewById(R.id.notebooks_gridview);
        ListAdapter adapter = grid.getAdapter();
        System.out.println("Notebooks:");
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build a fresh cell for each position, which is
            // then read without ever being attached to the grid.
            android.view.View cell = adapter.getView(i, null, grid);
            // Prints each cell as its name followed by its count in brackets, using the text the
            // adapter put into the two cell views.
            System.out.println("  " + ((TextView) cell.findViewById(R.id.notebook_name)).getText()
                    + " (" + ((TextView) cell.findViewById(R.id.notes_count)).getText() + ")");
        }
    }
}
