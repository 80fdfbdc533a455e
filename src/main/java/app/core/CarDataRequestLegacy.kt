package app.core

/**
 * The data collection CarDataFetcher starts while the app is not active: the collection strategy
 * as it is.
 */
class CarDataRequestLegacy(
    vin: String,
    carDataCallback: (CarData?) -> Unit,
    collectorType: Int,
    configurations: Array<out CollectorConfiguration?>
) : CollectionStrategy(vin, carDataCallback, collectorType, configurations)
