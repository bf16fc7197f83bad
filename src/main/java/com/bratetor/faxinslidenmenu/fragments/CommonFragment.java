package com.bratetor.faxinslidenmenu.fragments;

import android.support.v4.app.Fragment;

/**
 * The fragment that the menu's list screens extend.
 */
public class CommonFragment extends Fragment {
}
