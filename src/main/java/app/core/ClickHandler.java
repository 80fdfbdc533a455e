/*
 * Routes a click to the service lead screen for a warning. Each of the three constructors prepares
 * a different case: a tracked plain click, a click tied to a view, or a tire dialog with a request
 * code. A view click tracks the optional event and then opens the screen. A dialog choice first
 * builds a tire warning from the chosen item. open then picks navigation inside MainActivity or an
 * explicit activity start.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;

import androidx.navigation.Navigation;

import de.daldazo.avacar.ensighten_integration.EnsightenTaggingUtil;
import de.daldazo.avacar.ensighten_integration.TaggingEvent;
import de.daldazo.avacar.feature.Feature;
import de.daldazo.avacar.model.car.Tire;
import de.daldazo.avacar.model.car.Warning;
import de.daldazo.avacar.ui.service_lead.ServiceLeadActivity;

/**
 * Opens the service-partner contact for a warning: the service lead screen in the drawer UI, the
 * navigation graph's service lead screen in the redesign's bottom-bar host, which takes the warning from the activity's
 * PartnerSelectionViewModel. As a dialog listener it builds
 * the tire warning for the chosen service type (change or new tires) first.
 */
public class ClickHandler implements View.OnClickListener, DialogInterface.OnClickListener {
    private final Context context;
    private View view;
    private Warning warning;
    private TaggingEvent event;
    private ArrayAdapter<String> adapter;
    private Tire.TireType tireType;
    /**
     * The value -1 means no result is requested, and only the dialog constructor sets any other
     * value.
     */
    private int requestCode = -1;

    public ClickHandler(Context context, Warning warning, TaggingEvent event) {
        this.context = context;
        this.warning = warning;
        this.event = event;
    }

    public ClickHandler(View view, Context context, Warning warning) {
        this(context, warning, null);
        this.view = view;
    }

    public ClickHandler(Activity activity, View view, ArrayAdapter<String> adapter, Tire.TireType tireType, int requestCode) {
        // The warning stays null until a dialog choice builds it, so a plain view click on this
        // handler does nothing.
        this(activity, null, null);
        this.view = view;
        this.adapter = adapter;
        this.tireType = tireType;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(View v) {
        if (event != null) {
            EnsightenTaggingUtil.track(event);
        }
        // The tapped view is preferred, and the stored view is the fallback. The view matters
        // because navigation finds its controller from it.
        open(v != null ? v : view);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The choice indexes the adapter's items. Its label and the tire type become the warning,
        // and each new choice replaces the previous one.
        warning = ServiceLeadHelper.createTireWarning(tireType, adapter.getItem(which));
        dialog.dismiss();
        open(view);
    }

    private void open(View from) {
        if (warning == null) {
            return;
        }
        // All three conditions must hold. Otherwise, even in the redesign, the activity intent
        // below is used.
        if (Feature.REDESIGN.checkConditions() && from != null && context instanceof de.daldazo.weconnect.ui.MainActivity) {
            // The warning travels through the activity-scoped ViewModel, because navigate here
            // passes no arguments.
            androidx.lifecycle.ViewModelProviders.of((de.daldazo.weconnect.ui.MainActivity) context).get(PartnerSelectionViewModel.class).setWarning(warning);
            Navigation.findNavController(from).navigate(de.daldazo.vwconnect.R.id.service_lead);
            return;
        }
        Intent intent = new Intent(context, ServiceLeadActivity.class);
        intent.putExtra("warningSpReminder", warning);
        // A result is requested only when requestCode is 0 or more and the context is an Activity.
        // With the default -1, a plain startActivity is used.
        if (requestCode >= 0 && context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            if (!(context instanceof Activity)) {
                // Android requires NEW_TASK when starting an activity from a context that is not
                // an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
