package androidx.databinding;

import android.view.View;

import com.app.gotv.R;
import com.app.gotv.databinding.ActivityDetailBinding;

/**
 * Class : DataBinderMapperImpl
 * The build tools generate this per app; DataBindingUtil creates it to find the binding
 * class of a layout. Here: activity_detail only.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.activity_detail) {
            return new ActivityDetailBinding(bindingComponent, view);
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // no merge layouts are bound
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // the layouts carry no binding tags
        return 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // no binding variables
        return null;
    }
}
