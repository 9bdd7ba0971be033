/*
 * Captures one configuration event from string arguments and serializes it as JSON. The
 * constructor converts the two numeric values and fills empty IDs, and toJSON writes each field as
 * a property of a Gson JsonObject.
 */
package ru.alleno.utils.tochki.events;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

public class ConfigTochkiEvent implements TochkiEvent {
	final int eventType;

	final String objectId;

	final String objectType;

	final String eventName;

	final String eventValue;

	final String vendorId;

	final String vendorName;

	final String vendorAddress;

	final String vendorGeo;

	final int duration;

	final String distrCode;

	/**
	 * Parameter order differs from field and JSON order: distrCode comes before vendorName here.
	 * eventType and duration must be decimal integer strings, e.g. "3"; otherwise Integer.parseInt
	 * throws NumberFormatException and no object is built.
	 */
	public ConfigTochkiEvent(final String eventType, final String objectId, final String objectType,
			final String eventName, final String eventValue, final String vendorId,
			final String distrCode, final String vendorName, final String vendorAddress,
			final String vendorGeo, final String duration) {

		this.eventType = Integer.parseInt(eventType);
		// An empty objectId becomes a fixed placeholder; a null one throws NullPointerException
		// from isEmpty.
		this.objectId = objectId.isEmpty() ? "00000000-0000-0000-0000-000000000000" : objectId;
		this.objectType = objectType;
		this.eventName = eventName;
		this.eventValue = eventValue;
		this.vendorId = vendorId.isEmpty() ? "00000000-0000-0000-0000-000000000000" : vendorId;
		this.vendorName = vendorName;
		this.vendorAddress = vendorAddress;
		this.vendorGeo = vendorGeo;
		this.duration = Integer.parseInt(duration);
		this.distrCode = distrCode;
	}

	@Override
	public String toJSON() {
		final JsonObject eventJsonObject = new JsonObject();
		try {
			eventJsonObject.addProperty("eventType", eventType);
			eventJsonObject.addProperty("objectId", objectId);
			eventJsonObject.addProperty("objectType", objectType);
			eventJsonObject.addProperty("eventName", eventName);
			eventJsonObject.addProperty("eventValue", eventValue);
			eventJsonObject.addProperty("vendorId", vendorId);
			// distrCode is published under the key vendorIdPrefix, not its own name.
			eventJsonObject.addProperty("vendorIdPrefix", distrCode);
			eventJsonObject.addProperty("vendorName", vendorName);
			eventJsonObject.addProperty("vendorAddress", vendorAddress);
			eventJsonObject.addProperty("vendorGeo", vendorGeo);
			eventJsonObject.addProperty("duration", duration);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		final Gson gson = new Gson();
		final String jsonEvent = gson.toJson(eventJsonObject);
		return jsonEvent;
	}
}
