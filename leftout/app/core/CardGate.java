package app.core;

import kotlin.jvm.internal.Intrinsics;

/**
 * Evaluates the card rules for a card type.
 */
public final class CardGate {

    public static final CardGate INSTANCE = new CardGate();

    /**
     * Private, so INSTANCE is the only object.
     */
    private CardGate() {}

    /**
     * Returns true if the given card type passes the card gate rules.
     */
    public final boolean isTypeEnabled(ListItemBuilder type) {
        Intrinsics.checkNotNullParameter(type, "type");
        // The single type is passed as an array, together with the CARD_GATE default.
        return CardRuleEngine.INSTANCE.evaluate(RequestMode.Companion.create(false, true),
            ValueExtensionsKt.asArrayOrWrapped(type), FeatureFlags.Feature.CARD_GATE.DEFAULT);
    }
}
