/*
 * Shows one or two marketing agreement pages in a tabbed ViewPager2 and closes with a slide-out
 * animation. onCreate reads the start page and the MEV flag from the intent extras. Each onResume
 * sets up the toolbar, locks swiping and starts a background task. That task loads the first
 * agreement and, when the flag is set, a second agreement for the importer. It then calls
 * setupPager on the main thread, which attaches a fresh adapter and tab mediator and opens the
 * requested page.
 */
package de.daldazo.weconnect.ui.settings

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.core.BackgroundTask
import app.core.BaseActivity
import app.core.ChallengeIconLoader
import app.core.MarketingManager
import de.daldazo.vwconnect.R.id as ResourceIds
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import de.daldazo.avacar.AvaCarApp
import de.daldazo.avacar.ui.language.Country
import de.daldazo.avacar.ui.views.OnboardingToolbar
import de.daldazo.dmplib.model.marketing.MarketingAgreement
import de.daldazo.vwconnect.R
import java.util.Locale

class MEVCollectionActivity: BaseActivity() {

    /**
     * Read from the intent in onCreate; when true, the background task also fetches the importer's
     * agreement into secondAgreement.
     */
    var mevAgreementType = false
    /**
     * Written by the background task on the executor thread and read by setupPager from
     * onPostExecute.
     */
    var firstAgreement: MarketingAgreement? = null
    var secondAgreement: MarketingAgreement? = null
    /**
     * Stays -1 until onCreate reads the intent extra.
     */
    private var firstScreenPosition = -1
    /**
     * Kept so that each later setupPager call, one per onResume, can detach the previous mediator
     * before attaching a new one.
     */
    private var tabMediator: TabLayoutMediator? = null

    companion object {}

    override fun finish() {
        super.finish()
        // The entering screen gets no animation (0), and this one slides out to the right.
        overridePendingTransition(0, R.anim.slide_right_out)
    }

    /**
     * The page count depends on MarketingManager.isMarketingCountry, not on whether
     * secondAgreement was loaded.
     */
    class CollectionPagerAdapter(
        activity: FragmentActivity,
        firstAgreement: MarketingAgreement?,
        secondAgreement: MarketingAgreement?,
        private val tab_layout: TabLayout
    ) : FragmentStateAdapter(activity) {

        // The tab bar is only shown when there is a second page.
        override fun getItemCount(): Int {
            // Tab visibility is set again each time ViewPager2 asks for the count.
            if (MarketingManager.isMarketingCountry()) {
                tab_layout.visibility = View.VISIBLE
                return 2
            } else {
                tab_layout.visibility = View.GONE
                return 1
            }
        }

        override fun createFragment(position: Int): Fragment {
            TODO("Not yet implemented")
        }
    }

    fun setupPager() {
        // The background task can finish after the activity has started closing, so no pager is
        // built then.
        if (isFinishing)
            return

        findViewById<ViewPager2>(ResourceIds.pager).adapter =
            CollectionPagerAdapter(
                this,
                firstAgreement,
                secondAgreement,
                findViewById(ResourceIds.tab_layout)
            )

        tabMediator?.detach()
        tabMediator = TabLayoutMediator(
            findViewById<TabLayout>(ResourceIds.tab_layout),
            findViewById<ViewPager2>(ResourceIds.pager)
        ) { tab, position ->
            tab.text = if (position == 0) {
                getString(R.string.volkswagen_ag)
            } else if (AvaCarApp.getChosenCountry().isoCode != Country.United_Kingdom.isoCode) {
                String.format(
                    getString(R.string.volkswagen_country),
                    AvaCarApp.getChosenCountry().isoCode.uppercase(Locale.getDefault())
                )
            } else
                getString(R.string.volkswagen_uk)
        }.also { it.attach() }

        // ViewPager2 clamps the index to the page range, so -1 or an index past the last page
        // selects a valid page.
        findViewById<ViewPager2>(ResourceIds.pager).setCurrentItem(firstScreenPosition)
    }

    override fun onBackPressed() {
        // Back press goes through finish so the slide-out animation also plays here.
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_mev_collection)
        // Throws if the activity is started without extras; a missing key reads as 0 or false.
        this.firstScreenPosition = this.intent.extras!!.getInt("FIRST_SCREEN_POSITION_KEY")
        this.mevAgreementType = this.intent.extras!!.getBoolean("MEV_AGREEMENT_KEY_TYPE")
    }

    override fun onResume() {
        super.onResume()

        // Done in onResume, so the toolbar is set up again each time the activity returns to the
        // foreground.
        findViewById<OnboardingToolbar>(ResourceIds.toolbar).setBackButtonImageDrawable(getDrawable(R.drawable.miniicons_back_android_dsix))
        findViewById<OnboardingToolbar>(ResourceIds.toolbar).setBackButtonListener(View.OnClickListener { finish() })
        findViewById<OnboardingToolbar>(ResourceIds.toolbar).setTitleText(this.getString(R.string.mev_settings_title))
        findViewById<OnboardingToolbar>(ResourceIds.toolbar).setMoreButtonImage(getDrawable(R.drawable.mev_more))
        findViewById<OnboardingToolbar>(ResourceIds.toolbar).setMoreButtonListener(View.OnClickListener {
            // The caller receives result code 4 instead of the default result.
            this.setResult(4)
            finish()
        })

        ChallengeIconLoader.setStatusBarColor(this, R.color.vwWhite)

        // Users cannot swipe, so pages change only through the tabs or setCurrentItem.
        findViewById<ViewPager2>(ResourceIds.pager).isUserInputEnabled = false
        // A limit of 2 keeps both possible pages created.
        findViewById<ViewPager2>(ResourceIds.pager).offscreenPageLimit = 2

        // Every onResume starts a new load, and every load ends by rebuilding the pager.
        object : BackgroundTask<Void?, Void?, Void?>("MEVSettingsActivity - getAgreement") {
            override fun onPreExecute() {}
            override fun doInBackground(vararg param: Void?): Void? {
                firstAgreement = MarketingManager.getAgreement(null)

                if (mevAgreementType) {
                    secondAgreement =
                        MarketingManager.getAgreement(MarketingManager.getImporterName())
                }

                return null
            }

            override fun onPostExecute(result: Void?) {
                setupPager()
            }
        }.executeOnExecutor(AvaCarApp.getInstance().executor)

        Thread.sleep(500)
    }
}
