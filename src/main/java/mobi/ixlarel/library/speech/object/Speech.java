/*
 * Wraps the platform TextToSpeech engine, requesting the Google engine package, and raises the
 * music stream volume while each utterance plays. The constructor registers two broadcast
 * receivers that track wired and Bluetooth headsets, then starts the engine. A successful init
 * callback fetches the AudioManager, attaches the progress listener and picks a locale, either
 * from preferences or from getAvailableLanguages. speak queues text behind anything already
 * playing. The listener saves the volume on start and restores it on done or error, and destroy
 * releases the receivers and the engine.
 */
package mobi.ixlarel.library.speech.object;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import mobi.ixlarel.library.core.component.BaseApp;
import mobi.ixlarel.library.core.utils.Utils;
import mobi.ixlarel.library.speech.R;

public class Speech {

	/**
	 * Package name of the engine handed to the TextToSpeech constructor.
	 */
	public static final String GOOGLE_ENGINE = "com.google.android.tts";
	
	private Locale _locale;
	private TextToSpeech _tts;
	private Context _context;
	private AudioManager _audio;
	/**
	 * Music volume read when an utterance starts, written back when it ends or fails.
	 */
	private int _defaultVolume;
	/**
	 * Maximum music stream volume, read once during successful engine init.
	 */
	private int _maxVolume;
	/**
	 * Written by both receivers, so the most recent headset event of either kind decides the
	 * value.
	 */
	private boolean _isHeadset;

	/**
	 * Scales the utterance volume: High uses the full maximum, Medium 0.8 of it and Low 0.5.
	 */
	private VOLUME _volume = VOLUME.Medium;

	public enum VOLUME {High, Medium, Low};

	public interface OnInitListener {
		void onInit(boolean successful);
	}
	
	public void setVolume(VOLUME vol) {
		_volume = vol;
	}

	/**
	 * Attached only inside the successful init branch, after _audio and _maxVolume are assigned,
	 * so both are set whenever these callbacks run.
	 */
	UtteranceProgressListener utteranceProgressListener = new UtteranceProgressListener() {

        @Override
        public void onStart(final String utteranceId) {
        	_defaultVolume = _audio.getStreamVolume(AudioManager.STREAM_MUSIC);

        	float volFactor = 0.8f;

        	if (_volume == VOLUME.High)
        		volFactor = 1f;
        	else if (_volume == VOLUME.Low)
        		volFactor = 0.5f;

            // Worked case: with a maximum of 15, Medium gives round(12.0) = 12 and Low gives
            // round(7.5) = 8.
            _audio.setStreamVolume(AudioManager.STREAM_MUSIC, Math.round(_maxVolume * volFactor), 0);
        }

        @Override
        public void onDone(final String utteranceId) {
        	_audio.setStreamVolume(AudioManager.STREAM_MUSIC, _defaultVolume, 0);
        }

        @Override
        public void onError(final String utteranceId) {
        	_audio.setStreamVolume(AudioManager.STREAM_MUSIC, _defaultVolume, 0);
        }
    };

