/*
 * Mutable holder for an HTTP response: raw body bytes, headers mapping each name to a list of
 * values, a status message and a numeric status code. Fields stay null or zero until set, and the
 * getters return the stored references as they are, without copying.
 */
package app.core;

import java.util.List;
import java.util.Map;

public class HttpResult {
   private byte[] body;
   private Map<String, List<String>> headers;
   private String message;
   private int statusCode;

   public byte[] getBody() {
      return this.body;
   }

   public int getStatusCode() {
      return this.statusCode;
   }

   public Map<String, List<String>> getHeaders() {
      return this.headers;
   }

   public String getMessage() {
      return this.message;
   }

   public void setStatusCode(int statusCode) {
      this.statusCode = statusCode;
   }

   public void setMessage(String message) {
      this.message = message;
   }

   public void setHeaders(Map<String, List<String>> headers) {
      this.headers = headers;
   }

   public void setBody(byte[] body) {
      this.body = body;
   }
}
