/*
 * Shows one category's challenges as swipeable pages of a grid, or a completion message with a
 * link when there are none. The host hands over the challenge list and the outer content view with
 * setChallenges and setContentView before the view is created. onViewCreated then builds the
 * pager: CategoryPagerAdapter cuts the shared list into pages of rows times three, and each page
 * gets its own ChallengeGridAdapter. A touch on a grid cell goes to openChallenge, which either
 * starts the sub-category screen or shows a dialog.
 */
package de.daldazo.avacar.ui.challenges;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.settings.PreferenceStore;
import de.daldazo.avacar.ui.challenges.gameprofile.ScoreTrophyActivity;
import de.daldazo.avacar.ui.challenges.subcat.ChallengeSubCategoryActivity;
import de.daldazo.avacar.ui.views.VWTypeFaceButton;
import de.daldazo.avacar.ui.views.VWTypeFaceTextView;
import de.daldazo.avacar.ui.views.ViewPagerIndicatorLayout;
import de.daldazo.vwconnect.R;

import java.util.ArrayList;
import java.util.List;

import app.core.ChallengeIconLoader;
import app.core.AppLog;
import app.core.Challenge;
import app.core.ChallengeCategory;
import app.core.LegalDialogManager;

public class ExpandedCategoryFragment extends Fragment
{

   /**
    * Read directly by CategoryPagerAdapter to count and slice pages, so the list held when the
    * pager is built decides the pages.
    */
   private List<Challenge> challenges = new ArrayList<Challenge>();

   /**
    * Captured in onViewCreated and used for inflating pages and starting screens from
    * openChallenge.
    */
   private FragmentActivity activity;

   private RelativeLayout completedLayout;

   private CategoryPagerAdapter pagerAdapter;

   /**
    * Set by the host and made visible once a page or a message exists; it has to be set before the
    * view is created, because both paths call it without a null check.
    */
   private View contentView;

   private CustomViewPager viewPager;

   private ViewPagerIndicatorLayout paginationIndicator;

   private class CategoryPagerAdapter extends PagerAdapter
   {

      private int rows;

      private CategoryPagerAdapter(CustomViewPager viewPager)
      {
         super();
         // The row count is read once here, so the pager must have its view found before this
         // adapter is built.
         rows = viewPager.getNumRows();
         AppLog.error("ChallengeCa: ExpCatFrag", "CustomViewPagerAdapter constructor");
      }

      @Override
      public int getCount()
      {
         // Each page holds rows times three challenges; with 2 rows and 14 challenges, 14 / 6.0
         // rounds up to 3 pages, and an empty list gives 0 pages.
         return (int) Math.ceil(challenges.size() / (rows * 3.0F));
      }

      @Override
      public Object instantiateItem(ViewGroup container, int position)
      {
         AppLog.error("ChallengeCa: ExpCatFrag", "Item on position " + position + " instantiated");

         LayoutInflater inflater = LayoutInflater.from(activity);
         CustomLinearLayout itemView = (CustomLinearLayout) inflater.inflate(R.layout.layout_category_grid_page,
            container, false);
         CustomGridView categoryGridview = (CustomGridView) itemView.findViewById(R.id.category_grid_gridview);
         // Page bounds in the shared list; with 2 rows, page 2 of 14 challenges starts at 12 and
         // the end of 18 is clamped to 14, leaving two cells.
         int idFrom = position * (rows * 3);
         int idTo = idFrom + (rows * 3);
         if (idTo > challenges.size())
         {
            idTo = challenges.size();
         }
         AppLog.error("ChallengeCa: ExpCatFrag", "Adapter kriegt die Challenges von " + idFrom + " - " + idTo
             + " (von insgesamt " + challenges.size() + ")");
         ChallengeGridAdapter adapter = new ChallengeGridAdapter();

         // The slice is copied into a new list, so the grid does not hold a view backed by the
         // fragment's list.
         List<Challenge> forList = new ArrayList<Challenge>();
         forList.addAll(challenges.subList(idFrom, idTo));
         adapter.setChallenges(forList);
         AppLog.error("ChallengeCa: ExpCatFrag", forList.toString());
         categoryGridview.setAdapter(adapter);
         viewPager.setHeightViaAdapter(adapter);
         container.addView(itemView);
         // The outer content is revealed only once a page has been built.
         contentView.setVisibility(View.VISIBLE);
         return itemView;
      }

