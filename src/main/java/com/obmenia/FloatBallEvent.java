/*
 * Immutable value pairing an entry's type code with its description; both are fixed in the
 * constructor and nothing here checks the type against any range.
 */
package com.obmenia;

/**
 * A float-ball (user centre) entry chosen by the player; the type is one of the
 * FloatBallManager.EVENT_* values.
 */
public class FloatBallEvent {
    private final int type;
    private final String description;

    public FloatBallEvent(int type, String description) {
        this.type = type;
        this.description = description;
    }

    public int getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }
}
