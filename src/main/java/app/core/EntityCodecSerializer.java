package app.core;

import java.util.List;

/**
 * A ModelSerializer that hands the JSON work to the matching EntityCodec, for the models whose
 * converter exists only as an EntityCodec (ModelSerializer.forClass).
 */
class EntityCodecSerializer<T extends Model> extends ModelSerializer<T> {
    private final EntityCodec<T> codec;

    EntityCodecSerializer(EntityCodec<T> codec) {
        this.codec = codec;
    }

    @Override
    protected String writeAll(List<T> models) {
        return codec.serializeAll(models);
    }

    @Override
    protected String writeValue(T model) {
        return codec.serialize(model);
    }

    @Override
    protected List<T> parseAll(String json) {
        return codec.parseAll(json);
    }

    @Override
    protected T parseOne(String json) {
        return codec.parse(json);
    }

    @Override
    public String getSchema() {
        return codec.describe();
    }
}
