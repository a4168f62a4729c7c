package com.jalbedor.login.ui.receiver;

/**
 * EventBus message between the login screens, e.g. "登录成功" after a login.
 */
public class MessageEvent {

    /**
     * Set once at construction; the text is the whole payload.
     */
    private final String message;

    public MessageEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
