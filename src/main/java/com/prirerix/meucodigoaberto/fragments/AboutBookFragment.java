/*
 * Shows a fixed page about the book by inflating one layout; it keeps no state and loads nothing.
 */
package com.prirerix.meucodigoaberto.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prirerix.meucodigoaberto.R;

/**
 * Static page about the book; the texts are string resources.
 */
public class AboutBookFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_about_book, container, false);
    }
}
