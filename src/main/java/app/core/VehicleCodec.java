/*
 * Turns Challenge entities into strings and back for EntityCodec. Every single-entity and list
 * call is handed to one ChallengeJsonConverter held by the codec.
 */
package app.core;

import java.util.List;

/**
 * The EntityCodec for challenges (EntityCodec.forType): the JSON work is ChallengeJsonConverter's.
 */
class VehicleCodec extends EntityCodec<Challenge> {
    /**
     * One converter per codec instance, shared by all four calls.
     */
    private final ChallengeJsonConverter converter = new ChallengeJsonConverter();

    @Override
    protected String encode(Challenge entity) {
        return converter.toJson(entity);
    }

    @Override
    protected String encodeAll(List<Challenge> entities) {
        return converter.formatList(entities);
    }

    @Override
    protected Challenge decode(String encoded) {
        return converter.parse(encoded);
    }

    @Override
    protected List<Challenge> decodeAll(String encoded) {
        return converter.parseList(encoded);
    }
}
