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
import com.velvolia.ad.sdk.addb.AdDbManager;
import com.velvolia.ad.sdk.entity.CardEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AddCardAdapterTest {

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
            AdDbManager db = AdDbManager.getInstance(app);
            db.saveAllCardsData(new ArrayList<>(Arrays.asList(card("Weather", 0), card("News", 1))));
            db.saveAddData(card("News", 1));
            ArrayList<CardEntity> cards = db.getAllCards();
            AddCardAdapter adapter = new AddCardAdapter(app, cards);
            adapter.setOnAddCardListener(new AddCardAdapter.OnAddCardListener() {
                @Override
                public void onAddedCard(CardEntity card) {
                    db.saveAddData(card);
                    db.updateAllCardsData(card);
                }

                @Override
                public void onCancelAddedCard(CardEntity card) {
                    db.deleteAddData(card.getName());
                    db.updateAllCardsData(card);
                }
            });
            ListView parent = new ListView(app);
            View weather = adapter.getView(0, null, parent);
            View news = adapter.getView(1, null, parent);
            assertEquals("Weather", ((TextView) weather.findViewById(R.id.ad_card_list_item_tv)).getText());
            CheckBox weatherBox = weather.findViewById(R.id.ad_card_list_item_btn);
            CheckBox newsBox = news.findViewById(R.id.ad_card_list_item_btn);
            assertEquals("Add", weatherBox.getText());
            assertFalse(weatherBox.isChecked());
            assertEquals("Added", newsBox.getText());
            assertTrue(newsBox.isChecked());
            ImageView icon = weather.findViewById(R.id.ad_card_list_item_iv);
            Await.until(() -> icon.getDrawable() != null);

            weatherBox.performClick();
            newsBox.performClick();
            assertEquals("Added", weatherBox.getText());
            assertEquals("Add", newsBox.getText());
            assertEquals(1, cards.get(0).isAdded());
            assertEquals(0, cards.get(1).isAdded());
            ArrayList<CardEntity> added = db.getAllAddCards();
            assertEquals(1, added.size());
            assertEquals("Weather", added.get(0).getName());
            assertEquals(1, db.getAllCards().get(0).isAdded());
            assertEquals(0, db.getAllCards().get(1).isAdded());
        } finally {
            server.stop();
        }
    }
}
