package tw.com.privaza.twradio.controller;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RadioChannelTest {
    @Test
    public void channelsSortByNameInTaiwanOrderNotByCharacterCode() {
        List<RadioChannel> channels = new ArrayList<>();
        // By character code, "Beta" and "Zeta" come before "alpha", so this order tells the two
        // sortings apart.
        for (String name : Arrays.asList("Zeta", "alpha", "Beta")) {
            channels.add(new RadioChannel("1", "TW", "News", name, name, "https://localhost/" + name));
        }
        // Sorts by RadioChannel's own compareTo.
        Collections.sort(channels);
        assertEquals("alpha", channels.get(0).getChannelName());
        assertEquals("Beta", channels.get(1).getChannelName());
        assertEquals("Zeta", channels.get(2).getChannelName());
    }
}
