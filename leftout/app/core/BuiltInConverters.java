/*
 * Supplies the default converters for bodies that need no real decoding. `responseBodyConverter`
 * chooses by target type. `CommandResult` with a `MethodMarker` annotation passes through
 * untouched, a plain `CommandResult` is buffered and the original closed, and `Void` closes the
 * body and yields null. Any other type gets null, meaning this factory offers no converter for it.
 * `requestBodyConverter` passes any `RequestBody` subtype through as is. Each converter is a
 * stateless singleton reached through its `INSTANCE` field.
 */
package app.core;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

final class BuiltInConverters extends Converter.Factory {
    @Override
    public Converter<CommandResult, ?> responseBodyConverter(Type type, Annotation[] annotations, RetrofitClient retrofitClient) {
        if (type == CommandResult.class) {
            // With the marker, the result is handed on open and unbuffered, so closing it stays
            // with whoever receives it; without the marker it is buffered and closed here.
            return ConverterUtils.containsAnnotation(annotations, MethodMarker.class) ? IdentityBodyConverter.INSTANCE : ClosingBodyConverter.INSTANCE;
        } else {
            if (type == Void.class) {
                return VoidBodyConverter.INSTANCE;
            }
            return null;
        }
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] annotationArr, Annotation[] annotationArr2, RetrofitClient retrofitClient) {
        // Comparing the raw type lets parameterized or subclass types of `RequestBody` match as
        // well.
        if (RequestBody.class.isAssignableFrom(ConverterUtils.getRawType(type))) {
            return IdentityRequestConverter.INSTANCE;
        }
        return null;
    }

    static final class VoidBodyConverter implements Converter<CommandResult, Void> {
        static final VoidBodyConverter INSTANCE = new VoidBodyConverter();

        @Override
        public Void convert(CommandResult commandResult) throws IOException {
            // The body is closed even though its content is discarded, so its resources are freed
            // before null is returned.
            commandResult.close();
            return null;
        }
    }

    static final class IdentityBodyConverter implements Converter<CommandResult, CommandResult> {
        static final IdentityBodyConverter INSTANCE = new IdentityBodyConverter();

        @Override
        public CommandResult convert(CommandResult commandResult) throws IOException {
            return commandResult;
        }
    }

    static final class IdentityRequestConverter implements Converter<RequestBody, RequestBody> {
        static final IdentityRequestConverter INSTANCE = new IdentityRequestConverter();

        @Override
        public RequestBody convert(RequestBody requestBody) throws IOException {
            return requestBody;
        }
    }

    static final class ClosingBodyConverter implements Converter<CommandResult, CommandResult> {
        static final ClosingBodyConverter INSTANCE = new ClosingBodyConverter();

        @Override
        public CommandResult convert(CommandResult commandResult) throws IOException {
            try {
                // The finally block closes the incoming result whether buffering returns or
                // throws; the caller gets only what `ConverterUtils.buffer` produced before that
                // close.
                return ConverterUtils.buffer(commandResult);
            } finally {
                commandResult.close();
            }
        }
    }

    static final class ToStringConverter implements Converter<Object, String> {
        static final ToStringConverter INSTANCE = new ToStringConverter();

        @Override
        public String convert(Object obj) {
            // A null argument throws `NullPointerException` here.
            return obj.toString();
        }
    }
}
