/*
 * Shows a scrollable description with two buttons, one opening a details web page and the other an
 * app store listing, each through an ACTION_VIEW intent.
 */
package de.daldazo.avacar.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import androidx.fragment.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import de.daldazo.vwconnect.R;

import app.core.AppLog;

/**
 * A simple {@link Fragment} subclass.
 */
public class PartnerAppFragment extends Fragment {

    private void openUrl(String s) {
            Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(s));
            // Tags the intent with this app's package so a browser can reuse the same tab for
            // repeated opens.
            i.putExtra(Browser.EXTRA_APPLICATION_ID, getActivity().getPackageName());
            // Failures to start an activity, such as no app being able to show the link, are
            // logged instead of crashing.
            try {
                getActivity().startActivity(i);
            } catch (Exception e) {
                AppLog.logException(e);
            }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_volkswagenim, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView description = view.findViewById(R.id.volkswagenim_description);
        // Lets the TextView scroll its own text without a surrounding scroll view.
        description.setMovementMethod(new ScrollingMovementMethod());

        Button detailsBtn = view.findViewById(R.id.volkswagenim_details_btn);
        detailsBtn.setOnClickListener(view12 -> openUrl("https://portal.example/partnerapp/partnerapp.html"));

        Button storeBtn = view.findViewById(R.id.volkswagenim_store_btn);
        storeBtn.setOnClickListener(view1 -> openUrl("https://play.google.com/store/apps/details?id=com.example.partnerapp&hl=tr"));
    }

}
