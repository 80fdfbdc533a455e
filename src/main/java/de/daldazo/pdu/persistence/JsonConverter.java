/*
 * Converts between JSON text and the module's collector configuration, vehicle configuration, car
 * data item and batch request types with Gson. Each call builds a fresh Gson, so no state is
 * shared between calls. The parse methods pair with the toJson methods. Writing car data items
 * keeps only fields marked with Expose, but reading them back uses plain Gson.
 */
package de.daldazo.pdu.persistence;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;

import kotlin.collections.ArraysKt;
import app.core.CarDataItem;
import kotlin.jvm.internal.Intrinsics;
import app.core.CollectorConfiguration;
import app.core.PduBatchRequest;
import app.core.VehicleConfiguration;

public final class JsonConverter {
    public final CollectorConfiguration parseConfiguration(String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        Gson gson = new Gson();
        // The result is not null-checked here, unlike in parseCarDataItems and
        // parsePduBatchRequest.
        final CollectorConfiguration configuration = gson.fromJson(value, CollectorConfiguration.class);
        return configuration;
    }

    public final List<CarDataItem> parseCarDataItems(String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        Gson gson = new Gson();
        final CarDataItem[] carDataItems = gson.fromJson(value, CarDataItem[].class);
        // Fails if Gson returned null; the string is only the message text.
        Intrinsics.checkNotNullExpressionValue(carDataItems, "Gson().fromJson(value, A…CarDataItem>::class.java)");
        // Returns a fixed-size list backed by the parsed array, so it has no add or remove.
        return ArraysKt.asList(carDataItems);
    }

    public final PduBatchRequest parsePduBatchRequest(String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        Gson gson = new Gson();
        final PduBatchRequest pduBatchRequest = gson.fromJson(value, PduBatchRequest.class);
        Intrinsics.checkNotNullExpressionValue(pduBatchRequest, "Gson().fromJson(value, P…BatchRequest::class.java)");
        return pduBatchRequest;
    }

    public final String toJsonCarDataItems(List<CarDataItem> value) {
        Intrinsics.checkNotNullParameter(value, "value");
        // Only fields annotated with Expose are written, so other fields are missing from the JSON
        // and parseCarDataItems cannot restore them.
        final String json = (new GsonBuilder()).excludeFieldsWithoutExposeAnnotation().create().toJson(value);
        Intrinsics.checkNotNullExpressionValue(json, "GsonBuilder().excludeFie…().create().toJson(value)");
        return json;
    }

    /**
     * There is no null check on config here; Gson writes a null argument as "null".
     */
    public final String toJsonConfiguration(CollectorConfiguration config) {
        Gson gson = new Gson();
        final String json = gson.toJson(config);
        return json;
    }

    /**
     * Takes a VehicleConfiguration despite the name; parseCarData reads it back. A null
     * argument is written as "null".
     */
    public final String toJsonCarData(VehicleConfiguration conf) {
        Gson gson = new Gson();
        String json = gson.toJson(conf);
        return json;
    }

    public final String toJsonPduBatchRequest(PduBatchRequest value) {
        Intrinsics.checkNotNullParameter(value, "value");
        Gson gson = new Gson();
        final String json = gson.toJson(value);
        Intrinsics.checkNotNullExpressionValue(json, "Gson().toJson(value)");
        return json;
    }

    public final VehicleConfiguration parseCarData(String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        // Reads the form written by toJsonCarData, and the result is returned without a null
        // check.
        final VehicleConfiguration ttc = new Gson().fromJson(value, VehicleConfiguration.class);
        return ttc;
    }
}
