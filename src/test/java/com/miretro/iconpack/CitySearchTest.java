package com.miretro.iconpack;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.os.Looper;

import com.miretro.iconpack.weather.CitySearch;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowGeocoder;

@RunWith(RobolectricTestRunner.class)
public class CitySearchTest {

    private String search() {
        AtomicReference<String> warning = new AtomicReference<>();
        AtomicReference<List<Address>> found = new AtomicReference<>();
        CitySearch.search(RuntimeEnvironment.getApplication(), "Salem", (addresses, message) -> {
            found.set(addresses);
            warning.set(message);
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, found.get().size());
        return warning.get();
    }

    @Test public void deliversTheGeocoderResultOrTheUnavailableWarning() {
        assertEquals("", search());
        ShadowGeocoder.setIsPresent(false);
        assertEquals("City search service unavailable on this device. Retry later.", search());
    }
}
