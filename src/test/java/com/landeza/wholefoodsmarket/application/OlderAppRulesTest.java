/*
 * Tests for the older app's sale price labels, sale cards, store equality, guide page lists and
 * Responsys reply parsing. Each test builds its own inputs, runs one class under Robolectric's
 * Android runtime and checks a single result, so no state passes between tests. Tests that need
 * Android views take a context from either a started activity or the Robolectric application.
 */
package com.landeza.wholefoodsmarket.application;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.landeza.wholefoodsmarket.R;
import com.landeza.wholefoodsmarket.application.adapter.WFMEducationDetailSubItemsAdapter;
import com.landeza.wholefoodsmarket.application.common.WFMSaleUtils;
import com.landeza.wholefoodsmarket.application.datamodel.WFMContentPageItemDO;
import com.landeza.wholefoodsmarket.core.common.IWFMShoppingListAdd;
import com.landeza.wholefoodsmarket.core.responsys.WFMParser;
import com.landeza.wholefoodsmarket.core.sageapi.model.WFMSaleItem;
import com.landeza.wholefoodsmarket.core.sageapi.model.WFMStore;
import com.landeza.wholefoodsmarket.stores.adapters.WFMSalesCardAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Rules of the older app's parts: sale prices and cards, stores, guide pages and the Responsys
 * answers.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderAppRulesTest {

    /** A screen that lists sale cards; the adapter hands the items it adds to it. */
    public static class SaleScreen extends Activity implements IWFMShoppingListAdd {
        /**
         * The sale card adapter takes this activity as its first argument. The body does nothing,
         * so no test here sees anything added to a shopping list.
         */
        @Override
        public void addToShoppingList(List<String> items) {
        }
    }

    /**
     * Only the third argument differs between the two calls; the weight flag and the unit are the
     * same. With "1" the label is expected to be the unit after a slash, and with "2" it is
     * expected to be "ea".
     */
    @Test
    public void weightItemsArePricedPerUnitOfWeight() {
        assertEquals("/ lb", WFMSaleUtils.formattedPrice(true, "lb", "1", 1f));
        assertEquals("ea", WFMSaleUtils.formattedPrice(true, "lb", "2", 1f));
    }

    @Test
    public void blankSaleCardShowsItsNotes() {
        // setup() takes the activity through create, start and resume, so it can act as a context
        // for building views.
        final SaleScreen screen = Robolectric.buildActivity(SaleScreen.class).setup().get();
        final WFMSaleItem blank = new WFMSaleItem();
        blank.setDescription("blank");
        blank.setNotes("Prices good through Tuesday");
        final WFMSalesCardAdapter adapter = new WFMSalesCardAdapter(screen, Collections.singletonList(blank), null);

        // Asking the adapter for the view type of position 0 makes the holder use the layout that
        // matches the notes-only item.
        final WFMSalesCardAdapter.CardViewHolder holder =
                adapter.onCreateViewHolder(new FrameLayout(screen), adapter.getItemViewType(0));
        adapter.onBindViewHolder(holder, 0);

        // The test expects the holder's root view to be the TextView itself, showing the item's
        // notes text.
        assertEquals("Prices good through Tuesday", ((TextView) holder.itemView).getText().toString());
    }

    /**
     * The two stores share an _id but differ in distance and city.
     */
    @Test
    public void storesAreOneByTheirIdWhateverElseTheyHold() {
        final WFMStore near = new WFMStore();
        near._id = "10005";
        near.setDistanceFromReferenceLocation(1.5f);
        final WFMStore far = new WFMStore();
        far._id = "10005";
        far.setDistanceFromReferenceLocation(7f);
        far.setCity("Austin");

        // The set keeps one entry only if equals and hashCode ignore every field except _id.
        final Set<WFMStore> stores = new HashSet<>(Arrays.asList(near, far));
        assertEquals(1, stores.size());
    }

    @Test
    public void guidePageSelectionKeepsTheListsRows() {
        final Context context = RuntimeEnvironment.getApplication();
        final ArrayList<WFMContentPageItemDO> pages = new ArrayList<>();
        for (String title : new String[] {"Cheese", "Wine", "Bread"}) {
            final WFMContentPageItemDO page = new WFMContentPageItemDO();
            page.title = title;
            pages.add(page);
        }
        final WFMEducationDetailSubItemsAdapter adapter =
                new WFMEducationDetailSubItemsAdapter(context, R.layout.education_detail_list_item, pages);
        final ListView list = new ListView(context);
        list.setAdapter(adapter);

        // This selects the last of the three rows; the list still counts all three.
        adapter.setSelected(2);

        assertEquals(3, list.getCount());
    }

    @Test
    public void responsysAnswerGivesTheFieldsOfItsEnvelope() {
        final String answer = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soapenv:Body><loginResponse><result><sessionId>s-1</sessionId></result></loginResponse>"
                + "</soapenv:Body></soapenv:Envelope>";

        // readXml is given the root element name without its prefix. It is expected to return
        // sessionId from deep inside Body, loginResponse and result as a flat map entry.
        assertEquals("s-1", new WFMParser(null).readXml(answer, "Envelope").get("sessionId"));
    }
}
