package de.daldazo.avacar.ui.lawfull;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.PreferenceStore;
import app.core.TermsOfUseWebHelper;
import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.ui.language.Language;
import de.daldazo.avacar.model.lawfull.LegalText;
import de.daldazo.vwconnect.R;

/** Legal texts: the updated terms of use are shown, and accepting them is recorded. */
@RunWith(RobolectricTestRunner.class)
public class LawfulActivityTest {

    @Test
    public void updatedTermsAreShownAndTheirAcceptanceRecorded() throws Exception {
        // the country and language the first start stores
        PreferenceStore.INSTANCE.setString("chosen_country", "DE");
        AvaCarApp.saveLanguage(Language.English);
        // the terms of use as the app's start copied them from its assets
        assertTrue(LegalText.TERMS_OF_USE.isNewerThanNewSettingDate());

        LawfulActivity screen = Robolectric.buildActivity(LawfulActivity.class,
                TermsOfUseWebHelper.createTermsOfUseIntent(RuntimeEnvironment.getApplication())).setup().get();
        WebView text = screen.findViewById(R.id.web_view_tos);
        assertNotNull(shadowOf(text).getLastLoadDataWithBaseURL());
        assertFalse(shadowOf(text).getLastLoadDataWithBaseURL().data.isEmpty());

        screen.findViewById(R.id.btn_accept).performClick();
        assertFalse(LegalText.TERMS_OF_USE.isNewerThanNewSettingDate());
        assertTrue(screen.isFinishing());
    }
}
