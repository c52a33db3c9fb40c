/*
 * Prints the app name as a banner, then every text the home screen shows.
 */
package com.t0818.app;

import org.junit.Test;

/** The start command (README): opens the launcher activity on the stand-in server and prints what it shows. */
public class Start extends AppTest {
	@Test
	public void start() {
		MainActivity main = HomeTest.startHome();
		System.out.println("---- " + main.getString(R.string.app_name) + " ----");
		System.out.print(texts(main));
	}
}
