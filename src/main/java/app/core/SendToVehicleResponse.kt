package app.core

/** Response body of the send-to-vehicle (destinations) request; its content is not read by the app. */
class SendToVehicleResponse
