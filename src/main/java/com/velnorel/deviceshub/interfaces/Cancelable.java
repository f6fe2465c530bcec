package com.velnorel.deviceshub.interfaces;

/**
 * A running command that the caller may stop before it answers.
 */
public interface Cancelable {
    void cancel();
}