	BroadcastReceiver earphoneReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
				// State 0 means unplugged and 1 means plugged; a missing extra reads as -1 and,
				// like any other value, counts as no headset.
				int state = intent.getIntExtra("state", -1);
				switch (state) {
				case 0:
					_isHeadset = false;
					break;
				case 1:
					_isHeadset = true;
					break;
				default:
					_isHeadset = false;
				}	
			}
		}
	};
	
	BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
            // Reacts to a link with any Bluetooth device, because the filter does not check the
            // device class.
            if (intent.getAction().equals(BluetoothDevice.ACTION_ACL_CONNECTED)) 
            	_isHeadset = true;
            else if (intent.getAction().equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) 
            	_isHeadset = false;
		}
	};

	public Speech(Context context) {
		this(context, null);
	}
	
	public Speech(Context context, OnInitListener listener) {
		_context = context;

		// register blue tooth headset
		IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        // Both receivers are registered here, before the engine starts, and are released only in
        // destroy, so each instance needs its own destroy call.
        _context.registerReceiver(bluetoothReceiver, filter);
		
		// register headset
		_context.registerReceiver(earphoneReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));

		_tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
			
			@Override
			public void onInit(int status) {
				// On failure _audio and _locale stay unset and the listener hears false.
				if (status == TextToSpeech.SUCCESS) {
					_audio = (AudioManager) _context.getSystemService(Context.AUDIO_SERVICE);			
					_maxVolume = _audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
					_tts.setOnUtteranceProgressListener(utteranceProgressListener);
					
					// The stored value has the form "language,country" and must contain a comma,
					// because index 1 of the split is read; "en," keeps its empty country.
					String locString = BaseApp.Prefs.getString(_context.getString(R.string.pref_key_alert_voice_language), null);
					if (locString == null) {
						List<Locale> langs = getAvailableLanguages();
						// When nothing is available, the device locale is stored but not passed to
						// setLanguage.
						if (langs.size() > 0) {
							_locale = langs.get(0);
							_tts.setLanguage(_locale);
						}
						else
							_locale = Locale.getDefault();
					} else {
						_locale = new Locale(locString.split(",", -1)[0], locString.split(",", -1)[1]);
						_tts.setLanguage(_locale);
					}
					
					if (listener != null)
						listener.onInit(_locale != null);
				} else if (listener != null)
					listener.onInit(false);
			}
		}, GOOGLE_ENGINE);
	}

	/**
	 * A second call throws, because unregisterReceiver rejects a receiver that is no longer
	 * registered.
	 */
	public void destroy() {
		_context.unregisterReceiver(earphoneReceiver);
		_context.unregisterReceiver(bluetoothReceiver);

		_tts.shutdown();
	}
	
	private boolean isLanguageAvailable(Locale locale) {
		int code = _tts.isLanguageAvailable(locale);
		// Any result other than missing data or not supported counts, so both language-only and
		// country-level matches pass.
		return code != TextToSpeech.LANG_MISSING_DATA && code != TextToSpeech.LANG_NOT_SUPPORTED;
	}
	
	/**
	 * Puts the device's language first: an English device tries its exact default, then plain
	 * English, then adds Chinese, and a Chinese device mirrors this. Example: a zh_TW default that
	 * is unsupported, with Chinese and English available, gives [zh, en]; a French device without
	 * English data gives an empty list.
	 */
	public List<Locale> getAvailableLanguages() {
		List<Locale> languages = new ArrayList<Locale>();
		
		Locale defaultLocale = Locale.getDefault();
		if (defaultLocale.getLanguage().equals("en")) {
			if (isLanguageAvailable(defaultLocale))
				languages.add(defaultLocale);
			else if (isLanguageAvailable(Locale.ENGLISH))
				languages.add(Locale.ENGLISH);
			
			if (isLanguageAvailable(Locale.CHINESE))
				languages.add(Locale.CHINESE);
			
		} else if (defaultLocale.getLanguage().equals("zh")) {
			if (isLanguageAvailable(defaultLocale))
				languages.add(defaultLocale);
			else if (isLanguageAvailable(Locale.CHINESE))
				languages.add(Locale.CHINESE);
			
			if (isLanguageAvailable(Locale.ENGLISH))
				languages.add(Locale.ENGLISH);
			
		} else {
			if (isLanguageAvailable(Locale.ENGLISH))
				languages.add(Locale.ENGLISH);
		}
		
		return languages;
	}
	
	public Locale getLanguage() {
		return _locale;
	}

	public void setLanguage(Locale locale) {
		_locale = locale;
		// The engine keeps this language for later utterances, and speak(int) resolves its text
		// for it too.
		_tts.setLanguage(_locale);
	}

	public void speak(String text) {
		HashMap<String, String> callback = new HashMap<String, String>();
		// An utterance id must be present for the engine to report progress, and those progress
		// callbacks drive the volume raise and restore.
		callback.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "");

		// mode: QUEUE_FLUSH | QUEUE_ADD 
		_tts.speak(text, TextToSpeech.QUEUE_ADD, callback);
	}

	public void speak(int id) {
		// _locale is set only by a successful init or by setLanguage, so this should run after one
		// of them.
		speak(Utils.getResStringByLocale(_context, id, _locale));
	}
	
	public void speak(String text, Locale locale) {
		// The language change stays in effect after this utterance.
		setLanguage(locale);
		speak(text);
	}
}