      @Override
      public void destroyItem(ViewGroup container, int position, Object object)
      {
         AppLog.error("ChallengeCa: ExpCatFrag", "Item on position " + position + " destroyed. ChildCount: "
             + container.getChildCount());
         // The object is the page view itself, which is why isViewFromObject compares by identity.
         container.removeView((View) object);
      }

      @Override
      public boolean isViewFromObject(View view, Object object)
      {
         return view == object;
      }

   }

   /**
    * Feeds one page's grid; items and ids are not used, and cells are looked up by position only.
    */
   public class ChallengeGridAdapter extends BaseAdapter
   {

      private List<Challenge> challenges = new ArrayList<Challenge>();

      public void setChallenges(List<Challenge> challenges)
      {
         this.challenges = challenges;
      }

      @Override
      public int getCount()
      {
         return challenges.size();
      }

      @Override
      public Object getItem(int position)
      {
         return null;
      }

      @Override
      public long getItemId(int position)
      {
         return 0;
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent)
      {
         ViewHolder holder;
         View rowView = convertView;
         // Rows are reused; the holder in the tag saves the lookups for a recycled row.
         if (rowView == null)
         {
            LayoutInflater inflater = LayoutInflater.from(AvaCarApp.getInstance().getApplicationContext());
            rowView = inflater.inflate(R.layout.row_challenge_category, null);

            holder = new ViewHolder();

            holder.title = (TextView) rowView.findViewById(R.id.challenge_name);
            holder.progressView = (ChallengeProgressView) rowView.findViewById(R.id.challenge_progress_in_category);
            rowView.setTag(holder);
         }
         else
         {
            holder = (ViewHolder) rowView.getTag();
         }

         final Challenge challenge = this.challenges.get(position);
         holder.progressView.bindChallenge(challenge);

         if (challenge.isPending())
         {
            holder.progressView.setShowPercentBanner(false);
         }
         // A final copy of the holder, so the touch lambda can use it.
         final ViewHolder holderCopy = holder;
         rowView.setOnTouchListener((view, motionEvent) -> {
            // Action 1 is ACTION_UP: the pressed look is cleared and the challenge opens on
            // release. Every event returns true, so the cell handles the whole gesture itself.
            if (1 == motionEvent.getAction())
            {
               // release to unset "pressed down" bg effect of the
               // view
               holderCopy.progressView.setClicked(false);
               openChallenge(view, challenge);
               return true;
            }
            else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
            {
               // pressed down to set "pressed down" bg effect of the
               // view
               holderCopy.progressView.setClicked(true);
               return true;
            }
            else if (MotionEvent.ACTION_CANCEL == motionEvent.getAction())
            {
               holderCopy.progressView.setClicked(false);
            }
            return true;
         });

         // The title is cleared when no name resolves.
         if (challenge.resolveName() != null)
         {
            holder.title.setText(challenge.resolveName());
         }
         else
         {
            holder.title.setText("");
         }
         return rowView;
      }

      class ViewHolder
      {
         TextView title;

         ChallengeProgressView progressView;
      }

   }

