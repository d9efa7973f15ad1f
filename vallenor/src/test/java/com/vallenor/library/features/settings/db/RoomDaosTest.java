package com.vallenor.library.features.settings.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import androidx.room.Room;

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
  private DaoTestDatabase db;

  @Before
  public void open() {
    db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), DaoTestDatabase.class)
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
    Date seen = new Date(1700000000123L);
    dao.insertAll(new ChurchInfo("c1", seen, new HashSet<>(Collections.singletonList("g1")), null));

    ChurchInfo info = dao.findByChurch("c1");
    assertNotNull(info);
    assertEquals(seen, info.getLastNotification());
    assertNull(info.getLastPhotoUpdate());
    info.getEnabledGroups().add("g2");
    dao.update(info);

    assertEquals(new HashSet<>(Arrays.asList("g1", "g2")), dao.findByChurch("c1").getEnabledGroups());
    assertEquals(1, dao.getAll().size());
    dao.deleteAll();
    assertEquals(0, dao.getAll().size());
  }

  /** PrayerWallRepository passes (postId, churchId) to findById and the count; the _Impl swaps them back. */
  @Test
  public void committedPostIsFoundWithTheRepositorysArgumentOrder() {
    CommittedPrayerWallPostDao dao = db.committedPrayerWallPostDao();
    dao.insertAll(new CommittedPrayerWallPost("post7", "church1", 3));

    CommittedPrayerWallPost found = dao.findById("post7", "church1");
    assertNotNull(found);
    assertEquals(3, found.commitedCache);
    assertEquals(Integer.valueOf(1), dao.getCommittedPrayerWallPostCount("post7", "church1"));
    assertEquals(Collections.singletonList("post7"), dao.getAllCommitedIdsByChurch("church1"));

    assertEquals(1, dao.clearCommittedCache("church1"));
    assertEquals(0, dao.findById("post7", "church1").commitedCache);
  }
}
