/*
 * Produces a fixed JSON event: toJSON copies five constant fields into a Gson JsonObject and
 * serializes it, so each instance yields the same string.
 */
package ru.alleno.utils.tochki.events;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

public class CheckStateTochkiEvent implements TochkiEvent {

    /**
     * Written as a JSON number, not a string; the other four values are strings.
     */
    final int eventType=0;

    final String objectType="check";

    final String packageName="ru.alleno.agentp2";

    final String receiver="ru.alleno.utils.TochkiBridge";

    final String action="ru.alleno.action.TochkiCheck";

    @Override
    public String toJSON() {

        final JsonObject eventJsonObject = new JsonObject();
        try {
            eventJsonObject.addProperty("eventType", eventType);
            eventJsonObject.addProperty("objectType", objectType);
            eventJsonObject.addProperty("packageName", packageName);
            eventJsonObject.addProperty("receiver", receiver );
            eventJsonObject.addProperty("action", action);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        final Gson gson = new Gson();
        // Keys appear in the order they were added above.
        final String jsonEvent = gson.toJson(eventJsonObject);
        return jsonEvent;
    }

    }
