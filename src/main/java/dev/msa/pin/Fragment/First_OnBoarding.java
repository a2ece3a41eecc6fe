/*
 * A fragment whose only behavior is inflating the ffirst_onboarding layout as its view, without
 * attaching it to the container, which the fragment manager does.
 */
package dev.msa.pin.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import dev.msa.pin.R;

public class First_OnBoarding extends Fragment {



    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ffirst_onboarding, container, false);
    }
}
