/*
 * Shows the legal text list on a screen of its own: sets up the toolbar with an up arrow, then
 * places a new LawfulFragment into the fragment container.
 */
package de.daldazo.avacar.ui.lawfull;

import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import de.daldazo.avacar.ui.BaseHomeActivity;
import de.daldazo.vwconnect.R;

public class LawfulOverviewActivity extends BaseHomeActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lawful_overview);


        final Toolbar toolbar = ((LinearLayout) findViewById(R.id.tool_bar_layout)).findViewById(R.id.tool_bar);
        // The toolbar must become the support action bar first, or getSupportActionBar below would
        // return null.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragmentContainer, new LawfulFragment());
        fragmentTransaction.commit();
    }

}
