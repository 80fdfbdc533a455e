/*
 * Telephony helpers that check whether the device has a phone radio, read the network and SIM
 * country codes, compare the network country with the user's chosen country, and start support
 * calls. Every call goes through showCallConfirmation, which shows the number in a dialog. On
 * confirm it asks for CALL_PHONE permission, and only once that is granted does it start the call
 * intent and notify the optional listener.
 */
package app.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.ui.language.Country;
import de.daldazo.vwconnect.R;

public class PhoneUtils {
   public static boolean isPhoneDevice(Context context) {
      TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService("phone");
      // 0 is PHONE_TYPE_NONE; every other type, such as GSM, CDMA and SIP, counts as a phone.
      return telephonyManager.getPhoneType() != 0;
   }

   public static String getNetworkCountry(Context context) {
      // Has no null check, unlike getSimCountry, so a context without a telephony service throws
      // here.
      return ((TelephonyManager)context.getSystemService("phone")).getNetworkCountryIso();
   }

   public static String getSimCountry() {
      TelephonyManager telephonyManager = (TelephonyManager)AvaCarApp.getInstance().getSystemService("phone");
      // Returns an empty string when the telephony service is unavailable.
      return telephonyManager != null ? telephonyManager.getSimCountryIso() : "";
   }

   public static void dialSupport(Context context, String title) {
      if (TextUtils.isEmpty(title)) {
         // The chosen country's getPhonePrefix value is the number that gets dialled; a null or
         // empty title falls back to the default request text.
         confirmAndDial(context, AvaCarApp.getChosenCountry().getPhonePrefix(), context.getString(R.string.support_call_request));
      } else {
         confirmAndDial(context, AvaCarApp.getChosenCountry().getPhonePrefix(), title);
      }

   }

   public static void confirmAndDial(Context context, String phoneNumber, String title) {
      showCallConfirmation(context, phoneNumber, title, null);
   }

   public static void showCallConfirmation(Context context, String phoneNumber, String title, UpdateListener listener) {
      // An empty number shows a toast instead of the dialog; a null number throws.
      if (phoneNumber.length() > 0) {
         // Spaces are removed before building the URI, so "0800 12 34" becomes "tel:08001234".
         Intent callIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + phoneNumber.replace(" ", "")));
         (new DialogBuilder(context))
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.support_call, (dialog, which) -> {
               // The context may not be an Activity, and the permission request needs one, so the
               // app's top activity stands in.
               Activity activity = context instanceof Activity ? (Activity)context : AvaCarApp.getInstance().getTopActivity();
               PermissionHelper.requestPermission(activity, PermissionHelper.Permission.CALL_PHONE, new PermissionCallback() {
                  @Override
                  @SuppressLint({"MissingPermission"})
                  public void onGranted() {
                     // Runs only after permission is granted; cancelling the dialog or denying
                     // permission never starts the call or notifies the listener.
                     context.startActivity(callIntent);
                     if (listener != null) {
                        listener.onUpdate();
                     }

                  }
               });
            })
            .setMessage(phoneNumber)
            .setTitle(title)
            .show();
      } else {
         // The value 1 is Toast.LENGTH_LONG.
         Toast.makeText(context, R.string.sos_please_call_service_partner, 1).show();
      }

   }

   public static boolean isInOwnCountry(Context context) {
      TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService("phone");
      // Returns false for devices without a phone radio, without looking at the country.
      if (isPhoneDevice(context)) {
         String networkCountryIso = telephonyManager.getNetworkCountryIso();
         Country country = AvaCarApp.getChosenCountry();
         // Compares the country code with the network ISO code case-insensitively, so "DE" matches
         // "de".
         if (country.getCode().equalsIgnoreCase(networkCountryIso)) {
            return true;
         }

         // The United Kingdom may be reported as either "gb" or "uk"
         if (country == Country.United_Kingdom) {
            if (networkCountryIso.equalsIgnoreCase("gb")) {
               return true;
            }

            if (networkCountryIso.equalsIgnoreCase("uk")) {
               return true;
            }
         }
      }

      return false;
   }
}
