/*
 * Stand-in for a callback data type of the video engine SDK (README: stand-ins). The stand-in
 * engine sends no such callback, and the plug-in reads no member of it.
 */
package com.lanlaza.nexplayerengine;

public class NexSessionData {
}
