/*
 * Checks several Room DAOs against an in-memory AppDatabase that is built fresh before each test
 * and closed after it, so no rows carry over between tests. Each test walks one DAO through
 * insert, lookup, update or replace, and delete. Along the way it checks that Date and Set fields
 * come back equal to what was stored. It also checks that lookups and deletes keyed by church id
 * touch only that church's rows.
 */
package com.vallenor.library.features.settings.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.room.Room;

import com.vallenor.library.AppDatabase;
import com.vallenor.library.features.alerts.db.ReadAlert;
import com.vallenor.library.features.alerts.db.ReadAlertDao;
import com.vallenor.library.features.multicampus.db.InitializedMulticampus;
import com.vallenor.library.features.multicampus.db.InitializedMulticampusDao;
import com.vallenor.library.features.prayerwall.db.CommittedPrayerWallPost;
import com.vallenor.library.features.prayerwall.db.CommittedPrayerWallPostDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class RoomDaosTest {
  private AppDatabase db;

  @Before
  public void open() {
    // allowMainThreadQueries lets the tests call the DAOs directly on the test thread, where Room
    // would otherwise refuse the queries.
    db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase.class)
        .allowMainThreadQueries().build();
  }

  @After
  public void close() {
    db.close();
  }

  /** SettingsUtils' flow: insert, find, add a group, update, find again; dates and sets survive. */
  @Test
  public void churchInfoKeepsDatesAndGroupsAcrossInsertAndUpdate() {
    ChurchInfoDao dao = db.churchInfoDao();
    assertNull(dao.findByChurch("c1"));
    // The Date carries a millisecond part, so the equality check below shows that the stored value
    // keeps full precision.
    Date seen = new Date(1700000000123L);
    dao.insertAll(new ChurchInfo("c1", seen, new HashSet<>(Collections.singletonList("g1")), null));

    ChurchInfo info = dao.findByChurch("c1");
    assertNotNull(info);
    assertEquals(seen, info.getLastNotification());
    assertNull(info.getLastPhotoUpdate());
    // The group is added to the set of the object read back from the database, and update writes
    // the whole row. The reread returns both groups, and getAll still returns one row, so update
    // changed the row rather than adding a second one.
    info.getEnabledGroups().add("g2");
    dao.update(info);

    assertEquals(new HashSet<>(Arrays.asList("g1", "g2")), dao.findByChurch("c1").getEnabledGroups());
    assertEquals(1, dao.getAll().size());
    dao.deleteAll();
    assertEquals(0, dao.getAll().size());
  }

  /** findById and the count take (churchId, postId), the order of their SQL placeholders. */
  @Test
  public void committedPostIsFoundByChurchAndPost() {
    CommittedPrayerWallPostDao dao = db.committedPrayerWallPostDao();
    // The constructor takes (postId, churchId, cache), while the lookups below take the church
    // first.
    dao.insertAll(new CommittedPrayerWallPost("post7", "church1", 3));

    CommittedPrayerWallPost found = dao.findById("church1", "post7");
    assertNotNull(found);
    assertEquals(3, found.commitedCache);
    // The count comes back as an Integer, hence the boxed expected value.
    assertEquals(Integer.valueOf(1), dao.getCommittedPrayerWallPostCount("church1", "post7"));
    assertEquals(Collections.singletonList("post7"), dao.getAllCommitedIdsByChurch("church1"));

    // clearCommittedCache returns the number of rows it changed, here 1. The row itself stays,
    // since findById still returns it, now with a cache of 0.
    assertEquals(1, dao.clearCommittedCache("church1"));
    assertEquals(0, dao.findById("church1", "post7").commitedCache);
  }

  /** AlertsNotificationUtils' flow: mark read, archive, list per church, replace on restore. */
  @Test
  public void readAlertsKeepTheirFlagsPerChurch() {
    ReadAlertDao dao = db.readAlertDao();
    assertNull(dao.findById("c1", "a1"));
    // Three rows: two for c1 with opposite flags, and one for c2 that reuses the alert id a1, so
    // every check below depends on the church part of the key.
    dao.insertAll(new ReadAlert("c1", "a1", true, false), new ReadAlert("c1", "a2", false, true),
        new ReadAlert("c2", "a1", true, true));

    ReadAlert a1 = dao.findById("c1", "a1");
    assertNotNull(a1);
    assertTrue(a1.isRead());
    assertFalse(a1.isArchived());
    // Only c1's read alert and only c1's archived alert are listed. c2's a1 is read and archived
    // but does not appear.
    assertEquals(Collections.singletonList("a1"), dao.getReadIds("c1"));
    assertEquals(Collections.singletonList("a2"), dao.getArchivedIds("c1"));

    // A second insert for the same alert replaces the row.
    dao.insertAll(new ReadAlert("c1", "a1", false, false));
    assertFalse(dao.findById("c1", "a1").isRead());

    // deleteByChurch removes only c1's rows. c2's row survives until deleteAll.
    dao.deleteByChurch("c1");
    assertNull(dao.findById("c1", "a2"));
    assertNotNull(dao.findById("c2", "a1"));
    dao.deleteAll();
    assertNull(dao.findById("c2", "a1"));
  }

  /** MulticampusUtils' flag: a row per church once a campus was chosen. */
  @Test
  public void initializedMulticampusIsFoundByChurch() {
    InitializedMulticampusDao dao = db.initializedMulticampusDao();
    assertNull(dao.findByChurch("m1"));
    // Inserting the same church twice does not throw, and the lookup still returns that church's
    // row.
    dao.insertAll(new InitializedMulticampus("m1"));
    dao.insertAll(new InitializedMulticampus("m1"));
    assertEquals("m1", dao.findByChurch("m1").getChurchId());
    // A lookup for a church with no row returns null, not an empty object.
    assertNull(dao.findByChurch("m2"));
    dao.deleteAll();
    assertNull(dao.findByChurch("m1"));
  }
}
