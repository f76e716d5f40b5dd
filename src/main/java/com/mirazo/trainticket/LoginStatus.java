/*
 * Login states: two signed-in kinds, plus UnLogin as the application's default.
 */
package com.mirazo.trainticket;

public enum LoginStatus {
    Qmp, ChinaRailway, UnLogin
}
