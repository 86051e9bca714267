package com.valnerix.ui.menu;

import androidx.fragment.app.Fragment;

public class MenuFragment extends Fragment {
}
