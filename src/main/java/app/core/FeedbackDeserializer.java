/*
 * Turns a JSON document whose "data" array holds record objects into an ItemList for Gson.
 * parseList walks each object entry. Entries whose "scope" is FEEDBACK_STATUS or FEEDBACK_INSTANT,
 * in any case, become MeasurementRecords, with mode, remaining time and temperature taken from
 * words of their message. All other entries go through parseEntry as BaseRecords. Both paths turn
 * the "created" string into epoch milliseconds through parseTimestamp, which shares one date
 * format across calls.
 */
package app.core;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class FeedbackDeserializer implements JsonDeserializer {

    private static final String TAG = "Zcvo3NF9t";
    /**
     * SimpleDateFormat is not thread-safe, so its use here is wrapped in a lock on this shared
     * instance; it parses in the device's default time zone.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private long parseTimestamp(String timestamp) {
        try {
            synchronized (DATE_FORMAT) {
                return DATE_FORMAT.parse(timestamp).getTime();
            }
        } catch (ParseException e) {
            Log.e(TAG, Log.getStackTraceString(e));
            // -1 marks an unparseable timestamp; callers store it as the creation time rather than
            // skipping the record.
            return -1;
        }
    }

    private BaseRecord parseEntry(JsonObject object) {

        BaseRecord result = new Gson().fromJson(object, BaseRecord.class);


        JsonElement timestamp = object.get("created");
        // A record without a creation time yields null, and parseList adds that null to its list
        // as it is.
        if (timestamp == null || timestamp.isJsonNull()) {
            return null;
        }

        result.setCreatedAt(parseTimestamp(timestamp.getAsString()));
        return result;
    }

    private ClimateSettings.ClimateMode parseMode(String typeString) {
        // Matching is case-sensitive; any other word falls through to AUTO.
        switch (typeString) {
            case "L\u00fcften":
                return ClimateSettings.ClimateMode.COOL;
            case "Heizen":
                return ClimateSettings.ClimateMode.HEAT;
            case "Aus":
                return ClimateSettings.ClimateMode.OFF;
        }
        return ClimateSettings.ClimateMode.AUTO;
    }

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Always returns an ItemList built by parseList.
        return parseList(json, typeOfT, context);
    }

    public ItemList parseList(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        List<BaseRecord> result = new ArrayList<>();
        // A non-object document, or a missing or non-array "data" field, gives an empty ItemList
        // rather than an error.
        if (json != null && json.isJsonObject()) {
            JsonObject document = json.getAsJsonObject();
            JsonElement data = document.get("data");
            if (data != null && data.isJsonArray()) {
                for (JsonElement entry : data.getAsJsonArray()) {
                    // Array members that are not objects, such as bare strings or numbers, are
                    // skipped.
                    if (!entry.isJsonObject()) {
                        continue;
                    }
                    JsonObject object = entry.getAsJsonObject();

                    JsonElement scopeElement = object.get("scope");
                    String scopeString = null;
                    if (scopeElement != null && !scopeElement.isJsonNull()) {
                        scopeString = scopeElement.getAsString();
                    }
                    if (scopeString != null && (scopeString.equalsIgnoreCase("FEEDBACK_STATUS") || scopeString.equalsIgnoreCase("FEEDBACK_INSTANT"))) {
                        MeasurementRecord item = new Gson().fromJson(object, MeasurementRecord.class);
                        // Words 1, 3 and 6 of the message hold mode, remaining time and temperature
                        String[] splittedMessage = item.getMessage().replace("  ", " ").split(" ");

                        // For a message "a Heizen b 30", word 1 "Heizen" sets the mode to HEAT and
                        // word 3 "30" sets the index to 30.
                        if (splittedMessage.length > 1) {
                            item.setKind(parseMode(splittedMessage[1]));
                        }
                        if (splittedMessage.length < 4) {
                            Log.d(TAG, "No RemainingTime available");
                        } else if (splittedMessage[3].equalsIgnoreCase("unbegrenzt")) {
                            // The word "unbegrenzt" is stored as the largest possible int index.
                            item.setIndex(Integer.MAX_VALUE);
                        } else {
                            try {
                                // A non-numeric word leaves the index as Gson set it, and the
                                // record is still kept.
                                item.setIndex(Integer.parseInt(splittedMessage[3]));
                            } catch (NumberFormatException e) {
                                Log.e(TAG, Log.getStackTraceString(e));
                                Log.d(TAG, "Failed to parse RemainingTime in Response: \n" + entry.toString());
                            }
                        }
                        JsonElement timestamp = object.get("created");
                        // Measurement entries without a creation time are dropped entirely, unlike
                        // other entries.
                        if (timestamp != null && !timestamp.isJsonNull()) {
                            item.setCreatedAt(this.parseTimestamp(timestamp.getAsString()));
                            result.add(item);
                            // The item is already in the list, so setting the ratio afterwards
                            // still updates the stored record.
                            try {
                                String temperature = splittedMessage[6];
                                // The last character of word 6 is cut off before parsing, so
                                // "21.5C" yields 21.5; a missing word 6 or an unparseable value
                                // only logs and leaves the ratio as it was.
                                item.setRatio(Double.parseDouble(temperature.substring(0, temperature.length() - 1)));
                            } catch (ArrayIndexOutOfBoundsException arre) {
                                Log.d(TAG, "No Temperatur available");
                            } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
                                Log.e(TAG, Log.getStackTraceString(e));
                            }
                        }
                    } else {
                        BaseRecord item = this.parseEntry(object);
                        result.add(item);
                    }
                }
            }
        }

        // The list keeps input order, including any null returned by parseEntry.
        return new ItemList(result);
    }
}
