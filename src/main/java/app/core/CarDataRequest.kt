package app.core

/**
 * The data collection CarDataFetcher starts while the app is active: the collection strategy as
 * it is.
 */
class CarDataRequest(
    vin: String,
    carDataCallback: (CarData?) -> Unit,
    collectorType: Int,
    configurations: Array<out CollectorConfiguration?>
) : CollectionStrategy(vin, carDataCallback, collectorType, configurations)
