package fr.lornetro.monlienvisio;

import static org.junit.Assert.assertEquals;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void tearDown() {
        // Firebase keeps its app instances in static state, so clearing them lets a later test in
        // the same JVM start without the default app this test created.
        FirebaseApp.clearInstancesForTest();
    }

    @Test
    public void startsWithTheCustomPluginOnTheBridge() {
        // Set up before the activity is built so that a default FirebaseApp exists when the
        // activity starts.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "fr.lornetro.monlienvisio.firebaseinitprovider");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        String url = activity.getBridge().getWebView().getUrl();
        String plugin = activity.getBridge().getPlugin("CustomNativePlugin").getId();
        // What the started app shows (the README's start command runs this test).
        System.out.println("MainActivity started: loaded URL " + url + ", plugin registered: " + plugin);

        assertEquals("http://localhost", url);
        assertEquals("CustomNativePlugin", plugin);
    }
}
