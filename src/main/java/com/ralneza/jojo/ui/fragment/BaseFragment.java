package com.ralneza.jojo.ui.fragment;

import android.support.v4.app.Fragment;

/**
 * Common base of the app's support-library fragments; screens pass a fragment as the request tag
 * of its network calls.
 */
public class BaseFragment extends Fragment {
}
