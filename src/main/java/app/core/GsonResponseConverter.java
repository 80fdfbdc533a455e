/*
 * Turns a Retrofit response body into a T by streaming its characters through the given Gson type
 * adapter.
 */
package app.core;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Converter;

final class GsonResponseConverter<T> implements Converter<ResponseBody, T> {
	private final Gson gson;
	private final TypeAdapter<T> adapter;

	GsonResponseConverter(final Gson gson, final TypeAdapter<T> adapter) {
		this.gson = gson;
		this.adapter = adapter;
	}

	@Override
	public T convert(final ResponseBody value) throws IOException {
		JsonReader jsonReader = gson.newJsonReader(value.charStream());
		try {
			return adapter.read(jsonReader);
		} finally {
			// Closing in finally releases the body even when the adapter throws on malformed JSON.
			value.close();
		}
	}
}
