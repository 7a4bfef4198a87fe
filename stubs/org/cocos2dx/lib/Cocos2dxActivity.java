/* Stand-in for the game engine's activity (not served). */
// No engine or native game here: it shows the view that onCreateView() gives and keeps the running activity for
// getContext().
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public abstract class Cocos2dxActivity extends Activity {
	private static Context sContext;

	public static Context getContext() {
		return sContext;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
		setContentView(onCreateView());
	}

	/**
	 * Abstract here, while the engine's activity supplies a default view.
	 */
	public abstract Cocos2dxGLSurfaceView onCreateView();
}
