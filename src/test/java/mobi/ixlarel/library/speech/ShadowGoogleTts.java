package mobi.ixlarel.library.speech;

import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;
import java.util.Set;

/**
 * The Google TTS engine as the host offers it on a device where it is installed: it reports its
 * init (SUCCESS) once bound, i.e. later on the main looper, and its languages are those given to
 * ShadowTextToSpeech.addLanguageAvailability. Robolectric's own shadow does neither.
 */
@Implements(TextToSpeech.class)
public class ShadowGoogleTts extends ShadowTextToSpeech {

    @Implementation
    protected int initTts() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                getOnInitListener().onInit(TextToSpeech.SUCCESS);
            }
        });
        return TextToSpeech.SUCCESS;
    }

    @Implementation
    protected Set<Locale> getAvailableLanguages() {
        return ReflectionHelpers.getStaticField(ShadowTextToSpeech.class, "languageAvailabilities");
    }
}
