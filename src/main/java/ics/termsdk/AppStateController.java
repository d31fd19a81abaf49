/*
 * Implements the application lifecycle callbacks; each of the four handlers has an empty body and
 * keeps no state.
 */
package ics.termsdk;

public class AppStateController implements TermSDKDef.IAppStateController {
	final public static String tag = "AppStateController";

	@Override
	public void onCreate(Object param, Object other) {
		
	}

	@Override
	public void onSuspend() {
	
	}

	@Override
	public void onResume() {

	}

	@Override
	public void onDestroy() {

	}
	
}
