/*
 * Retrofit converter that writes a value as a JSON request body, using the given Gson for the
 * writer settings and the type adapter for the content.
 */
package app.core;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import retrofit2.Converter;

final class RequestBodyConverter<T> implements Converter<T, RequestBody> {
   private static final MediaType MEDIA_TYPE = MediaType.get("application/json; charset=UTF-8");
   private static final Charset UTF_8 = Charset.forName("UTF-8");
   private final TypeAdapter<T> adapter;
   private final Gson gson;

   RequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
      this.gson = gson;
      this.adapter = adapter;
   }

   @Override
   public RequestBody convert(T value) throws IOException {
      // The JSON is serialised into an in-memory okio buffer through a UTF-8 writer, so the whole
      // document exists before the body is created.
      Buffer buffer = new Buffer();
      OutputStreamWriter writer = new OutputStreamWriter(buffer.outputStream(), UTF_8);
      JsonWriter jsonWriter = this.gson.newJsonWriter(writer);
      this.adapter.write(jsonWriter, value);
      // Closing the JsonWriter flushes the buffered OutputStreamWriter into the buffer; reading
      // the bytes before this could miss pending output.
      jsonWriter.close();
      return RequestBody.create(MEDIA_TYPE, buffer.readByteString());
   }
}
