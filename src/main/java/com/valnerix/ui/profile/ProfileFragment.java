package com.valnerix.ui.profile;

import androidx.fragment.app.Fragment;

public class ProfileFragment extends Fragment {
}
