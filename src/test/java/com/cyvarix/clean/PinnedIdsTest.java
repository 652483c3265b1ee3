/*
 * Parses src/main/res/values/public.xml, relative to the working directory, so it must run from
 * the module folder. Every public entry's hex id must map back, through the built app's resources,
 * to the same type and name.
 */
package com.cyvarix.clean;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

/** Every id that the code names by number resolves to the resource pinned for it. */
@RunWith(RobolectricTestRunner.class)
public class PinnedIdsTest {

    @Test
    public void everyPinnedIdKeepsItsValue() throws Exception {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        NodeList pins = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("src/main/res/values/public.xml")).getElementsByTagName("public");
        for (int i = 0; i < pins.getLength(); i++) {
            Element pin = (Element) pins.item(i);
            // substring(2) drops the "0x" prefix. Long.parseLong accepts ids from 0x80000000 up,
            // which Integer.parseInt would reject, and the cast keeps the low 32 bits; for
            // example, 0x7f010000 parses to 2130771968.
            int id = (int) Long.parseLong(pin.getAttribute("id").substring(2), 16);
            // getResourceName throws when no resource has the id, which fails the test as well.
            assertEquals("com.cyvarix.clean:" + pin.getAttribute("type") + "/" + pin.getAttribute("name"),
                    resources.getResourceName(id));
        }
    }
}
