/*
 * Tests ErrorRepository on Robolectric's SQLite: sign-in rows read back by key and deleted per
 * user, a stored wrong answer found by its three keys and updated, and the opening of a hand-made
 * version-1 file named errorCollection. Each test starts without that file, which the upgrade
 * tests rely on when they create tables in it; they build their own ErrorRepository so it opens
 * only after the old file is written.
 */
package com.mirodor.fh.errorscollection.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.mirodor.fh.errorscollection.common.ErrorCollectionUtils;
import com.mirodor.fh.errorscollection.common.MyApplication;
import com.mirodor.fh.errorscollection.model.AssignmentQuestion;
import com.mirodor.fh.errorscollection.model.ChapterRecord;
import com.mirodor.fh.errorscollection.model.ExerciseRecord;
import com.mirodor.fh.errorscollection.model.SectionRecord;
import com.mirodor.fh.errorscollection.model.UserAccount;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ErrorRepositoryTest {

	/** What an online sign-in stores: the user, two textbooks, a chapter and a section. */
	private static void signIn(ErrorRepository db, String userId, String account, String text1, String text2) {
		UserAccount user = new UserAccount();
		user.setUserId(userId);
		user.setAccount(account);
		user.setTokenId("t" + userId);
		// The token is t plus the user id, t1001 for user 1001, which the first test reads back.
		db.insertRecord(user.toContentValues());
		ExerciseRecord[] texts = { new ExerciseRecord(), new ExerciseRecord() };
		texts[0].setTextId(text1);
		texts[1].setTextId(text2);
		for (ExerciseRecord text : texts) {
			text.setUserId(userId);
		}
		db.saveSchemaTexts(Arrays.asList(texts));
		ChapterRecord chapter = new ChapterRecord();
		// Ids grow from the first text's id: text 101 gives chapter 1011 and section 10111, the
		// values read back later.
		chapter.setChapterId(text1 + "1");
		chapter.setUserId(userId);
		chapter.setTextId(text1);
		assertTrue(db.saveChapters(Arrays.asList(chapter)));
		SectionRecord section = new SectionRecord();
		section.setSectionId(text1 + "11");
		section.setChapterId(text1 + "1");
		section.setUserId(userId);
		assertTrue(db.saveSections(Arrays.asList(section)));
	}

	@Test
	public void signInDataIsReadBackAndDeletedForItsUserOnly() {
		// The application's shared repository, so both helpers' rows land in the same database.
		ErrorRepository db = MyApplication.getErrorRepository();
		signIn(db, "1001", "zhangsan", "101", "102");
		signIn(db, "1002", "lisi", "201", "202");

		assertEquals("t1001", db.findRecord("zhangsan").getTokenId());
		assertEquals("1002", db.findRecord("lisi").getUserId());
		assertNull(db.findRecord("nobody"));
		List texts = db.loadSchemaTexts("1001");
		assertEquals(2, texts.size());
		// Texts come back in the order stored: index 1 is 102.
		assertEquals("102", ((ExerciseRecord) texts.get(1)).getTextId());
		assertEquals("1011", ((ChapterRecord) db.loadChapters("1001").get(0)).getChapterId());
		assertEquals("10111", ((SectionRecord) db.loadSections("1001").get(0)).getSectionId());
		// A user with no rows gets empty lists, not null.
		assertTrue(db.loadSchemaTexts("9").isEmpty() && db.loadChapters("9").isEmpty() && db.loadSections("9").isEmpty());

		// Deletion goes by user id: the counts of 1 show only user 1001's chapter and section
		// went, and user 1002 keeps 2 texts, 1 chapter and 1 section.
		db.deleteSchemaTexts("1001");
		assertEquals(1, db.deleteChapters("1001"));
		assertEquals(1, db.deleteSections("1001"));
		assertTrue(db.loadSchemaTexts("1001").isEmpty() && db.loadChapters("1001").isEmpty() && db.loadSections("1001").isEmpty());
		assertEquals(Arrays.asList(2, 1, 1), Arrays.asList(db.loadSchemaTexts("1002").size(),
				db.loadChapters("1002").size(), db.loadSections("1002").size()));
	}

	@Test
	public void downloadedWrongAnswerIsFoundByItsKeysUpdatedAndListed() {
		ErrorRepository db = MyApplication.getErrorRepository();
		AssignmentQuestion q = new AssignmentQuestion();
		q.setAssignmentId("3001");
		q.setUserId("1001");
		q.setQuestionId("500101");
		q.setObjAnswer("B");
		db.insertUserError(q);

		assertEquals("B", db.findUserError("3001", "1001", "500101").getObjAnswer());
		// Each lookup changes one of the three keys, so a match needs all three.
		assertNull(db.findUserError("3001", "1002", "500101"));
		assertNull(db.findUserError("3002", "1001", "500101"));
		assertNull(db.findUserError("3001", "1001", "500102"));

		q.setSyncTime("1714600000");
		q.setEditTime("1714500000");
		// The update finds its row by the same keys and reports one changed row; the new times are
		// then read back.
		assertEquals(1, db.updateUserError(q));
		AssignmentQuestion found = db.findUserError("3001", "1001", "500101");
		assertEquals("1714600000", found.getSyncTime());
		assertEquals("1714500000", found.getEditTime());
		List list = db.loadUserErrors("1001");
		assertEquals(1, list.size());
		assertEquals("500101", ((AssignmentQuestion) list.get(0)).getQuestionId());
		assertTrue(db.loadUserErrors("1002").isEmpty());
	}

	@Test
	public void versionOneDatabaseIsUpgradedWithTextIdsAndNames() {
		Context context = RuntimeEnvironment.getApplication();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("errorCollection"), null);
		// Old layout: chapter and userError carry schemaId, subjectId and term but no textId,
		// which the upgrade has to fill in.
		old.execSQL("CREATE TABLE chapter (chapterId INT, userId INT, chapterName TEXT, schemaId TEXT, subjectId TEXT, term TEXT)");
		old.execSQL("CREATE TABLE userError (assignmentId TEXT, questionNum TEXT, questionId TEXT, userId TEXT, createTime TEXT, schemaId TEXT, subjectId TEXT, optionsNum TEXT, objAnswer TEXT, questionType TEXT, chapterId TEXT, sectionId TEXT, assignmentName TEXT, syncTime TEXT, editTime TEXT, grade TEXT, term TEXT)");
		old.execSQL("CREATE TABLE schemaText (schemaId TEXT, textId TEXT, subjectId TEXT, userId TEXT, subjectName TEXT, category TEXT)");
		old.execSQL("INSERT INTO chapter VALUES (1011, 1001, 'Rational Numbers', '2', '1', '71')");
		old.execSQL("INSERT INTO userError (assignmentId, questionId, userId, schemaId, subjectId, grade, term) VALUES ('3002', '500103', '1001', '2', '3', '7', '1')");
		old.execSQL("INSERT INTO schemaText VALUES ('2', '202', '5', '1002', 'Physics', '1')");
		// loginInfo holds the password as typed; the upgrade must replace it with the hash.
		old.execSQL("CREATE TABLE loginInfo (userId INT, account TEXT, password TEXT, userName TEXT, tokenId TEXT)");
		old.execSQL("INSERT INTO loginInfo VALUES (1001, 'zhangsan', '123456', 'Zhang San', 't1001')");
		// Version 1 is what makes the repository run its upgrade when it opens the file.
		old.setVersion(1);
		old.close();

		// Opening runs the upgrade; the reads below check the ids and names it derives from the
		// old columns.
		ErrorRepository db = new ErrorRepository(context);
		ChapterRecord chapter = (ChapterRecord) db.loadChapters("1001").get(0);
		assertEquals("Rational Numbers", chapter.getChapterName());
		assertEquals("101", chapter.getTextId());
		AssignmentQuestion q = (AssignmentQuestion) db.loadUserErrors("1001").get(0);
		assertEquals("500103", q.getQuestionId());
		assertEquals("102", q.getTextId());
		assertEquals("Physics Grade 8 Volume 1", ((ExerciseRecord) db.loadSchemaTexts("1002").get(0)).getTextName());
		// the stored password is kept as the hash that offline sign-in compares
		assertEquals(ErrorCollectionUtils.hashPassword("zhangsan", "123456"), db.findRecord("zhangsan").getPassword());
		// Reopened raw to read the version the successful upgrade left, 3.
		SQLiteDatabase upgraded = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("errorCollection"), null);
		assertEquals(3, upgraded.getVersion());
		upgraded.close();
	}

	@Test
	public void aFailedUpgradeFailsTheOpenAndKeepsVersionOne() {
		Context context = RuntimeEnvironment.getApplication();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("errorCollection"), null);
		// no term column: the chapter rebuild's UPDATE fails
		old.execSQL("CREATE TABLE chapter (chapterId INT, userId INT, chapterName TEXT, schemaId TEXT, subjectId TEXT)");
		old.execSQL("INSERT INTO chapter VALUES (1011, 1001, 'Rational Numbers', '2', '1')");
		old.setVersion(1);
		old.close();

		// The SQLException must reach the caller, and its message names the missing column.
		try {
			new ErrorRepository(context).loadChapters("1001");
			fail("the upgrade's error was dropped");
		} catch (SQLException e) {
			assertTrue(e.getMessage().contains("term"));
		}
		// Version 1 is kept, so the failed upgrade did not mark the file as upgraded.
		SQLiteDatabase kept = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("errorCollection"), null);
		assertEquals(1, kept.getVersion());
		kept.close();
	}
}
