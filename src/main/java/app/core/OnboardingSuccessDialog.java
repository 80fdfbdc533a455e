/*
 * Dialog fragment showing a swipeable strip of cards, each an image above a title, for the warning
 * lights that apply to the current vehicle. setItemsForCar must run first, because onViewCreated
 * reads the list it stores in the arguments to build the ViewPager and its IndicatorPagerAdapter.
 * onCreateDialog removes the title bar and makes the window background transparent, so only the
 * inflated layout shows. Tapping the close area dismisses the dialog.
 */
package app.core;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import de.daldazo.avacar.data_processing.dashboardindicators.DashboardIndicator;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.ui.views.VWImageView;
import de.daldazo.avacar.ui.views.VWTypeFaceTextView;
import de.daldazo.avacar.ui.views.pagination.ViewPagerIndicatorLayout;
import de.daldazo.vwconnect.R;

import java.util.ArrayList;
import java.util.List;

public class OnboardingSuccessDialog extends DialogFragment {

  private List<WarningLight> items;

  private void onCloseClicked(View closeView) {
    // Dismisses only while the fragment is attached.
    if (isAdded()) {
      dismiss();
    }
  }

  private float dpToPx(float dp) {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
  }

  /**
   * Filters the given list in place and keeps a reference to it, and a copy in the arguments that
   * onViewCreated reads, so a dialog that the system recreates shows the same lights. Must be
   * called before the dialog is shown.
   */
  public OnboardingSuccessDialog setItemsForCar(List<WarningLight> warningLights) {
    this.items = warningLights;
    Vehicle vehicle = ActiveVehicleManager.ensureCurrentVehicle();

    // Removals are collected first and applied after the loop, because removing during the
    // for-each would throw ConcurrentModificationException.
    List itemsToRemove = new ArrayList();
    for (WarningLight warningLight : this.items) {
      DashboardIndicator indicator = WarningFactory.indicatorForKey(warningLight.getName());
      // A light is dropped if its name has no indicator or the indicator does not apply to the
      // current vehicle.
      if (indicator == null || !indicator.isApplicableTo(vehicle)) {
        itemsToRemove.add(warningLight);
      }
    }
    this.items.removeAll(itemsToRemove);
    Bundle arguments = new Bundle();
    // Stored as an ArrayList because putSerializable requires a Serializable value.
    arguments.putSerializable("items", new ArrayList<>(this.items));
    setArguments(arguments);
    return this;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    // requestFeature has to run before the dialog's content is set.
    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    return dialog;
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View mainView =
        inflater.inflate(R.layout.pdu_onboarding_success_popup, container, false);
    return mainView;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    // Replaces the field with the list from the arguments, so getArguments() is null unless
    // setItemsForCar ran before the view was created.
    items = (List<WarningLight>) getArguments().getSerializable("items");
    ViewPager viewPager = view.findViewById(R.id.pdu_success_viewPager);
    viewPager.setAdapter(new IndicatorPagerAdapter(items, view.getContext()));
    // A negative margin of 40 dp pulls neighbouring pages together so they overlap.
    viewPager.setPageMargin((int) dpToPx(-40));
    // A limit equal to the item count keeps every page instantiated instead of destroying
    // off-screen ones.
    viewPager.setOffscreenPageLimit(items.size());

    ViewPagerIndicatorLayout viewPagerIndicatorLayout =
        view.findViewById(R.id.pdu_success_viewPagerIndicator);
    viewPagerIndicatorLayout.setViewPagerAt(viewPager, items.size() - 1);
    view.findViewById(R.id.pdu_success_close_area)
        .setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(final View v) {
            onCloseClicked(v);
          }
        });
  }

  public class IndicatorPagerAdapter extends PagerAdapter {

    private List<WarningLight> items;
    private Context context;

    IndicatorPagerAdapter(List<WarningLight> items, Context context) {
      this.items = items;
      this.context = context;
    }

    private void setViewSize(View view, int width, int height) {
      ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
      // Positive sizes are taken as dp and converted to pixels, for example 150 dp at density 2
      // becomes 300 px. WRAP_CONTENT (-2) and MATCH_PARENT (-1) are negative and pass through
      // unchanged.
      if (height > 0) height = (int) dpToPx(height);
      if (width > 0) width = (int) dpToPx(width);

      if (layoutParams == null) {
        // A view that has no layout params yet gets new LinearLayout params. mainLayout hits this
        // case because it is sized before being added, while the image and text are sized after
        // addView.
        layoutParams = new LinearLayout.LayoutParams(width, height);
      } else {
        layoutParams.width = width;
        layoutParams.height = height;
      }
      view.setLayoutParams(layoutParams);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
      // instantiateItem returns the page view itself as its key, so an identity check is enough.
      return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      container.removeView((View) object);
    }

    @Override
    public float getPageWidth(int position) {
      // Each page takes 1/1.8, about 0.56, of the pager width, which leaves room for the
      // neighbouring pages to show.
      return super.getPageWidth(position) / 1.8f;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      LinearLayout mainLayout = new LinearLayout(context);
      mainLayout.setOrientation(LinearLayout.VERTICAL);
      mainLayout.setGravity(Gravity.CENTER_HORIZONTAL);

      setViewSize(
          mainLayout,
          LinearLayout.LayoutParams.WRAP_CONTENT,
          LinearLayout.LayoutParams.WRAP_CONTENT);

      WarningLight warningLight = items.get(position);
      DashboardIndicator dashboardIndicator =
          WarningFactory.indicatorForKey(warningLight.getName());
      if (dashboardIndicator == null) return null;

      ImageView imageView = new VWImageView(context);
      imageView.setImageResource(dashboardIndicator.getImageId());

      mainLayout.addView(imageView);
      setViewSize(imageView, 150, 100);

      TextView textView = new VWTypeFaceTextView(context);
      textView.setText(dashboardIndicator.getTitleId());
      textView.setGravity(Gravity.CENTER);
      mainLayout.addView(textView);
      setViewSize(textView, 100, LinearLayout.LayoutParams.WRAP_CONTENT);

      container.addView(mainLayout);

      return mainLayout;
    }

    @Override
    public int getCount() {
      // A null list yields zero pages.
      return items != null ? items.size() : 0;
    }
  }
}
