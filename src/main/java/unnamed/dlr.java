package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

/** SKELETON: to be written. */
public class dlr extends View {
    public interface a {
        void a();

        void a(dlr overlay);

        void b(dlr overlay);
    }

    public dlr(Context context, boolean isPicture) {
        super(context);
    }

    public void setImageBitmap(Bitmap bitmap) {
    }

    public void setImageResource(int resId) {
    }

    public void setBitmap(Bitmap bitmap) {
    }

    public void setInEdit(boolean inEdit) {
    }

    public void setOperationListener(a listener) {
    }
}
