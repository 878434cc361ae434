/*
 * Tests the AppContent tree built by AppDao.getInfos. That tree holds the info block with
 * description and weather, the social links, and two sets (the paper and the supplements), each
 * with dated set items whose groups describe page images. A second test parses a handwritten
 * document with a fresh XStream to show that unknown elements are skipped. A third routes every
 * request through an unresolvable proxy and expects null from both AppDao and AdDao. The previous
 * default ProxySelector is restored in a finally block, so later tests in the same JVM can reach
 * the server again.
 */
package com.dorvarix.android.flip.sp.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dorvarix.android.flip.TestSupport;
import com.dorvarix.android.flip.sp.model.AppContent;
import com.dorvarix.android.flip.sp.model.GroupItem;
import com.dorvarix.android.flip.sp.model.ImagesItem;
import com.dorvarix.android.flip.sp.model.SetItem;
import com.dorvarix.android.flip.sp.model.SetsItem;
import com.dorvarix.android.flip.sp.model.SocialItem;
import com.dorvarix.android.flip.sp.model.WeatherItem;
import com.dorvarix.android.flip.util.XStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

/** The content list as the main screen reads it, from the stand-in's data (stubs/server/issues.txt). */
@RunWith(RobolectricTestRunner.class)
public class AppDaoTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
    }

    @Test
    public void getInfosMapsTheContentListWithBothSets() {
        AppContent content = AppDao.getInstance(RuntimeEnvironment.getApplication()).getInfos();

        // The description keeps its inline markup as plain text.
        assertEquals("<p>Today's paper and its supplements, page by page.</p>", content.getInfoItem().getDescription());
        WeatherItem weather = content.getInfo().getWeather();
        assertEquals("http://content.example/iet-app/weather/sunny.png 78% 27°C", weather.getImageurl() + " "
                + weather.getHumidity() + " " + weather.getTemperature());
        SocialItem social = content.getSocialItem();
        assertEquals("facebook googleplus weibo youtube", (social.getFacebookItem().getUrl() + " "
                + social.getGooglePlusItem().getUrl() + " " + social.getWeiboItem().getUrl() + " "
                + social.getYoutubeItem().getUrl()).replace("http://site.example/social/", ""));
        assertEquals(2, content.getItems().size());

        SetsItem paper = content.getItems().get(0);
        // The paper set has id SP, its own image prefix and five set items, the newest first.
        assertEquals("SP http://content.example/iet-app/sp/ 5", paper.getId() + " " + paper.getPrefix() + " " + paper.getItems().size());
        SetItem newest = paper.getItems().get(0);
        assertEquals("2025 06 20250613 Daily 13 Jun 2025", newest.getYear() + " " + newest.getMonth() + " "
                + newest.getDate() + " " + newest.getName());
        List<GroupItem> groups = paper.getItems().get(1).getItems();
        ImagesItem b = groups.get(1).getImagesItem();
        // Several fields are joined into one string: group count, group A's code, cover and size,
        // then group B's page range 17 to 24, file prefixes, extension, and large and small sizes.
        assertEquals("2 A cover.jpg 7.5 B 17-24 pg tn_ jpg 1000x1400 200x280", groups.size() + " " + groups.get(0).getCode()
                + " " + groups.get(0).getCover() + " " + groups.get(0).getSize() + " " + groups.get(1).getCode() + " "
                + b.getStart() + "-" + b.getEnd() + " " + b.getLarge() + " " + b.getSmall() + " " + b.getExtension() + " "
                + b.getLargeWidth() + "x" + b.getLargeHeight() + " " + b.getSmallWidth() + "x" + b.getSmallHeight());

        SetsItem supplements = content.getItems().get(1);
        SetItem weekend = supplements.getItems().get(0);
        // The supplements set has id SUP and three items; the first, Weekend-Living, has group
        // code W, the same names and codes the shelf tests use for their folders.
        assertEquals("SUP http://content.example/iet-app/supp/ 3 Weekend-Living W", supplements.getId() + " "
                + supplements.getPrefix() + " " + supplements.getItems().size() + " " + weekend.getName() + " "
                + weekend.getItems().get(0).getCode());
    }

    @Test
    public void elementsTheModelsLackAreSkipped() {
        // A fresh XStream with AppContent's annotations parses a local string, so no network is
        // involved.
        XStream xstream = new XStream();
        xstream.processAnnotations(AppContent.class);
        // banner, wind and pages are elements the models do not declare; parsing must still
        // succeed and keep the known fields.
        AppContent content = (AppContent) xstream.fromXML("<app><banner>new</banner><info><description>d</description>"
                + "<weather><wind>5</wind><humidity>60%</humidity></weather></info>"
                + "<sets><id>SP</id><set><date>20250613</date><pages>9</pages></set></sets></app>");

        assertEquals("d", content.getInfoItem().getDescription());
        assertEquals("60%", content.getInfoItem().getWeather().getHumidity());
        assertEquals("20250613", content.getItems().get(0).getItems().get(0).getDate());
    }

    @Test
    public void unreachableServerGivesTheCallerNull() {
        // The default selector is kept so it can be restored whatever the assertions do.
        ProxySelector original = ProxySelector.getDefault();
        // every request goes through a proxy host nobody answers
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // An unresolved host cannot be connected to, so every request fails at connect
                // time.
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP,
                        InetSocketAddress.createUnresolved("nobody.example", 80)));
            }

            // Failures are ignored here, so the DAOs see only their own connection error.
            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        try {
            // Both DAOs report the unreachable server to the caller as null rather than throwing.
            assertNull(AppDao.getInstance(RuntimeEnvironment.getApplication()).getInfos());
            assertNull(AdDao.getInstance(RuntimeEnvironment.getApplication()).getAdOpening());
        } finally {
            ProxySelector.setDefault(original);
        }
    }
}
