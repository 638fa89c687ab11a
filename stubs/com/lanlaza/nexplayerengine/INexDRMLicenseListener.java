/*
 * Stand-in for the video engine SDK's licence request listener (README: stand-ins): NexWVDRM
 * calls it with the challenge of each licence request before the request goes out.
 */
package com.lanlaza.nexplayerengine;

public interface INexDRMLicenseListener {
    byte[] onLicenseRequest(byte[] challenge);
}
