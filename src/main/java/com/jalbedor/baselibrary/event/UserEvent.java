package com.jalbedor.baselibrary.event;

import org.greenrobot.eventbus.EventBus;

/**
 * User events posted on the default EventBus: INFO carries the refreshed user, STATE a status text.
 */
public enum UserEvent {
    INFO, STATE;

    /**
     * Each post wraps the event in a new Message on the default bus. Subscribers receive that
     * Message, not this enum, and tell events apart by type.
     */
    public void post(Object value) {
        EventBus.getDefault().post(new Message(this, value));
    }

    /** What subscribers receive: the event type and its value. */
    public static class Message {
        public final UserEvent type;
        public final Object value;

        public Message(UserEvent type, Object value) {
            this.type = type;
            this.value = value;
        }
    }
}
