package app.base.common.popup;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import cn.calvitec.aout2.activity.ManageAoutActivity;

/**
 * Puts each row's Bitmap thumbnail into its ImageView; every other value is left to
 * SimpleAdapter's own binding.
 */
public class GridViewBinder implements SimpleAdapter.ViewBinder {
    public final ManageAoutActivity activity;

    public GridViewBinder(ManageAoutActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean setViewValue(View view, Object data, String textRepresentation) {
        if (view instanceof ImageView && data instanceof Bitmap) {
            ((ImageView) view).setImageBitmap((Bitmap) data);
            return true;
        }
        return false;
    }
}
