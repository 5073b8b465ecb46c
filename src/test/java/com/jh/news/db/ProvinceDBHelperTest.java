/*
 * Checks how the first run's province buttons and the area database track which provinces and
 * cities have papers. Constructing ChooseCityActivity on a screen fills ten province buttons.
 * Tapping one sets the has-city-paper-info flag and starts ChooseNewspaperActivity for the
 * province's first city. The test then reads ProvinceDBHelper both with and without the areas that
 * lack papers.
 */
package com.jh.news.db;

import static com.jh.news.TestApp.screen;
import static com.jh.news.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import com.jh.news.R;
import com.jh.news.activity.BaseActivity;
import com.jh.news.activity.ChooseCityActivity;
import com.jh.news.activity.ChooseNewspaperActivity;
import com.jh.news.adapter.LoadingHelper;
import com.jh.news.model.CityDTO;
import com.jh.news.model.ProvinceDTO;
import com.jh.util.GsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import stubserver.StubRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The area data's has-paper marks, as the first run's city choice sets them from
 * QueryDemonstratePapers of the stand-in server.
 */
@RunWith(StubRunner.class)
public class ProvinceDBHelperTest {

    /**
     * The ten provinces in the order of the button ids below; getProvinceDTOs(false) returns the
     * same list afterwards.
     */
    private static final List<String> DEFAULT_PROVINCES = List.of("北京", "天津", "上海", "重庆",
            "广东", "广西", "山西", "江苏", "浙江", "山东");

    private static List<String> provinceNames(List<ProvinceDTO> provinces) {
        List<String> names = new ArrayList<>();
        for (ProvinceDTO province : provinces) {
            names.add(province.getName());
        }
        return names;
    }

    private static List<String> cityNames(List<CityDTO> cities) {
        List<String> names = new ArrayList<>();
        for (CityDTO city : cities) {
            names.add(city.getName());
        }
        return names;
    }

    @Test
    public void theTenProvinceButtonsMarkTheAreasWithPapersThenOpenTheFirstCity() {
        BaseActivity screen = screen();
        // Constructing the helper on the screen fills its province buttons; the object itself is
        // not kept.
        new ChooseCityActivity(screen);
        int[] buttons = { R.id.button11, R.id.button12, R.id.button13, R.id.button14, R.id.button21,
                R.id.button22, R.id.button23, R.id.button24, R.id.button31, R.id.button32 };
        List<String> shown = new ArrayList<>();
        for (int id : buttons) {
            shown.add(((Button) screen.findViewById(id)).getText().toString());
        }
        assertEquals(DEFAULT_PROVINCES, shown);

        screen.findViewById(R.id.button11).performClick();
        // The tap's result arrives later, so the test waits until an activity start is recorded;
        // peek leaves that record for getNextStartedActivity.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChooseNewspaperActivity.class.getName(), next.getComponent().getClassName());
        // The city travels as a JSON string in the cityId extra, and parsing it back gives code
        // 110100.
        assertEquals("110100", GsonUtil.parseMessage(next.getStringExtra("cityId"), CityDTO.class)
                .getCode());
        assertTrue(LoadingHelper.getHasCitysPaperInfo(screen));
        ProvinceDBHelper db = ProvinceDBHelper.getInstance();
        // false leaves out areas without papers: there are eleven provinces, the ten with papers
        // and then 河北, whose only city 石家庄 is listed only when true is passed.
        assertEquals(DEFAULT_PROVINCES, provinceNames(db.getProvinceDTOs(false)));
        List<String> all = provinceNames(db.getProvinceDTOs(true));
        assertEquals(11, all.size());
        assertEquals("河北", all.get(10));
        assertEquals(List.of("广州", "深圳"),
                cityNames(db.getProvinceDTOByProvinceCode("440000").getCityDTOs(screen, false)));
        ProvinceDTO hebei = db.getProvinceDTOByProvinceCode("130000");
        assertTrue(db.getCityDTOs(hebei, false).isEmpty());
        assertEquals(List.of("石家庄"), cityNames(db.getCityDTOs(hebei, true)));
    }
}
