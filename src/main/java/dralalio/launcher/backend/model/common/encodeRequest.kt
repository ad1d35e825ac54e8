package dralalio.launcher.backend.model.common

import kotlinx.serialization.json.Json

/** The JSON text of [request], tagged with its type. */
fun encodeRequest(request: WebSocketRequest, json: Json): String =
    json.encodeToString(WebSocketRequest.serializer(), request)
