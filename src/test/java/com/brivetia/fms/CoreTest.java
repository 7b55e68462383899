/*
 * Unit checks on the rules beneath the screens, each run directly against one area with no screen
 * open. The type and music helpers build beans with only the fields a check needs. The tests then
 * drive the DBEngine dao with download, user and link rows, JsonClient parsing of replies fetched
 * through rpc, and ArithmeticTool day grouping and month names. They also cover RopUtils signing
 * together with the URLs UrlSafeCatch builds, and the MusicCash queue. The dao, JsonClient and
 * MusicCash are reached through static getters, so every check works on that shared state rather
 * than on fresh instances.
 */
package com.brivetia.fms;

import android.os.Looper;

import com.brivetia.fm.db.model.Music_Type;
import com.brivetia.fm.json.JsonClient;
import com.brivetia.fm.model.DbDownLoadMusic;
import com.brivetia.fm.model.GenericModel;
import com.brivetia.fm.model.Music;
import com.brivetia.fm.model.Register;
import com.brivetia.fm.model.Type;
import com.brivetia.fm.model.User;
import com.brivetia.fm.mp3.MusicCash;
import com.brivetia.fm.safe.RopUtils;
import com.brivetia.fm.safe.UrlSafeCatch;
import com.brivetia.fm.tools.ArithmeticTool;
import com.google.gson.JsonObject;
import com.selvobex.db.sqlite.lib.DBEngine;
import com.selvobex.db.sqlite.lib.IDao;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The rules the screens rest on: storage through the table files, server JSON into models, day sections, the sign, the queue. */
public class CoreTest extends AppTest {

    /**
     * Only the id is set, which is enough for lists of kinds and for link rows keyed by type id.
     */
    static Type type(int id) {
        Type t = new Type();
        t.setId(id);
        return t;
    }

    /**
     * createTime is a string of epoch milliseconds, the form that the day grouping and the
     * newest-first check parse with Long.parseLong.
     */
    static Music music(int id, String name, String createTime) {
        Music m = new Music();
        m.setId(id);
        m.setName(name);
        m.setCreateTime(createTime);
        return m;
    }

    @Test
    public void beansAreStoredAndReadBackThroughTheirTableFiles() {
        IDao dao = DBEngine.getInstace().dao();
        // The slash in the name matters: the stored row's file name replaces it with an underscore
        // and adds .mp3, as the getFileName check shows.
        Music m = music(7, "晚安/电台", "1700000000000");
        m.setAuthor("主播A");
        m.setLove(3);
        m.setTypes(Arrays.asList(type(3), type(5)));
        dao.add(new DbDownLoadMusic(m));
        // The same id is added a second time, and the table must still hold a single row for id 7.
        dao.add(new DbDownLoadMusic(m));
        List<DbDownLoadMusic> rows = dao.queryAll(DbDownLoadMusic.class);
        assertEquals("one row per id", 1, rows.size());
        DbDownLoadMusic row = rows.get(0);
        assertEquals(7, row.getId());
        assertEquals("主播A", row.getAuthor());
        assertEquals(3, row.getLove());
        assertEquals("晚安_电台.mp3", row.getFileName());
        // The two kinds set on the bean survive the round trip, so the row gives back its Music
        // together with its type list.
        assertEquals("two kinds come back", 2, row.getMusic().getTypes().size());

        User user = new User();
        user.setAccount("13900000001");
        user.setStatus(1);
        user.setPlatform(2);
        dao.add(user);
        User back = dao.<User>queryAll(User.class).get(0);
        assertEquals("13900000001", back.getAccount());
        assertEquals(1, back.getStatus());
        assertEquals(2, back.getPlatform());

        Music_Type link = new Music_Type();
        link.setMusicId(7);
        link.setTypeId(3);
        dao.add(link);
        // A where clause with a bound argument removes the link by musicId; the table is then
        // empty because this was its only row.
        dao.delete(Music_Type.class, "musicId=?", new String[]{"7"});
        assertTrue(dao.queryAll(Music_Type.class).isEmpty());

        // Initialising the engine again at version 2 drops what version 1 stored, so the user
        // added earlier is gone and one more add leaves exactly one User row.
        DBEngine.getInstace().init(RuntimeEnvironment.getApplication(), null, 2);
        DBEngine.getInstace().dao().add(user);
        assertEquals("a newer version starts again with its tables", 1, DBEngine.getInstace().dao().queryAll(User.class).size());
    }

