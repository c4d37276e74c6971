/*
 * Contract for types that build their own JSON tree; EventRecord implements it.
 */
package com.session;

import kotlinx.serialization.json.JsonElement;

public interface JsonSerializable {
    JsonElement toJson();
}
