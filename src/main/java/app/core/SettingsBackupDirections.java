/*
 * Navigation directions from the backup settings screen: an action with no arguments to the
 * further backup settings screen, and an action to the legal screen carrying a URL, a title and a
 * LegalText type. MoreLegalAction keeps its arguments in a HashMap keyed by the same names the
 * Bundle uses. getArguments, equals, hashCode and toString all read that map through the getters.
 * Nothing stores isFullscreen in the map, so it always reads as false.
 */
package app.core;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import de.daldazo.avacar.model.lawfull.LegalText;
import de.daldazo.vwconnect.R;

import java.io.Serializable;
import java.util.HashMap;

public class SettingsBackupDirections {
   public static NavDirections moreSettingsBackup() {
      return new ActionOnlyNavDirections(R.id.action_more_settings_backup_to_more_settings_backup_more);
   }

   /**
    * The constructor rejects nulls with IllegalArgumentException, so every returned action holds
    * all three arguments.
    */
   public static MoreLegalAction moreLegal(String url, String title, LegalText type) {
      return new MoreLegalAction(url, title, type);
   }

   public static class MoreLegalAction implements NavDirections {
      /**
       * Raw map from argument name to value. Only the constructor writes it, so the URL, title and
       * type keys are always present and isFullscreen never is.
       */
      private final HashMap arguments;

      private MoreLegalAction(String url, String title, LegalText type) {
         HashMap map;
         this.arguments = map = new HashMap();
         // Arguments are checked in the order URL, title, type, each just before it is stored; the
         // first null one aborts construction and is named in the message.
         if (url == null) {
            throw new IllegalArgumentException("Argument \"URL\" is marked as non-null but was passed a null value.");
         } else {
            map.put("URL", url);
            if (title == null) {
               throw new IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value.");
            } else {
               map.put("title", title);
               if (type == null) {
                  throw new IllegalArgumentException("Argument \"type\" is marked as non-null but was passed a null value.");
               } else {
                  map.put("type", type);
               }
            }
         }
      }

      @Override
      public int getActionId() {
         return R.id.action_more_settings_backup_to_more_legal;
      }

      @Override
      public Bundle getArguments() {
         Bundle bundle = new Bundle();
         if (this.arguments.containsKey("URL")) {
            bundle.putString("URL", (String)this.arguments.get("URL"));
         }

         if (this.arguments.containsKey("title")) {
            bundle.putString("title", (String)this.arguments.get("title"));
         }

         if (this.arguments.containsKey("type")) {
            LegalText type = (LegalText)this.arguments.get("type");
            // Parcelable is tried first. A null type also takes this branch, because Class.cast
            // passes null through and the Bundle stores a null Parcelable.
            if (Parcelable.class.isAssignableFrom(LegalText.class) || type == null) {
               bundle.putParcelable("type", Parcelable.class.cast(type));
            } else {
               // Otherwise LegalText must be Serializable; if it is neither, building the
               // arguments throws UnsupportedOperationException.
               if (!Serializable.class.isAssignableFrom(LegalText.class)) {
                  StringBuilder message = new StringBuilder();
                  message.append(LegalText.class.getName());
                  message.append(" must implement Parcelable or Serializable or must be an Enum.");
                  throw new UnsupportedOperationException(message.toString());
               }

               bundle.putSerializable("type", Serializable.class.cast(type));
            }
         }

         boolean fullscreen;
         if (this.arguments.containsKey("isFullscreen")) {
            fullscreen = ((Boolean)this.arguments.get("isFullscreen")).booleanValue();
         } else {
            fullscreen = false;
         }

         // The flag is always written, as false when absent, so the destination always finds the
         // key.
         bundle.putBoolean("isFullscreen", fullscreen);
         return bundle;
      }

      /**
       * A missing key reads as false, and only a stored Boolean is unboxed.
       */
      public boolean isFullscreen() {
         return this.arguments.containsKey("isFullscreen") && ((Boolean)this.arguments.get("isFullscreen")).booleanValue();
      }

      @Override
      public boolean equals(Object object) {
         boolean result = true;
         if (this == object) {
            return true;
         } else if (object != null && MoreLegalAction.class == object.getClass()) {
            MoreLegalAction other = (MoreLegalAction)object;
            // Each argument is compared first by whether its key is present and then by null-safe
            // equals, in the order URL, title, type, isFullscreen, with the action id compared
            // last.
            if (this.arguments.containsKey("URL") != other.arguments.containsKey("URL")) {
               return false;
            } else {
               if (this.getUrl() != null) {
                  if (!this.getUrl().equals(other.getUrl())) {
                     return false;
                  }
               } else if (other.getUrl() != null) {
                  return false;
               }

               if (this.arguments.containsKey("title") != other.arguments.containsKey("title")) {
                  return false;
               } else {
                  if (this.getTitle() != null) {
                     if (!this.getTitle().equals(other.getTitle())) {
                        return false;
                     }
                  } else if (other.getTitle() != null) {
                     return false;
                  }

                  if (this.arguments.containsKey("type") != other.arguments.containsKey("type")) {
                     return false;
                  } else {
                     if (this.getType() != null) {
                        if (!this.getType().equals(other.getType())) {
                           return false;
                        }
                     } else if (other.getType() != null) {
                        return false;
                     }

                     if (this.arguments.containsKey("isFullscreen") != other.arguments.containsKey("isFullscreen")) {
                        return false;
                     } else if (this.isFullscreen() != other.isFullscreen()) {
                        return false;
                     } else {
                        // getActionId returns the same constant for every MoreLegalAction, so two
                        // instances that reach this point always compare equal.
                        if (this.getActionId() != other.getActionId()) {
                           result = false;
                        }

                        return result;
                     }
                  }
               }
            }
         } else {
            return false;
         }
      }

      public String getUrl() {
         return (String)this.arguments.get("URL");
      }

      public String getTitle() {
         return (String)this.arguments.get("title");
      }

      public LegalText getType() {
         return (LegalText)this.arguments.get("type");
      }

      @Override
      public int hashCode() {
         byte fullscreenHash;
         if (this.isFullscreen()) {
            fullscreenHash = 1;
         } else {
            fullscreenHash = 0;
         }

         // Folds the URL, title and type hashes, the fullscreen bit and the action id with
         // multiplier 31, so the hash covers the same fields as equals. For example, zero hashes
         // for all three with fullscreen false give 31^5 = 28629151 plus the action id.
         return (((((this.getUrl() != null ? this.getUrl().hashCode() : 0) + 31) * 31
               + (this.getTitle() != null ? this.getTitle().hashCode() : 0)) * 31
               + (this.getType() != null ? this.getType().hashCode() : 0)) * 31 + fullscreenHash) * 31
               + this.getActionId();
      }

      @Override
      public String toString() {
         StringBuilder builder = new StringBuilder();
         // The output looks like ActionMoreSettingsBackupToMoreLegal(actionId=<id>){URL=...,
         // title=..., type=..., isFullscreen=false}.
         builder.append("ActionMoreSettingsBackupToMoreLegal(actionId=");
         builder.append(this.getActionId());
         builder.append("){URL=");
         builder.append(this.getUrl());
         builder.append(", title=");
         builder.append(this.getTitle());
         builder.append(", type=");
         builder.append(this.getType());
         builder.append(", isFullscreen=");
         builder.append(this.isFullscreen());
         builder.append("}");
         return builder.toString();
      }
   }
}
