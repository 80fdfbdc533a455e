/*
 * Shows a scrollable description and two buttons that each open a web page in whichever app
 * handles it: one fixed page and one taken from ExternalLinks. Both click handlers go through
 * openUrl, which builds a VIEW intent, tags it with this app's package name and starts it, logging
 * any failure instead of crashing.
 */
package de.daldazo.avacar.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import de.daldazo.vwconnect.R;

import core.ExternalLinks;
import app.core.VwcLogger;

public class VolkswagenimFragment extends Fragment
{

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
		@Nullable Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_volkswagenim, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		TextView description = view.findViewById(R.id.volkswagenim_description);
		// ScrollingMovementMethod lets the description scroll inside its own bounds when the text
		// is taller than the view.
		description.setMovementMethod(new ScrollingMovementMethod());

		Button detailsBtn = view.findViewById(R.id.volkswagenim_details_btn);
		detailsBtn.setOnClickListener(this::onDetailsClicked);

		Button goToStoreBtn = view.findViewById(R.id.volkswagenim_store_btn);
		goToStoreBtn.setOnClickListener(this::onStoreClicked);
	}

	private void onDetailsClicked(View button)
	{
		openUrl("https://portal.example/app/details.html");
	}

	private void onStoreClicked(View button)
	{
		openUrl(ExternalLinks.Link.VOLKSWAGENIM.getUrl());
	}

	private void openUrl(String url)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Browser.EXTRA_APPLICATION_ID names this app as the sender, so a browser can reuse one
		// tab for repeated opens from here instead of opening a new one each time.
		intent.putExtra(Browser.EXTRA_APPLICATION_ID, getActivity().getPackageName());
		try
		{
			// Any exception, such as no installed app handling the address, is caught and logged,
			// so a tap never crashes the fragment.
			getActivity().startActivity(intent);
		}
		catch(Exception e)
		{
			VwcLogger.logThrowable( e);
		}
	}

}
