package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/** SKELETON: to be written. */
public class dlk extends BaseAdapter {
    public dlk(Context context) {
    }

    public void a(ArrayList<String> urls) {
    }

    public void a(int selected) {
    }

    public int getCount() {
        return 0;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }
}
