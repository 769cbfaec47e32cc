/*
 * A plain holder of two counts, filled and read elsewhere.
 */
package com.peldarex.tabletios;

/**
 * The counts the launcher finds itself: missed calls (badge of the type 1 items) and unread SMS
 * (badge of the messages app).
 */
class UsageCounts {
	int missedCalls;
	int unreadSms;
}
