/*
 * A Challenge that completes on one specific ChallengeType constant only; it then records full
 * progress of 1.0 and the current time.
 */
package app.core;

public class PictureChallengeHandler extends Challenge {
   @Override
   public boolean matchesSample(Object sample) {
      if(sample instanceof ChallengeType && sample==ChallengeType.MyVolkswagenPictureChallenge) {
         this.setAccumulated(1.0D);
         this.setCompletedAt(System.currentTimeMillis());
         return true;
      } else {
         return false;
      }
   }
}
