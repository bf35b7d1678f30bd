/*
 * Checks that AddCardAdapter builds list rows from CardEntity items, each showing the card's name
 * and an Add/Added checkbox that follows its added flag. It also checks that clicking a box flips
 * the flag in the caller's list and reports the change to the registered listener. The
 * AdNetworkServer runs for the whole test so each row's icon has something to load, and it is
 * stopped in finally even when an assertion fails.
 */
package com.velvolia.ad.sdk.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvolia.ad.sdk.AdNetworkServer;
import com.velvolia.ad.sdk.Await;
import com.velvolia.ad.sdk.R;
import com.velvolia.ad.sdk.entity.CardEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddCardAdapterTest {

    /**
     * Builds a card with the given name and added flag, which the tests set to 0 or 1, and gives
     * every card the same icon URL so each row has an image to fetch.
     */
    private static CardEntity card(String name, int added) {
        CardEntity card = new CardEntity();
        card.setName(name);
        card.setIconUrl("http://adnetwork.example/files/icon_blue.png");
        card.setAdded(added);
        return card;
    }

    @Test
    public void bindsNameAndStateAndToggleUpdatesTheCardAndTellsTheListener() throws Exception {
        AdNetworkServer server = new AdNetworkServer();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // Weather starts at 0 and News at 1, so one click on each box tests both directions;
            // the assertions later read these same list entries, so the adapter must change these
            // objects in place.
            ArrayList<CardEntity> cards = new ArrayList<>(Arrays.asList(card("Weather", 0), card("News", 1)));
            AddCardAdapter adapter = new AddCardAdapter(app, cards);
            // Listener calls are recorded in order, so the final assertion also proves that each
            // click produced exactly one call of the right kind.
            List<String> told = new ArrayList<>();
            adapter.setOnAddCardListener(new AddCardAdapter.OnAddCardListener() {
                @Override
                public void onAddedCard(CardEntity card) {
                    told.add("added " + card.getName());
                }

                @Override
                public void onCancelAddedCard(CardEntity card) {
                    told.add("cancelled " + card.getName());
                }
            });
            // A new ListView as parent and a null convertView make the adapter inflate a fresh row
            // for each position.
            ListView parent = new ListView(app);
            View weather = adapter.getView(0, null, parent);
            View news = adapter.getView(1, null, parent);
            assertEquals("Weather", ((TextView) weather.findViewById(R.id.ad_card_list_item_tv)).getText());
            CheckBox weatherBox = weather.findViewById(R.id.ad_card_list_item_btn);
            CheckBox newsBox = news.findViewById(R.id.ad_card_list_item_btn);
            // Both the text and the checked state follow the flag: 0 gives "Add" and unchecked, 1
            // gives "Added" and checked.
            assertEquals("Add", weatherBox.getText());
            assertFalse(weatherBox.isChecked());
            assertEquals("Added", newsBox.getText());
            assertTrue(newsBox.isChecked());
            ImageView icon = weather.findViewById(R.id.ad_card_list_item_iv);
            // Waits for the icon to load in the background, so the image request has finished
            // before the clicks and before the server stops.
            Await.until(() -> icon.getDrawable() != null);

            // Weather goes from 0 to 1 and should fire onAddedCard, while News goes from 1 to 0
            // and should fire onCancelAddedCard.
            weatherBox.performClick();
            newsBox.performClick();
            assertEquals("Added", weatherBox.getText());
            assertEquals("Add", newsBox.getText());
            assertEquals(1, cards.get(0).isAdded());
            assertEquals(0, cards.get(1).isAdded());
            assertEquals(Arrays.asList("added Weather", "cancelled News"), told);
        } finally {
            server.stop();
        }
    }
}