    @Test
    public void serverRepliesBecomeModels() throws Exception {
        // parseOuterJson reads the reply's envelope, where codeFlag 1 means success, and getData
        // holds the inner JSON that the specific parser then reads.
        GenericModel page = JsonClient.client().parseOuterJson(rpc("main.recommend", "page", "1", "pageSize", "3").toString());
        assertEquals(1, page.getCodeFlag());
        List<Music> recommended = JsonClient.client().parserRecommend(page.getData());
        assertEquals(3, recommended.size());
        assertTrue(recommended.get(0).getAudioUrl().startsWith("http://127.0.0.1:"));
        // The first track's createTime is not older than the second's, so the list comes newest
        // first.
        assertTrue(Long.parseLong(recommended.get(0).getCreateTime()) >= Long.parseLong(recommended.get(1).getCreateTime()));
        assertEquals(1, recommended.get(0).getTypes().size());

        Type kind = type(1);
        // parserKindList gets the data part and the kind being listed; it sets that Type on each
        // track and stores one Music_Type link per track, which the count below checks.
        List<Music> ofKind = JsonClient.client().parserKindList(rpc("main.musicByType", "id", "1", "page", "1", "pageSize", "10").get("data").toString(), kind);
        assertTrue(ofKind.size() > 1);
        assertEquals("each track keeps the kind it was listed under", Arrays.asList(kind), ofKind.get(0).getTypes());
        List<Music_Type> links = DBEngine.getInstace().dao().queryAll(Music_Type.class);
        assertEquals(ofKind.size(), links.size());

        JsonObject refused = rpc("user.logon", "number", "10000000000", "pwd", "whatever");
        // An unknown number gives an envelope whose data parses to null rather than to an empty
        // Register.
        assertNull("a refused login gives no session", JsonClient.client().parseRegister(JsonClient.client().parseOuterJson(refused.toString()).getData()));
        Register r = JsonClient.client().parseRegister("{\"effectDate\":\"2099-01-01\",\"id\":4,\"number\":\"139\",\"platform\":9,\"sid\":\"S\"}");
        assertEquals("S", r.getSid());
        // Platform 9 in the literal is outside the accepted range, so it is read as 0.
        assertEquals("out of range platforms become phone", 0, r.getPlatform());

        // A body that is not JSON yields a model with codeFlag 0 instead of throwing.
        assertEquals("a reply that is not JSON", 0, JsonClient.client().parseOuterJson("<html>busy</html>").getCodeFlag());
        // Drains the main looper so that work queued during the test runs before it ends.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tracksAreGroupedByDayInTheirOrder() {
        // One day earlier falls on another calendar day and one minute later on the same one, so
        // the three tracks must make two sections.
        long day = 24L * 3600 * 1000, noon = 1765800000000L;
        Map<String, List<Music>> sections = new TreeMap<>();
        List<Music> musics = new ArrayList<>(Arrays.asList(music(1, "a", "" + noon), music(2, "b", "" + (noon - day)), music(3, "c", "" + (noon + 60000))));
        // sortMusicByTime keys each section by its formatted date and appends tracks in list
        // order. Today's list is therefore tracks 1 then 3, and track 2 goes to the day before.
        ArithmeticTool.sortMusicByTime(sections, musics);
        assertEquals(2, sections.size());
        List<Music> today = sections.get(com.brivetia.fm.tools.TimeTool.formatYear_Month_Day(noon));
        assertEquals(Arrays.asList(musics.get(0), musics.get(2)), today);
        // Months are two-digit strings; "03" maps to "Mar".
        assertEquals("Mar", ArithmeticTool.numberToEnglish("03"));
        try {
            // "13" is past December and must throw; any RuntimeException passes.
            ArithmeticTool.numberToEnglish("13");
            fail("a month past December is refused");
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void signCoversEveryParameterButTheSign() throws Exception {
        // Seven fixed parameters give a fixed expected digest, so any change to how sign builds it
        // breaks this check.
        Map<String, String> p = new LinkedHashMap<>();
        p.put("appKey", "00001");
        p.put("checkFlag", "1");
        p.put("locale", "zh_CN");
        p.put("messageFormat", "json");
        p.put("method", "user.check");
        p.put("number", "13800000000");
        p.put("v", "1.0");
        assertEquals("335487B48BEC23BCE9B31EEAF32C2A4C1B078F11", RopUtils.sign(p, "YOUR_SIGN_SECRET"));
        // A null-valued sessionId leaves the digest unchanged, so entries with null values are
        // skipped.
        p.put("sessionId", null);
        assertEquals("null values are left out", "335487B48BEC23BCE9B31EEAF32C2A4C1B078F11", RopUtils.sign(p, "YOUR_SIGN_SECRET"));

        // The value holds a plus, a space and an ampersand, all of which break a query string
        // unless they are encoded.
        String url = UrlSafeCatch.catchGetUrl(java.util.Collections.singletonMap("number", "+86 138&00"), "user.check");
        Map<String, String> read = new HashMap<>();
        // Splitting on & only works because the value's own ampersand was encoded; each value is
        // then URL-decoded.
        for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
            String[] keyValue = pair.split("=");
            read.put(keyValue[0], URLDecoder.decode(keyValue[1], "UTF-8"));
        }
        assertEquals("+86 138&00", read.get("number"));
        // Removing sign and signing the decoded remainder must reproduce it. This shows the URL
        // carries exactly the parameters that were signed, with their original values.
        assertEquals("the server reads what was signed", read.remove("sign"), RopUtils.sign(read, "YOUR_SIGN_SECRET"));
    }

    @Test
    public void theQueueKeepsItsTrackWhenItsListIsReplaced() {
        List<Music> five = Arrays.asList(music(1, "a", "1"), music(2, "b", "1"), music(3, "c", "1"), music(4, "d", "1"), music(5, "e", "1"));
        // Five tracks are loaded under TYPE_fenlei so that the following resets have a current
        // track to keep.
        MusicCash.getCash().resetList(five, 5, MusicCash.TYPE_fenlei);
        // The new list still holds track 5 but moves it from the fifth place to the first, and 5
        // stays current.
        MusicCash.getCash().reset(Arrays.asList(five.get(4), five.get(0)));
        assertEquals(5, MusicCash.getCash().getCurrentIndexMusic().getId());
        // Tracks 1 and 2 do not include the current track, so the first entry becomes current.
        MusicCash.getCash().reset(five.subList(0, 2));
        assertEquals("a list without it starts at its first track", 1, MusicCash.getCash().getCurrentIndexMusic().getId());
    }
}
