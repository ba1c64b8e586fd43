/*
 * A fragment with no view or state of its own. Each override just defers to Fragment, except
 * onSaveInstanceState, which writes nothing into the bundle.
 */
package app.ui.callbacks;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class StubFragment extends Fragment {

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewStateRestored(Bundle savedConfigState) {
        super.onViewStateRestored(savedConfigState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
