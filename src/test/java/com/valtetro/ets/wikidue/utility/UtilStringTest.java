package com.valtetro.ets.wikidue.utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class UtilStringTest {

    @Test
    public void jsonListsRoundTrip() {
        List<Integer> ints = Arrays.asList(3, 1, 2);
        String json = UtilString.fromIntListToJsonString(ints);
        assertEquals("[3,1,2]", json);
        assertEquals(ints, UtilString.fromStringToIntList(json));
        assertEquals(Arrays.asList("wbParrot001", "wbVenue001"),
                UtilString.fromStringToStringList("[\"wbParrot001\",\"wbVenue001\"]"));
        assertNull(UtilString.fromStringToIntList(""));
        assertEquals("", UtilString.setNullStringDefaultValue(null));
    }

    @Test
    public void fileNameAndExtensionSplitAtTheLastDot() {
        assertEquals("lesson.v2", UtilString.removeExtensionFromFileName("lesson.v2.mp4"));
        assertEquals("mp4", UtilString.getExtensionFromFileName("lesson.v2.mp4"));
        assertEquals("playlist", UtilString.getExtensionFromFileName("playlist"));
    }
}