   /**
    * Applies only when the first challenge is an exploration challenge and exploration GPS has not
    * been allowed yet: the pager and indicator are hidden and the completed area shows an info
    * text and a button instead.
    */
   private void showExplorationGpsPrompt()
   {
      if (!challenges.isEmpty() && challenges.get(0).getType() == ChallengeCategory.EXPLORATION)
      {
         PreferenceStore pStore = PreferenceStore.INSTANCE;
         if (!pStore.isFlagSet("settings_settings_is_exploration_gps_allowed"))
         {
            viewPager.setVisibility(View.GONE);
            paginationIndicator.setVisibility(View.GONE);
            VWTypeFaceTextView tView = (VWTypeFaceTextView) this.completedLayout
               .findViewById(R.id.expanded_category_completed_category_textview);
            tView.setText(getResources().getString(R.string.challenge_exploration_gps_info_text));
            VWTypeFaceButton btn = (VWTypeFaceButton) this.completedLayout
               .findViewById(R.id.expanded_category_gps_button);
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(view -> {
               // Allowing stores the flag, so later views skip the prompt, and brings the pager
               // back.
               pStore.setFlag("settings_settings_is_exploration_gps_allowed", true);
               completedLayout.setVisibility(View.GONE);
               viewPager.setVisibility(View.VISIBLE);
               paginationIndicator.setVisibility(View.VISIBLE);
            });
            // The button stays disabled when GPS recording during trips is off; the setting counts
            // as on when it was never stored.
            if (!pStore.getBooleanOrDefault("settings_record_gps_during_trip", true))
            {
               btn.setEnabled(false);
            }
            completedLayout.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.VISIBLE);
         }
      }
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      // Inflate the layout for this fragment
      return inflater.inflate(R.layout.fragment_expanded_category, container, false);
   }

   @Override
   public void onResume()
   {
      super.onResume();
      AppLog.error("ChallengeCa: ExpCatFrag", "ExpCatFrag onResume");
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState)
   {
      super.onViewCreated(view, savedInstanceState);
      this.activity = getActivity();
      viewPager = (CustomViewPager) view.findViewById(R.id.expanded_category_viewpager);
      paginationIndicator = (ViewPagerIndicatorLayout) view.findViewById(R.id.expanded_category_pagination);
      // The pager is looked up first, since the adapter reads its row count; the indicator is
      // bound after the adapter is set.
      pagerAdapter = new CategoryPagerAdapter(viewPager);
      viewPager.setAdapter(pagerAdapter);
      paginationIndicator.setViewPager(viewPager);

      completedLayout = (RelativeLayout) view.findViewById(R.id.expanded_category_category_completed);
      // The prompt only acts on a non-empty list, so it never competes with the empty case below.
      showExplorationGpsPrompt();
      // No challenges left: the completion text replaces the pager, and its link opens the score
      // and trophy screen.
      if (challenges.isEmpty())
      {
         viewPager.setVisibility(View.GONE);
         completedLayout.setVisibility(View.VISIBLE);
         VWTypeFaceTextView tView = (VWTypeFaceTextView)
         		completedLayout.findViewById(R.id.expanded_category_completed_category_textview);
         LegalDialogManager.LinkClickListener listener = () -> {
            Intent scoreTrophyIntent = new Intent(getContext(), ScoreTrophyActivity.class);
            // Clears screens above an existing score screen and asks it to start on its fragment
            // 1.
            scoreTrophyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            scoreTrophyIntent.putExtra("START_FRAGMENT", 1);
            startActivity(scoreTrophyIntent);
         };
         tView.setText(LegalDialogManager.getInstance().linkify(getString(R.string.challenge_category_completed), listener),
            TextView.BufferType.SPANNABLE);
         tView.setLinkTextColor(AvaCarApp.getInstance().getResources().getColor(R.color.vwPrimaryBlue));
         // Needed for the link spans in the text to receive clicks.
         tView.setMovementMethod(LinkMovementMethod.getInstance());
         contentView.setVisibility(View.VISIBLE);
      }
      AppLog.error("ChallengeCa: ExpCatFrag",
         "ExpCatFrag onViewCreated: \n" + viewPager + "\n" + pagerAdapter);
      viewPager.setCurrentItem(0);
   }

   /**
    * Stores the reference as given; it has to be called before the view is created, because the
    * pager counts and slices it then.
    */
   public void setChallenges(List<Challenge> challenges)
   {
      this.challenges = challenges;
   }

   public void setContentView(View contentView)
   {
      this.contentView = contentView;
   }

   public void openChallenge(View v, Challenge challenge)
   {
      Animation animation = ChallengeIconLoader.getClickAnimation();
      v.setAnimation(animation);
      // Active challenges open their sub-category screen keyed by the timestamp; all others get a
      // dialog for the same timestamp.
      if (challenge.isActive())
      {
         AppLog.error("ChallengeCa: ExpCatFrag", "Starte ChallengeSubCategoryActivity mit ID: " + challenge.getTimestamp());
         Intent intent = new Intent(activity, ChallengeSubCategoryActivity.class);
         intent.putExtra("challenge_Id", challenge.getTimestamp());
         startActivity(intent);
      }
      else
      {
         ChallengeDialog.createForChallenge(challenge.getTimestamp()).show(activity.getSupportFragmentManager(),
            "");
      }
   }

}
