package jp.co.velsavex.NinjaPingPong;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VelsavexPluginTest {

    @Test
    public void launchUrlJPNOpensTheJapaneseAppInfoPage() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        VelsavexPlugin plugin = new VelsavexPlugin();

        plugin.launchUrlJPN();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("http://appcatalog.example/appinfo/appinfo_simple.html", started.getDataString());
    }
}
