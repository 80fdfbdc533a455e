package app.core;

/**
 * Class of the challenge type "GlobetrotterChallenge" (ChallengeType). Its rule is the base Challenge rule on the served values.
 */
public class GlobetrotterChallenge extends Challenge {
}
