package com.dormerex.licaiapp.model;

/**
 * Listener that LoginActivity.setOnLoginListener stores; nothing calls it.
 */
public interface OnLoginListener {
}
