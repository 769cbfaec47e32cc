// Stands in for the licence library's callback interface (com.google.a.b.a.m).
package com.google.a.b.a;

public interface m {
	/** The application may run. */
	void a(int reason);

	/** The application may not run (561: not licensed). */
	void b(int reason);

	/** The check itself failed. */
	void c(int errorCode);
}
