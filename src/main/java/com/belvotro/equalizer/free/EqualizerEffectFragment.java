package com.belvotro.equalizer.free;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.belvotro.equalizer.R;

/**
 * Tablet tab that only inflates the equalizer and effects layout; it keeps no state and sets no
 * listeners.
 */
public class EqualizerEffectFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_equalizer_effect, container, false);
    }
}
