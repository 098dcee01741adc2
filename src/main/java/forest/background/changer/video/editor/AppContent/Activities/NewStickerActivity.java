/*
 * Shows a fixed set of sticker drawables in a grid. A tap stores the chosen drawable id in the
 * static EditorSettings.stickerId, raises stickerPicked and closes with RESULT_OK. Whoever started
 * this screen therefore reads the choice from those statics, since the result carries no intent
 * data.
 */
package forest.background.changer.video.editor.AppContent.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import forest.background.changer.video.editor.R;

import unnamed.EditorSettings;

/**
 * The sticker grid; a tap hands the sticker's drawable id to the editor through
 * EditorSettings.stickerId.
 */
public class NewStickerActivity extends AppCompatActivity {
    /** True once a sticker has been picked. */
    public static boolean stickerPicked;

    /**
     * Grid position maps straight to this array: the adapter and the click listener both index it
     * by position.
     */
    private static final int[] STICKERS = {R.drawable.sticker_red_disc, R.drawable.sticker_green_square,
            R.drawable.sticker_blue_disc, R.drawable.sticker_yellow_square};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_sticker);
        GridView grid = findViewById(R.id.grid_sticker);
        grid.setAdapter(new BaseAdapter() {
            public int getCount() {
                return STICKERS.length;
            }

            public Object getItem(int position) {
                return STICKERS[position];
            }

            // The drawable id doubles as the item id.
            public long getItemId(int position) {
                return STICKERS[position];
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled ImageView when the grid passes one, so scrolling does not
                // create a view per cell.
                ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(NewStickerActivity.this);
                // 96 dp in pixels; at a density of 2.0 each cell is 192 by 192 pixels.
                int size = (int) (96 * getResources().getDisplayMetrics().density);
                image.setLayoutParams(new GridView.LayoutParams(size, size));
                image.setImageResource(STICKERS[position]);
                return image;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EditorSettings.stickerId = STICKERS[position];
                // Nothing here sets stickerPicked back to false, so once any sticker is picked it
                // stays true for the rest of the process.
                stickerPicked = true;
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
