package app.ui.callbacks;

import android.os.Bundle;

import androidx.fragment.app.m_2;

/**
 * Its lifecycle overrides only set O to true, and f0 writes nothing into outState.
 */
public class StubFragment extends m_2 {

    @Override
    public void W() {
        O = true;
    }

    @Override
    public void j0(Bundle savedConfigState) {
        O = true;
    }

    @Override
    public void f0(Bundle outState) {
    }

    @Override
    public void T(Bundle savedInstanceState) {
        super.T(savedInstanceState);
    }
}
