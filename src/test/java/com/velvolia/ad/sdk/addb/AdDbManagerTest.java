/*
 * Exercises AdDbManager's two card stores on its singleton database: the card list, which is
 * listed here with its added flag, and the added-cards list, which is listed without it. After
 * each step the test compares a one-line description of the listing, so it checks the row contents
 * and also the order in which rows come back. The description helper also checks that every row's
 * icon URL still matches its name.
 */
package com.velvolia.ad.sdk.addb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velvolia.ad.sdk.entity.CardEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdDbManagerTest {

	/** The singleton outlives a test: no rows of other tests come in, none of this one go out. */
	@Before
	@After
	public void emptyDatabase() {
		AdDbManager db = AdDbManager.getInstance(RuntimeEnvironment.getApplication());
		for (CardEntity c : db.getAllCards()) {
			db.deleteALLCardsData(c.getName());
		}
		db.deleteAllAddData();
	}

	@Test
	public void cardsAreSavedListedUpdatedAndDeleted() {
		AdDbManager db = AdDbManager.getInstance(RuntimeEnvironment.getApplication());
		CardEntity news = card("news", 1, 0);
		db.saveAllCardsData(new ArrayList<CardEntity>(Arrays.asList(news, card("games", 2, 1))));
		db.saveAllCardsData(new ArrayList<CardEntity>(Arrays.asList(card("news", 5, 1))));
		assertEquals("news 1 http://news 0, games 2 http://games 1", describe(db.getAllCards(), true));

		news.setAdded(1);
		news.setUrl("http://news/2");
		db.updateAllCardsData(news);
		db.saveAllCardData(card("weather", 3, 0));
		assertEquals("news 1 http://news/2 1, games 2 http://games 1, weather 3 http://weather 0",
				describe(db.getAllCards(), true));
		assertTrue(db.deleteALLCardsData("games"));
		// A second delete of the same name returns false, so the boolean tells whether a row was
		// removed.
		assertFalse(db.deleteALLCardsData("games"));

		db.saveAddDatas(new ArrayList<CardEntity>(Arrays.asList(news, card("games", 2, 1))));
		// Unlike saveAllCardsData, saveAddData with an existing name replaces the row: games ends
		// with type 4 instead of 2.
		db.saveAddData(card("games", 4, 1));
		news.setUrl("http://news/3");
		db.updateData(news);
		assertEquals("news 1 http://news/3, games 4 http://games", describe(db.getAllAddCards(), false));
		assertTrue(db.deleteAddData("news"));
		assertEquals("games 4 http://games", describe(db.getAllAddCards(), false));
		assertTrue(db.deleteAllAddData());
		assertEquals(0, db.getAllAddCards().size());
	}

	/**
	 * The url and icon URL are derived from the name, so describe can spot fields that moved
	 * between rows.
	 */
	private static CardEntity card(String name, int type, int added) {
		CardEntity c = new CardEntity();
		c.setName(name);
		c.setType(type);
		c.setUrl("http://" + name);
		c.setIconUrl("http://" + name + "/icon.png");
		c.setAdded(added);
		return c;
	}

	private static String describe(List<CardEntity> cards, boolean withAdded) {
		StringBuilder sb = new StringBuilder();
		for (CardEntity c : cards) {
			assertEquals("http://" + c.getName() + "/icon.png", c.getIconUrl());
			sb.append(sb.length() > 0 ? ", " : "").append(c.getName()).append(' ').append(c.getType())
					.append(' ').append(c.getUrl()).append(withAdded ? " " + c.isAdded() : "");
		}
		return sb.toString();
	}
}
