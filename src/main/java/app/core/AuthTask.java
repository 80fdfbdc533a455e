/*
 * Bridges an AppAuth AuthStateAction callback to a background task. execute stores the three
 * callback values in fields, then starts the task on the supplied executor, or through execute()
 * when none was given. doInBackground later passes the stored values to completeAuth.
 */
package app.core;

import java.util.concurrent.ExecutorService;
import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

public abstract class AuthTask extends BackgroundTask implements AuthState.AuthStateAction {
   private String nonce;
   private String state;
   private AuthorizationException response;
   private ExecutorService executor;

   @Override
   public void execute(String nonce, String state, AuthorizationException response) {
      // The fields must be filled before the task starts, since doInBackground reads them off the
      // calling thread.
      this.nonce = nonce;
      this.state = state;
      this.response = response;
      if (this.executor != null) {
         this.executeOnExecutor(this.executor);
      } else {
         this.execute();
      }

   }
   AuthTask(ExecutorService executorService) {
      super("", true);
      this.executor = executorService;
   }
   protected abstract void completeAuth(String nonce, String state, AuthorizationException response);
   @Override
   public Object doInBackground(Object[] params) {
      this.completeAuth(this.nonce, this.state, this.response);
      return null;
   }
}
