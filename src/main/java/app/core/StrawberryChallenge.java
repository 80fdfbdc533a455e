package app.core;

/**
 * Class of the challenge type "StrawberryChallenge" (ChallengeType). Its rule is the base Challenge rule on the served values.
 */
public class StrawberryChallenge extends Challenge {
}
