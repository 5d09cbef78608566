/*
 * Sends navigation text to speech through one process-wide instance that also listens to
 * navigation events. Callers get it with getInstance, call init to create the engine, and call
 * startSpeaking. Text that arrives through onGetNavigationText is queued only once the engine has
 * reported success and speaking is on; otherwise it is dropped. Every other navigation callback
 * does nothing.
 */
package com.dralatec.tools;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;

import java.util.Locale;

/** Speaks the navigation's voice prompts through the platform text-to-speech engine. */
public class TTSController implements AMapNaviListener, TextToSpeech.OnInitListener {
	private static TTSController instance;
	private final Context context;
	private TextToSpeech tts;
	private boolean ready;
	private boolean speaking;

	private TTSController(Context context) {
		// Keeps the application context rather than the caller's, so the shared instance does not
		// hold on to a short-lived context.
		this.context = context.getApplicationContext();
	}

	public static TTSController getInstance(Context context) {
		// The first caller's context is the one kept; later calls return the same instance
		// whatever context they pass.
		if (instance == null) {
			instance = new TTSController(context);
		}
		return instance;
	}

	/** Starts the speech engine. */
	public void init() {
		if (tts == null) {
			tts = new TextToSpeech(context, this);
		}
	}

	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			// A failed status leaves ready false. Because tts is already set, init will not build
			// a new engine, so the prompts stay silent.
			tts.setLanguage(Locale.CHINA);
			ready = true;
		}
	}

	/** From now on the navigation texts are spoken. */
	public void startSpeaking() {
		speaking = true;
	}

	@Override
	public void onGetNavigationText(int type, String text) {
		if (speaking && ready) {
			// QUEUE_ADD puts each prompt after any still playing instead of cutting them off.
			tts.speak(text, TextToSpeech.QUEUE_ADD, null, null);
		}
	}

	@Override
	public void onArriveDestination() {
	}

	@Override
	public void onArrivedWayPoint(int wayID) {
	}

	@Override
	public void onCalculateRouteFailure(int errorInfo) {
	}

	@Override
	public void onCalculateRouteSuccess() {
	}

	@Override
	public void onEndEmulatorNavi() {
	}

	@Override
	public void onGpsOpenStatus(boolean enabled) {
	}

	@Override
	public void onInitNaviFailure() {
	}

	@Override
	public void onInitNaviSuccess() {
	}

	@Override
	public void onLocationChange(AMapNaviLocation location) {
	}

	@Override
	public void onNaviInfoUpdated(AMapNaviInfo naviInfo) {
	}

	@Override
	public void onReCalculateRouteForTrafficJam() {
	}

	@Override
	public void onReCalculateRouteForYaw() {
	}

	@Override
	public void onStartNavi(int type) {
	}

	@Override
	public void onTrafficStatusUpdate() {
	}
}
