/*
 * Collects one event's fields into a single JSON object whose compact text is what the tracker
 * sends. The Builder creates one Event when it is constructed, and every setter writes into that
 * instance. build returns that same object, so setters called after build still change the event
 * already handed out.
 */
package com.huawei.anyoffice.sdk.tracker;

import com.google.gson.JsonObject;

import java.util.Map;

public class Event {
    /**
     * Setter fields and operation entries share this one object, and a later addProperty with an
     * existing key replaces the earlier value.
     */
    private JsonObject mOperate = null;

    /**
     * Private, so events can only be made through the Builder.
     */
    private Event() {
        this.mOperate = new JsonObject();
    }

    public void setCategory(String category) {
        mOperate.addProperty("category", category);
    }

    public void setAction(String action) {
        mOperate.addProperty("action", action);
    }

    public void setLabel(String label) {
        mOperate.addProperty("label", label);
    }

    public void addOperation(Map<String, String> operation) {
        // A null map throws NullPointerException here; an empty map adds nothing.
        if (operation.isEmpty()) {
            return;
        }

        // Keys named category, action or label overwrite the setter values, or are overwritten by
        // them, whichever call comes later.
        for (Map.Entry<String, String> entry : operation.entrySet()) {
            mOperate.addProperty(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public String toString() {
        return mOperate.toString();
    }

    public static class Builder {
        Event mEvent = new Event();

        public Builder setCategory(String category) {
            mEvent.setCategory(category);
            return this;
        }

        public Builder setAction(String action) {
            mEvent.setAction(action);
            return this;
        }

        public Builder setLabel(String label) {
            mEvent.setLabel(label);
            return this;
        }

        public Builder addOperation(Map<String, String> operation) {
            mEvent.addOperation(operation);
            return this;
        }

        public Event build() {
            return mEvent;
        }
    }
}
