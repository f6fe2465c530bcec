package com.velnorel.deviceshub.interfaces;

/**
 * Told the outcome of a connect; SpeakCommunicator holds one. Nothing here reports through it yet.
 */
public interface ConnectResultCallback {
}
