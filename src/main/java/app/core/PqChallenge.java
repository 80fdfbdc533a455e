package app.core;

/**
 * Class of the challenge type "UpChallenge" (ChallengeType). The challenge managers drop it while the
 * flag only_non_pq_vehicles is set; its rule is the base Challenge rule on the served values.
 */
public class PqChallenge extends Challenge {
}
