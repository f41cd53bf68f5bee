// Stand-in for Google Play services Cast (play-services-cast-framework), which no public registry
// serves: the small bar of a cast session (title and progress). With no cast device it shows
// nothing playing.
package com.google.android.gms.cast.framework.media.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.velvonor.file.explorer.R;

public class MiniControllerFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cast_mini_controller, container, false);
    }
}
